package net.norvoto.ws.print;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

/**
 * HTML view of an object, shown by {@link HTMLDisplay}, printed by {@link HTMLPagePrinter} and
 * saved as a file for e-mails. Subclasses build the body with the helpers here, which escape
 * the values.
 */
public abstract class HTMLPage<T> {

    /**
     * Display mode of the print preview; the page is written in a smaller font for printing.
     */
    public static final int PRINT_MODE = 2;

    /**
     * Font size of the page relative to the screen size of 12 points (em, as the data tables of
     * the pages read it): 1 on the screen, 0.75 for printing.
     */
    protected double fontSize = 1;

    /**
     * HTML body of the object.
     */
    public abstract String getSource(T object);

    /**
     * Sets the display mode: {@link #PRINT_MODE} for printing, any other value for the screen.
     */
    public void setMode(int mode) {
        fontSize = mode == PRINT_MODE ? 0.75 : 1;
    }

    /**
     * The whole HTML document of the object.
     */
    public String getDocument(T object) {
        return "<html><body style=\"font-family: sans-serif; font-size: " + 12 * fontSize + "pt;\">" + getSource(object) + "</body></html>";
    }

    /**
     * Writes the document of the object into the directory, named after the object and its id.
     *
     * @return the file, or null when it could not be written
     */
    @SuppressWarnings("unchecked")
    public File saveAsFileInDir(DatabaseObjectInterface object, TempDir dir) {
        File file = new File(dir.getPath(), FileUtils.createSafeFileName(object.getObjectName() + " (" + object.getId() + ")") + ".html");
        try {
            FileUtils.saveStringToFile(getDocument((T) object), file, "UTF-8");
            return file;
        } catch (IOException e) {
            Log.error("Save HTML page.", e);
            return null;
        }
    }

    public boolean isset(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * The value as HTML text, "" for null.
     */
    public String insert(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Multi-line text as HTML, lines kept.
     */
    public String insertText(String text) {
        return insert(text).replace("\n", "<br>");
    }

    /**
     * The amount in the currency format, followed by the currency when asked.
     */
    public String insertCurrency(BigDecimal value, boolean suffix) {
        if (value == null) {
            return "";
        }
        return insert(Format.getCurrencyFormat().format(value) + (suffix ? " " + Format.getCurrencySuffix() : ""));
    }

    /**
     * Large title of the page, with the id of the object when given.
     */
    public String getMainHeader(String title, Integer id) {
        return "<h2 style=\"font-size: " + (12 * fontSize + 6) + "pt;\">" + insert(title) + (id == null ? "" : " (" + id + ")") + "</h2>";
    }

    /**
     * Title of a section.
     */
    public String getGeneralHeader(String title) {
        return getGeneralHeader(title, null);
    }

    /**
     * Title of a section, with an id when given.
     */
    public String getGeneralHeader(String title, Integer id) {
        return "<h3 style=\"font-size: " + (12 * fontSize + 2) + "pt;\">" + insert(title) + (id == null ? "" : " (" + id + ")") + "</h3>";
    }
}
