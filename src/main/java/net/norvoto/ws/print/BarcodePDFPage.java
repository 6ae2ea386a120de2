/*
 * Builds a sheet of barcode labels laid out in rows. The settings are read again on every page
 * reset, so a change stored by the side pane takes effect on the next layout. Each barcode of the
 * list is repeated copies times.
 */
package net.norvoto.ws.print;

import java.awt.Insets;
import java.awt.print.PageFormat;

import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LSizing;
import net.norvoto.ws.barcode.BarcodeData;
import net.norvoto.ws.barcode.BarcodeList;
import net.norvoto.ws.database.Database;

/**
 * Sheet of EAN-8 barcode labels, in the number of columns and copies set under the key (see
 * {@link BarcodePDFSidepane}), each label with its name under the code when names are shown.
 */
public class BarcodePDFPage extends AbstractPDFPage {

    private final BarcodeList list;

    public BarcodePDFPage(String key, BarcodeList list) {
        super(key, null, PrintBundle.getString("BARCODE_PRINTOUT"));
        this.list = list;
    }

    @Override
    public void resetPage(PageFormat pageFormat) {
        super.resetPage(pageFormat);
        removeAll();
        // Stored values below 1 are raised to 1, which also keeps the modulo below from dividing
        // by zero.
        int columns = Math.max(1, Database.getInstance().getSettings().get(key + ".columns", 3));
        int copies = Math.max(1, Database.getInstance().getSettings().get(key + ".copies", 1));
        boolean names = Database.getInstance().getSettings().get(key + ".names", true);
        LLine line = null;
        int n = 0;
        for (BarcodeData data : list) {
            for (int c = 0; c < copies; c++) {
                // n counts labels over all barcodes and copies, so rows fill across barcodes: with
                // 3 columns and 2 copies of two codes, labels 0 to 2 fill the first row and label
                // 3 opens the second.
                if (n++ % columns == 0) {
                    line = newLine(8);
                    line.setMargin(new Insets(0, 0, 12, 0));
                    add(line);
                }
                // The percentage uses integer division, so 3 columns give 33% each.
                LBlock label = newBlock(NORTH, new LSizing(100 / columns, LSizing.PERCENT));
                label.add(new EAN8Box(data.getCode(), newFont(-1f)).setSizing(new LSizing(0, LSizing.AUTO, 50, LSizing.POINTS)));
                if (names) {
                    label.add(newChoppedText(data.getName(), newFont(), CENTER, AUTO_SIZING, null));
                }
                line.add(label);
            }
        }
    }
}
