/*
 * Registers, before the application starts, a settings page where the tax rates are edited as
 * comma-separated percentages and a default rate is chosen. The page fills its fields from TaxRate
 * when initialized. It writes the rate text to the database settings each time Enter is pressed in
 * the text field and again on deinitialize, and refills the default-rate chooser after each Enter.
 * The default rate is written only on deinitialize, and only when one is selected.
 */
package net.norvoto.ws.units;

import icon.tango.TangoIcon;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;

/**
 * Hidden module of the units; it adds the tax rate settings to the settings dialog.
 */
public class UnitsModule extends ModuleAdapter {

    public static final String KEY = "units";

    public UnitsModule() {
        setKey(KEY);
        setPublic(false);
        setPrivilegeNeeded(false);
    }

    @Override
    public void doBeforeStart() {
        Settings.getInstance().getSettingsDialog().addSystemSettingsComponent(
                new SettingsComponent(UnitsSettings.class, UnitsBundle.getString("UNITS_TAX_RATES"), TangoIcon.get("apps/accessories-calculator", 22)));
    }

    /**
     * The tax rates to choose from, as percentages separated by commas, and the default rate.
     */
    public static class UnitsSettings extends JPanel implements Initializer {

        private final JTextField rates = new JTextField(20);
        private final TaxesChooser defaultRate = new TaxesChooser();

        public UnitsSettings() {
            SettingsComponent.layOut(this, UnitsBundle.getString("UNITS_TAX_RATES"), rates,
                    UnitsBundle.getString("UNITS_DEFAULT_TAX_RATE"), defaultRate);
            // The text is stored before the chooser is refilled, because the chooser lists the
            // rates of the settings and would otherwise still show the old ones. The default rate
            // is then selected again, since removeAllItems leaves the combo without the old
            // selection.
            rates.addActionListener(e -> {
                store();
                defaultRate.initialize();
                defaultRate.setTax(TaxRate.getDefaultTaxRate());
            });
        }

        @Override
        public void initialize() {
            StringBuilder b = new StringBuilder();
            for (TaxRate rate : TaxRate.getTaxRates()) {
                // Only enabled rates are written, with the percent sign removed; a rate shown as
                // "21%" becomes "21". A rate that is not enabled is left out of the text, so it is
                // dropped from the settings the next time the text is stored.
                if (rate.isTaxEnabled()) {
                    b.append(b.length() == 0 ? "" : ",").append(rate.toString().replace("%", ""));
                }
            }
            rates.setText(b.toString());
            defaultRate.initialize();
            defaultRate.setTax(TaxRate.getDefaultTaxRate());
        }

        private void store() {
            Database.getInstance().getSettings().set(TaxRate.RATES_KEY, rates.getText());
        }

        @Override
        public void deinitialize() {
            // The text is stored here as well, so an edit is kept even when Enter was never
            // pressed.
            store();
            if (defaultRate.getTax() != null) {
                Database.getInstance().getSettings().set(TaxRate.DEFAULT_KEY, defaultRate.getTax().toString());
            }
        }
    }
}
