/*
 * Sends e-mails through the program's own dialogs and handlers to a local SMTP server that runs as
 * a child process, then reads what the server received from its maildir. start picks a free port,
 * launches the server, polls until it accepts connections and points the e-mail settings at it
 * through the settings dialog. stop kills the server and stops the program. Each test scripts the
 * dialogs its call will open with answerLater before making the call. mails returns and deletes
 * the messages received since its last call, so each test sees only its own mail. get reads
 * private fields by reflection to reach controls of dialogs and of the module, and module lazily
 * initializes the one EmailModule the tests share.
 */
package net.norvoto.ws.email;

import static net.norvoto.cash.main.TestProgram.answerLater;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.ws.combo.SuperCombo;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.integration.DeveloperMessageSendingOperation;
import net.norvoto.ws.email.integration.DeveloperReportSendingOperation;
import net.norvoto.ws.email.template.EmailTemplateFieldInterface;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.InfoAdapter;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.saver.TableSaverDialog;
import net.norvoto.ws.tab.ExtendedTabbedPane;
import net.norvoto.ws3.system.FrameAdapter;

/**
 * E-mail jobs against a real SMTP server (Debian's python3-aiosmtpd) on 127.0.0.1, which keeps the
 * messages it gets in a maildir. The server is reached through the e-mail settings dialog; it
 * refuses addresses that are not ASCII, as it runs without SMTPUTF8.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EmailTest {

    /**
     * The server process, kept so stop can destroy it.
     */
    private static Process smtp;
    /**
     * The server writes each received message as a file under its new subdirectory.
     */
    private static Path mailDir;
    /**
     * The port chosen at start, which the settings dialog is set to.
     */
    private static int port;
    /**
     * Created on first use by module().
     */
    private static EmailModule module;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        // A FrameAdapter is installed as the main window before any module or dialog is created.
        MainWindow.setInstance(new FrameAdapter());
        // Only the parent directory is created here. mails() copes with the maildir or its new
        // subdirectory being absent.
        mailDir = Files.createTempDirectory("mail").resolve("maildir");
        port = TestProgram.freePort();
        // The server listens on the loopback address only and stores messages through the Mailbox
        // handler into mailDir. inheritIO puts its output in the test output.
        smtp = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port,
                "-c", "aiosmtpd.handlers.Mailbox", mailDir.toString()).inheritIO().start();
        // Polls at most 100 times, 100 ms apart, which is about ten seconds. The first connection
        // that opens ends the loop.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue(i < 100, "SMTP server does not start");
                Thread.sleep(100);
            }
        }
        // This address is saved as blocked, and later tests expect it to be left out of
        // recipients.
        useLocalServer("blocked@example.com");
    }

    @AfterAll
    static void stop() {
        smtp.destroy();
        TestProgram.stop();
    }

    @Test
    void settingsSavedWithPresetAndWrongSenderRefused() throws Exception {
        List<Boolean> refused = new ArrayList<>();
        // The host comes from the first preset service. The first OK, with an invalid sender, must
        // leave the dialog showing. The second, with a valid sender, closes it.
        answerLater(EmailSettingsDialog.class, d -> {
            ((SuperCombo) get(d, "host")).setSelectedItem(new EmailServices().LIST.get(0).getSmtpAddress());
            ((JTextField) get(d, "from")).setText("not an address");
            ok(d);
            refused.add(d.isShowing());
            ((JTextField) get(d, "from")).setText("office@example.com");
            ok(d);
        });
        try {
            assertTrue(EmailSettings.showSettingsDialog());
            // One entry, true, proves the dialog stayed open after the invalid sender.
            assertEquals("[true]", refused.toString(), "a wrong sender is refused");
            EmailSettings s = new EmailSettings();
            s.load();
            assertEquals("smtp.gmail.com", s.getHost());
            // The preset changed the host but kept the local server's port, and the blocked list
            // is unchanged.
            assertEquals(port, s.getPort());
            assertEquals("office@example.com", s.getFrom());
            assertEquals("blocked@example.com", s.getBlocked());
        } finally {
            // The local server is set again, because the preset host was saved.
            useLocalServer("blocked@example.com");
        }
    }

    @Test
    void sentToSeveralAddressesWithAttachementBlockedLeftOut() throws Exception {
        Path file = Files.write(Files.createTempDirectory("att").resolve("offer.txt"), "price list".getBytes());
        CreateEmailParameters params = new CreateEmailParameters();
        // One of the three addresses is the blocked one.
        params.addresses = new EmailAddressSet("a@example.com, b@example.com, blocked@example.com");
        params.subject = "Offer";
        params.content = "<p>Our offer</p>";
        params.attachements = Arrays.asList(file.toString());
        // The editor that create opens is answered by pressing its send button.
        answerLater(EmailEditorDialog.class, d -> TestProgram.click(d, EmailBundle.getString("EMAIL_SEND")));
        assertTrue(Database.getInstance().getUserEntityHandler().create(Email.class, params).performed);
        MimeMessage m = single(mails());
        // Only the two addresses that are not blocked receive the message.
        assertEquals("[a@example.com, b@example.com]", Arrays.toString(m.getRecipients(Message.RecipientType.TO)));
        assertEquals("Offer", m.getSubject());
        Multipart parts = (Multipart) m.getContent();
        // Part 0 is the text and part 1 the attachment with its file name and content.
        assertEquals("offer.txt", parts.getBodyPart(1).getFileName());
        assertEquals("price list", parts.getBodyPart(1).getContent());
        // The stored e-mail is marked as sent.
        assertEquals(EmailType.SENT_TYPE, stored("Offer").get(0).getType());
    }

    @Test
    void undeliveredAddressListedAndKeptUnsent() throws Exception {
        List<EmailAddressSet> listed = new ArrayList<>();
        answerLater(EmailEditorDialog.class, d -> TestProgram.click(d, EmailBundle.getString("EMAIL_SEND")));
        // The error list dialog reports the refused addresses and is closed with OK.
        answerLater(EmailErrorListDialog.class, d -> {
            listed.add(d.getEmailAddressSet());
            ok(d);
        });
        CreateEmailParameters params = new CreateEmailParameters();
        // The server refuses an address that is not ASCII, so delivery fails.
        params.addresses = new EmailAddressSet("józsef@example.com");
        params.subject = "Refused";
        Database.getInstance().getUserEntityHandler().create(Email.class, params);
        assertEquals("[józsef@example.com]", listed.toString());
        assertTrue(mails().isEmpty());
        // The stored copy is typed unsent and listed on the module's unsent tab.
        assertTrue(ids(tab(module(), EmailTabs.UNSENT_TAB)).contains(stored("Refused").stream()
                .filter(e -> e.getType() == EmailType.UNSENT_TYPE).findFirst().get().getId()));
    }

    @Test
    void templateFieldsMergedPerRecord() throws Exception {
        Company company = new Company();
        company.load();
        // The ampersand in the name shows the escaping that the HTML content applies.
        company.set("name", "Corner Shop & Co");
        company.store();
        // A template object of the customers, whose field needs the record, as modules add them.
        EmailTemplateObjectInterface customers = new EmailTemplateObjectInterface() {
            public String getCategory() {
                return "TEST_CUSTOMER";
            }

            public String getName() {
                return "Customer";
            }

            public Icon getIcon(int size) {
                return null;
            }

            public Class<?> getObjectClass() {
                return Customer.class;
            }

            public boolean isExclusive() {
                return false;
            }

            public List<EmailTemplateFieldInterface> getFields() {
                return Collections.singletonList(new EmailTemplateFieldInterface() {
                    public String getName() {
                        return "Name";
                    }

                    public String getField() {
                        return "[customer.name]";
                    }
                });
            }

            // Without a record the content is returned unchanged. Otherwise the placeholder is
            // replaced by the name of the customer loaded by the record's id.
            public String evaluate(RecordConnection record, String content) {
                return record == null ? content : content.replace("[customer.name]",
                        ((Customer) Database.getInstance().getEntityHandler().load(record.getId(), Customer.class)).getName());
            }
        };
        // The object is registered globally and removed in the finally block, so other tests do
        // not see it.
        EmailTemplateObjects.getTemplateObjects().add(customers);
        try {
            CreateEmailParameters params = new CreateEmailParameters();
            params.subject = "Greetings";
            params.content = "Dear [customer.name], greetings from [company.name]";
            // The template is saved, not sent, through the editor's save button.
            answerLater(EmailEditorDialog.class, d -> TestProgram.click(d, EmailBundle.getString("EMAIL_SAVE")));
            assertTrue(Database.getInstance().getUserEntityHandler().create(EmailTemplate.class, params).performed);
            // Two sample customers, each with an e-mail address.
            List<Customer> two = Database.getInstance().getEntityHandler().loadList(Customer.class, "CUSTOMER_ID IN (1, 2)");
            JPopupMenu menu = new JPopupMenu();
            // The menu lists the saved templates. Clicking one sends one message per customer with
            // its fields merged.
            new EmailMenuFactory("test", null, new AutoCloseableIteratorProviderWrapper<>(two), false, null).addEmailPopupMenuItems(menu, 22);
            TestProgram.click(menu, "Greetings");
            List<String> texts = new ArrayList<>();
            for (MimeMessage m : mails()) {
                texts.add(Arrays.toString(m.getAllRecipients()) + " " + m.getContent().toString().replaceAll("\\s+", " "));
            }
            // Sorted because the order in which files are listed is not fixed.
            Collections.sort(texts);
            assertEquals(2, texts.size());
            // Both placeholders are filled, and the company's ampersand arrives escaped as &amp;.
            assertTrue(texts.get(0).matches("\\[John Sample <john.sample@example.com>\\].*Dear John Sample, greetings from Corner Shop &amp; Co.*"), texts.get(0));
            assertTrue(texts.get(1).matches("\\[Mary Example <mary.example@example.com>\\].*Dear Mary Example, greetings from Corner Shop &amp; Co.*"), texts.get(1));
        } finally {
            EmailTemplateObjects.getTemplateObjects().remove(customers);
        }
    }

    @Test
    void draftsAndSentListsOfTheModule() throws Exception {
        EmailModule module = module();
        CreateEmailParameters params = new CreateEmailParameters();
        params.addresses = new EmailAddressSet("c@example.com");
        params.subject = "Draft";
        answerLater(EmailEditorDialog.class, d -> TestProgram.click(d, EmailBundle.getString("EMAIL_SAVE")));
        Database.getInstance().getUserEntityHandler().create(Email.class, params);
        // The draft is saved and not sent, so its id is found by its subject.
        Integer id = stored("Draft").get(0).getId();
        IntegratedTable<?> drafts = tab(module, EmailTabs.DRAFTS_TAB);
        assertTrue(ids(drafts).contains(id));
        // Sent with the send button of the module, after its question.
        drafts.selectId(id);
        module.update();
        // The module asks before sending, and Yes confirms.
        answerLater(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        ((AbstractButton) get(module, "send")).doClick();
        assertEquals("[c@example.com]", Arrays.toString(single(mails()).getAllRecipients()));
        // After sending, the e-mail moves from the drafts tab to the sent tab.
        assertFalse(ids(tab(module, EmailTabs.DRAFTS_TAB)).contains(id));
        assertTrue(ids(tab(module, EmailTabs.SENT_TAB)).contains(id));
    }

    @Test
    void fileSentFromTableSaverAndRecordFromRecordMenu() throws Exception {
        CustomerTable table = new CustomerTable();
        table.initialize();
        // Selects the customer with id 1 so the saver and the record menu work on that row.
        table.selectId(1);
        TableSaverDialog saver = new TableSaverDialog(table);
        saver.initialize();
        answerLater(EmailEditorDialog.class, d -> {
            ((JTextField) get(d, "to")).setText("boss@example.com");
            TestProgram.click(d, EmailBundle.getString("EMAIL_SEND"));
        });
        // The saver's send-file action exports the table and attaches the file to a new e-mail.
        TestProgram.click(saver, new EmailSendFileAction().getActionText());
        MimeMessage m = single(mails());
        // The attachment is named after the message subject with a .pdf extension.
        assertEquals(m.getSubject() + ".pdf", ((Multipart) m.getContent()).getBodyPart(1).getFileName());
        // The record menu sends the selected record as an HTML file to its addresses.
        answerLater(EmailEditorDialog.class, d -> TestProgram.click(d, EmailBundle.getString("EMAIL_SEND")));
        JPopupMenu menu = new JPopupMenu();
        // The HTML page renders the selected record, which is sent to that customer's own address.
        new EmailMenuFactory("test", new net.norvoto.ws.customer.CustomerHTMLPage(), table, false, null).addAttachePopupMenuItems(menu, 22);
        TestProgram.click(menu, EmailBundle.getString("SEND_RECORD_IN_DEFAULT_EMAIL"));
        m = single(mails());
        assertEquals("[John Sample <john.sample@example.com>]", Arrays.toString(m.getAllRecipients()));
        // The file name is made of the record type and its id.
        assertEquals("Customer (1).html", ((Multipart) m.getContent()).getBodyPart(1).getFileName());
        table.deinitialize();
    }

    @Test
    void messageAndReportSentToDeveloper() throws Exception {
        ((InfoAdapter) Info.getInstance()).setContactEmail("developer@localhost");
        // Logs an error line, which the report must later carry inside the attached log file.
        Log.error("Something failed.");
        new DeveloperMessageSendingOperation().send("A message");
        MimeMessage m = single(mails());
        assertEquals("[developer@localhost]", Arrays.toString(m.getAllRecipients()));
        assertTrue(m.getContent().toString().contains("A message"));
        new DeveloperReportSendingOperation().send("A report");
        m = single(mails());
        Multipart parts = (Multipart) m.getContent();
        assertTrue(parts.getBodyPart(0).getContent().toString().contains("A report"));
        // The report attaches the log file under its own name.
        assertEquals(Log.FILE_NAME, parts.getBodyPart(1).getFileName());
        assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes()).contains("Something failed."));
    }

    // ============================== helpers ==============================

    /**
     * Sets the local server in the settings dialog, as the user does.
     */
    private static void useLocalServer(String blocked) {
        // Host, port, sender and blocked list are filled in and confirmed, and the dialog result
        // must be true.
        answerLater(EmailSettingsDialog.class, d -> {
            ((SuperCombo) get(d, "host")).setSelectedItem("127.0.0.1");
            ((JSpinner) get(d, "port")).setValue(port);
            ((JTextField) get(d, "from")).setText("shop@example.com");
            ((JTextArea) get(d, "blocked")).setText(blocked);
            ok(d);
        });
        assertTrue(EmailSettings.showSettingsDialog());
    }

    /**
     * The module as the main window shows it.
     */
    private static synchronized EmailModule module() {
        // Synchronized lazy initialization, so the module is initialized only once.
        if (module == null) {
            module = (EmailModule) Modules.getInstance().getModule(EmailModule.class);
            module.initialize();
        }
        return module;
    }

    /**
     * Opens the table tab of the module, as its tab buttons do, and gives its table.
     */
    private static IntegratedTable<?> tab(EmailModule module, net.norvoto.ws.tab.ExtendedTab tab) {
        // Adding the tab selects it, and reload fills its table from the database.
        module.addTableTab(tab);
        module.reload();
        return (IntegratedTable<?>) ((ExtendedTabbedPane) get(module, "tabbedPane")).getSelectedComponent();
    }

    private static List<Integer> ids(IntegratedTable<?> table) {
        List<Integer> ids = new ArrayList<>();
        for (int row = 0; row < table.getTable().getRowCount(); row++) {
            // getDbIndex maps each view row to its record id.
            ids.add(table.getDbIndex(row));
        }
        return ids;
    }

    private static List<Email> stored(String subject) {
        return Database.getInstance().getEntityHandler().loadList(Email.class, "SUBJECT='" + subject + "'");
    }

    private static MimeMessage single(List<MimeMessage> mails) {
        assertEquals(1, mails.size());
        return mails.get(0);
    }

    /**
     * The messages the server got since the last call.
     */
    private static List<MimeMessage> mails() throws Exception {
        List<MimeMessage> list = new ArrayList<>();
        Path dir = mailDir.resolve("new");
        // Before the first message arrives the subdirectory may not exist yet, and the result is
        // then empty.
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    try (InputStream in = Files.newInputStream(p)) {
                        // The whole message is read before the file is deleted, so each file is
                        // returned once and the next call sees only newer mail.
                        MimeMessage m = new MimeMessage(null, in);
                        m.getContent();
                        list.add(m);
                    }
                    Files.delete(p);
                }
            }
        }
        return list;
    }

    private static void ok(Component panel) {
        // The dialog's default button, as pressing Enter would trigger.
        SwingUtilities.getRootPane(panel).getDefaultButton().doClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            // Failures are rethrown unchecked so lambdas can use this helper.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
