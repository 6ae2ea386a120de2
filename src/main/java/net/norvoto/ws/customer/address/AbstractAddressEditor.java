/*
 * Base for the address editor dialog panels. It holds the identity of the address being edited
 * (id, owning customer id and address type), while subclasses supply the fields, clearing, loading
 * from an AddressInterface and listener hookup. newInstance picks the concrete editor from the
 * default locale. keyPressed stores the source of the last key press in pressedObject, where
 * subclasses can read it.
 */
package net.norvoto.ws.customer.address;

import icon.onebit.OnebitIcon;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.event.DocumentListener;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Initializer;

public abstract class AbstractAddressEditor extends DialogPanel implements AddressInterface, KeyListener, ActionListener, Initializer, FocusListener {

    protected Integer id;
    protected Integer customerId;
    /**
     * Starts as CENTRAL_ADDRESS, the same default Address uses, so an editor that never calls
     * setType reports a central address.
     */
    protected AddressType type = AddressType.CENTRAL_ADDRESS;
    /**
     * Set only by keyPressed and never cleared here, so it keeps the last source until another key
     * is pressed.
     */
    protected Object pressedObject;
    // External listeners
    protected final ActionListenerSet actionListenerSet = new ActionListenerSet(this);

    protected AbstractAddressEditor() {
    }

    public abstract void addNameListener(DocumentListener listener);

    public abstract void addCountryListener(ActionListener listener);

    /**
     * Returns AddressEditor_hu only when the default locale equals Language.HU; any other locale
     * gets AddressEditor_en.
     */
    public static AbstractAddressEditor newInstance() {
        if (Language.HU.equals(Language.getDefaultLocale())) {
            return new AddressEditor_hu();
        } else {
            return new AddressEditor_en();
        }
    }

    public abstract void clear();

    public abstract void setAddress(AddressInterface address);

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer id) {
        customerId = id;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    @Override
    public AddressType getType() {
        return type;
    }

    @Override
    public void setType(AddressType type) {
        this.type = type;
    }

    public String getTitle() {
        return CustomerBundle.getString("CUSTOMER_ADDRESS_EDITOR_TITLE");
    }

    public Icon getLogo() {
        return OnebitIcon.get("onebit_01", 48);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        pressedObject = e.getSource();
    }

    public abstract void setCopyButtonVisible();
}
