package net.norvoto.ws.units;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Initializer;

/**
 * Chooser of a tax rate among the rates of the settings. With a key, the rate chosen last is the
 * default next time. A change of the rate fires "taxChanged".
 */
public class TaxesChooser extends JPanel implements Initializer {

    private final JComboBox<TaxRate> combo = new JComboBox<>();
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private String key;

    public TaxesChooser() {
        setLayout(new BorderLayout());
        add(combo, BorderLayout.CENTER);
        combo.addActionListener(e -> actionListenerSet.fireActionPerformed("taxChanged"));
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Fills the rates of the settings.
     */
    @Override
    public void initialize() {
        combo.removeAllItems();
        for (TaxRate rate : TaxRate.getTaxRates()) {
            combo.addItem(rate);
        }
    }

    /**
     * Keeps the chosen rate as the default of the key.
     */
    @Override
    public void deinitialize() {
        if (key != null && getTax() != null) {
            Database.getInstance().getSettings().set(key + ".taxRate", getTax().toString());
        }
    }

    /**
     * Chooses the default rate of the key, or else the default rate of the settings.
     */
    public void setDefaultTaxRate() {
        TaxRate rate = key == null ? null : TaxRate.parse(Database.getInstance().getSettings().get(key + ".taxRate", ""));
        setTax(rate == null ? TaxRate.getDefaultTaxRate() : rate);
    }

    public TaxRate getTax() {
        return (TaxRate) combo.getSelectedItem();
    }

    /**
     * Chooses the rate, adding it when it is not among the rates of the settings.
     */
    public void setTax(TaxRate rate) {
        if (rate != null && ((javax.swing.DefaultComboBoxModel<TaxRate>) combo.getModel()).getIndexOf(rate) < 0) {
            combo.addItem(rate);
        }
        combo.setSelectedItem(rate);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
