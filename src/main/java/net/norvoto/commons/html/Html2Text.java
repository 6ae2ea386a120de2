package net.norvoto.commons.html;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Plain text of an HTML text: tags are dropped, entities decoded, and line breaks are put where
 * &lt;br&gt; and block elements stand.
 */
public class Html2Text extends HTMLEditorKit.ParserCallback {

    private final StringBuilder text = new StringBuilder();

    /**
     * Adds the text of the HTML to what earlier calls collected. A plain text without tags is kept
     * as it is, white space collapsed.
     */
    public void parse(String html) throws IOException {
        new ParserDelegator().parse(new StringReader(html == null ? "" : html), this, true);
    }

    public String getText() {
        return text.toString().trim();
    }

    @Override
    public void handleText(char[] data, int pos) {
        text.append(data);
    }

    @Override
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
        if (tag == HTML.Tag.BR) {
            text.append('\n');
        }
    }

    @Override
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
        if (tag.isBlock()) {
            newLine();
        }
    }

    @Override
    public void handleEndTag(HTML.Tag tag, int pos) {
        if (tag.isBlock()) {
            newLine();
        }
    }

    private void newLine() {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }
}
