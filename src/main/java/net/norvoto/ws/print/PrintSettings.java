/*
 * Holds one printout's page format, font, copies and printer name, read from and written to the
 * database settings under names prefixed with the printout key, such as key + ".paper.width" or
 * key + ".copies". The constructor loads at once; setters change only the in-memory values until
 * store writes them. getPrinterService matches the stored name against the printers present at
 * each call.
 */
package net.norvoto.ws.print;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;

/**
 * Page format, font, copies and printer of a printout, stored in the database settings under
 * the key. Without stored values the page is A4 portrait with 10 mm margins and the font is
 * DejaVu Sans 9.
 */
public class PrintSettings {

    /**
     * Sizes are in points of 1/72 inch, the unit used by Paper.
     */
    private static final double A4_WIDTH = 595.28;
    private static final double A4_HEIGHT = 841.89;
    private static final double MARGIN = 28.35;

    private final String key;
    private PageFormat pageFormat;
    private Font font;
    private int copies;
    private String printerName;

    public PrintSettings(String key) {
        this.key = key;
        load();
    }

    public void load() {
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        Paper paper = new Paper();
        double width = s.get(key + ".paper.width", A4_WIDTH);
        double height = s.get(key + ".paper.height", A4_HEIGHT);
        paper.setSize(width, height);
        // Default imageable size is the loaded paper size minus both margins, e.g. A4 width 595.28
        // − 2 × 28.35 = 538.58.
        paper.setImageableArea(s.get(key + ".paper.x", MARGIN), s.get(key + ".paper.y", MARGIN),
                s.get(key + ".paper.imageableWidth", width - 2 * MARGIN), s.get(key + ".paper.imageableHeight", height - 2 * MARGIN));
        pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        // Orientation is stored as the PageFormat int constant and applied after the paper is set.
        pageFormat.setOrientation(s.get(key + ".orientation", PageFormat.PORTRAIT));
        font = new Font(s.get(key + ".font.name", "DejaVu Sans"), Font.PLAIN, s.get(key + ".font.size", 9));
        copies = s.get(key + ".copies", 1);
        printerName = s.get(key + ".printer", "");
    }

    public void store() {
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        Paper paper = pageFormat.getPaper();
        s.set(key + ".paper.width", paper.getWidth());
        s.set(key + ".paper.height", paper.getHeight());
        s.set(key + ".paper.x", paper.getImageableX());
        s.set(key + ".paper.y", paper.getImageableY());
        s.set(key + ".paper.imageableWidth", paper.getImageableWidth());
        s.set(key + ".paper.imageableHeight", paper.getImageableHeight());
        s.set(key + ".orientation", pageFormat.getOrientation());
        s.set(key + ".font.name", font.getName());
        s.set(key + ".font.size", font.getSize());
        s.set(key + ".copies", copies);
        // A null name is stored as an empty string.
        s.set(key + ".printer", printerName == null ? "" : printerName);
    }

    public PageFormat getPageFormat() {
        return pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(Integer copies) {
        // Null and anything below 1 become 1, e.g. 0 or -3 give 1, so copies is never below 1.
        this.copies = copies == null ? 1 : Math.max(1, copies);
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * The chosen printer, or the default printer when it is not set or not found; null when there
     * is no printer at all.
     */
    public PrintService getPrinterService() {
        // The name must match exactly; a null name matches no service, so the default printer is
        // used, and that lookup itself may return null.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        return PrintServiceLookup.lookupDefaultPrintService();
    }
}
