/*
 * Builds a PDF page from a table's saved rows. setRecords and setSum store the column titles, the
 * row texts and an optional sum row. Each call to resetPage rebuilds the whole page from that
 * stored state. Settings read under the saver key decide whether the title block with today's date
 * and the header row are shown. The setters must run before resetPage for their data to appear.
 */
package net.norvoto.ws.table.saver;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.print.SimpleStyledPdfPage;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.TableBundle;

/**
 * PDF of the rows of a table: title and date as set in {@link PDFTableSaverSettings}, the
 * column titles, the rows and the sum row.
 */
public class TableSaverPDFPage extends SimpleStyledPdfPage {

    private final List<String> titles = new ArrayList<>();
    private final List<String[]> records = new ArrayList<>();
    private String[] sum;

    public TableSaverPDFPage() {
        super(PDFTableSaverSettings.KEY, null, TableBundle.getString("TABLE_EXPORT"));
    }

    /**
     * The columns give the titles; each record holds one text per column.
     */
    public void setRecords(List<IntegratedColumn> columns, List<String[]> records) {
        titles.clear();
        if (columns != null) {
            for (IntegratedColumn c : columns) {
                titles.add(c.getTitle());
            }
        }
        this.records.clear();
        // Null columns only leave the titles empty, but records must not be null, because
        // ArrayList.addAll throws on null.
        this.records.addAll(records);
    }

    public void setSum(String[] sum) {
        // The array is kept as given; null means no sum row is printed.
        this.sum = sum;
    }

    @Override
    public void resetPage(PageFormat pageFormat) {
        super.resetPage(pageFormat);
        // Clears the blocks of any earlier reset, so calling resetPage again does not stack a
        // second copy of the page.
        removeAll();
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        if (s.get(key + ".showTitle", true)) {
            // The date is formatted only when the date setting is on; otherwise null is passed to
            // headerBlock.
            String date = s.get(key + ".date", true) ? Format.getDateFormat().format(Calendar.getInstance().getTime()) : null;
            addHeader(headerBlock(s.get(key + ".title", ""), date, pageFormat));
        }
        // Without titles no table is built at all, even if records were set.
        if (!titles.isEmpty()) {
            LTable table = newTable(titles.size(), newFont(-1f), NORTH_WEST, new LSizing(100, LSizing.PERCENT));
            table.getSettings().setChopped(false);
            table.getHeaderSettings().setFont(newFont(Font.BOLD, -1f));
            for (int i = 0; i < titles.size(); i++) {
                table.setSizing(i, 0, LSizing.CONTENT);
            }
            if (s.get(key + ".headerRow", true)) {
                table.addHeaderRow(titles.toArray());
            }
            for (String[] record : records) {
                table.addRow(record);
            }
            if (sum != null) {
                for (int i = 0; i < sum.length; i++) {
                    // getRowCount is read before addRow, so it is the index the sum row is about
                    // to take, and its cells are made bold in advance. This must stay ahead of the
                    // addRow below.
                    table.getCellSettings(i, table.getRowCount()).setFont(newFont(Font.BOLD, -1f));
                }
                table.addRow(sum);
            }
            add(table);
        }
        // The footer is added in every case, including when the title and the table are left out.
        addFooter(footerBlock(pageFormat));
    }
}
