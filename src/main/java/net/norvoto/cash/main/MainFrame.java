/*
 * Builds the application's main window and wires up the whole framework before it appears. The
 * static initializer runs once, when the class is first used. That happens before main executes.
 * It sets splash layout, languages and global flags, registers CashInfo with App, and configures
 * reporting, database conversion, update and activation endpoints. It then registers number range
 * categories and adds the modules in a fixed sequence. The constructor then starts the
 * application, adds advertising for unactivated installs, runs time and activation checks, and
 * starts error reporting. main only schedules that constructor on the Swing event thread.
 */
package net.norvoto.cash.main;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

import net.norvoto.onlineactivation.OnlineActivationModule;
import net.norvoto.onlineactivation.OnlineActivator;
import net.norvoto.ws.access.AccessModule;
import net.norvoto.ws.advertisment.AdvertismentModule;
import net.norvoto.ws.aichat.logic.tasks.ExplainTask;
import net.norvoto.ws.aichat.logic.tasks.FreeTask;
import net.norvoto.ws.aichat.logic.tasks.SolveTask;
import net.norvoto.ws.aichat.logic.tasks.SummaryTask;
import net.norvoto.ws.aichat.user.AiChatModule;
import net.norvoto.ws.aichat.user.ChatButtonCreator;
import net.norvoto.ws.attachement.AttachementModule;
import net.norvoto.ws.company.CompanyModule;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.CustomerEditorDialog;
import net.norvoto.ws.customer.CustomerFootPanel;
import net.norvoto.ws.customer.CustomerModule;
import net.norvoto.ws.customer.statistics.CustomersFrequencyInCities;
import net.norvoto.ws.customer.statistics.NewCustomers;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataTableModule;
import net.norvoto.ws.email.EmailButton;
import net.norvoto.ws.email.EmailDataStructure;
import net.norvoto.ws.email.EmailModule;
import net.norvoto.ws.email.EmailSendFileAction;
import net.norvoto.ws.email.integration.DeveloperMessageSendingOperation;
import net.norvoto.ws.email.integration.DeveloperReportSendingOperation;
import net.norvoto.ws.invoice.InvoiceModule;
import net.norvoto.ws.invoice.nav.NavModule;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineTaxpayerDataProvider;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.numberrange.structure.NumberRangeCategories;
import net.norvoto.ws.numberrange.surface.user.NumberRangeModule;
import net.norvoto.ws.statistics.StatisticsConfiguration;
import net.norvoto.ws.statistics.StatisticsModule;
import net.norvoto.ws.swings.NotesEditor;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.SplashFrame;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.table.TableModule;
import net.norvoto.ws.table.deadline.DeadlineModule;
import net.norvoto.ws.table.saver.TableSaverDialog;
import net.norvoto.ws.units.UnitsModule;
import net.norvoto.ws3.cashregister.surface.user.CashCertificateNumberRangeCategory;
import net.norvoto.ws3.cashregister.surface.user.CashCertificatesFootPanel;
import net.norvoto.ws3.cashregister.surface.user.CashRegisterModule;
import net.norvoto.ws3.cashregister.surface.user.CashReportNumberRangeCategory;
import net.norvoto.ws3.general.ActivationExpirationCheck;
import net.norvoto.ws3.general.TimeCheck;
import net.norvoto.ws3.system.App;
import net.norvoto.ws3.system.DatabaseConverter;
import net.norvoto.ws3.system.FrameAdapter;
import net.norvoto.ws3.system.MainPopupMenu;
import net.norvoto.ws3.updater.Updater;
import net.norvoto.ws3.updater.UpdaterModule;

public class MainFrame extends FrameAdapter {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/cash/Bundle");

    static {

        // Each Rectangle is x, y, width, height on the splash image: a data area at (80, 90) and
        // an icon area at (80, 140), each 280 by 100.
        SplashFrame.setDataWindow(new Rectangle(80, 90, 280, 100));
        SplashFrame.setIconWindow(new Rectangle(80, 140, 280, 100));
        SplashFrame.setTextColor(Color.gray);
        SplashFrame.setFileExtension("png");

        Language.addLanguage(Language.HU);
        Language.addLanguage(Language.GB);
        Language.addLanguage(Language.US);
        Language.addLanguage(Language.ZA);
        Language.addLanguage(Language.SR);
        Language.addLanguage(Language.CA);
        Language.addLanguage(Language.AU);
        Language.addLanguage(Language.IN);
        Language.addLanguage(Language.CN);

        WsConfig.simple = false;
        StatisticsConfiguration.showRangeGridLines = true;

        // Registers CashInfo as the application info class and the classpath folder for icons. The
        // App.report() and App.welcome() calls below come after it.
        App.staticStart(CashInfo.class, "/net/norvoto/cash/icons");
        // Automatic start is turned off because the constructor calls startReport itself, after
        // the time and activation checks.
        App.report().setAutoStartReport(false);

        Database.getInstance().getSaver().setDatabaseConverter(new DatabaseConverter());
        Database.getInstance().setUpdater(new Updater());

        App.welcome().setDefaultTitle(bundle.getString("CASH_WELCOME_TO_THE_SYSTEM"));

        App.report().addExceptedHost("devhost1.example");
        App.report().addExceptedHost("devhost2.example");
        // Passing -Dcash.report.url=... on the command line replaces this default. The update list
        // and activation URLs below follow the same pattern with their own property names.
        App.report().setUrl(System.getProperty("cash.report.url", "http://tools.softvendor.example/"));

        // Configuration is given the ActivationDialog class, which carries this application's icon
        // and passwords.
        Configuration.getInstance().setActivationDialogClass(ActivationDialog.class);
        UpdaterModule.setUpdateIfDatabaseOff(false);
        UpdaterModule.setUpdateListUrl(System.getProperty("cash.update.url", "https://updates.softvendor.example/resource/cash-3/update"));

        OnlineActivator.setUrl(System.getProperty("cash.activation.url", "https://activation.softvendor.example"));
    
        MainPopupMenu.setMessageSendingOperation(new DeveloperMessageSendingOperation());
        MainPopupMenu.setErrorSendingOperation(new DeveloperReportSendingOperation());
    
        // Notes editors get a chat button offering these four AI task types: free, summary,
        // explain and solve.
        NotesEditor.setButtonCreator(new ChatButtonCreator(new Class[]{
            FreeTask.class,
            SummaryTask.class,
            ExplainTask.class,
            SolveTask.class
        }));

        TableSaverDialog.addAction(new EmailSendFileAction());
        
        // The cash certificate and cash report categories are registered alongside the
        // NumberRangeModule added below.
        NumberRangeCategories.registerCategory(CashCertificateNumberRangeCategory.getInstance());
        NumberRangeCategories.registerCategory(CashReportNumberRangeCategory.getInstance());
        
        Database.getInstance().registerDataStructure(EmailDataStructure.class);
        
        // Modules are added one by one in this sequence. The AdvertismentModule, when present, is
        // added in the constructor and so comes after UpdaterModule.
        Modules.getInstance().add(new AccessModule());
        Modules.getInstance().add(new UnitsModule());
        Modules.getInstance().add(new CompanyModule());
        Modules.getInstance().add(new NumberRangeModule(true));
        Modules.getInstance().add(new OnlineActivationModule());
        Modules.getInstance().add(new DataTableModule());
        Modules.getInstance().add(new MainModule());
        Modules.getInstance().add(new AttachementModule());
        Modules.getInstance().add(new TableModule());
        CashRegisterModule cashRegisterModule = new CashRegisterModule();
        // KeyStroke.getKeyStroke("C") parses a key-pressed stroke for C, so getKeyCode yields
        // KeyEvent.VK_C as the mnemonic. "U" and "E" below work the same way.
        cashRegisterModule.setMnemonic(KeyStroke.getKeyStroke("C").getKeyCode());
        Modules.getInstance().add(cashRegisterModule);
        CustomerModule customerModule = new CustomerModule();
        customerModule.setMnemonic(KeyStroke.getKeyStroke("U").getKeyCode());
        customerModule.addFooterComponent(new CashCertificatesFootPanel(), false);
        CustomerEditorDialog.setTaxpayerDataProvider(new OnlineTaxpayerDataProvider());
        Modules.getInstance().add(customerModule);
        Modules.getInstance().add(new AiChatModule());
        CustomerEditorDialog.setTaxpayerDataProvider(new OnlineTaxpayerDataProvider());
        Modules.getInstance().add(new InvoiceModule());
        Modules.getInstance().add(new NavModule());
        DeadlineModule deadlineModule = new DeadlineModule();
        deadlineModule.setMnemonic(KeyStroke.getKeyStroke("E").getKeyCode());
        deadlineModule.addFooterComponent(new CustomerFootPanel(), true);
        deadlineModule.addEmbeddedButton(new EmailButton("deadline", 32, true, true));
        Modules.getInstance().add(deadlineModule);
        Modules.getInstance().add(new EmailModule());
        StatisticsModule statisticsModule = new StatisticsModule();
        // The statistics module shows new-customer counts and customer frequency per city.
        statisticsModule.addStatisticsComponentClass(NewCustomers.class);
        statisticsModule.addStatisticsComponentClass(CustomersFrequencyInCities.class);
        Modules.getInstance().add(statisticsModule);
        Modules.getInstance().add(new UpdaterModule());

    }

    public MainFrame() {

        // Registers this frame as the main window before App.start runs.
        MainWindow.setInstance(this);
        
    
        App.start();
        // App.stop is called when the database is not running after App.start.
        if (!Database.getInstance().isRunning()) {
            App.stop();
        }

        // The activation state is read after App.start. Only unactivated installs get the
        // advertisement module.
        if (!Configuration.getInstance().isApplicationActivated()) {
            Modules.getInstance().add(new AdvertismentModule());
        }

        TimeCheck.check();
        ActivationExpirationCheck.check();
        
        // Reporting starts only here, after both checks, because automatic start was switched off
        // in the static block.
        App.report().startReport();
        
    }

    public static void main(String[] args) {
        // The frame is built on the event dispatch thread. invokeLater returns at once, so main
        // ends while construction is still queued.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainFrame();
            }
        });
    }

}
