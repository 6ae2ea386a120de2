/*
 * Represents one titled text block belonging to an invoice, stored in INVOICE_BLOCK through
 * InvoiceBlockEntityHandler. A block carries a type, a title in two languages and a body. An
 * editable block also owns a text field, and its live text replaces the stored body when the body
 * is read. The display flags, error message and settings travel with the block, but the handler
 * neither reads nor writes them. loadList fetches every block of one invoice.
 */
package net.norvoto.ws.invoice;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTextField;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

@Entity(tableName = "INVOICE_BLOCK", handler = InvoiceBlockEntityHandler.class)
public class InvoiceBlock extends AbstractDatabaseObject<InvoiceBlock> {

    private static final String TABLE_NAME = "INVOICE_BLOCK";

    /**
     * Length limits that the handler applies to the title, English title and body before
     * inserting.
     */
    public final static int TITLE_LENGTH = 256, BODY_LENGTH = 2048;

    public Integer invoiceId;
    public InvoiceBlockType type;
    public String title, englishTitle, body;
    public boolean editable = false, mandatory = false, enabled = true;

    /**
     * Created only by the full constructor when editable is true; getBody reads it instead of
     * body, so it must be set whenever editable is true.
     */
    public JTextField field;
    public String errorMessage = "";

    public InvoiceBlockSettingsInterface settings;

    public InvoiceBlock(InvoiceBlockType type, String title, String englishTitle, String body) {
        this(type, title, englishTitle, body, null);
    }

    /**
     * Every constructor except the no-argument one chains here, so type, both titles, body and
     * settings are always assigned together.
     */
    public InvoiceBlock(InvoiceBlockType type, String title, String engTitle, String body, InvoiceBlockSettingsInterface settings) {
        super(TABLE_NAME);
        this.type = type;
        this.title = title;
        this.englishTitle = engTitle;
        this.body = body;
        this.settings = settings;
    }

    public InvoiceBlock(InvoiceBlockType type, String title, String englishTitle, String body, boolean editable, boolean mandatory, boolean enabled, String errorMessage) {
        this(type, title, englishTitle, body, null, editable, mandatory, enabled, errorMessage);
    }

    public InvoiceBlock(InvoiceBlockType type, String title, String englishTitle, String body, InvoiceBlockSettingsInterface settings, boolean editable, boolean mandatory, boolean enabled, String errorMessage) {
        this(type, title, englishTitle, body, settings);
        this.editable = editable;
        this.mandatory = mandatory;
        this.enabled = enabled;
        this.errorMessage = errorMessage;
        // The field starts with the given body and follows the enabled flag; blocks that are not
        // editable keep field null.
        if(editable) {
            field = new JTextField(body);
            field.setEnabled(enabled);
        }
    }

    /**
     * Leaves all persisted fields null and the flags at their declared defaults.
     */
    public InvoiceBlock() {
        super(TABLE_NAME);
    }

    public InvoiceBlockType getType() {
        return type;
    }

    public String getBody() {
        if(editable)
            return field.getText();
        return body;
    }

    public String getTitle() {
        return title;
    }
    
    public String getObjectName() {
        return null;
    }

    public Icon getObjectIcon(int i) {
        return null;
    }

    public static Collection<InvoiceBlock> loadList(final Integer invoiceId) {
        // A null invoice id returns an empty list without querying the database.
        if (invoiceId == null) {
            return new ArrayList<>();
        }
        
        // Selects every block whose INVOICE_ID column equals the given id.
        return Database.getInstance().getEntityHandler().loadList(InvoiceBlock.class, "INVOICE_ID=" + invoiceId);
    }

    @Override
    public void clear() {
        super.clear();
        id = null;
        invoiceId = null;
        type = null;
        title = null;
        englishTitle = null;
        body = null;
    }

    public Integer getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public JTextField getField() {
        return field;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public InvoiceBlockSettingsInterface getSettings(){
        return settings;
    }

    public void setType(InvoiceBlockType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public void setEnglishTitle(String englishTitle) {
        this.englishTitle = englishTitle;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setField(JTextField field) {
        this.field = field;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSettings(InvoiceBlockSettingsInterface settings) {
        this.settings = settings;
    }
}
