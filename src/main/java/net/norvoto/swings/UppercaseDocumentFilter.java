/*
 * Upper-cases text on its way into a document. Both the insert and the replace path convert it
 * with the default locale and pass everything else on unchanged.
 */
package net.norvoto.swings;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Turns all typed or pasted text into upper case.
 */
public class UppercaseDocumentFilter extends DocumentFilter {

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, text == null ? null : text.toUpperCase(), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // A null text, as for a pure removal, is passed on without conversion.
        super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attrs);
    }
}
