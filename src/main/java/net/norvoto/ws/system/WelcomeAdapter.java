package net.norvoto.ws.system;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.dialog.DialogPanel;

/**
 * Holds the welcome title and the extra wizard pages; the wizard itself comes from a subclass.
 */
public class WelcomeAdapter implements WelcomeInterface {

    /**
     * Extra pages shown after the database pages, in this order.
     */
    protected final List<Class<? extends DialogPanel>> dialogs = new ArrayList<>();

    protected String defaultTitle;

    @Override
    public void setDefaultTitle(String title) {
        defaultTitle = title;
    }

    /**
     * Without a title set, the welcome greets with the product name.
     */
    @Override
    public void start() {
        if (defaultTitle == null) {
            defaultTitle = Info.getInstance().getName();
        }
    }

    @Override
    public void stop() {
    }
}
