package net.norvoto.ws.system;

/**
 * The first-start wizard.
 */
public interface WelcomeInterface extends StartStop {

    /**
     * @param title the product name the welcome text greets with
     */
    void setDefaultTitle(String title);
}
