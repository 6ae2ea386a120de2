package net.norvoto.cash.main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.image.logo.LogoDataStructure;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SplashFrame;
import net.norvoto.ws3.system.App;

/**
 * Test fixture: the cash program as MainFrame and App start it, in the working directory, without
 * the welcome wizard and without modal dialogs: a fresh embedded database with authentication,
 * logged in as the administrator, then configuration and the modules.
 */
public final class TestProgram {

    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin";

    private TestProgram() {
    }

    /**
     * Starts the program once per JVM (surefire runs each test class in a JVM of its own).
     */
    public static synchronized void start() throws Exception {
        start("en-GB");
    }

    /**
     * Starts the program in the given language (a tag such as "hu-HU"), which decides the locale
     * parts of the modules (payment types, the tax authority's services).
     */
    public static synchronized void start(String languageTag) throws Exception {
        if (Database.getInstance() != null && Database.getInstance().isRunning()) {
            return;
        }
        for (String dir : new String[] {"database", "backup", "archive"}) {
            FileUtils.deleteDirectory(new File(dir));
        }
        // The settings of an earlier test class (e.g. a backup folder to restore from) are gone too.
        for (File f : new File(".").listFiles((d, name) -> name.startsWith("Settings_") || name.equals("Users.properties"))) {
            f.delete();
        }
        Files.write(new File("Language.properties").toPath(), ("defaultLocale=" + languageTag + "\n").getBytes(StandardCharsets.UTF_8));
        // The servers MainFrame names are a closed local port, unless a test points them at a
        // stand-in.
        for (String url : new String[] {"cash.activation.url", "cash.update.url", "cash.report.url"}) {
            System.getProperties().putIfAbsent(url, "http://127.0.0.1:9");
        }
        // MainFrame's static block registers languages, modules and data structures and runs
        // App.staticStart.
        Class.forName(MainFrame.class.getName());
        App.setWelcomeEnabled(false);
        SplashFrame.stop();
        DatabaseConfiguration.setSilentMode(true);
        Database.getInstance().setForcedMode(DatabaseMode.EMBEDDED_MODE);
        // The order of App.start.
        Modules.getInstance().doBeforeStart();
        Database.getInstance().registerDataStructure(LogoDataStructure.class);
        Settings.getInstance().start();
        Database.getInstance().startWithAuthentication(new User(ADMIN, ADMIN_PASSWORD.getBytes(StandardCharsets.UTF_8)));
        Configuration.getInstance().start();
        Modules.getInstance().start();
        Modules.getInstance().doAfterStart();
    }

    /**
     * Logs out and in again as the given user; a refused login throws instead of showing the login
     * dialog.
     */
    public static void login(String name, String password) throws Exception {
        User user = new User(name, password.getBytes(StandardCharsets.UTF_8));
        Database.getInstance().getMultiEngine().login(user);
        Modules.getInstance().stop();
        Database.getInstance().stop();
        Database.getInstance().startWithAuthentication(user);
        Modules.getInstance().start();
    }

    /**
     * The program as MainFrame starts it on the started program: main window with the module
     * toolbar, the advertisement while not activated, the startup checks and the error report.
     */
    public static MainFrame startMainWindow() throws Exception {
        start();
        MainFrame[] frame = new MainFrame[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame());
        return frame[0];
    }

    /**
     * Starts a stand-in of stubs/ on a free local port (its --port) and waits until it listens.
     * The caller stops it with destroy().
     */
    public static Process startStandIn(String script, int port, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("python3",
                System.getProperty("basedir", "..") + "/stubs/" + script, "--port", String.valueOf(port)));
        command.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Each stand-in prints one line once it listens.
        new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
        return p;
    }

    public static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static void stop() {
        Modules.getInstance().stop();
        Database.getInstance().stop();
        Configuration.getInstance().stop();
        Settings.getInstance().stop();
    }

    /**
     * Answers the next modal dialog that shows within 30 s (progress dialogs close by themselves): runs the action on it on the event
     * thread, so a test never blocks on a dialog. Join the returned thread to wait for it.
     */
    public static Thread answerDialog(java.util.function.Consumer<javax.swing.JDialog> action) {
        return repeat("dialog answer", 30000, () -> {
            java.awt.Window[] windows = java.awt.Window.getWindows();
            // The newest first, so a dialog opened from another dialog is answered.
            for (int i = windows.length - 1; i >= 0; i--) {
                java.awt.Window w = windows[i];
                if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).isModal() && !(w instanceof net.norvoto.ws.dialog.WorkingDialog)) {
                    try {
                        javax.swing.SwingUtilities.invokeAndWait(() -> action.accept((javax.swing.JDialog) w));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return -1;
                }
            }
            return 100;
        });
    }

    /**
     * Answers the next message or question box (a JOptionPane) that shows within 60 s with the
     * value, e.g. JOptionPane.YES_OPTION, also while another modal dialog is open under it. The
     * answer is given again while that box stays open.
     */
    public static Thread answerOptionPane(Object value) {
        javax.swing.JOptionPane[] answered = new javax.swing.JOptionPane[1];
        return repeat("option answer", 60000, () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                javax.swing.JOptionPane p = w instanceof javax.swing.JDialog && w.isShowing() ? find((javax.swing.JDialog) w, javax.swing.JOptionPane.class) : null;
                if (p != null && (answered[0] == null || answered[0] == p)) {
                    answered[0] = p;
                    javax.swing.SwingUtilities.invokeLater(() -> {
                        // Once answered the box is hidden; answering it again then would change the
                        // value its caller is about to read.
                        if (p.isShowing()) {
                            p.setValue(javax.swing.JOptionPane.UNINITIALIZED_VALUE);
                            p.setValue(value);
                        }
                    });
                }
            }
            if (answered[0] != null && !answered[0].isShowing()) {
                return -1;
            }
            return answered[0] == null ? 100 : 1000;
        });
    }

    /**
     * Runs the step on a daemon thread until it returns a negative pause or the time is up,
     * waiting the pause it returns between the runs.
     */
    private static Thread repeat(String name, long millis, java.util.function.LongSupplier step) {
        Thread t = new Thread(() -> {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                long pause = modalLoopsWaiting() ? step.getAsLong() : 10;
                if (pause < 0) {
                    return;
                }
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * A modal dialog shown off the event thread and hidden before its thread waits in the dialog's
     * loop is never ended, so a dialog is answered only when every such thread waits there.
     */
    public static boolean modalLoopsWaiting() {
        return Thread.getAllStackTraces().values().stream().allMatch(s -> {
            int show = -1;
            for (int i = 0; i < s.length; i++) {
                if (s[i].getClassName().equals("java.awt.EventDispatchThread")) {
                    return true;
                }
                if (show < 0 && s[i].getClassName().equals("java.awt.Dialog") && s[i].getMethodName().equals("show")) {
                    show = i;
                }
            }
            return show < 0 || show > 2 && s[show - 1].getClassName().equals("java.awt.WaitDispatchSupport") && s[show - 2].getMethodName().equals("wait");
        });
    }

    /**
     * Waits up to 90 s for a modal dialog holding a component of the type and returns it, after
     * handing it to what the user does there. That runs later on the event thread, so it may open
     * the next dialog.
     */
    public static <T extends java.awt.Component> T answer(Class<T> type, java.util.function.Consumer<T> user) throws Exception {
        java.util.List<T> found = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A printout made before the dialog may take long on a busy machine.
        long end = System.currentTimeMillis() + 90000;
        while (found.isEmpty() && System.currentTimeMillis() < end) {
            answerDialog(d -> {
                T c = find(d, type);
                if (c != null) {
                    found.add(c);
                    javax.swing.SwingUtilities.invokeLater(() -> user.accept(c));
                }
            }).join();
            Thread.sleep(100);
        }
        // Once this has run, so has what the user did.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        return found.get(0);
    }

    /**
     * Runs the print and returns the simple name of the printer's settings dialog (empty without
     * one), a line break and the text of the PDF in the printer dialog the print opens, which is
     * then closed.
     */
    public static String printed(Runnable print) throws Exception {
        String[] text = new String[1];
        Thread answer = answerDialog(d -> {
            try {
                net.norvoto.ws.print.PDFPagePrinter printer = find(d, net.norvoto.ws.print.PDFPagePrinter.class);
                Object settings = printer.getSettingsDialog();
                text[0] = (settings == null ? "" : settings.getClass().getSimpleName()) + "\n" + pdfText(printer.createPDF());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                d.dispose();
            }
        });
        print.run();
        answer.join();
        return text[0];
    }

    public static String pdfText(byte[] pdf) throws java.io.IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            return new org.apache.pdfbox.text.PDFTextStripper().getText(document);
        }
    }

    /**
     * The line of the record that the export to a text file writes of the given columns, the ID
     * column first, as the export dialog does: of the table's selected rows only, or of all rows.
     */
    public static String exported(net.norvoto.ws.table.IntegratedTable<?> table, boolean selectionOnly, Object id, Object... columns) throws Exception {
        net.norvoto.ws.table.saver.TXTTableSaver saver = new net.norvoto.ws.table.saver.TXTTableSaver();
        saver.setTable(table);
        saver.setVisibleColumns(table.getColumns().stream().filter(c -> java.util.Arrays.asList(columns).contains(c.getIdentifier())).toList());
        saver.setSelectionUsed(selectionOnly);
        File file = File.createTempFile("export", ".txt", new File("."));
        file.deleteOnExit();
        saver.write(file.getPath());
        return Files.readAllLines(file.toPath(), java.nio.charset.Charset.defaultCharset()).stream().filter(l -> l.startsWith(id + ",")).findFirst().orElse(null);
    }

    /**
     * What the program wrote into error.log after it had the given length.
     */
    public static String logSince(long length) throws java.io.IOException {
        try (java.io.RandomAccessFile log = new java.io.RandomAccessFile(net.norvoto.ws.system.Log.FILE_NAME, "r")) {
            byte[] added = new byte[(int) (log.length() - length)];
            log.seek(length);
            log.readFully(added);
            return new String(added, StandardCharsets.UTF_8);
        }
    }

    /**
     * Every component of the type inside the container, in the order a user reads them.
     */
    public static <T> java.util.List<T> findAll(java.awt.Container c, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof java.awt.Container) {
                found.addAll(findAll((java.awt.Container) child, type));
            }
        }
        return found;
    }

    /**
     * Presses OK (the default button) of the dialog the panel is shown in.
     */
    public static void ok(java.awt.Component panel) {
        ((javax.swing.JDialog) javax.swing.SwingUtilities.getWindowAncestor(panel)).getRootPane().getDefaultButton().doClick();
    }

    /**
     * The first component of the type inside the container, or null.
     */
    public static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Like answer, but waits in the background, so the test goes on to the call that opens the
     * dialog; several may wait at once, each for its own type.
     */
    public static <T extends java.awt.Component> void answerLater(Class<T> type, java.util.function.Consumer<T> user) {
        Thread t = new Thread(() -> {
            try {
                answer(type, user);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "later answer");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Clicks the button or menu item with the text inside the container, as the user does.
     */
    public static void click(java.awt.Container c, String text) {
        findAll(c, javax.swing.AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new IllegalStateException("No button " + text)).doClick();
    }
}
