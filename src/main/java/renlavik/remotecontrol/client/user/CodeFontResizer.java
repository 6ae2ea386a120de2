/*
 * Fits a text field's font to the field. Each resize sets the font to 60% of the inner height,
 * then shrinks it in proportion if the text would overflow the inner width. It runs whenever the
 * field is resized and after each insertion into or removal from its text.
 */
package renlavik.remotecontrol.client.user;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Keeps the code of a field as large as the field allows: the font fills most of the height and
 * gets smaller when the text would be wider than the field.
 */
public class CodeFontResizer {

    private final JTextField field;

    public CodeFontResizer(JTextField field) {
        this.field = field;
        field.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resize();
            }
        });
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Deferred with invokeLater so the measuring runs after the document event has
                // been delivered and the new text is in place.
                SwingUtilities.invokeLater(CodeFontResizer.this::resize);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(CodeFontResizer.this::resize);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private void resize() {
        Insets insets = field.getInsets();
        int width = field.getWidth() - insets.left - insets.right;
        int height = field.getHeight() - insets.top - insets.bottom;
        // Before layout the field has no size, so the font is left as it is.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The size is set from the height on every call, so repeated calls do not compound.
        // Example: an inner height of 50 gives 30 pt; a text of 300 px in an inner width of 200
        // then gives 30 × 200 / 300 = 20 pt.
        Font font = field.getFont().deriveFont(height * 0.6f);
        int textWidth = field.getFontMetrics(font).stringWidth(field.getText());
        if (textWidth > width) {
            font = font.deriveFont(font.getSize2D() * width / textWidth);
        }
        field.setFont(font);
    }
}
