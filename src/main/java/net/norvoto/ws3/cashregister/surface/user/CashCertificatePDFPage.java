/*
 * Base for PDF printouts of one cash certificate. The constructor loads the company and resets the
 * style, and setCashCertificate stores the certificate and loads its customer, if any.
 * certificateDataBlock turns the certificate's custom data into label and value pairs, filtered by
 * per-printout settings. dataBlock lays such pairs out as a table for subclasses to place.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.awt.Color;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.StringUtils;
import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LLineBorder;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LTable;
import net.norvoto.lpdf.LTextBlock;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.print.GeneralAbstractPDFPage;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.print.PrintoutSettingsDialog;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.structure.CashCertificate;

public abstract class CashCertificatePDFPage extends GeneralAbstractPDFPage {
    protected CashCertificate certificate;
    protected Company company;
    protected Customer customer;
    
    private final DecimalFormat roundedFormat = new DecimalFormat(CashRegisterBundle.getString("PRINTOUT_ROUNDED_FORMAT"));
    
    public CashCertificatePDFPage(String key, Class<? extends PrintoutSettingsDialog> settingsDialogClass, String name) {
        super(key, (Class) settingsDialogClass, name);
        
        this.company = new Company();
        this.company.load();
        
        this.resetStyle();
    }
    /**
     * Replaces the customer on each call: it is loaded by id when the certificate names one and
     * set to null otherwise, so a customer never stays from an earlier certificate.
     */
    public void setCashCertificate(CashCertificate certificate) {
        super.setObject(certificate);
        this.certificate = certificate;
        
        if(certificate != null) {
            if(certificate.customerId != null) {
                this.customer = new Customer();
                this.customer.setId(certificate.customerId);
                Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) this.customer);
            } else {
                this.customer = null;
            }
        } else {
            this.customer = null;
        }
        
    }
    
    protected LBlock certificateDataBlock(CashCertificate c, int cols) {
        if(c != null) {
            // Certificate data
            ArrayList<String[]> data = new ArrayList<String[]>();
            
            DataTable dataTable = new DataTable("CASH_CERTIFICATE");
            dataTable.setRecordId(c.id);
            dataTable.load();
            List<DataColumn> columns = dataTable.getColumns();
            
            // Settings keys are prefixed by this page's key, so each printout keeps its own
            // choices; unfilled values are hidden unless showUnfilled is on.
            boolean showUnfilled = Database.getInstance().getSettings().get(this.key+".certificate.data.showUnfilled", false);
            for(DataColumn column:columns) {
                String value = column.getRenderedValue();
                // Since && binds tighter than ||, a column is skipped when its value fails isset
                // and unfilled values are hidden, or when its own per-column setting is off; that
                // setting defaults to shown.
                if(!showUnfilled && !isset(value) || !Database.getInstance().getSettings().get(this.key+".certificate.data."+column.getColumnName(), true)) continue;
                data.add(new String[]{(column.getColumnName())+":", value});
            }
            // The pairs are laid out with no empty rows, no lines and no notes.
            return this.dataBlock(data, cols, 0, false, null);
        } else {
            return this.newBlock();
        }
    }
    
    protected LBlock dataBlock(ArrayList<String[]> data, int cols, int emptyRows, boolean lines, String notes) {
        // Each logical column takes two table columns, label then value; labels are aligned
        // north-west with sizing 14, and values are not chopped.
        LTable table = this.newTable(cols*2, this.newFont(), CENTER, new LSizing(100, 12));
        table.setBorder(null);
        table.setBodyMargin(new Insets(1, 2, 2, 2));
        table.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));
        table.getSettings().setMargin(new Insets(1, 2, 1, 2));
        table.getSettings().setBorder(null);
        for(int i=0; i<cols; i++) {
            table.getColumnSettings(i*2).setDirection(NORTH_WEST);
            table.getColumnSettings(i*2+1).setChopped(false);
            table.setSizing(i*2, 0, 14);
        }
        
        // Empty rows come before the data, and each is followed by a bottom-bordered box when
        // lines is set.
        for(int j=0; j<emptyRows; j++) {
            String[] emptyRow = new String[cols*2];
            table.addRow(emptyRow);
            if(lines) table.add(this.newBox(CENTER, new LSizing(100,12)).setBorder(new LLineBorder(0, 0, 1, 0, Color.black)));
        }
        
        // Fill the rows column by column
        int iMax = (int)Math.ceil((double)data.size()/(double)cols);
        for(int i=0; i<iMax; i++) {
            String[] row = new String[cols*2];
            
            for(int j=0; j<cols; j++) {
                int k = i+(j*iMax);
                if(k<data.size()) {
                    row[j*2] = data.get(k)[0];
                    row[j*2+1] = data.get(k)[1];
                }
            }
            table.addRow(row);
            if(lines) table.add(this.newBox(CENTER, new LSizing(100,12)).setBorder(new LLineBorder(0, 0, 1, 0, Color.black)));
        }
        
        // Notes, when non-empty, are added after all rows in a west-aligned text block.
        if(!StringUtils.isNullOrEmpty(notes)) {
            table.add(new LTextBlock(notes, this.newFont(-1f), WEST));
        }
        
        return table;
    }
}
