package net.norvoto.ws.swings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text field that shows a grey hint while it is empty.
 */
public class TextFieldWithWatermark extends JTextField {

    private String textWhenNotFocused;
    private boolean textShownWhenFocusedAndEmpty;
    private boolean textShownWhenNotEditable = true;
    private Font backgroundFont;

    public TextFieldWithWatermark() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }

    /**
     * @param text the hint shown while the field is empty
     */
    public void setTextWhenNotFocused(String text) {
        this.textWhenNotFocused = text;
        repaint();
    }

    /**
     * @param shown the hint stays while the empty field has the focus
     */
    public void setTextShownWhenFocusedAndEmpty(boolean shown) {
        this.textShownWhenFocusedAndEmpty = shown;
        repaint();
    }

    /**
     * @param shown the hint is shown while the field is not editable
     */
    public void setTextShownWhenNotEditable(boolean shown) {
        this.textShownWhenNotEditable = shown;
        repaint();
    }

    /**
     * @param font the font of the hint, null for the field's font
     */
    public void setBackgroundFont(Font font) {
        this.backgroundFont = font;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (textWhenNotFocused != null && getText().isEmpty() && (textShownWhenFocusedAndEmpty || !hasFocus())
                && (textShownWhenNotEditable || isEditable())) {
            g.setFont(backgroundFont == null ? getFont() : backgroundFont);
            Color c = UIManager.getColor("TextField.inactiveForeground");
            g.setColor(c == null ? Color.GRAY : c);
            FontMetrics fm = g.getFontMetrics();
            Insets in = getInsets();
            g.drawString(textWhenNotFocused, in.left, in.top + (getHeight() - in.top - in.bottom + fm.getAscent() - fm.getDescent()) / 2);
        }
    }
}
