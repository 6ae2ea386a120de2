package net.norvoto.ws.dialog;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.system.Io;

/**
 * Confirmation asked before an edit is cancelled.
 */
public final class CancelCheck {

    private CancelCheck() {
    }

    /**
     * @return true if the user agrees to drop the changes
     */
    public static boolean check() {
        return Io.showQuestionDialog(WsBundle.getString("CANCEL_CHECK_TITLE"), WsBundle.getString("CANCEL_CHECK_QUESTION"));
    }
}
