/*
 * Builds a printable PDF record of a consumer objection, laying out an abstract page from the
 * fields of an Objection. beforeDialog must run first: it passes the selected database objects to
 * the fields provider and filler, then shows an ObjectionEditor dialog that edits the Objection.
 * Each resetPage refills the Objection from the filler and settings, then rebuilds every block.
 * doBeforeConstruction updates the shared page-number texts for each page. After a successful
 * print or save, printOrSavePerformed can store the filler's data once.
 */
package net.norvoto.ws.customer.print.objection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.BorderFactory;

import net.norvoto.commons.StringUtils;
import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LBox;
import net.norvoto.lpdf.LDirection;
import net.norvoto.lpdf.LImage;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LLineBorder;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LText;
import net.norvoto.lpdf.LTextBlock;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.print.GeneralAbstractPDFPage;
import net.norvoto.ws.customer.print.PrintoutBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.image.ImageSizing;
import net.norvoto.ws.image.logo.Logo;

public abstract class ObjectionPDFPrintout extends GeneralAbstractPDFPage {

    public static final String KEY = "printout.objection";

    /**
     * Shared with the editor and the filler, which fill it in place; the layout methods read its
     * fields.
     */
    private final Objection objection;
    private final ObjectionFiller filler;
    private final Class<? extends ObjectionPDFSettings> settingsClass;
    private final ObjectionFields fields;

    private Collection<AbstractDatabaseObject> objects;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DEFAULT_DATE_FORMAT);

    /**
     * Reused on every page; doBeforeConstruction rewrites its text before each page is drawn.
     */
    protected final LText page;
    protected final LText nextPage;

    /**
     * Loaded once in the constructor and reloaded by setupChanged; it supplies the notes, logo
     * flag, copy count and numbering options.
     */
    private final ObjectionSettings settings;

    /**
     * Starts true and is cleared either after one store or when the filler reports its id as
     * already filled, so filler.store runs at most once per printout.
     */
    private boolean storeAfterPrintOrSave;

    public ObjectionPDFPrintout(Class<? extends ObjectionPDFSettings> settingsClass, ObjectionFields fields) {
        super(KEY, ObjectionPDFSettings.class, "Jegyz\u0151k\u00f6nyv a fogyaszt\u00f3i kifog\u00e1sr\u00f3l");

        page = newText("", newFont(Font.BOLD), EAST, new LSizing(50, 12));
        nextPage = newText("", newFont(Font.BOLD), WEST, new LSizing(50, 12));

        settings = new ObjectionSettings();
        settings.load();

        this.settingsClass = settingsClass;
        this.fields = fields;

        objection = new Objection();

        filler = new ObjectionFiller(fields);

        storeAfterPrintOrSave = true;
    }

    /**
     * Objects may stay null, in which case beforeDialog keeps whatever the fields provider and
     * filler already hold.
     */
    public void setObjects(Collection<AbstractDatabaseObject> objects) {
        this.objects = objects;
    }

    /**
     * Returns false if the user cancels the dialog. On OK it switches the settings dialog to the
     * subclass settings class and returns true. The finally block deinitializes the editor on both
     * paths.
     */
    public boolean beforeDialog() {
        if (objects != null) {
            fields.setObjects(objects);
        }

        filler.setFieldsProvider(fields);
        if (objects != null) {
            filler.setObjects(objects);
        }

        final ObjectionEditor editor = new ObjectionEditor(objection, filler, settingsClass);
        editor.initialize();
        final SuperDialog dialog = new SuperDialog(editor);
        try {
            if (!dialog.showDialog()) {
                return false;
            }
            editor.deinitialize();

            setSettingsDialogClass(settingsClass);

            return true;
        } finally {
            editor.deinitialize();
        }
    }

    @Override
    public void resetPage(PageFormat pageFormat) {
        // An id that is already filled means there is nothing new to store, so
        // printOrSavePerformed will skip filler.store.
        if (filler.isIdFilled()) {
            storeAfterPrintOrSave = false;
        }

        // Must come before the blocks are built, because every create method reads the Objection
        // fields that fill writes.
        filler.fill(objection, settings);

        super.resetPage(pageFormat);
        // Clears the blocks from any earlier reset so that repeated resets do not stack a second
        // copy of the document.
        removeAll();

        if (settings.fejlecLogo) {
            add(createLogoBlock(pageFormat));
        }

        add(createEmptyBlock());

        add(createHeaderBlock());

        add(createEmptyBlock());

        add(createBodyBlock());

        // The handover section is shown only if at least one of its three main fields is set. With
        // no identifying data and no handover dates, the intro text and the block are both left
        // out.
        if (!StringUtils.isNullOrEmpty(objection.beazonositasiAdatok)
                || objection.vallalkozasAtvetelIdo != null
                || objection.fogyasztoAtveteliIdo != null) {
            add(createEmptyBlock());

            add(LText.newText("Amennyiben a term\u00e9ket (kijav\u00edt\u00e1sra vagy a fogyaszt\u00f3 \u00e1ltal \u00e9rv\u00e9nyes\u00edteni k\u00edv\u00e1nt "
                    + "ig\u00e9ny teljes\u00edthet\u0151s\u00e9g\u00e9nek vizsg\u00e1lata \u00e9rdek\u00e9ben) \u00e1tvette a v\u00e1llalkoz\u00e1s:",
                    newFont(), LDirection.WEST, LSizing.AUTO_SIZING));

            add(createEmptyBlock());

            add(createHandoverBlock());
        }

        // Empty main notes drop both the spacer and the text, so no blank gap is left behind.
        if (!StringUtils.isNullOrEmpty(settings.foSzoveg)) {
            add(createEmptyBlock());

            add(LText.newText(settings.foSzoveg, newFont(), LDirection.WEST, LSizing.AUTO_SIZING));
        }

        add(createEmptyBlock());

        add(dateSpecialSignBlock());

        if (!StringUtils.isNullOrEmpty(settings.labjegyzet)) {
            add(createEmptyBlock());

            add(new LTextBlock(settings.labjegyzet, newFont(), LDirection.WEST, LSizing.AUTO_SIZING));
        }

        // The footer holds the two shared texts, which doBeforeConstruction fills per page.
        addFooter(createPageNumberLine());
    }

    /**
     * Always returns a line. It stays empty unless the logo is enabled and a header logo exists.
     * The logo shows only when the application is not activated, or when the database setting key
     * + ".header.logo" (default true) allows it. This check is on top of settings.fejlecLogo,
     * which resetPage tests.
     */
    private LLine createLogoBlock(PageFormat pageFormat) {
        final LLine logoLine = new LLine();
        logoLine.setSizing(new LSizing(100, 12));
        logoLine.setHorizontalAlignment(5);

        final boolean logoEnabled = !Configuration.getInstance().isApplicationActivated()
                || Database.getInstance().getSettings().get(key + ".header.logo", true);
        if (logoEnabled) {
            final Logo headerLogo = Logo.getHeaderLogo();
            if (headerLogo != null) {
                final LLine logoLineInsert = new LLine();
                logoLineInsert.setSizing(new LSizing((int)pageFormat.getImageableWidth(), 11));
                logoLineInsert.setHorizontalAlignment(4);

                final ImageSizing logoSizing = headerLogo.getSizing();

                final LImage logoImage = new LImage(headerLogo);
                int w;
                // Sizing 0 scales by width: an imageable width of 500 at 40 percent gives w = 200.
                // Any other sizing scales by height and keeps the aspect ratio: an imageable
                // height of 700 at 10 percent gives h = 70, and a 200x100 logo then gets w = 70 /
                // 100 * 200 = 140. The int casts truncate.
                if (logoSizing.getSizing() == 0) {
                    w = (int)(pageFormat.getImageableWidth() * logoSizing.getPercentWidth() / 100.0);
                } else {
                    final int h = (int) (pageFormat.getImageableHeight() * logoSizing.getPercentHeight() / 100.0);
                    w = (int) ((double)h / headerLogo.getHeight() * headerLogo.getWidth());
                }
                logoImage.setSizing(new LSizing(w, 11));
                logoLineInsert.add(logoImage);

                logoLine.add(logoLineInsert);
            }
        }

        return logoLine;
    }

    private LBlock createHeaderBlock() {
        final LBlock block = LBlock.newBlock();

        block.add(LText.newText("JEGYZ\u0150K\u00d6NYV", newFont(Font.BOLD, 5.0F), LDirection.CENTER, LSizing.AUTO_SIZING));
        block.add(LText.newText("a fogyaszt\u00f3i kifog\u00e1sr\u00f3l", newFont(Font.BOLD, 2.0F), LDirection.CENTER, LSizing.AUTO_SIZING));
        block.add(LText.newText("a fogyaszt\u00f3 \u00e9s v\u00e1llalkoz\u00e1s k\u00f6z\u00f6tti szerz\u0151d\u00e9s keret\u00e9ben eladott "
                + "dolgokra vonatkoz\u00f3 szavatoss\u00e1gi \u00e9s j\u00f3t\u00e1ll\u00e1si ig\u00e9nyek int\u00e9z\u00e9s\u00e9r\u0151l "
                + "sz\u00f3l\u00f3 19/2014. (IV. 29.) NGM rendelet alapj\u00e1n", newFont(), LDirection.CENTER,
                new LSizing(70, 12)));

        return block;
    }

    /**
     * The outer border draws only the top and left edges thicker. Each row adds its own bottom and
     * right edges, so together they form a closed grid.
     */
    private LBlock createBodyBlock() {
        final LBlock block = LBlock.newBlock();
        block.setBorder(BorderFactory.createMatteBorder(2, 2, 1, 1, Color.black));

        // The record number row appears only when a number is set. The other rows are always
        // present, even with empty values.
        if (!StringUtils.isNullOrEmpty(objection.jegyzokonyvSorszam)) {
            block.add(createOneLineBlock("Jegyz\u0151k\u00f6nyv sorsz\u00e1ma", objection.jegyzokonyvSorszam, true, true));
        }
        block.add(createOneLineBlock("Fogyaszt\u00f3 neve", objection.fogyasztoNev, true, true));
        block.add(createOneLineBlock("Fogyaszt\u00f3 c\u00edme", objection.fogyasztoCim, true, true));
        block.add(createOneLineBlock("Term\u00e9k megnevez\u00e9se", objection.termekMegnevezes, true, true));
        block.add(createOneLineBlock("Term\u00e9k v\u00e9tel\u00e1ra", currencyString(objection.termekVetelar), true, true));
        block.add(createOneLineBlock("Teljes\u00edt\u00e9s id\u0151pontja", dateString(objection.teljesitesIdo), true, true));
        block.add(createOneLineBlock("Hiba bejelent\u00e9s\u00e9nek id\u0151pontja", dateString(objection.bejelentesIdo), true, true));

        block.add(createMultilineBlock("Hiba le\u00edr\u00e1sa", objection.hibaLeiras));

        block.add(createMultilineBlock("Fogyaszt\u00f3 \u00e1ltal \u00e9rv\u00e9nyes\u00edteni k\u00edv\u00e1nt jog", objection.fogyasztoiJog));
        block.add(createMultilineBlock("Kifog\u00e1s rendez\u00e9s\u00e9nek m\u00f3dja (amennyiben elt\u00e9r a fogyaszt\u00f3 \u00e1ltal "
                + "\u00e9rv\u00e9nyes\u00edtett ig\u00e9nyt\u0151l, akkor ennek indoka)", objection.rendezesModja));
        if (!StringUtils.isNullOrEmpty(objection.elutasitasIndoka)) {
            block.add(createMultilineBlock("Kifog\u00e1s rendez\u00e9s\u00e9nek elutas\u00edt\u00e1sa eset\u00e9n ennek indoka",
                    objection.elutasitasIndoka));
        }

        return block;
    }

    /**
     * A null price prints as an empty cell rather than failing in the formatter. Otherwise the
     * formatted amount is followed directly by the currency suffix.
     */
    private String currencyString(BigDecimal value) {
        if (value == null) {
            return "";
        }
        return Format.getCurrencyFormat().format(value) + "" + Format.getCurrencySuffix();
    }

    private LBlock createHandoverBlock() {
        final LBlock block = LBlock.newBlock();
        block.setBorder(BorderFactory.createMatteBorder(2, 2, 1, 1, Color.black));

        block.add(createMultilineBlock("A term\u00e9k beazonos\u00edt\u00e1s\u00e1hoz sz\u00fcks\u00e9ges adat(ok)", objection.beazonositasiAdatok));
        block.add(createOneLineBlock("A term\u00e9k v\u00e1llalkoz\u00e1s \u00e1ltali \u00e1tv\u00e9tel\u00e9nek id\u0151pontja", dateString(objection.vallalkozasAtvetelIdo), true, true));
        block.add(createOneLineBlock("Id\u0151pont, amikor a fogyaszt\u00f3 a dolgot \u00e1tveheti", dateString(objection.fogyasztoAtveteliIdo), true, true));
        // Both optional rows are left out when their value is null. An empty exchange-product
        // string still produces a row.
        if (objection.javitatlanIgeny != null) {
            block.add(createOneLineBlock("Ha a term\u00e9k nem jav\u00edthat\u00f3, akkor a v\u00e1s\u00e1rl\u00f3 ig\u00e9nyt tart csak a jav\u00edtatlan term\u00e9kre", booleanString(objection.javitatlanIgeny), true, true));
        }
        if (objection.cseretermekKiadasa != null) {
            block.add(createOneLineBlock("Csereterm\u00e9k kiad\u00e1sa", objection.cseretermekKiadasa, true, true));
        }

        return block;
    }

    /**
     * Protected so subclasses can replace the date and signature area. Automatic page breaking is
     * turned off for this block. The rows are a date line and spacer boxes, then the stamp place
     * label, then two boxes with only a bottom border that serve as signature lines, and finally
     * the bold captions under them.
     */
    protected LBlock dateSpecialSignBlock() {
        final LBlock block = newBlock();
        block.setAutoPageBreak(false);

        block.add(createOneLineBlock("A jegyz\u0151k\u00f6nyv felv\u00e9tel\u00e9nek id\u0151pontja", dateString(objection.felveteliIdo), false, false));
        block.add(newBox(CENTER, new LSizing(0, 10, 25, 11)));
        block.add(newLine(7)
                .add(newText(PrintoutBundle.getString("PRINTOUT_STAMP_PLACE"), newFont(), CENTER, new LSizing(30, 12)))
                .add(newBox(CENTER, new LSizing(30, 12))));
        block.add(newBox(CENTER, new LSizing(0, 10, 25, 11)));
        block.add(newLine(7)
                .add(newBox(CENTER, new LSizing(30, 12), new LLineBorder(0, 0, 1, 0, Color.black)))
                .add(newBox(CENTER, new LSizing(30, 12), new LLineBorder(0, 0, 1, 0, Color.black))));
        block.add(newBox(CENTER, new LSizing(0, 10, 5, 11)));
        block.add(newLine(7)
                .add(newText("V\u00e1llalkoz\u00e1s (c\u00e9gszer\u0171 al\u00e1\u00edr\u00e1sa)", newFont(Font.BOLD), CENTER, new LSizing(30, 12)))
                .add(newText("Fogyaszt\u00f3", newFont(Font.BOLD), CENTER, new LSizing(30, 12))));

        return block;
    }

    /**
     * Null dates become empty strings, so optional date rows render blank. Formatting uses the
     * shared instance's DEFAULT_DATE_FORMAT pattern.
     */
    private String dateString(Date date) {
        if (date == null) {
            return "";
        }
        return dateFormat.format(date);
    }

    /**
     * Uses the chooser's YES/NO labels, so the printed value matches what the user picked in the
     * editor. Null stays blank.
     */
    private String booleanString(Boolean value) {
        if (value == null) {
            return "";
        }
        return value ? ObjectionUnrepairedNeedChooser.YES : ObjectionUnrepairedNeedChooser.NO;
    }

    /**
     * The margin adds 5 points on every side. The border draws only the bottom and right edges,
     * because the surrounding block supplies the top and left.
     */
    private LLine createOneLineBlock(String title, String content, boolean border, boolean margin) {
        final LLine block = LLine.newLine(4);

        if (margin) {
            final int o = 5;
            block.setMargin(new Insets(o, o, o, o));
        }
        if (border) {
            block.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.black));
        }

        block.add(LText.newText(title + ":", newFont(Font.BOLD), LDirection.WEST, LSizing.AUTO_SIZING));
        block.add(LText.newText(content, newFont(), LDirection.WEST, new LSizing(0, 14)));

        return block;
    }

    /**
     * Margin and border are always applied here, matching the one-line rows. LTextBlock lets long
     * content wrap over several lines.
     */
    private LBlock createMultilineBlock(String title, String content) {
        final LBlock block = LBlock.newBlock();

        final int o = 5;
        block.setMargin(new Insets(o, o, o, o));

        block.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.black));

        block.add(LText.newText(title + ":", newFont(Font.BOLD), LDirection.WEST, LSizing.AUTO_SIZING));
        block.add(new LTextBlock(content, newFont(), LDirection.WEST, LSizing.AUTO_SIZING));

        return block;
    }

    private LLine createPageNumberLine() {
        final LLine block = LLine.newLine();

        block.add(nextPage);
        block.add(page);

        return block;
    }

    private LBox createEmptyBlock() {
        return LBox.createBox(new LSizing(0, 10, 15, 11));
    }

    @Override
    public void doBeforeConstruction(Graphics graphics, PageFormat pageFormat, int pageIndex, int copyNumber) {
        super.doBeforeConstruction(graphics, pageFormat, pageIndex, copyNumber);
        // pageIndex is zero-based. With pageCount 3, page 0 shows "1 / 3" with the continuation
        // text, and page 2 shows "3 / 3" with no continuation. With a single page, both texts are
        // empty.
        if (pageIndex + 1 < pageCount) {
            nextPage.setString("Folytat\u00e1s a k\u00f6vetkez\u0151 oldalon!");
        } else {
            nextPage.setString("");
        }
        if (pageCount > 1) {
            page.setString((pageIndex + 1) + " / " + pageCount);
        } else {
            page.setString("");
        }
    }

// DISPATCHERS

    public void printOrSavePerformed(boolean success) {
        // Stores only on success, only with automatic numbering enabled, and only once. The flag
        // is cleared before the call, so a later print or save skips it.
        if (settings.automatikusSorszam && storeAfterPrintOrSave && success) {
            storeAfterPrintOrSave = false;
            filler.store();
        }
    }

    /**
     * Rereads all settings, so the next resetPage uses the changed notes, logo flag and copy
     * count.
     */
    public void setupChanged() {
        settings.load();
    }

    public Integer getDefaultCopies() {
        return settings.masolatok;
    }

}
