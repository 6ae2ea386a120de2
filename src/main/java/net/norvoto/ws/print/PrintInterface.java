package net.norvoto.ws.print;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import net.norvoto.ws.database.object.AbstractDatabaseObject;

/**
 * A printout that lays out and draws its pages, shown and printed by {@link PDFPagePrinter}.
 */
public interface PrintInterface {

    /**
     * Key of the settings of the printout.
     */
    String getKey();

    /**
     * Name of the printout, also used for file names.
     */
    String getName();

    /**
     * Title of the printer dialog.
     */
    String getTitle();

    /**
     * Object printed, or null.
     */
    AbstractDatabaseObject getObject();

    /**
     * Copies to print by default, or null to use the stored setting.
     */
    Integer getDefaultCopies();

    Class<? extends PrintoutSettingsDialog> getSettingsDialogClass();

    void setFontName(String fontName);

    void setFontSize(int fontSize);

    /**
     * Rebuilds the page content for the page format.
     */
    void resetPage(PageFormat pageFormat);

    int getPageCount(Graphics2D g, PageFormat pageFormat);

    /**
     * Draws one page of one copy; copies are numbered from 0.
     */
    void constructPage(Graphics2D g, PageFormat pageFormat, int pageIndex, int copyNumber);

    /**
     * Called after the settings of the printout were changed.
     */
    void setupChanged();

    /**
     * Called after printing or saving, with whether it succeeded.
     */
    void printOrSavePerformed(boolean success);
}
