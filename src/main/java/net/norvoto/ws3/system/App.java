/*
 * Runs the application's life cycle through static state alone. staticStart configures Swing
 * globals, the Info instance, the app lock and splash, the settings dialog, the database and
 * access modules and, when enabled, the main window and welcome object, then creates the default
 * report. start later starts the components in a fixed order. appStop stops them in reverse and
 * restarts the session when the database refuses to stop. stop and restart end the process only
 * when appStop succeeds. The welcome flag, the report and the welcome object must be set before
 * start, because running locks them afterwards.
 */
package net.norvoto.ws3.system;

import java.awt.KeyboardFocusManager;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.norvoto.commons.AppLock;
import net.norvoto.swings.AltBugFixKeyEventDispatcher;
import net.norvoto.swings.NumberEditorCaretPositioner;
import net.norvoto.ws.access.AccessModule;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.font.Fonts;
import net.norvoto.ws.image.logo.LogoDataStructure;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.DefaultFontSize;
import net.norvoto.ws.system.ExtendedStartStopStatus;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.InfoAdapter;
import net.norvoto.ws.system.InfoInterface;
import net.norvoto.ws.system.Localization;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Report;
import net.norvoto.ws.system.ReportInterface;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SplashFrame;
import net.norvoto.ws.system.StartStop;
import net.norvoto.ws.system.StartStopStatus;
import net.norvoto.ws.system.WelcomeInterface;

public final class App
{

    /**
     * Created in staticStart only when welcomeEnabled is true, otherwise null unless setWelcome
     * supplies one; a null welcome is skipped by start and stop because null fails their
     * instanceof check.
     */
    private static WelcomeInterface welcome;

    private static ReportInterface report;
    
    /**
     * Set at the end of start and read by setReport and setWelcome to refuse replacements once the
     * components have been started.
     */
    private static boolean running=false;
    
    /**
     * Read separately by staticStart, start and appStop, so it should be set before staticStart
     * for the three to agree.
     */
    private static boolean welcomeEnabled=true;
    
    /**
     * Any exception here prints its stack trace and ends the JVM with status -1. A null infoClass
     * falls back to InfoAdapter, and newInstance needs an accessible no-argument constructor.
     */
    public static void staticStart(Class<? extends InfoInterface> infoClass, String splashPath)
    {
        try
        {
            // Comes first so that the splash, settings dialog and frame created later are built
            // with the chosen look and feel.
            setLookAndFeel();

            DefaultFontSize.override();

            Language.check();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new AltBugFixKeyEventDispatcher());

            UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
            
            Localization.localize();

            Fonts.register();
            
            if(infoClass==null)
            {
                infoClass=InfoAdapter.class;
            }
            // Must precede the FrameAdapter construction below, whose constructor reads the icon
            // from Info.getInstance().
            Info.setInstance(infoClass.newInstance());
            
            AppLock.lock(true);
            
            SplashFrame.setPath(splashPath);
            SplashFrame.start();

            NumberEditorCaretPositioner.install();

            // invokeAndWait builds the dialog on the event thread and blocks until it exists, so
            // Settings holds its dialog before the database starts.
            SwingUtilities.invokeAndWait(() ->
            {
                Settings.getInstance().setSettingsDialog(new SettingsDialog());
            });
            
            DatabaseConfiguration.setCreateDatabaseInMemoryEnabled(false);
            DatabaseConfiguration.setAuthenticationEnabled(true);

            // Each module gets an AppStartStop whose stop routes back to App.stop, so a
            // module-initiated stop shuts down the whole application.
            Database.staticStart(new AppStartStop());
            AccessModule.staticStart(new AppStartStop());

            if(welcomeEnabled)
            {
                // Built on the event thread; the FrameAdapter constructor also places the
                // StatusBar instance in the frame's content pane.
                SwingUtilities.invokeAndWait(() ->
                {
                    MainWindow.setInstance(new FrameAdapter());
                    welcome = new Welcome();
                });
            }

            // Default report, which setReport may replace until start has run.
            report = new Report();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
    }
    
    /**
     * Callback handed to Database and AccessModule: start is a no-op and stop delegates to
     * App.stop.
     */
    private static class AppStartStop implements StartStop
    {

        @Override
        public void start()
        {
        }

        @Override
        public void stop()
        {
            App.stop();
        }
        
    }
    
    /**
     * Order matters: the splash closes, modules get doBeforeStart, the logo structure is
     * registered, then Settings, welcome, Database, Configuration, Modules, window, status bar and
     * report start, and doAfterStart follows. The helpers log their own failures, so the empty
     * catch only covers calls made directly here.
     */
    public static void start()
    {
        try
        {
            SplashFrame.stop();
            //system level start
            doBeforeStart(Modules.getInstance());
            
            Database.getInstance().registerDataStructure(LogoDataStructure.class);
            start(Settings.getInstance());

            if(welcomeEnabled)
            {
                start(welcome);
            }
            start(Database.getInstance());
            start(Configuration.getInstance());

            start(Modules.getInstance());
            start(MainWindow.getInstance());
            
            start(StatusBar.getInstance());
            
            start(report);

            doAfterStart(Modules.getInstance());
        }
        catch(Exception e)
        {
        }
        
        // Reached whether or not the sequence above finished, so setReport and setWelcome are
        // refused from here on.
        running=true;
    }
    
    /**
     * Returns true only when the database actually stopped. An open archive is closed first, then
     * components stop in the reverse of start's order; welcome, Configuration and Settings stop
     * only after the database has confirmed it is down.
     */
    private static boolean appStop()
    {
        if(Database.getInstance().getArchiveHandler().isArchive())
        {
            Database.getInstance().getArchiveHandler().closeArchive();
        }
        
        stop(report);

        stop(StatusBar.getInstance());
        
        stop(MainWindow.getInstance());
        stop(Modules.getInstance());

        stop(Database.getInstance());
        
        // database still running: stopping was refused, so bring the session back up
        if(Database.getInstance().isRunning())
        {
            if(Database.getInstance().getMultiEngine().isLoggedIn())
            {
                // Restarts the same components as start in the same order and refreshes the window
                // without reinitializing the toolbar panel; when nobody is logged in nothing is
                // restarted, yet false is still returned.
                start(Modules.getInstance());
                start(MainWindow.getInstance());
                
                start(StatusBar.getInstance());
                
                start(report);

                doAfterStart(Modules.getInstance());
            
                MainWindow.getInstance().update(false);
            }
            return false;
        }
        
        if(welcomeEnabled)
        {
            stop(welcome);
        }
        stop(Configuration.getInstance());
        stop(Settings.getInstance());
        
        return true;
    }
    
    /**
     * Exits with status 0 only when appStop returns true; otherwise the process keeps running with
     * the restored session.
     */
    public static void stop()
    {
        try
        {
            if(appStop())
            {
                System.exit(0);
            }
        }
        catch(Exception e)
        {
            Log.error("Stopping application", e);
        }
    }

    /**
     * Relaunches the JVM with the same JVM options but no program arguments, since
     * getInputArguments lists JVM options only. For example it builds [javaPath, -Xmx512m, -jar,
     * executableName]. ProcessBuilder.start does not wait for the child, and the finally block
     * exits even when the launch throws.
     */
    public static void restart()
    {
        try
        {
            if(appStop())
            {
                try
                {
                    ArrayList<String> command = new ArrayList<String>();
                    command.add(Info.getInstance().getJavaExecutablePath());
                    for(String jvmArg : ManagementFactory.getRuntimeMXBean().getInputArguments())
                    {
                      command.add(jvmArg);
                    }
                    command.add("-jar");
                    command.add(Info.getInstance().getExecutableName());

                    ProcessBuilder builder = new ProcessBuilder(command);
                    builder.start();
                }
                catch (IOException ex)
                {
                    System.err.println("Restart start error. Exception: "+ex.getMessage()+". Original exception: "+ex.getMessage()+".");
                }
                finally
                {
                    System.exit(0);
                }
            }
        }
        catch(Exception e)
        {
            Log.error("Restarting application", e);
        }
    }
    
    /**
     * Calls doBeforeStart only on ExtendedStartStopStatus objects that are not running yet. A
     * failure is logged, and if logging itself fails both messages go to standard error.
     */
    private static void doBeforeStart(Object object)
    {
        try
        {
            if(!(object instanceof ExtendedStartStopStatus))
            {
                return;
            }
            
            if(!((ExtendedStartStopStatus)object).isRunning())
            {
                ((ExtendedStartStopStatus)object).doBeforeStart();
            }
        }
        catch(Exception e)
        {
            try
            {
                Log.error("Do before start of "+object.getClass().getName(), e);
            }
            catch(Exception e1)
            {
                System.err.println("Logging before start error. Class: "+object.getClass().getName()+". Exception: "+e1.getMessage()+". Original exception: "+e.getMessage()+".");
            }
        }
    }
    
    /**
     * Ignores null and non-StartStop objects. Objects without a status are always started, and
     * those with a status only when not running. Failures are logged and not rethrown, so one
     * failing component does not halt the sequence.
     */
    private static void start(Object object)
    {
        try
        {
            if(!(object instanceof StartStop))
            {
                return;
            }
            
            if(!(object instanceof StartStopStatus) || !((StartStopStatus)object).isRunning())
            {
                ((StartStop)object).start();
            }
        }
        catch(Exception e)
        {
            try
            {
                Log.error("Starting "+object.getClass().getName(), e);
            }
            catch(Exception e1)
            {
                System.err.println("Logging start error. Class: "+object.getClass().getName()+". Exception: "+e1.getMessage()+". Original exception: "+e.getMessage()+".");
            }
        }
    }
    
    /**
     * Only running objects get doAfterStart, so a component whose start failed is skipped.
     */
    private static void doAfterStart(Object object)
    {
        try
        {
            if(!(object instanceof ExtendedStartStopStatus))
            {
                return;
            }
            
            if(((ExtendedStartStopStatus)object).isRunning())
            {
                ((ExtendedStartStopStatus)object).doAfterStart();
            }
        }
        catch(Exception e)
        {
            try
            {
                Log.error("Do after start of "+object.getClass().getName(), e);
            }
            catch(Exception e1)
            {
                System.err.println("Logging after start error. Class: "+object.getClass().getName()+". Exception: "+e1.getMessage()+". Original exception: "+e.getMessage()+".");
            }
        }
    }
    
    /**
     * Mirror of start: objects without a status are always stopped, and status objects only while
     * running; failures are logged, not rethrown.
     */
    private static void stop(Object object)
    {
        try
        {
            if(!(object instanceof StartStop))
            {
                return;
            }
            
            if(!(object instanceof StartStopStatus) || ((StartStopStatus)object).isRunning())
            {
                ((StartStop)object).stop();
            }
        }
        catch(Exception e)
        {
            try
            {
                Log.error("Stopping "+object.getClass().getName(), e);
            }
            catch(Exception e1)
            {
                System.err.println("Logging stop error. Class: "+object.getClass().getName()+". Exception: "+e1.getMessage()+". Original exception: "+e.getMessage()+".");
            }
        }
    }

    public static ReportInterface report()
    {
        return report;
    }
    
    public static WelcomeInterface welcome()
    {
        return welcome;
    }
    
    /**
     * A null argument throws NullPointerException; after start the call is logged as an error and
     * the report is left unchanged.
     */
    public static void setReport(final ReportInterface newReport)
    {
        if(newReport==null)
        {
            throw new NullPointerException();
        }
        if(running)
        {
            Log.error("Set report after start.");
            
            return;
        }
        report=newReport;
    }
    
    public static void setWelcome(final WelcomeInterface newWelcome)
    {
        if(newWelcome==null)
        {
            throw new NullPointerException();
        }
        if(running)
        {
            Log.error("Set welcome after start.");
            
            return;
        }
        welcome=newWelcome;
    }
    
    private App()
    {
    }

    /**
     * Nimbus is matched by display name. If it is not installed the loop ends with the current
     * look and feel untouched; the cross-platform fallback runs only when setLookAndFeel throws.
     */
    private static void setLookAndFeel()
    {
        try
        {
            for (UIManager.LookAndFeelInfo i : UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(i.getName()))
                {
                    UIManager.setLookAndFeel(i.getClassName());

                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.warning("Load Nimbus look and feel.", e);
            try
            {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

            }
            catch (Exception ex)
            {
                Log.error("Load cross platform look and feel.", ex);
            }
        }
    }

    public static void setWelcomeEnabled(boolean welcomeEnabled)
    {
        App.welcomeEnabled=welcomeEnabled;
    }
    
}
