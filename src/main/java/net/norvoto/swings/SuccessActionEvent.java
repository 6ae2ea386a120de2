package net.norvoto.swings;

import java.awt.event.ActionEvent;

/**
 * Tells a listener that an operation finished successfully.
 */
public class SuccessActionEvent extends ActionEvent {

    private static final long serialVersionUID = 1L;

    public SuccessActionEvent(Object source) {
        super(source, ACTION_PERFORMED, "success");
    }
}
