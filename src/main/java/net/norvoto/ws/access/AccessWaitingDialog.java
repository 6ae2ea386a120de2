/*
 * Progress dialog shown while a client waits for server access. run checks
 * ClientAccessHandler.hasAccess once a second for up to 31 steps, moves the bar with each check,
 * and ends early when access is granted or the thread is interrupted. hasAccess reports the result
 * of the last check.
 */
package net.norvoto.ws.access;

import net.norvoto.ws.dialog.WorkingDialog;

public class AccessWaitingDialog extends WorkingDialog implements Runnable {

    private final long PERIOD = 1000;
    private boolean hasAccess = false;
    private final int STEPS = 31;

    public AccessWaitingDialog() {
        super(AccessBundle.getString("CONNECTING_TO_SERVER") + "...");
        setCancelEnabled(true);
        setCancelButtonText(AccessBundle.getString("EXIT"));
    }

    public void showDialog() {
        setProgressVisible(true);
        setIndeterminate(false);
        setMinimum(0);
        setMaximum(STEPS);
        showDialog(this);
    }

    @Override
    public void run() {
        int step = STEPS;
        // step starts at 31 and is decremented in the test, so setValue receives 1 after the first
        // check and 31 after the last.
        while (!hasAccess && step-- > 0) {
            try {
                Thread.sleep(PERIOD);
                hasAccess = ClientAccessHandler.hasAccess();
                setValue(STEPS - step);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    public boolean hasAccess() {
        return hasAccess;
    }

}
