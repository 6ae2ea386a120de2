package net.norvoto.ws.module.footer;

import java.util.Collection;

import javax.swing.JPanel;

import net.norvoto.ws.footer.FooterTabInterface;

/**
 * Base of the footer tabs: a panel that keeps its plain title.
 */
public abstract class AbstractFooterTab extends JPanel implements FooterTabInterface {

    /**
     * The title does not depend on the objects.
     */
    @Override
    public void updateTitle(Collection<Object> objects, Collection<Integer> indices) {
    }
}
