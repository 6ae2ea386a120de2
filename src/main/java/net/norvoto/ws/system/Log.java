/*
 * Formats each entry as timestamp, level, thread name and message, plus the stack trace when a
 * throwable is given. The whole text is written once to standard error and once appended to
 * error.log. Report reads the same file from a stored position, and showLog displays it.
 */
package net.norvoto.ws.system;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.WsBundle;

/**
 * Application log. Every entry goes to standard error and is appended to the log file in the
 * working directory, which the log viewer shows.
 */
public final class Log {

    public static final String FILE_NAME = "error.log";

    private Log() {
    }

    public static void error(String message) {
        write("ERROR", message, null);
    }

    public static void error(Throwable t) {
        // The entry uses the throwable's own message, which can be null.
        write("ERROR", t == null ? null : t.getMessage(), t);
    }

    public static void error(String message, Throwable t) {
        write("ERROR", message, t);
    }

    public static void warning(String message) {
        write("WARNING", message, null);
    }

    public static void warning(String message, Throwable t) {
        write("WARNING", message, t);
    }

    public static void info(String message) {
        write("INFO", message, null);
    }

    public static void info(String message, Throwable t) {
        write("INFO", message, t);
    }

    /**
     * Synchronized, so entries from several threads of this JVM come out whole and not interleaved
     * in both outputs.
     */
    private static synchronized void write(String level, String message, Throwable t) {
        StringWriter text = new StringWriter();
        try (PrintWriter line = new PrintWriter(text)) {
            line.print(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            line.print(" " + level + " [" + Thread.currentThread().getName() + "] " + message);
            line.println();
            if (t != null) {
                t.printStackTrace(line);
            }
        }
        System.err.print(text);
        // The file is opened in append mode and closed for each entry, so no stream stays open
        // between entries. Text is written as UTF-8.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(FILE_NAME, true), StandardCharsets.UTF_8))) {
            out.print(text);
        } catch (IOException e) {
            // A failure goes only to standard error, since logging it through write would try the
            // same file again.
            System.err.println("Write log file: " + e.getMessage());
        }
    }

    /**
     * Shows the content of the log file in a scrollable window.
     */
    public static void showLog() {
        String content;
        try {
            File file = new File(FILE_NAME);
            content = file.exists() ? FileUtils.readFileAsString(file) : "";
        } catch (IOException e) {
            error("Read log file.", e);
            // A read failure is logged, which appends to the same file, and the viewer shows the
            // exception's message instead.
            content = e.getMessage();
        }
        JTextArea area = new JTextArea(content);
        area.setEditable(false);
        // The caret at the end scrolls the view to the newest entries.
        area.setCaretPosition(area.getDocument().getLength());
        JScrollPane pane = new JScrollPane(area);
        pane.setPreferredSize(new Dimension(900, 500));
        JOptionPane.showMessageDialog(Io.getParentFrame(), pane, WsBundle.getString("LOG_TITLE"), JOptionPane.PLAIN_MESSAGE);
    }
}
