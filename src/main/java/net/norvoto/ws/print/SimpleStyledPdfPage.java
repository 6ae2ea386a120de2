package net.norvoto.ws.print;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.text.MessageFormat;

import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LText;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Info;

/**
 * Printout with a title header, a footer naming the program with page numbers, and an
 * accentuated font style taken from the ".look.bold" and ".look.italic" settings of the key.
 */
public abstract class SimpleStyledPdfPage extends AbstractPDFPage {

    protected int accentuatedFontStyle;

    /**
     * Kept in the footer; its text is set for each page.
     */
    private final LText pageNumber = newText("", newFont(-1f), EAST, new LSizing(20, LSizing.PERCENT));

    public SimpleStyledPdfPage(String key, Class<? extends PrintoutSettingsDialog> settingsDialogClass, String name) {
        super(key, settingsDialogClass, name);
    }

    /**
     * Reads the accentuated style again, so a changed setting is used.
     */
    @Override
    public void resetPage(PageFormat pageFormat) {
        super.resetPage(pageFormat);
        accentuatedFontStyle = Font.PLAIN;
        if (Database.getInstance().getSettings().get(key + ".look.bold", true)) {
            accentuatedFontStyle |= Font.BOLD;
        }
        if (Database.getInstance().getSettings().get(key + ".look.italic", false)) {
            accentuatedFontStyle |= Font.ITALIC;
        }
        pageNumber.setFont(newFont(-1f));
    }

    /**
     * The title in a large accentuated font, with the subtitle under it when given.
     */
    public LBlock headerBlock(String title, String subtitle, PageFormat pageFormat) {
        LBlock block = newBlock(CENTER, new LSizing(100, LSizing.PERCENT));
        block.add(newText(title, newFont(accentuatedFontStyle, 4f), CENTER, AUTO_SIZING));
        if (isset(subtitle)) {
            block.add(newText(subtitle, newFont(1f), CENTER, AUTO_SIZING));
        }
        return block;
    }

    /**
     * The program that made the printout and the page number.
     */
    public LLine footerBlock(PageFormat pageFormat) {
        LLine line = newLine(4);
        line.add(newText(MessageFormat.format(PrintBundle.getString("PRINTOUT_FOOTER"), Info.getInstance().getName(), Info.getInstance().getHomePage()),
                newFont(-1f), WEST, new LSizing(80, LSizing.PERCENT)));
        line.add(pageNumber);
        return line;
    }

    @Override
    public void doBeforeConstruction(Graphics g, PageFormat pageFormat, int pageIndex, int copyNumber) {
        super.doBeforeConstruction(g, pageFormat, pageIndex, copyNumber);
        pageNumber.setString(pageCount > 1 ? (pageIndex + 1) + " / " + pageCount : "");
    }
}
