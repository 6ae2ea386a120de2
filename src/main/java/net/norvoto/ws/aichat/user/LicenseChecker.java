/*
 * Decides whether the AI chat window may open. An activated aichat module, or a message count
 * below 100, lets it through. Otherwise a dialog is shown and false is returned whatever the user
 * picks. Turning the module off hides its toolbar button, stores settings and switches to the
 * first module to show. Purchasing opens the module or license page, depending on whether the
 * application itself is activated.
 */
package net.norvoto.ws.aichat.user;

import net.norvoto.commons.Tools;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.database.MessageEntityHandler;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.ModuleInterface;

/**
 * Třída obsahuje funkci pro řešení licencování modulu.
 */
public class LicenseChecker {
    private LicenseChecker() {}
    
    /**
     * Funkce zjistí, zda používatel, modul má aktivní licence.
     * @return TRUE v případě, že se mohu toto okno zobrazit, jinak FALSE. 
     */
    public static boolean checkLicense() {
        if (Configuration.getInstance().isActivated("aichat")) return true;
        // The argument 86400000 ms is 24 hours; a count of 99 passes, while 100 or more leads to
        // the dialog.
        if (100 > MessageEntityHandler.getNewMessageCount(86400000L)) return true;
        // The answer is the index of the chosen option: 0 cancel, 1 turn off, 2 purchase; cancel
        // and any other value fall through to return false.
        int answer = Io.showInfoDialog(AiChatBundle.getString("ARTIFICAL_INTELLIGENCE"), 
            AiChatBundle.getString("PURCHASE_TO_CONTINUE"), new Object[] {
            AiChatBundle.getString("CANCEL"), AiChatBundle.getString("TURN_OFF_MODULE"), 
            Configuration.getInstance().isApplicationActivated() ? AiChatBundle.getString("PURCHASE_MODULE") : 
            AiChatBundle.getString("PURCHASE_LICENSE")
        });
        switch (answer) {
            case 1: // Vypnout modul.
                ModuleInterface module = Modules.getInstance().getModule(AiChatModule.class);
                module.setButtonVisible(false);
                module.storeSettings();
                // The toolbar is updated after the button is hidden, then another module is shown
                // in place of this one.
                MainWindow.getInstance().getMainToolBar().update();
                ModuleInterface moduleToShow = Modules.getInstance().getFirstModuleToShow();
                MainWindow.getInstance().getMainToolBar().showModule(moduleToShow);
                break;
                
            case 2: // Koupit licenci pro modul.
                if (Configuration.getInstance().isApplicationActivated()) 
                    Tools.openLinkInBrowser(AiChatBundle.getString("MODULE_PURCHASE_URL"));
                else 
                    Tools.openLinkInBrowser(AiChatBundle.getString("LICENSE_PURCHASE_URL"));
                break;
        }
        return false;
    }
}
