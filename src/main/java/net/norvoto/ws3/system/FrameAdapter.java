/*
 * Provides the main application window: the status bar sits at the south edge and an optional main
 * toolbar is created up front but added only on start. Window closing is routed to App.stop, so
 * the frame stays open when shutdown is refused. update refreshes the title, modules, toolbar and
 * status bar. setFullScreen disposes the frame and rebuilds it with or without decoration. The
 * title combines the Info name and version with a custom title or an activation suffix.
 */
package net.norvoto.ws3.system;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.norvoto.commons.OperatingSystem;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.FrameProperties;
import net.norvoto.ws.system.GeneralSettings;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.PersistentFrame;
import net.norvoto.ws3.Ws3Bundle;

public class FrameAdapter extends PersistentFrame
{

    /**
     * Stays null when the toolbar is disabled; every use is guarded by mainToolBarEnabled, and
     * getMainToolBar then returns null.
     */
    protected MainToolBar toolBar;
    
    private boolean cancelClosing=false;

    /**
     * Shown in the title only while the application is activated and no custom title is set.
     */
    protected String activatedSuffix;

    private boolean mainToolBarEnabled=true;

    public FrameAdapter()
    {
        this(true);
    }

    /**
     * The toolbar receives the content pane as its module panel here, but it is placed in the
     * layout only by start.
     */
    public FrameAdapter(boolean mainToolBarEnabled)
    {
        this.mainToolBarEnabled=mainToolBarEnabled;

        initComponents();
        
        getContentPane().add(StatusBar.getInstance(), BorderLayout.SOUTH);
        
        if(mainToolBarEnabled)
        {
            toolBar=new MainToolBar();
            toolBar.setRollover(true);
            toolBar.setModulePanel(getContentPane());
        }

        // Closing the window does nothing by itself; App.stop decides, so a refused stop leaves
        // the frame open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImage(Info.getInstance().getIcon(32).getImage());
        setMinimumSize(new Dimension(1024, 600));
        
        addWindowListener(new WindowAdapter()
        {

            @Override
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
            
        });

        pack();
    }

    /**
     * Protected so subclasses can replace the close action; by default it runs the full App.stop
     * shutdown.
     */
    protected void close()
    {
        App.stop();
    }

    private void initComponents()
    {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImage(Info.getInstance().getIcon(32).getImage());
        setMinimumSize(new Dimension(1024, 600));
        // The preferred size is what pack uses, giving an initial 1024x600 window that matches the
        // minimum size.
        setPreferredSize(new Dimension(1024, 600));
        addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        pack();
    }

    // closing listeners are registered twice; the flag lets only every other call close the application
    private void formWindowClosing(WindowEvent evt)
    {
        // When close returns because stopping was refused, the second listener resets the flag, so
        // the next close attempt tries again.
        if(!cancelClosing)
        {
            cancelClosing=true;

            close();
        }
        else
        {
            cancelClosing=false;
        }
    }

    //-------------------------------------------------------------------------
    public static void main(String args[])
    {
        // Standalone launch on the event queue; the constructor still reads the Info and StatusBar
        // instances.
        EventQueue.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                new FrameAdapter().setVisible(true);
            }
        });
    }

    //-------------------------------------------------------------------------
    @Override
    public void setFullScreen(boolean enabled)
    {
        // The frame is disposed first because Swing allows setUndecorated only on a frame that is
        // not displayable; the rebuild is queued on the event thread afterwards.
        super.setFullScreen(enabled);

        if(fullScreen)
        {
            this.dispose();
            SwingUtilities.invokeLater(() ->
            {
                setUndecorated(true);

                if(mainToolBarEnabled)
                {
                    toolBar.setVisible(false);
                }
                if(OperatingSystem.getType()==OperatingSystem.LINUX)
                {
                    // On Linux the frame also becomes the device's full-screen window; on every
                    // system it is then sized to the screen, e.g. bounds (0, 0, 1920, 1080) on a
                    // 1920x1080 display.
                    this.getGraphicsConfiguration().getDevice().setFullScreenWindow(this);
                }
                this.setVisible(true);

                Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
                this.setBounds(0, 0, screenSize.width, screenSize.height);
            });
        }
        else
        {
            this.dispose();
            SwingUtilities.invokeLater(() ->
            {
                try
                {
                    this.setUndecorated(false);

                    if(mainToolBarEnabled)
                    {
                        toolBar.setVisible(true);
                    }

                    // Leaving full screen restores the saved bounds and maximized state instead of
                    // the pre-full-screen size; a failure is logged and may leave the frame
                    // hidden.
                    FrameProperties frameProperties=new FrameProperties();
                    frameProperties.load();

                    this.setBounds(frameProperties.getBounds());
                    this.setVisible(true);
                    if(frameProperties.isMaximized())
                    {
                        // The OR keeps the other extended-state bits and adds maximization on both
                        // axes.
                        this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);
                    }
                }
                catch(Exception e)
                {
                    Log.error("", e);
                }
            });
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void update(boolean reinitializeComponent)
    {
        // reinitializeComponent affects only the toolbar panel; App calls update(false) after it
        // restores a session.
        updateTitle();

        Modules.getInstance().update();

        if(mainToolBarEnabled)
        {
            toolBar.update();

            if(reinitializeComponent)
            {
                toolBar.updatePanel();
            }
        }

        StatusBar.getInstance().update();

        for(ModuleInterface module : Modules.getInstance().getModules())
        {
            module.updateModule();
        }
    }

    //-------------------------------------------------------------------------
    public void setActivatedTitleSuffix(final String suffix)
    {
        activatedSuffix=suffix;

        updateTitle();
    }

    //-------------------------------------------------------------------------
    public void updateTitle()
    {
        // For example, an activated copy with no custom title and 10 days left gives "name version
        // - suffix - 10 days-left text"; a non-activated, non-free copy gets the not-activated
        // text.
        StringBuilder appTitle=new StringBuilder();

        appTitle.append(Info.getInstance().getName());
        appTitle.append(" ").append(Info.getInstance().getPublicVersion());

        String customTitle=GeneralSettings.getCustomTitle();
        // The assignment inside the condition trims customTitle, so a title of two spaces becomes
        // "", adds nothing here, and lets the activation suffix appear below.
        if(customTitle!=null && !(customTitle=customTitle.trim()).isEmpty())
        {
            appTitle.append(" - ").append(customTitle);
        }

        if(Configuration.getInstance().isApplicationActivated())
        {
            if((customTitle==null || customTitle.isEmpty()) && activatedSuffix!=null)
            {
                appTitle.append(" - ").append(activatedSuffix);
            }

            // The countdown appears only below 15: 14 days left adds " - 14 ..." to the title,
            // while 15 adds nothing.
            if(Configuration.getInstance().getActiveDaysLeft()<15)
            {
                appTitle.append(" - ").append(Configuration.getInstance().getActiveDaysLeft()).append(" ").append(Ws3Bundle.getString("FRAME_HEADER_DAYS_LEFT"));
            }
        }
        else if(Configuration.getInstance().isFree())
        {
            appTitle.append(" - ").append(Ws3Bundle.getString("FREE_VERSION"));
        }
        else
        {
            appTitle.append(" - ").append(Ws3Bundle.getString("NOT_ACTIVATED"));
        }

        this.setTitle(appTitle.toString());
    }

    //-------------------------------------------------------------------------
    @Override
    public void start()
    {
        // The toolbar is added at its saved BorderLayout position before the frame is shown, and
        // is initialized only once the frame is visible.
        super.start();

        if(mainToolBarEnabled)
        {
            getContentPane().add(toolBar, toolBar.getSavedPosition());
        }

        updateTitle();
        this.setVisible(true);

        if(mainToolBarEnabled)
        {
            toolBar.initialize();
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void stop()
    {
        // The toolbar is deinitialized before the superclass stops, and the frame is disposed
        // last.
        if(mainToolBarEnabled)
        {
            toolBar.deinitialize();
        }

        super.stop();

        this.dispose();
    }

    //-------------------------------------------------------------------------
    public void showModule(ModuleInterface m)
    {
    }

    //-------------------------------------------------------------------------
    @Override
    public MainToolBarInterface getMainToolBar()
    {
        return toolBar;
    }

    //-------------------------------------------------------------------------
    @Override
    public JFrame getFrame()
    {
        return this;
    }

}
