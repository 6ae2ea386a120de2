/*
 * Builds the application's popup main menu: language, font size, documentation (Hungarian locale
 * only), activation, error log, remote help (Windows only) and information entries. Each entry
 * first hides the popup, then runs its action. Most actions are public methods that work on shared
 * singletons such as Database, Settings and MainWindow. Protected actions check the
 * AuthorizationHandler first and return silently when it refuses; those that change data or
 * settings then refresh the main window. Language and font-size changes are stored first, and the
 * user is then asked whether to restart now.
 */
package renlavik.remotecontrol.client.main;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.norvoto.commons.OperatingSystem;
import net.norvoto.commons.Tools;
import net.norvoto.ws.WsBundle;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.importer.Importer;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.save.group.DataGroupManager;
import net.norvoto.ws.database.user.UserSettingsDialog;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.remotehelper.RemoteHelper;
import net.norvoto.ws.system.DefaultFontSize;
import net.norvoto.ws.system.FontProperties;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.Ws3Bundle;
import net.norvoto.ws3.system.App;
import net.norvoto.ws3.system.InfoDialog;
import net.norvoto.ws3.system.Manual;
import net.norvoto.ws3.system.ManualsDialog;

/**
 * Itt lehet a fő menüt konfigurálni.
 *
 */
public class MainPopupMenu extends JPopupMenu {

    /**
     * Font size submenu: an "auto" entry followed by one check item per size from FontProperties.
     * Each item is drawn in its own size as a preview, is ticked when it matches the stored size,
     * and on click stores that size and offers a restart.
     */
    private class FontSizeMenu extends JMenu {

        private final JPopupMenu p;

        public FontSizeMenu(JPopupMenu p) {
            super(WsBundle.getString("FONT_SIZE"));
            this.p = p;
            setIcon(TangoIcon.get("actions/format-text-bold", 22));
            // auto
            JMenuItem item;
            // A stored size of 0 means "auto": the label shows the default size in parentheses
            // (for example "… (12 pt)"), the item is ticked when the stored size is 0, and
            // clicking it stores 0.
            item = new JCheckBoxMenuItem(WsBundle.getString("AUTO") + " (" + DefaultFontSize.getDefaultFontSize() + " pt)");
            item.setFont(item.getFont().deriveFont(Integer.valueOf(DefaultFontSize.getDefaultFontSize()).floatValue()));
            item.setSelected(FontProperties.getSize() == 0);
            item.addActionListener((e) -> {
                DefaultFontSize.set(0);
                if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_RESTART"), WsBundle.getString("RESTART_TO_CHANGE_QUESTION"))) {
                    App.restart();
                }
            });
            add(item);
            // méretek
            for (Integer size : FontProperties.getFontSizes()) {
                item = new JCheckBoxMenuItem(size + " pt");
                item.setFont(item.getFont().deriveFont(size.floatValue()));
                item.setSelected(FontProperties.getSize() == size);
                item.addActionListener((e) -> {
                    // The size is stored whether or not the user then accepts the restart.
                    DefaultFontSize.set(size);
                    if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_RESTART"), WsBundle.getString("RESTART_TO_CHANGE_QUESTION"))) {
                        App.restart();
                    }
                });
                add(item);
            }
        }

    }

    public MainPopupMenu(int iconSize) {
        super();

        // language menü
        if (!Language.isLanguageSelectionDisabled() && Language.getEnabledLocales().size() > 1) {
            // A copy of the default locale taken when the menu is built, not when it is clicked;
            // after a change it is compared with the new default to decide whether a restart is
            // worth offering.
            final ExtendedLocale locale = Language.getDefaultLocale().copy();
            JMenuItem item;
            item = new JMenuItem();
            item.setText(Ws3Bundle.getString("LANGUAGE_AND_CURRENCY"));
            item.setIcon(Language.getDefaultLocale().getIcon(22));
            item.setMnemonic(KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_MENU_LANGUAGE_KEY")).getKeyCode());
            item.addActionListener((ActionEvent e) -> {
                setVisible(false);
                // archívum jogosultság ellenőrzése
                if (!Database.getInstance().getAuthorizationHandler().authorizeArchive().isAuthorized()) {
                    return;
                }
                // root jogosultság ellenőrzése
                if (!Database.getInstance().getAuthorizationHandler().authorizeRoot(true).isAuthorized()) {
                    return;
                }
                // A restart is offered only when changeLocale reports a change and the new default
                // locale really differs from the snapshot, so picking the same locale again asks
                // nothing.
                if (Language.changeLocale() && !Language.getDefaultLocale().equals(locale)) {
                    if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_RESTART"), Ws3Bundle.getString("MAIN_MENU_LANGUAGE_CHANGE_NOTE"))) {
                        App.restart();
                    }
                }
            });
            add(item);
        }
        // betűméret
        add(new FontSizeMenu(this));

        // dokumentációk
        addSeparator();
        // Documentation is offered only when the default locale is Hungarian; it then gets its own
        // separator below it.
        if (Language.HU.equals(Language.getDefaultLocale())) {
            add(createDocumentationMenu());
            addSeparator();
        }

        // aktiváció
        JMenuItem item;
        item = new JMenuItem();
        item.setText(Ws3Bundle.getString("MAIN_MENU_ACTIVATION"));
        item.setIcon(TangoIcon.get("actions/key", 22));
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                activation();
            }
        });
        // Adding at index getComponentCount() appends the item at the end, the same as a plain
        // add.
        add(item, getComponentCount());
        addSeparator();

        // error log
        item = new JMenuItem();
        item.setText(Ws3Bundle.getString("MAIN_MENU_ERROR_LOG"));
        item.setIcon(TangoIcon.get("apps/utilities-system-monitor", 22));
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                showLog();
            }
        });
        add(item, getComponentCount());

        // távsegítség
        if (OperatingSystem.getType() == OperatingSystem.WINDOWS) {
            item = new JMenuItem();
            item.setText(Ws3Bundle.getString("REMOTE_HELP"));
            item.setIcon(RemoteHelper.getIcon(22));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    remoteHelp();
                }
            });
            add(item);
        }

        // információ
        item = new JMenuItem();
        item.setText(Ws3Bundle.getString("MAIN_MENU_INFO"));
        item.setIcon(Info.getInstance().getIcon(22));
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                information();
            }
        });
        add(item);
    }

    /* Funkciók mindegyikje. */
    public void saveData() {
        DataGroupManager.saveData();
    }

    public void loadData() {
        DataGroupManager.loadData();
    }

    /**
     * Import requires import-data authorization; afterwards the main window is refreshed so the
     * imported data shows.
     */
    public void dataImport() {
        // engedély
        if (!Database.getInstance().getAuthorizationHandler().authorizeImportData().isAuthorized()) {
            return;
        }
        // import
        Importer.getInstance().dataImport();
        MainWindow.getInstance().update(true);
    }

    public void clearDatabase() {
        // In client mode the database cannot be cleared from here; the user is told it works only
        // on the server, and nothing changes.
        if (Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
            Io.showInfoMessage(Ws3Bundle.getString("MAIN_MENU_DB_CLEAR"), Ws3Bundle.getString("MAIN_MENU_DB_CLEAR_ONLY_ON_SERVER"));
            return;
        }
        // engedély
        if (!Database.getInstance().getAuthorizationHandler().authorizeRoot(true, Ws3Bundle.getString("DB_CLEAR_CONTENT"), "", OnebitIcon.get("onebit_14", 48)).isAuthorized()) {
            return;
        }
        // kérdés
        if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_DB_CLEAR"), Ws3Bundle.getString("MAIN_MENU_DB_CLEAR_QUESTION"))) {
            Database.getInstance().clear();
            MainWindow.getInstance().update(true);
        }
    }

    public void changePassword() {
        // engedély
        if (!Database.getInstance().getAuthorizationHandler().authorizeArchive().isAuthorized()) {
            return;
        }
        // change password
        Database.getInstance().getUserHandler().getUser().changePassword();
    }

    public void userSettings() {
        // engedély
        if (!Database.getInstance().getAuthorizationHandler().authorizeArchive().authorizeChangeSettings().isAuthorized()) {
            return;
        }

        // show and save settings
        UserSettingsDialog d = new UserSettingsDialog();
        // The settings panel is initialized before the dialog is shown and deinitialized after it
        // closes; the dialog has no cancel button.
        d.initialize();
        SuperDialog sd = new SuperDialog(d);
        sd.setCancelButtonVisible(false);
        sd.showDialog();
        d.deinitialize();

        // Settings are stored and the window refreshed every time the dialog closes, since there
        // is no cancel path.
        Settings.getInstance().store();
        MainWindow.getInstance().update(true);
    }

    public void logOut() {
        Database.getInstance().getAuthorizationHandler().relogin();
    }

    public void changeSettings() {
        // engedély
        if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().isAuthorized()) {
            return;
        }

        // Settings are stored and the window refreshed right after showSettings returns, on every
        // call once authorization has passed.
        Settings.getInstance().showSettings();
        Settings.getInstance().store();
        MainWindow.getInstance().update(true);
    }

    /**
     * With no manuals listed, this returns a single item that opens the local index.html.
     * Otherwise it returns a submenu of up to four manuals, each with open and save actions, plus
     * an entry for the full list.
     */
    public final JMenuItem createDocumentationMenu() {
        List<Manual> manualList = Manual.getManualList();
        if (manualList.isEmpty()) {
            // lokális használati útmutató
            final File base = new File(Info.getInstance().getOfflineDocumentationFolder() + "/" + "index.html");
            JMenuItem menu;
            menu = new JMenuItem();
            menu.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL"));
            menu.setIcon(TangoIcon.get("mimetypes/book", 22));
            menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
            menu.addActionListener(e -> {
                setVisible(false);
                try {
                    // Only a successful open returns early; a missing file or an exception from
                    // opening (which is logged) both fall through to the warning message.
                    if (base.exists()) {
                        Tools.openFileInBrowser(base);
                        return;
                    }
                } catch (Exception ex) {
                    Log.error("Invalid documentation offline URL.", ex);
                }
                // hiba
                Io.showWarningMessage(Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION"), Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION_MISSING"));
            });
            return menu;
        }

        JMenu menu;
        menu = new JMenu();
        menu.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL"));
        menu.setIcon(TangoIcon.get("mimetypes/book", 22));
        menu.setMnemonic(KeyEvent.VK_U);

        // At most four manuals are listed as rows; with six manuals, the first four are shown and
        // the rest are reached through the "all documentations" entry.
        final int MAX_ROW_COUNT = 4;
        for (int i = 0; i < manualList.size() && i < MAX_ROW_COUNT; i++) {
            final Manual manual = manualList.get(i);
            JMenu node;
            node = new JMenu();
            // The manual whose name equals the running public version is labelled as the most
            // recent.
            if (manual.getName().equals(Info.getInstance().getPublicVersion())) {
                node.setText(manual.getName() + " (" + Ws3Bundle.getString("MOST_RECENT") + ")");
            } else {
                node.setText(manual.getName());
            }
            node.setIcon(TangoIcon.get("mimetypes/book", 22));
            JMenuItem item;
            item = new JMenuItem();
            item.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL_OPEN"));
            item.setIcon(TangoIcon.get("mimetypes/x-office-document", 22));
            item.addActionListener(e -> {
                setVisible(false);
                manual.open();
            });
            node.add(item);
            item = new JMenuItem();
            item.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVE"));
            item.setIcon(TangoIcon.get("devices/media-floppy", 22));
            item.addActionListener(e -> {
                setVisible(false);
                manual.save();
            });
            node.add(item);
            menu.add(node);
        }
        // The entry appears once there are four or more manuals, so with exactly four it is shown
        // even though all four are already listed.
        if (manualList.size() >= MAX_ROW_COUNT) {
            JMenuItem item;
            item = new JMenuItem();
            item.setText(Ws3Bundle.getString("ALL_DOCUMENTATIONS"));
            item.addActionListener(e -> {
                setVisible(false);
                // The dialog receives the whole manual list, not only the rows shown in the menu.
                ManualsDialog d = new ManualsDialog(manualList);
                SuperDialog sd = new SuperDialog(d);
                sd.setCancelButtonVisible(false);
                sd.showDialog();
            });
            menu.add(item);
        }

        return menu;

    }

    public void activation() {
        // Activation runs first, then the main window is refreshed so it reflects the activation
        // result.
        Configuration.getInstance().activation();
        MainWindow.getInstance().update(true);
    }

    public void updateCheck() {
        Database.getInstance().getUpdater().checkForNewUpdates();
    }

    public void showLog() {
        Log.showLog();
    }

    public void remoteHelp() {
        RemoteHelper.createInstance().start();
    }

    public void information() {
        // Any exception while building or showing the info dialog is logged, not passed on to the
        // menu.
        try {
            InfoDialog infoDialog = new InfoDialog();
            SuperDialog sd = new SuperDialog(infoDialog);
            sd.setCancelButtonVisible(false);
            sd.showDialog();
        } catch (Exception ex) {
            Log.error("Show info dialog.", ex);
        }
    }

}
