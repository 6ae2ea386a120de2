/*
 * Tests the settings store and its properties file in the working directory. Values are written on
 * `stop` and read on `start`, a private saver task writes changes and makes a backup, and `save`
 * and `open` go through file choosers and message boxes that helper threads answer. Because every
 * test shares the one file, it is deleted before each test.
 */
package net.norvoto.ws.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import net.norvoto.cash.main.CashInfo;
import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.locale.Language;

/**
 * The settings store in the working directory: Settings_en-US.properties for the default locale.
 */
@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
class SettingsTest {

    /**
     * A relative path, so the store being tested is this file in the working directory.
     */
    private static final File FILE = new File("Settings_en-US.properties");

    /**
     * JUnit creates and removes this directory for each test.
     */
    @TempDir
    Path tmp;

    @BeforeEach
    void clean() {
        // The program's name is stamped into the file; a file without one is refused on load.
        Info.setInstance(new CashInfo());
        // With no file left over, each test starts from an empty store, and the first `start`
        // counts run cycle 1.
        FILE.delete();
    }

    /**
     * The file is read as UTF-8, so the accented company name checks the encoding as well.
     */
    private static Properties read(File f) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    @Test
    void valuesSurviveStopAndStart() throws IOException {
        Settings s = new Settings();
        s.start();
        // The run count starts at 1 on a fresh file and rises by one with each start that finds a
        // stored file.
        assertEquals(1, s.getRunCycle());
        s.set("company.name", "Árvíztűrő Kft.");
        s.set("invoice.rounding", new BigDecimal("0.50"));
        s.set("print.logo", true);
        s.stop();
        assertEquals("Árvíztűrő Kft.", read(FILE).getProperty("company.name"));
        assertEquals(Info.getInstance().getName(), read(FILE).getProperty("app.name"));

        Settings next = new Settings();
        next.start();
        assertEquals(2, next.getRunCycle());
        assertEquals("Árvíztűrő Kft.", next.get("company.name", ""));
        // `BigDecimal.equals` compares the scale too, so this checks that "0.50" comes back and
        // not "0.5".
        assertEquals(new BigDecimal("0.50"), next.get("invoice.rounding", BigDecimal.ZERO));
        assertTrue(next.get("print.logo", false));
        next.stop();
    }

    @Test
    void autosaveWritesChangesAndKeepsABackup() throws Exception {
        // The backup directory is removed first, so the backup checked below must come from this
        // test.
        FileUtils.deleteDirectory(new File("backup"));
        Settings s = new Settings();
        s.start();
        // The private nested saver task is built by reflection and run by hand, so the test
        // decides when each save pass happens.
        Constructor<?> c = Class.forName(Settings.class.getName() + "$SaverTask").getDeclaredConstructor(Settings.class);
        c.setAccessible(true);
        Runnable tick = (Runnable) c.newInstance(s);
        s.set("autosave.flag", false);
        tick.run();
        // That first store also made the backup, which stores its time as a setting: a second tick
        // takes that change in, so the next one compares the flag alone.
        tick.run();

        // A boolean turned over always changes the checksum the saver compares.
        s.set("autosave.flag", true);
        // This pass sees the changed flag and writes the file. The backup file exists under
        // "backup" with the same name.
        tick.run();
        assertEquals("true", read(FILE).getProperty("autosave.flag"));
        File backup = new File("backup/" + FILE.getName());
        assertTrue(backup.exists());

        // After the file is deleted, a pass with no change in between does not write it again.
        // This shows that only changes cause a write.
        FILE.delete();
        tick.run();
        assertFalse(FILE.exists(), "nothing changed, nothing written");

        s.set("autosave.flag", false);
        tick.run();
        assertEquals("false", read(FILE).getProperty("autosave.flag"));
        s.stop();
    }

    @Test
    void savedToAFileAndLoadedBack() throws Exception {
        // save() opens its file chooser over the main window.
        MainWindow.setInstance((MainWindowInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MainWindowInterface.class}, (proxy, method, args) -> null));
        Settings s = Settings.getInstance();
        s.start();
        s.set("company.name", "Saved Kft.");
        // The answer thread starts before `save`, whose file chooser blocks. The chosen name ends
        // in ".txt", yet the file is written as "my settings.properties".
        Thread answer = TestProgram.answerDialog(d -> {
            JFileChooser fc = TestProgram.find(d, JFileChooser.class);
            fc.setSelectedFile(tmp.resolve("my settings.txt").toFile());
            fc.approveSelection();
        });
        s.save();
        answer.join();
        File saved = tmp.resolve("my settings.properties").toFile();
        assertEquals("Saved Kft.", read(saved).getProperty("company.name"));

        // The next save starts in the folder of the last one.
        File[] start = new File[1];
        answer = TestProgram.answerDialog(d -> {
            JFileChooser fc = TestProgram.find(d, JFileChooser.class);
            start[0] = fc.getCurrentDirectory();
            fc.cancelSelection();
        });
        s.save();
        answer.join();
        // Compared as canonical files, so that different spellings of the same path still match.
        assertEquals(tmp.toFile().getCanonicalFile(), start[0].getCanonicalFile());

        s.set("company.name", "Changed");
        // Opening the saved file replaces the changed value, and the store file is written with it
        // at once.
        assertTrue(s.open(saved));
        assertEquals("Saved Kft.", s.get("company.name", ""));
        assertEquals("Saved Kft.", read(FILE).getProperty("company.name"));

        // A properties file of no program is refused with a message.
        File foreign = Files.writeString(tmp.resolve("foreign.properties"), "company.name=Foreign\n").toFile();
        String[] message = new String[1];
        answer = TestProgram.answerDialog(d -> {
            JOptionPane pane = TestProgram.find(d, JOptionPane.class);
            message[0] = String.valueOf(pane.getMessage());
            pane.setValue(JOptionPane.OK_OPTION);
        });
        assertFalse(s.open(foreign));
        answer.join();
        assertTrue(message[0] != null && !message[0].isEmpty());
        assertEquals("Saved Kft.", s.get("company.name", ""));

        // A saved data group brings its settings folder, one file per installed language.
        Language.addLanguage(Language.US);
        Path group = Files.createDirectories(tmp.resolve("settings"));
        Files.writeString(group.resolve(FILE.getName()), "app.name=X\ncompany.name=From backup\n");
        assertTrue(s.open(group.toFile()));
        assertEquals("From backup", s.get("company.name", ""));
        s.stop();
    }

    @Test
    void fileWithABadEscapeIsRefusedAndSettingsKept() throws Exception {
        Settings s = new Settings();
        s.start();
        s.set("company.name", "Kept Kft.");
        File bad = Files.writeString(tmp.resolve("bad.properties"), "app.name=X\ncompany.name=\\u00zz\n").toFile();
        Thread answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        try {
            assertFalse(s.open(bad));
        } finally {
            answer.interrupt(); // no answer left for a later test's box
        }
        assertEquals("Kept Kft.", s.get("company.name", ""));
        s.stop();
    }
}
