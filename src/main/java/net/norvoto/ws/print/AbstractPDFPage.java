package net.norvoto.ws.print;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.border.Border;

import net.norvoto.lpdf.LAbstract;
import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LBox;
import net.norvoto.lpdf.LDirection;
import net.norvoto.lpdf.LInterface;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LTable;
import net.norvoto.lpdf.LText;
import net.norvoto.ws.barcode.EAN8Barcode;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

/**
 * Printout built from layout elements. Subclasses fill it in {@link #resetPage(PageFormat)}:
 * headers and footers are repeated on every page, the other elements flow over as many pages as
 * they need, split where they allow it.
 */
public abstract class AbstractPDFPage implements PrintInterface, LDirection {

    protected static final LSizing AUTO_SIZING = LSizing.AUTO_SIZING;

    protected final String key;
    protected final String name;
    protected Class<? extends PrintoutSettingsDialog> settingsDialogClass;
    protected AbstractDatabaseObject object;
    /**
     * Number of pages of the last layout.
     */
    protected Integer pageCount = 0;
    protected String fontName;
    protected int fontSize;

    private final List<LInterface> headers = new ArrayList<>();
    private final List<LInterface> elements = new ArrayList<>();
    private final List<LInterface> footers = new ArrayList<>();
    /**
     * Body of each page of the last layout, or null when the layout has to be made.
     */
    private List<LBlock> pages;

    public AbstractPDFPage(String key, Class<? extends PrintoutSettingsDialog> settingsDialogClass, String name) {
        this(key, settingsDialogClass, name, null);
    }

    public AbstractPDFPage(String key, Class<? extends PrintoutSettingsDialog> settingsDialogClass, String name, AbstractDatabaseObject object) {
        this.key = key;
        this.settingsDialogClass = settingsDialogClass;
        this.name = name;
        this.object = object;
        PrintSettings settings = new PrintSettings(key);
        settings.load();
        fontName = settings.getFont().getName();
        fontSize = settings.getFont().getSize();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name, followed by the id of the object when there is one, e.g. "Invoice: 42".
     */
    @Override
    public String getTitle() {
        return object == null || object.getId() == null ? name : name + ": " + object.getId();
    }

    @Override
    public AbstractDatabaseObject getObject() {
        return object;
    }

    public void setObject(AbstractDatabaseObject object) {
        this.object = object;
    }

    @Override
    public Integer getDefaultCopies() {
        return null;
    }

    @Override
    public Class<? extends PrintoutSettingsDialog> getSettingsDialogClass() {
        return settingsDialogClass;
    }

    public void setSettingsDialogClass(Class<? extends PrintoutSettingsDialog> settingsDialogClass) {
        this.settingsDialogClass = settingsDialogClass;
    }

    @Override
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    @Override
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Drops the layout; subclasses rebuild their content after calling this.
     */
    @Override
    public void resetPage(PageFormat pageFormat) {
        pages = null;
    }

    @Override
    public void setupChanged() {
        // the content is rebuilt by the next resetPage
    }

    @Override
    public void printOrSavePerformed(boolean success) {
        // nothing to record by default
    }

    /**
     * Called before a page is drawn, to update texts that differ from page to page.
     */
    public void doBeforeConstruction(Graphics g, PageFormat pageFormat, int pageIndex, int copyNumber) {
        // no page dependent content by default
    }

    // --- content --------------------------------------------------------------------------------

    public void add(LInterface element) {
        elements.add(element);
        pages = null;
    }

    public void addHeader(LInterface header) {
        headers.add(header);
        pages = null;
    }

    public void addFooter(LInterface footer) {
        footers.add(footer);
        pages = null;
    }

    public void removeAll() {
        headers.clear();
        elements.clear();
        footers.clear();
        pages = null;
    }

    private static LBlock block(List<LInterface> list) {
        LBlock b = LBlock.newBlock();
        for (LInterface e : list) {
            b.add(e);
        }
        return b;
    }

    /**
     * Splits the elements into pages of the body height left between headers and footers; a
     * page break starts a new page. An element higher than a whole page is put on a page of its
     * own.
     */
    private void layout(Graphics2D g, PageFormat pageFormat) {
        int width = (int) pageFormat.getImageableWidth();
        int height = (int) pageFormat.getImageableHeight()
                - block(headers).getPreferredSize(g, width).height - block(footers).getPreferredSize(g, width).height;
        pages = new ArrayList<>();
        List<LInterface> segment = new ArrayList<>();
        for (LInterface e : elements) {
            if (e instanceof LAbstract.PageBreak) {
                layout(g, segment, width, height);
                segment = new ArrayList<>();
            } else {
                segment.add(e);
            }
        }
        layout(g, segment, width, height);
        if (pages.isEmpty()) {
            pages.add(LBlock.newBlock());
        }
        pageCount = pages.size();
    }

    /**
     * Adds the pages of elements that follow each other without a page break.
     */
    private void layout(Graphics2D g, List<LInterface> segment, int width, int height) {
        List<LInterface> rest = segment;
        while (!rest.isEmpty()) {
            LBlock body = block(rest);
            if (body.getPreferredSize(g, width).height <= height) {
                pages.add(body);
                return;
            }
            List<LInterface> parts = body.split(g, width, height);
            if (parts == null) {
                pages.add(block(rest.subList(0, 1)));
                rest = new ArrayList<>(rest.subList(1, rest.size()));
            } else {
                pages.add((LBlock) parts.get(0));
                rest = new ArrayList<>();
                rest.add(parts.get(1));
            }
        }
    }

    @Override
    public int getPageCount(Graphics2D g, PageFormat pageFormat) {
        if (pages == null) {
            layout(g, pageFormat);
        }
        return pageCount;
    }

    @Override
    public void constructPage(Graphics2D g, PageFormat pageFormat, int pageIndex, int copyNumber) {
        if (pages == null) {
            layout(g, pageFormat);
        }
        if (pageIndex >= pages.size()) {
            return;
        }
        doBeforeConstruction(g, pageFormat, pageIndex, copyNumber);
        int x = (int) pageFormat.getImageableX();
        int y = (int) pageFormat.getImageableY();
        int width = (int) pageFormat.getImageableWidth();
        LBlock header = block(headers);
        LBlock footer = block(footers);
        int h = header.getPreferredSize(g, width).height;
        header.draw(g, x, y, width, h);
        LBlock body = pages.get(pageIndex);
        body.draw(g, x, y + h, width, body.getPreferredSize(g, width).height);
        int f = footer.getPreferredSize(g, width).height;
        footer.draw(g, x, (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight()) - f, width, f);
    }

    // --- element factories ----------------------------------------------------------------------

    public Font newFont() {
        return newFont(Font.PLAIN, 0f);
    }

    /**
     * Plain font of the printout enlarged by the given points.
     */
    public Font newFont(float sizeDelta) {
        return newFont(Font.PLAIN, sizeDelta);
    }

    public Font newFont(int style) {
        return newFont(style, 0f);
    }

    public Font newFont(int style, float sizeDelta) {
        return new Font(fontName, style, fontSize).deriveFont(fontSize + sizeDelta);
    }

    public LText newText(String text, Font font, int direction) {
        return new LText(text, font, direction);
    }

    public LText newText(String text, Font font, int direction, LSizing sizing) {
        return new LText(text, font, direction, sizing);
    }

    public LText newText(String text, Font font, int direction, LSizing sizing, Border border) {
        LText t = new LText(text, font, direction, sizing);
        t.setBorder(border);
        return t;
    }

    /**
     * Text cut off at the width instead of wrapped.
     */
    public LText newChoppedText(String text, Font font, int direction, LSizing sizing, Border border) {
        return newText(text, font, direction, sizing, border).setChopped(true);
    }

    public LBox newBox() {
        return new LBox();
    }

    public LBox newBox(LInterface object) {
        return new LBox(object);
    }

    public LBox newBox(int direction, LSizing sizing) {
        return newBox(null, direction, sizing, null);
    }

    public LBox newBox(int direction, LSizing sizing, Border border) {
        return newBox(null, direction, sizing, border);
    }

    public LBox newBox(LInterface object, int direction, LSizing sizing, Border border) {
        LBox box = new LBox(object);
        box.setDirection(direction);
        box.setSizing(sizing);
        box.setBorder(border);
        return box;
    }

    public LBlock newBlock() {
        return LBlock.newBlock();
    }

    public LBlock newBlock(int direction, LSizing sizing) {
        LBlock block = LBlock.newBlock();
        block.setDirection(direction);
        block.setSizing(sizing);
        return block;
    }

    /**
     * Line with the given gap in points between its elements.
     */
    public LLine newLine(int gap) {
        return LLine.newLine(gap);
    }

    public LLine newLine(int direction, LSizing sizing) {
        LLine line = LLine.newLine();
        line.setDirection(direction);
        line.setSizing(sizing);
        return line;
    }

    public LTable newTable(int columns, Font font, int direction, LSizing sizing) {
        LTable table = new LTable(columns, font);
        table.setDirection(direction);
        table.setSizing(sizing);
        return table;
    }

    /**
     * EAN-8 barcode of the object code and the given id.
     */
    public LBox createBarcodeBox(Integer id) {
        return new EAN8Box(new EAN8Barcode(object.getObjectCode(), id).code(), newFont(-2f));
    }

    // --- values ---------------------------------------------------------------------------------

    public boolean isset(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * The string, or "" for null.
     */
    public String insert(String s) {
        return s == null ? "" : s;
    }

    /**
     * The number, or zero for null.
     */
    public BigDecimal insert(BigDecimal d) {
        return d == null ? BigDecimal.ZERO : d;
    }
}
