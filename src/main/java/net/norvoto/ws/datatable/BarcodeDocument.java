/*
 * Filters every insertion, typed or pasted, to barcode characters and caps the document length.
 */
package net.norvoto.ws.datatable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Accepts only characters a barcode can encode (digits, letters turned upper case, space and
 * - . $ / + %), up to MAX_LENGTH characters.
 */
public class BarcodeDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    public static final int MAX_LENGTH = 128;

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toUpperCase().toCharArray()) {
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || " -.$/+%".indexOf(c) >= 0) {
                sb.append(c);
            }
        }
        // Example: with 126 characters present, pasting "ab#12" filters to "AB12" and only "AB"
        // fits; a full document, or text with nothing left after filtering, inserts nothing.
        int room = MAX_LENGTH - getLength();
        if (room > 0 && sb.length() > 0) {
            super.insertString(offs, sb.length() > room ? sb.substring(0, room) : sb.toString(), a);
        }
    }
}
