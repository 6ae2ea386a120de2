package net.norvoto.swings;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that holds at most a given number of characters; inserted text that does not
 * fit is cut.
 */
public class LimitedPlainDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int limit;

    public LimitedPlainDocument(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet a) throws BadLocationException {
        if (text == null) {
            return;
        }
        int room = limit - getLength();
        if (room > 0) {
            super.insertString(offset, text.length() > room ? text.substring(0, room) : text, a);
        }
    }
}
