package net.norvoto.ws.swings;

import javax.swing.text.JTextComponent;

/**
 * Component that works on the text of another component, for example a button that sends the
 * text to an assistant.
 */
public interface TextComponentOperator {

    void setSourceTextComponent(JTextComponent c);
}
