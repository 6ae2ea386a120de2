/*
 * Drives the main popup menu as a user would, on one MainFrame that start opens once for the whole
 * class. choose finds an item by its text and clicks it later on the event thread, and
 * TestProgram.answer then waits for the dialog or option pane it opens and answers it from the
 * test thread. All tests share the frame and the database, so each puts back what it changes
 * (locale, font size, full screen, the administrator password) in a finally block or a closing
 * step. Only the password test carries an Order, so it runs before the others.
 */
package net.norvoto.ws3.system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import net.norvoto.cash.main.MainFrame;
import net.norvoto.cash.main.TestProgram;
import net.norvoto.cash.settings.PrintoutSettingsPanel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.save.group.DataGroupSaverEditor;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserSettingsDialog;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.locale.LocaleSettingsDialog;
import net.norvoto.ws.module.ModuleBundle;
import net.norvoto.ws.module.ModuleManagerDialog;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.statistics.StatisticsModule;
import net.norvoto.ws.system.DefaultFontSize;
import net.norvoto.ws.system.FontProperties;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.Ws3Bundle;

/**
 * The items of the main menu, chosen as a user chooses them, with their dialogs answered.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainPopupMenuTest {

    /**
     * The one main window every test clicks through; each test sees the state the earlier ones
     * left in it.
     */
    private static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // Opened once for the class rather than per test, so the program and its database start
        // only once.
        frame = TestProgram.startMainWindow();
    }

    /**
     * The click is queued with invokeLater, not invokeAndWait, because the item may open a modal
     * dialog that would hold the calling thread; the test thread stays free to answer it. The
     * assertNotNull message is the searched text, so a missing item names itself.
     */
    private static void choose(String text) {
        JMenuItem item = find(((MainToolBar) frame.getMainToolBar()).getMainPopupMenu(), text);
        assertNotNull(item, text);
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * Depth-first search returning the first item whose text equals text exactly, or null when
     * none does. A JMenuItem that does not match is searched too, since a JMenu is a JMenuItem
     * whose sub-elements hold its items.
     */
    private static JMenuItem find(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = find(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Confirms the dialog holding the component as Enter would, by clicking its root pane's
     * default button; the dialog must have one set.
     */
    private static void ok(java.awt.Component inDialog) {
        SwingUtilities.getRootPane(inDialog).getDefaultButton().doClick();
    }

    /**
     * Answers the next dialog with a password field, such as the administrator prompt in front of
     * protected items, and confirms it.
     */
    private static void password(String password) throws Exception {
        TestProgram.answer(JPasswordField.class, f -> {
            f.setText(password);
            ok(f);
        });
    }

    /**
     * Returns the pane's message as text so callers can check it, for example the ": 2 / 2" ending
     * of the import result.
     */
    private static String answerMessage(int option) throws Exception {
        return String.valueOf(TestProgram.answer(JOptionPane.class, p -> p.setValue(option)).getMessage());
    }

    private static int customers() throws Exception {
        // Counts CUSTOMER rows in the database itself, apart from any screen, to check imports,
        // deletes and loads.
        try (Statement s = Database.getInstance().createStatement(); ResultSet r = s.executeQuery("SELECT COUNT(*) FROM CUSTOMER")) {
            // COUNT(*) always yields exactly one row, so the result of next is not checked.
            r.next();
            return r.getInt(1);
        }
    }

    @Test
    void whileNotActivatedBuyingIsOfferedAndNoDeveloperMessages() {
        // A fresh menu is built instead of taking the tool bar's, so it shows the items as the
        // menu builds them now. With no activated licence, the buy item must be there and both
        // developer items absent.
        MainPopupMenu menu = new MainPopupMenu(frame.getMainToolBar(), 22);
        assertNotNull(find(menu, Ws3Bundle.getString("BUY_LICENSE")));
        assertNull(find(menu, Ws3Bundle.getString("SEND_DEVELOPER_MESSAGE")));
        assertNull(find(menu, Ws3Bundle.getString("REPORT_ERROR")));
    }

    @Test
    void theManualOfTheHungarianLocaleIsSaved() throws Exception {
        // Creates, under the working directory, the manual folder for hu_HU and 3.12 with a single
        // index.html that the saved zip must contain.
        Path manual = Files.createDirectories(Path.of("manual", "hu_HU", "3.12"));
        Files.write(manual.resolve("index.html"), "<html>manual</html>".getBytes(StandardCharsets.UTF_8));
        // Names a file in a new temporary directory; the file does not exist until the save writes
        // it.
        File zip = Files.createTempDirectory("manual").resolve("manual.zip").toFile();
        // The locale is set before the menu is built, so the save item takes the Hungarian manual.
        // The finally block puts GB back for the later tests.
        Language.setLocale(Language.HU);
        try {
            JMenuItem save = find(new MainPopupMenu(frame.getMainToolBar(), 22), Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVE"));
            // The click returns once the save has ended: the zip is written in the working dialog.
            FutureTask<?> click = new FutureTask<>(save::doClick, null);
            // Wrapping the click in a FutureTask lets this thread answer the file chooser first
            // and then wait for the click to return.
            SwingUtilities.invokeLater(click);
            TestProgram.answer(JFileChooser.class, c -> {
                c.setSelectedFile(zip);
                c.approveSelection();
            });
            // get rethrows any exception thrown by the click and fails the test after 60 seconds.
            click.get(60, TimeUnit.SECONDS);
            try (ZipFile z = new ZipFile(zip)) {
                assertNotNull(z.getEntry("index.html"));
            }
        } finally {
            Language.setLocale(Language.GB);
        }
    }

    @Test
    void languageNeedsTheAdministrator() throws Exception {
        // The item asks for the administrator password before the locale dialog opens; that dialog
        // is then confirmed unchanged.
        choose(Ws3Bundle.getString("LANGUAGE_AND_CURRENCY"));
        password(TestProgram.ADMIN_PASSWORD);
        TestProgram.answer(LocaleSettingsDialog.class, MainPopupMenuTest::ok);
    }

    @Test
    void fontSizeIsKeptForTheNextStart() throws Exception {
        try {
            // This item's text is the literal "14 pt", not a bundle string. The message that
            // follows is answered with NO_OPTION, and the new size must be in FontProperties all
            // the same.
            choose("14 pt");
            answerMessage(JOptionPane.NO_OPTION);
            assertEquals(14, FontProperties.getSize());
        } finally {
            // Runs even when an assert fails, so the kept size does not carry over into later
            // tests or starts.
            DefaultFontSize.set(0);
        }
    }

    @Test
    void usersAndPrivilegesShowsTheUsers() throws Exception {
        choose(Ws3Bundle.getString("MAIN_MENU_USERS_PRIVILEGES"));
        TestProgram.answer(UserSettingsDialog.class, MainPopupMenuTest::ok);
    }

    @Test
    void settingsOpenEveryTab() throws Exception {
        // The log file's length before the test marks where its new lines begin; logSince reads
        // only what is written after that point.
        long logged = new File(Log.FILE_NAME).length();
        // A one-element array, so the lambda running on the event thread can hand the count back.
        int[] printouts = new int[1];
        choose(Ws3Bundle.getString("MAIN_MENU_SETTINGS"));
        TestProgram.answer(SettingsDialog.class, d -> {
            // Clicks every tab in turn. The printout panel is looked for after each click, and the
            // last count found is the one kept; its combo box must hold 3 entries.
            for (JToggleButton tab : TestProgram.findAll(d, JToggleButton.class)) {
                tab.doClick();
                PrintoutSettingsPanel p = TestProgram.find(d, PrintoutSettingsPanel.class);
                if (p != null) {
                    printouts[0] = TestProgram.find(p, JComboBox.class).getItemCount();
                }
            }
            ok(d);
        });
        assertEquals(3, printouts[0]);
        String added = TestProgram.logSince(logged);
        // Any " ERROR [" line logged while the tabs were opened fails the test, and the added log
        // text becomes the failure message.
        assertFalse(added.contains(" ERROR ["), added);
    }

    @Test
    void importedSavedAndArchivedDataComesBackAfterDeletingAll() throws Exception {
        Path dir = Files.createTempDirectory("data");
        Path csv = dir.resolve("customers.csv");
        // Semicolon-separated, with a header row and two customers, so the import must report two
        // rows.
        Files.write(csv, "Name;Postcode;City\nAcme Ltd;1111;Springfield\nBeta Ltd;2222;Shelbyville\n".getBytes(StandardCharsets.UTF_8));
        File saved = dir.resolve("saved.wdg").toFile();
        // The count before the import lets the checks hold whatever customers earlier tests left
        // in the database.
        int before = customers();

        choose(Ws3Bundle.getString("MAIN_MENU_DB_IMPORT"));
        TestProgram.answer(JFileChooser.class, c -> {
            c.setSelectedFile(csv.toFile());
            c.approveSelection();
        });
        // The import result must end with ": 2 / 2" for the two data rows, and exactly two
        // customers must be added.
        assertTrue(answerMessage(JOptionPane.OK_OPTION).endsWith(": 2 / 2"));
        assertEquals(before + 2, customers());

        choose(Ws3Bundle.getString("MAIN_MENU_DATA_SAVE"));
        // The data group editor is confirmed as it opens, then the target file is chosen; the
        // final message is acknowledged and the file must not be empty.
        TestProgram.answer(DataGroupSaverEditor.class, MainPopupMenuTest::ok);
        TestProgram.answer(JFileChooser.class, c -> {
            c.setSelectedFile(saved);
            c.approveSelection();
        });
        answerMessage(JOptionPane.OK_OPTION);
        assertTrue(saved.length() > 0);

        choose(Ws3Bundle.getString("MAIN_MENU_CREATE_ARCHIVE"));
        // The archive dialog's spinner value is confirmed unchanged, then the question and the
        // result message are answered.
        TestProgram.answer(JSpinner.class, MainPopupMenuTest::ok);
        answerMessage(JOptionPane.YES_OPTION);
        answerMessage(JOptionPane.OK_OPTION);
        assertTrue(Database.getInstance().getArchiveHandler().hasArchive());

        choose(Ws3Bundle.getString("DELETE_DATA"));
        // Deleting needs the administrator password and two confirmations. A count of 0 shows the
        // delete also removed the customers that existed before the test.
        password(TestProgram.ADMIN_PASSWORD);
        answerMessage(JOptionPane.YES_OPTION);
        answerMessage(JOptionPane.YES_OPTION);
        answerMessage(JOptionPane.OK_OPTION);
        assertEquals(0, customers());

        choose(Ws3Bundle.getString("MAIN_MENU_DATA_LOAD"));
        TestProgram.answer(JFileChooser.class, c -> {
            c.setSelectedFile(saved);
            c.approveSelection();
        });
        // Loading asks to confirm, then for the administrator password. Getting back before + 2
        // shows the saved file held every customer, not only the imported ones.
        answerMessage(JOptionPane.YES_OPTION);
        password(TestProgram.ADMIN_PASSWORD);
        answerMessage(JOptionPane.OK_OPTION);
        assertEquals(before + 2, customers());
    }

    @Test
    void modulesToolbarPositionAndFullScreen() throws Exception {
        StatisticsModule statistics = (StatisticsModule) Modules.getInstance().getModule(StatisticsModule.class);
        // Hides and then shows the statistics module's button through the module manager, so the
        // test ends with it shown. The check box is matched by the module's toolbar title.
        for (boolean shown : new boolean[] {false, true}) {
            choose(ModuleBundle.getString("MODULE_MANAGER"));
            TestProgram.answer(ModuleManagerDialog.class, d -> {
                for (JCheckBox box : TestProgram.findAll(d, JCheckBox.class)) {
                    if (box.getText().equals(statistics.getToolbarTitle())) {
                        box.setSelected(shown);
                    }
                }
                ok(d);
            });
            assertEquals(shown, statistics.isButtonVisible());
        }

        MainToolBar toolBar = (MainToolBar) frame.getMainToolBar();
        choose(ModuleBundle.getString("ORIENTATION_LEFT"));
        // An empty invokeAndWait returns only after the click queued by choose, and everything
        // queued before it, has run, so the assertion sees the result.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(BorderLayout.WEST, toolBar.getSavedPosition());
        choose(ModuleBundle.getString("ORIENTATION_TOP"));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(BorderLayout.NORTH, toolBar.getSavedPosition());

        choose(ModuleBundle.getString("FULL_SCREEN"));
        SwingUtilities.invokeAndWait(() -> { });
        // A second empty pass also lets events posted while the full-screen switch was handled run
        // before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(frame.isFullScreen());
        assertFalse(toolBar.isVisible());
        // Leaves full screen, so later tests get the normal window with the tool bar shown again.
        SwingUtilities.invokeAndWait(() -> frame.setFullScreen(false));
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(toolBar.isVisible());
    }

    @Test
    void aboutAndErrorLogShowTheirContent() throws Exception {
        choose(Ws3Bundle.getString("MAIN_MENU_INFO"));
        // answer returns the dialog, and its labels can still be read after it has been confirmed.
        // They are joined through toList().toString() to give one string for the contains checks.
        InfoDialog about = TestProgram.answer(InfoDialog.class, MainPopupMenuTest::ok);
        String texts = TestProgram.findAll(about, JLabel.class).stream().map(JLabel::getText).toList().toString();
        assertTrue(texts.contains("3.12 (3.12)"), texts);
        assertTrue(texts.contains(Ws3Bundle.getString("NOT_ACTIVATED")), texts);

        // Written just before the error log is opened, so its text must show this line.
        Log.info("Shown in the error log");
        choose(Ws3Bundle.getString("MAIN_MENU_ERROR_LOG"));
        // The log is shown in an option pane whose text area holds the log text.
        JOptionPane log = TestProgram.answer(JOptionPane.class, p -> p.setValue(JOptionPane.OK_OPTION));
        assertTrue(TestProgram.find(log, JTextArea.class).getText().contains("Shown in the error log"));
    }

    @Test
    @Order(1)
    void changedPasswordLogsInAfterLogOut() throws Exception {
        // Runs first, and its last step puts ADMIN_PASSWORD back, because the other tests answer
        // the administrator prompts with that password.
        choose(Ws3Bundle.getString("MAIN_MENU_CHANGE_PASSWORD"));
        TestProgram.answer(JPasswordField.class, f -> {
            // Every password field in the change dialog gets the same text before it is confirmed.
            TestProgram.findAll(SwingUtilities.getRootPane(f), JPasswordField.class).forEach(p -> p.setText("changed1"));
            ok(f);
        });
        choose(Ws3Bundle.getString("MAIN_MENU_LOGOUT"));
        // Logging out brings up the login prompt, which is answered with the new password; the
        // logged-in user must then be ADMIN again.
        password("changed1");
        assertEquals(TestProgram.ADMIN, Database.getInstance().getUserHandler().getUser().getName());
        // The old password must now be refused, which shows the change was stored and not only
        // accepted by the dialog.
        assertFalse(Database.getInstance().getMultiEngine().checkUser(new User(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD.getBytes())));
        // Back to the password the other tests give.
        choose(Ws3Bundle.getString("MAIN_MENU_CHANGE_PASSWORD"));
        TestProgram.answer(JPasswordField.class, f -> {
            TestProgram.findAll(SwingUtilities.getRootPane(f), JPasswordField.class).forEach(p -> p.setText(TestProgram.ADMIN_PASSWORD));
            ok(f);
        });
        assertTrue(Database.getInstance().getMultiEngine().checkUser(new User(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD.getBytes())));
    }
}
