package renlavik.remotecontrol.client.main;

import java.awt.EventQueue;

import net.norvoto.onlineactivation.OnlineActivator;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws3.system.App;
import net.norvoto.ws3.system.FrameAdapter;

import renlavik.remotecontrol.client.user.RCModule;

/**
 * Start of the remote control program: the same start as the cash program's, with the remote
 * control module and this program's main menu.
 */
public class RCMainFrame extends FrameAdapter {

    static {
        Language.addLanguage(Language.US);
        App.staticStart(RCInfo.class, "/renlavik/remotecontrol/client/main");
        Configuration.getInstance().setActivationDialogClass(ActivationDialog.class);
        OnlineActivator.setUrl(System.getProperty("cash.activation.url", "https://activation.softvendor.example"));
        Modules.getInstance().add(new MainModule());
        Modules.getInstance().add(new RCModule());
    }

    public RCMainFrame() {
        MainWindow.setInstance(this);
        toolBar.setMainPopupMenu(new MainPopupMenu(22));

        App.start();
        if (!Database.getInstance().isRunning()) {
            App.stop();
        }
        // The title shows the activation state from the start.
        update(true);
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(RCMainFrame::new);
    }

}
