package net.norvoto.ws.units;

import javax.swing.JComboBox;

import net.norvoto.ws.system.Initializer;

/**
 * Chooser of a payment type; the default payment type of the key is chosen first and the choice
 * becomes the new default.
 */
public class PaymentTypeCombo extends JComboBox<PaymentType> implements Initializer {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void initialize() {
        removeAllItems();
        for (PaymentType type : PaymentType.getPaymentTypes()) {
            addItem(type);
        }
        setSelectedItem(PaymentType.getDefaultPaymentType(key));
    }

    @Override
    public void deinitialize() {
        PaymentType.setDefaultPaymentType(key, (PaymentType) getSelectedItem());
    }
}
