package net.norvoto.ws.system;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message and question dialogs over the main window.
 */
public final class Io {

    private Io() {
    }

    /**
     * The main window's frame, or null while there is none.
     */
    static Component getParentFrame() {
        MainWindowInterface window = MainWindow.getInstance();
        return window == null ? null : window.getFrame();
    }

    public static void showErrorMessage(String title, String message) {
        JOptionPane.showMessageDialog(getParentFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarningMessage(String title, String message) {
        JOptionPane.showMessageDialog(getParentFrame(), message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfoMessage(String title, String message) {
        JOptionPane.showMessageDialog(getParentFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @return true when the user answered yes
     */
    public static boolean showQuestionDialog(String title, String message) {
        return JOptionPane.showConfirmDialog(getParentFrame(), message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * @return the index of the chosen option, or -1 when the dialog was closed
     */
    public static int showInfoDialog(String title, String message, Object[] options) {
        return showOptionDialog(title, message, options, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @return the index of the chosen option, or -1 when the dialog was closed
     */
    public static int showErrorDialog(String title, String message, Object[] options) {
        return showOptionDialog(title, message, options, JOptionPane.ERROR_MESSAGE);
    }

    private static int showOptionDialog(String title, String message, Object[] options, int type) {
        return JOptionPane.showOptionDialog(getParentFrame(), message, title, JOptionPane.DEFAULT_OPTION, type, null,
                options, options.length > 0 ? options[0] : null);
    }
}
