/*
 * Builds the application's main popup menu: a gradient header followed by groups of items for
 * language, font size, user account, settings, data, archives, modules, documentation, activation,
 * messaging, logs, remote help, licensing and information. Almost every item's listener first
 * hides the popup and then calls one of the public action methods below. Most of those methods ask
 * the database's authorization handler for permission and return early when it is refused. Which
 * items appear is decided once, in the constructor, from the locales, archive configuration,
 * database mode, activation state, operating system and the two static email operations. The
 * static setters must therefore run before the menu is built for the message and error items to
 * appear.
 */
package net.norvoto.ws3.system;

import icon.general.GeneralIcon;
import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.OperatingSystem;
import net.norvoto.commons.Tools;
import net.norvoto.ws.WsBundle;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.importer.Importer;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.save.group.DataGroupManager;
import net.norvoto.ws.database.user.UserSettingsDialog;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.ModulesMenu;
import net.norvoto.ws.module.OrientationMenu;
import net.norvoto.ws.remotehelper.RemoteHelper;
import net.norvoto.ws.swings.NotesDialog;
import net.norvoto.ws.system.DefaultFontSize;
import net.norvoto.ws.system.EmailSendingOperation;
import net.norvoto.ws.system.FontProperties;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.Ws3Bundle;

/**
 * Extends JPopupMenu, so the constructor adds items to itself, and setVisible(false) inside the
 * listeners closes this popup.
 */
public class MainPopupMenu extends JPopupMenu {

   /**
    * Held as a field and built with the instance; the constructor later adds it as the modules
    * submenu.
    */
   private final ModulesMenu modulesMenu = new ModulesMenu();

   /**
    * Adds the items in display order. Every visibility condition is evaluated only here, so a
    * later change in activation, archive state or locale shows only in a newly built menu.
    */
   public MainPopupMenu(final MainToolBarInterface tb, int iconSize) {

      add(new HeaderPanel());
      addSeparator();

      // With fewer than two enabled locales there is nothing to switch to, so the language item is
      // omitted.
      if (!Language.isLanguageSelectionDisabled() && Language.getEnabledLocales().size() > 1) {

         // Snapshot of the locale in force when the menu is built; the listener compares against
         // it after the change dialog.
         final ExtendedLocale locale = Language.getDefaultLocale().copy();

         JMenuItem m = new JMenuItem();
         m.setText(Ws3Bundle.getString("LANGUAGE_AND_CURRENCY"));
         m.setIcon(Language.getDefaultLocale().getIcon(22));
         // The mnemonic comes from a bundle string parsed in KeyStroke's text format, such as "L",
         // so each translation can pick its own key.
         m.setMnemonic(KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_MENU_LANGUAGE_KEY")).getKeyCode());
         m.addActionListener(e -> {

            // Closes the popup before any authorization or locale dialog opens.
            setVisible(false);

            // Both the archive check and the root check (called with true) must pass; a refusal
            // from either ends the action without a message.
            if (!Database.getInstance().getAuthorizationHandler().authorizeArchive().isAuthorized()) {
               return;
            }

            if (!Database.getInstance().getAuthorizationHandler().authorizeRoot(true).isAuthorized()) {
               return;
            }

            // Evaluated left to right: the change dialog must return true, the new default locale
            // must differ from the snapshot, and the user must accept the restart question.
            // Picking the same language therefore asks nothing.
            if (Language.changeLocale() && !Language.getDefaultLocale().equals(locale) && Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_RESTART"), Ws3Bundle.getString("MAIN_MENU_LANGUAGE_CHANGE_NOTE"))) {
               App.restart();
            }
         });
         add(m);
      }

      // Receives this popup so the submenu can refer to it.
      add(new FontSizeMenu(this));
      addSeparator();

      // Opens the user settings dialog through userSettings, which applies its own authorization.
      JMenuItem m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_USERS_PRIVILEGES"));
      m.setIcon(OnebitIcon.get("onebit_17", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            userSettings();
         }
      });
      add(m);

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_CHANGE_PASSWORD"));
      m.setIcon(OnebitIcon.get("onebit_04", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            changePassword();
         }
      });
      add(m);

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_LOGOUT"));
      m.setIcon(TangoIcon.get("apps/gpg", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            logOut();
         }
      });
      add(m);

      addSeparator();

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_SETTINGS"));
      m.setIcon(TangoIcon.get("emblems/emblem-system", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            changeSettings();
         }
      });
      add(m);

      m = new JMenuItem();

      addSeparator();

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_DATA_SAVE"));
      m.setIcon(TangoIcon.get("devices/media-floppy", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            saveData();
         }
      });
      add(m);

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_DATA_LOAD"));
      m.setIcon(TangoIcon.get("places/folder", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            loadData();
         }
      });
      add(m);

      // Archive handling is offered only when archiving is enabled in the configuration and the
      // database is not in client mode; otherwise the submenu is not added at all.
      if (DatabaseConfiguration.isArchiveEnabled() && Database.getInstance().getMode() != DatabaseMode.CLIENT_MODE) {
         JMenu subMenu = new JMenu();
         subMenu.setText(Ws3Bundle.getString("MAIN_MENU_ARCHIVE"));
         subMenu.setIcon(TangoIcon.get("apps/system-file-manager", 22));
         // The create item is always the first entry in the archive submenu, whatever archives
         // exist.
         subMenu.add(new CreateArchiveMenu(this, Ws3Bundle.getString("MAIN_MENU_CREATE_ARCHIVE")));

         // The open and close entries are considered only when archives exist or the current
         // database is itself an archive.
         if (Database.getInstance().getArchiveHandler().hasArchive() || Database.getInstance().getArchiveHandler().isArchive()) {
            Collection<String> archiveNames = Database.getInstance().getArchiveHandler().getArchiveNames();
            // An empty name collection adds no "open" submenu, leaving only the create item.
            if (!archiveNames.isEmpty()) {
               JMenu openArchive = new JMenu();
               openArchive.setText(Ws3Bundle.getString("MAIN_MENU_OPEN_ARCHIVE"));
               openArchive.setIcon(TangoIcon.get("places/folder", 22));
               // Each item captures its own final name, so clicking it opens exactly that archive.
               for (final String name : archiveNames) {
                  m = new JMenuItem();
                  m.setText(name);
                  m.setIcon(TangoIcon.get("apps/system-file-manager", 16));
                  m.addActionListener(new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent e) {
                        MainPopupMenu.this.setVisible(false);
                        Database.getInstance().getArchiveHandler().openArchive(name);
                     }
                  });
                  openArchive.add(m);
               }
               subMenu.add(openArchive);
            }

            // The close entry appears only while the open database is an archive.
            if (Database.getInstance().getArchiveHandler().isArchive()) {
               m = new JMenuItem();
               m.setText(Ws3Bundle.getString("MAIN_MENU_CLOSE_ARCHIVE"));
               m.setIcon(OnebitIcon.get("onebit_33", 22));
               m.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                     MainPopupMenu.this.setVisible(false);
                     Database.getInstance().getArchiveHandler().closeArchive();
                  }
               });
               subMenu.add(m);
            }
         }
         add(subMenu);
      }

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_DB_IMPORT"));
      m.setIcon(TangoIcon.get("actions/database-import", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            dataImport();
         }
      });
      add(m);

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("DELETE_DATA"));
      m.setIcon(OnebitIcon.get("onebit_33", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            clearDatabase();
         }
      });
      add(m);

      addSeparator();

      // Reuses the field instance and sets its tooltip from its own mnemonic through
      // MnemonicUtils.
      JMenu subMenu = modulesMenu;
      subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
      subMenu.setIcon(TangoIcon.get("mimetypes/application-x-executable", 22));
      add(subMenu);

      // The orientation submenu is created with the same 22-pixel icon size used for the other
      // items.
      subMenu = new OrientationMenu(22);
      subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
      subMenu.setIcon(TangoIcon.get("actions/view-fullscreen", 22));
      add(subMenu);

      addSeparator();

      // documentation is only offered for the Hungarian locale
      if (Language.HU.equals(Language.getDefaultLocale())) {
         add(createDocumentationMenu());
         addSeparator();
      }

      // The activation item is shown whether or not the application is already activated.
      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_ACTIVATION"));
      m.setIcon(TangoIcon.get("actions/key", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            activation();
         }
      });
      add(m);

      // The message and error items need an activated application and a non-null static operation;
      // each one is checked on its own.
      if (Configuration.getInstance().isApplicationActivated()) {
         if (messageSendingOperation != null) {
            m = new JMenuItem();
            m.setText(Ws3Bundle.getString("SEND_DEVELOPER_MESSAGE"));
            m.setIcon(TangoIcon.get("actions/mail", 22));
            m.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                  MainPopupMenu.this.setVisible(false);
                  sendMessage();
               }
            });
            add(m);
         }

         if (errorSendingOperation != null) {
            m = new JMenuItem();
            m.setText(Ws3Bundle.getString("REPORT_ERROR"));
            m.setIcon(TangoIcon.get("apps/problem-report", 22));
            m.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                  MainPopupMenu.this.setVisible(false);
                  reportPropblem();
               }
            });
            add(m);
         }
      }

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_ERROR_LOG"));
      m.setIcon(TangoIcon.get("apps/utilities-system-monitor", 22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            showLog();
         }
      });
      add(m);

      // Remote help is offered only when the operating system reports Windows.
      if (OperatingSystem.getType() == OperatingSystem.WINDOWS) {
         m = new JMenuItem();
         m.setText(Ws3Bundle.getString("REMOTE_HELP"));
         m.setIcon(RemoteHelper.getIcon(22));
         m.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               MainPopupMenu.this.setVisible(false);
               RemoteHelper.createInstance().start();
            }
         });
         add(m);
      }

      // The license purchase link appears only when the application is not activated, which is the
      // opposite of the condition for the messaging items.
      if (!Configuration.getInstance().isApplicationActivated()) {
         m = new JMenuItem();
         m.setText(Ws3Bundle.getString("BUY_LICENSE"));
         m.setIcon(GeneralIcon.get("shopping-basket", 22));
         m.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               MainPopupMenu.this.setVisible(false);
               Tools.openLinkInBrowser(Info.getInstance().getOrderPage());
            }
         });
         add(m);
      }

      m = new JMenuItem();
      m.setText(Ws3Bundle.getString("MAIN_MENU_INFO"));
      m.setIcon(Info.getInstance().getIcon(22));
      m.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MainPopupMenu.this.setVisible(false);
            information();
         }
      });
      add(m);
   }

   /**
    * Lists an automatic entry followed by one check box for each size from FontProperties. A
    * stored size of 0 means automatic. Choosing an entry stores the size at once and then offers a
    * restart.
    */
   private class FontSizeMenu extends JMenu {

      private final JPopupMenu p;

      public FontSizeMenu(final JPopupMenu p) {
         super(WsBundle.getString("FONT_SIZE"));
         this.p = p;
         setIcon(TangoIcon.get("actions/format-text-bold", 22));

         // The label shows the detected default, so a default of 12 gives a label ending in "(12
         // pt)". The item is drawn in that same 12-point font, which previews it.
         JMenuItem item = new JCheckBoxMenuItem(WsBundle.getString("AUTO") + " (" + DefaultFontSize.getDefaultFontSize() + " pt)");
         item.setFont(item.getFont().deriveFont(Integer.valueOf(DefaultFontSize.getDefaultFontSize()).floatValue()));
         // Checked when the stored size is 0, the same value that DefaultFontSize.set(0) writes
         // below.
         item.setSelected(FontProperties.getSize() == 0);
         item.addActionListener(e -> {
            DefaultFontSize.set(0);
            if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_RESTART"), WsBundle.getString("RESTART_TO_CHANGE_QUESTION"))) {
               App.restart();
            }
         });
         add(item);

         // Each entry is drawn in its own size, so 14 gives the text "14 pt" in a 14-point font.
         for (Integer size : FontProperties.getFontSizes()) {
            item = new JCheckBoxMenuItem(size + " pt");
            item.setFont(item.getFont().deriveFont(size.floatValue()));
            item.setSelected(FontProperties.getSize() == size);
            // The lambda captures the loop's size, so each entry stores its own value. Declining
            // the restart keeps the stored size anyway.
            item.addActionListener(e -> {
               DefaultFontSize.set(size);
               if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_RESTART"), WsBundle.getString("RESTART_TO_CHANGE_QUESTION"))) {
                  App.restart();
               }
            });
            add(item);
         }
      }
   }

   /**
    * A single item that closes the given popup and then asks the archive handler to create an
    * archive.
    */
   private class CreateArchiveMenu extends JMenuItem {

      private final JPopupMenu p;

      public CreateArchiveMenu(final JPopupMenu p, final String title) {
         super();
         this.p = p;
         setText(title);
         setIcon(TangoIcon.get("actions/archive-create", 22));
         addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               p.setVisible(false);
               Database.getInstance().getArchiveHandler().createArchive();
            }
         });
      }
   }

   /**
    * Shows the main menu icon at the west and the title in the center over a diagonal gradient
    * background.
    */
   private class HeaderPanel extends JPanel {

      private GradientPaint gradient;
      private boolean direction = false;

      HeaderPanel() {
         super();

         setLayout(new BorderLayout());
         add(new JLabel(Info.getInstance().getMainMenuIcon(48, false)), BorderLayout.WEST);
         add(new JLabel(Ws3Bundle.getString("MAIN_MENU_TITLE")), BorderLayout.CENTER);
      }

      @Override
      public void paintComponent(Graphics g) {
         // The superclass paints first and the gradient is filled over it. The child labels are
         // painted afterwards, so they stay on top of the gradient.
         super.paintComponent(g);

         Graphics2D g2d = (Graphics2D) g;
         Color c1 = getBackground().brighter();
         Color c2 = getBackground();

         // With the default false, the gradient runs from the plain background at the top-left to
         // a brighter shade at (175,175); true reverses it. Because it is not cyclic, everything
         // beyond (175,175) keeps the end color.
         if (direction) {
            gradient = new GradientPaint(0, 0, c1, 175, 175, c2, false);
         } else {
            gradient = new GradientPaint(0, 0, c2, 175, 175, c1, false);
         }

         g2d.setPaint(gradient);
         Dimension size = getSize();
         Insets insets = getInsets();

         // The size is reduced by the insets, but the rectangle starts at the origin. A 300x60
         // panel with 5-pixel insets on every side gives a 290x50 rectangle at (0,0).
         int w = size.width - insets.left - insets.right;
         int h = size.height - insets.top - insets.bottom;

         // Fills the area, then strokes its outline with the same gradient paint.
         g2d.fill(new Rectangle(w, h));
         g2d.draw(new Rectangle(w, h));
      }

      /**
       * Only stores the flag; it takes effect on the next paint.
       */
      public void setDirection(boolean d) {
         direction = d;
      }
   }

   /**
    * Delegates to DataGroupManager with no authorization check in this class.
    */
   public void saveData() {
      DataGroupManager.saveData();
   }

   public void loadData() {
      DataGroupManager.loadData();
   }

   /**
    * Needs import authorization. After the import, the main window is refreshed so it shows the
    * new data.
    */
   public void dataImport() {
      if (!Database.getInstance().getAuthorizationHandler().authorizeImportData().isAuthorized()) {
         return;
      }

      Importer.getInstance().dataImport();
      MainWindow.getInstance().update(true);
   }

   /**
    * In client mode it shows only an explanation. Otherwise it passes root authorization, with its
    * own content text and a 48-pixel icon, and a confirmation question before clearing the
    * database and refreshing the main window.
    */
   public void clearDatabase() {

      if (Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
         Io.showInfoMessage(Ws3Bundle.getString("MAIN_MENU_DB_CLEAR"), Ws3Bundle.getString("MAIN_MENU_DB_CLEAR_ONLY_ON_SERVER"));
      } else {

         if (!Database.getInstance().getAuthorizationHandler().authorizeRoot(true, Ws3Bundle.getString("DB_CLEAR_CONTENT"), "", OnebitIcon.get("onebit_14", 48)).isAuthorized()) {
            return;
         }

         if (Io.showQuestionDialog(Ws3Bundle.getString("MAIN_MENU_DB_CLEAR"), Ws3Bundle.getString("MAIN_MENU_DB_CLEAR_QUESTION"))) {
            Database.getInstance().clear();
            MainWindow.getInstance().update(true);
         }
      }
   }

   /**
    * Needs archive authorization, then starts the password change on the currently logged-in user.
    */
   public void changePassword() {
      if (!Database.getInstance().getAuthorizationHandler().authorizeArchive().isAuthorized()) {
         return;
      }

      Database.getInstance().getUserHandler().getUser().changePassword();
   }

   /**
    * The archive authorization result is checked further with authorizeChangeSettings before
    * isAuthorized decides whether to go on.
    */
   public void userSettings() {
      if (!Database.getInstance().getAuthorizationHandler().authorizeArchive().authorizeChangeSettings().isAuthorized()) {
         return;
      }

      UserSettingsDialog d = new UserSettingsDialog();
      // The panel must be initialized before it is wrapped, and it is deinitialized after the
      // modal dialog returns.
      d.initialize();
      SuperDialog sd = new SuperDialog(d);
      // Hiding cancel leaves only the confirming button. The result of showDialog is ignored, and
      // settings are stored and the window refreshed in every case.
      sd.setCancelButtonVisible(false);
      sd.showDialog();
      d.deinitialize();

      Settings.getInstance().store();
      MainWindow.getInstance().update(true);
   }

   /**
    * Delegates entirely to the authorization handler's relogin.
    */
   public void logOut() {
      Database.getInstance().getAuthorizationHandler().relogin();
   }

   /**
    * After authorization, showSettings runs before store, and store runs before the main window
    * refreshes.
    */
   public void changeSettings() {
      if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().isAuthorized()) {
         return;
      }

      Settings.getInstance().showSettings();
      Settings.getInstance().store();
      MainWindow.getInstance().update(true);
   }

   /**
    * With no manuals, it returns a single item that opens the offline index page and is bound to
    * Ctrl+U. Otherwise it returns a submenu of up to four manuals, each with open and save
    * actions, plus an "all" entry.
    */
   public final JMenuItem createDocumentationMenu() {
      List<Manual> manualList = Manual.getManualList();

      if (manualList.isEmpty()) {

         // The path is the offline documentation folder followed by "/index.html".
         final File base = new File(Info.getInstance().getOfflineDocumentationFolder() + "/index.html");

         JMenuItem menu = new JMenuItem();
         menu.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL"));
         menu.setIcon(TangoIcon.get("mimetypes/book", 22));
         menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
         menu.addActionListener(e -> {
            setVisible(false);
            // The page opens only if the file exists. Both a missing file and a logged exception
            // fall through to the warning message.
            try {
               if (base.exists()) {
                  Tools.openFileInBrowser(base);
                  return;
               }
            } catch (Exception ex) {
               Log.error("Invalid documentation offline URL.", ex);
            }

            Io.showWarningMessage(Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION"), Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION_MISSING"));

         });
         return menu;
      }

      JMenu menu = new JMenu();
      menu.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL"));
      menu.setIcon(TangoIcon.get("mimetypes/book", 22));
      menu.setMnemonic(KeyEvent.VK_U);

      // Shows at most four manuals. With 6 manuals the first 4 are listed plus the "all" entry for
      // all 6; with 4 manuals all 4 are listed plus "all"; with 3 manuals there is no "all" entry.
      final int MAX_ROW_COUNT = 4;
      for (int i = 0; i < manualList.size() && i < MAX_ROW_COUNT; i++) {
         final Manual manual = manualList.get(i);
         JMenu node = new JMenu();
         // A manual whose name equals the public version string gets the "most recent" suffix.
         if (manual.getName().equals(Info.getInstance().getPublicVersion())) {
            node.setText(manual.getName() + " (" + Ws3Bundle.getString("MOST_RECENT") + ")");
         } else {
            node.setText(manual.getName());
         }
         node.setIcon(TangoIcon.get("mimetypes/book", 22));

         JMenuItem m = new JMenuItem();
         m.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL_OPEN"));
         m.setIcon(TangoIcon.get("mimetypes/x-office-document", 22));
         m.addActionListener(e -> {
            setVisible(false);
            manual.open();
         });
         node.add(m);

         m = new JMenuItem();
         m.setText(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVE"));
         m.setIcon(TangoIcon.get("devices/media-floppy", 22));
         m.addActionListener(e -> {
            setVisible(false);
            manual.save();
         });
         node.add(m);

         menu.add(node);
      }

      if (manualList.size() >= MAX_ROW_COUNT) {
         JMenuItem m = new JMenuItem();
         m.setText(Ws3Bundle.getString("ALL_DOCUMENTATIONS"));
         m.addActionListener(e -> {
            setVisible(false);
            // The dialog receives the whole list, not just the four shown in the menu.
            ManualsDialog d = new ManualsDialog(manualList);
            SuperDialog sd = new SuperDialog(d);
            sd.setCancelButtonVisible(false);
            sd.showDialog();
         });
         menu.add(m);
      }

      return menu;
   }

   /**
    * Runs activation and then refreshes the main window, because the activation state decides
    * several items and other features.
    */
   public void activation() {
      Configuration.getInstance().activation();
      MainWindow.getInstance().update(true);
   }

   /**
    * Delegates the update check to the database's updater.
    */
   public void updateCheck() {
      Database.getInstance().getUpdater().checkForNewUpdates();
   }

   /**
    * Sends the text through messageSendingOperation only when the dialog is confirmed, then shows
    * a sent notice. The dialog is deinitialized in either case. The menu item exists only when
    * that operation is non-null.
    */
   public void sendMessage() {
      NotesDialog d = new NotesDialog();
      d.setLogo(TangoIcon.get("actions/mail", 32));
      d.setDescription(Ws3Bundle.getString("SEND_DEVELOPER_MESSAGE") + ".");
      d.initialize();
      SuperDialog sd = new SuperDialog(d);
      sd.setTitle(Ws3Bundle.getString("SEND_DEVELOPER_MESSAGE"));
      sd.setOkLabel(Ws3Bundle.getString("SEND"));

      if (sd.showDialog()) {
         messageSendingOperation.send(d.getText());
         Io.showInfoMessage(Ws3Bundle.getString("SEND_DEVELOPER_MESSAGE"), Ws3Bundle.getString("SENT_DEVELOPER_MESSAGE"));
      }

      d.deinitialize();
   }

   /**
    * Works like sendMessage but uses the problem description and errorSendingOperation, and shows
    * the same sent notice after a confirmed send.
    */
   public void reportPropblem() {
      NotesDialog d = new NotesDialog();
      d.setLogo(TangoIcon.get("apps/problem-report", 32));
      d.setDescription(Ws3Bundle.getString("REPORT_PROBLEM_DESCRIPTION"));
      d.initialize();
      SuperDialog sd = new SuperDialog(d);
      sd.setTitle(Ws3Bundle.getString("REPORT_ERROR"));
      sd.setOkLabel(Ws3Bundle.getString("SEND"));

      if (sd.showDialog()) {
         errorSendingOperation.send(d.getText());
         Io.showInfoMessage(Ws3Bundle.getString("REPORT_ERROR"), Ws3Bundle.getString("SENT_DEVELOPER_MESSAGE"));
      }

      d.deinitialize();
   }

   public void showLog() {
      Log.showLog();
   }

   /**
    * Shows the information view through the main window's toolbar.
    */
   public void information() {
      MainWindow.getInstance().getMainToolBar().showInfo();
   }

   /**
    * Static and shared by every instance. Null means the matching menu item is left out when a
    * menu is built.
    */
   private static EmailSendingOperation messageSendingOperation;

   private static EmailSendingOperation errorSendingOperation;

   /**
    * Takes effect only for menus built after the call, because the constructor reads the field
    * once.
    */
   public static void setErrorSendingOperation(EmailSendingOperation errorSendingOperation) {
      MainPopupMenu.errorSendingOperation = errorSendingOperation;
   }

   public static void setMessageSendingOperation(EmailSendingOperation messageSendingOperation) {
      MainPopupMenu.messageSendingOperation = messageSendingOperation;
   }
}
