package net.norvoto.swings;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Stops a lone Alt key press from selecting the menu bar and taking the focus away (as some look
 * and feels do): the release of the Alt key is swallowed before anything else sees it. Alt
 * shortcuts still work, since they arrive as key events of the other key.
 */
public class AltBugFixKeyEventDispatcher implements KeyEventDispatcher {

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_ALT && e.getID() == KeyEvent.KEY_RELEASED;
    }
}
