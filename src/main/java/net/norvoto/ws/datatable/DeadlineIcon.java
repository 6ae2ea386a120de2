/*
 * Loads two 22-pixel Tango status icons once, when the class initializes: one for a coming
 * deadline and one for an expired one.
 */
package net.norvoto.ws.datatable;

import icon.tango.TangoIcon;

import javax.swing.ImageIcon;

/**
 * Icons of deadline notifications.
 */
public final class DeadlineIcon {

    public static final ImageIcon DEADLINE = TangoIcon.get("status/appointment-soon", 22);
    public static final ImageIcon DEADLINE_EXPIRED = TangoIcon.get("status/appointment-missed", 22);

    private DeadlineIcon() {
    }
}
