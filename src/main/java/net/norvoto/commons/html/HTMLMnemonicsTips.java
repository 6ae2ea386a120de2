package net.norvoto.commons.html;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

import net.norvoto.commons.MnemonicUtils;

/**
 * Builds an HTML tooltip that lists keyboard shortcuts in a two-column table (name, keys) under a
 * title line.
 */
public class HTMLMnemonicsTips {

    private final String title;
    private final StringBuilder rows = new StringBuilder();

    /**
     * The title shows the Alt mnemonic of the button.
     */
    public HTMLMnemonicsTips(String title, AbstractButton button) {
        this(title, KeyEvent.ALT_MASK, button.getMnemonic());
    }

    /**
     * The title shows the modifiers (InputEvent masks) and key.
     */
    public HTMLMnemonicsTips(String title, int modifiers, int keyCode) {
        this.title = "<b>" + title + "</b> " + MnemonicUtils.getTooltip(modifiers, keyCode);
    }

    public void addSeparator() {
        rows.append("<tr><td colspan=\"2\"><hr></td></tr>");
    }

    /**
     * A row with the Alt mnemonic of the button.
     */
    public void addMnemonic(String name, AbstractButton button) {
        addMnemonic(KeyEvent.ALT_MASK, name, button.getMnemonic());
    }

    /**
     * A row with the Alt mnemonic of the button followed by a second key, e.g. "Alt+N, S".
     */
    public void addMnemonic(String name, AbstractButton button, int keyCode) {
        addRow(name, MnemonicUtils.getKeyText(KeyEvent.ALT_MASK, button.getMnemonic()) + ", " + KeyEvent.getKeyText(keyCode));
    }

    /**
     * A row with Alt and the key.
     */
    public void addMnemonic(String name, int keyCode) {
        addMnemonic(KeyEvent.ALT_MASK, name, keyCode);
    }

    /**
     * A row with the modifiers (InputEvent masks) and key.
     */
    public void addMnemonic(int modifiers, String name, int keyCode) {
        addRow(name, MnemonicUtils.getKeyText(modifiers, keyCode));
    }

    private void addRow(String name, String keys) {
        rows.append("<tr><td>").append(name).append("</td><td><b>").append(keys).append("</b></td></tr>");
    }

    /**
     * The table, with the title line above it when withTitle is set, and wrapped in
     * &lt;html&gt; tags when withHtmlTags is set (as a Swing tooltip needs).
     */
    public String getSource(boolean withHtmlTags, boolean withTitle) {
        String source = (withTitle ? title : "") + "<table cellspacing=\"0\" cellpadding=\"1\">" + rows + "</table>";
        return withHtmlTags ? "<html>" + source + "</html>" : source;
    }
}
