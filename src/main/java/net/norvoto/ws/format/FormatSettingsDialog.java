/*
 * Builds a form with one labelled text field per format setting and moves values between the
 * fields and the settings. Each row is recorded under its settings key in two maps, one for the
 * field and one for the default, both in row order. initialize fills the fields from the settings,
 * and deinitialize checks each pattern and writes back those that parse.
 */
package net.norvoto.ws.format;

import icon.tango.TangoIcon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * Settings page of the formats: date patterns, money sign and the number patterns.
 */
public class FormatSettingsDialog extends DialogPanel implements Initializer {

    /**
     * Pattern fields by the settings key they are stored under.
     */
    private final Map<String, JTextField> fields = new LinkedHashMap<>();
    /**
     * Same keys as fields; a null default marks the money sign row, which initialize and
     * deinitialize treat apart.
     */
    private final Map<String, String> defaults = new LinkedHashMap<>();
    /**
     * Next free grid row; addRow takes it and moves it on, so the filler lands below the last row.
     */
    private int row;

    public FormatSettingsDialog() {
        setLayout(new GridBagLayout());
        addRow(WsBundle.getString("FORMAT_DATE"), "format.date", Format.DEFAULT_DATE_FORMAT);
        addRow(WsBundle.getString("FORMAT_DATE_TIME"), "format.dateTime", Format.DEFAULT_DATE_FORMAT + " HH:mm");
        addRow(WsBundle.getString("FORMAT_CURRENCY_SUFFIX"), "format.currencySuffix", null);
        addPatternRow(WsBundle.getString("FORMAT_CURRENCY"), "currency");
        addPatternRow(WsBundle.getString("FORMAT_PRINTOUT_CURRENCY"), "printoutCurrency");
        addPatternRow(WsBundle.getString("FORMAT_CURRENCY_EDITOR"), "currencyEditor");
        addPatternRow(WsBundle.getString("FORMAT_DECIMAL"), "decimal");
        addPatternRow(WsBundle.getString("FORMAT_PRINTOUT_ITEM_QUANTITY"), "printoutItemQuantity");
        // Module formats follow the built-in ones, in the order they were registered.
        for (Map.Entry<String, String> e : Format.DESCRIPTIONS.entrySet()) {
            addPatternRow(e.getValue(), e.getKey());
        }
        // The empty label's vertical weight takes the spare height, keeping the rows at the top.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.weighty = 1;
        add(new JLabel(), c);
    }

    private void addPatternRow(String label, String name) {
        // The key "format." plus the name is the one Format.getPattern reads, so what is stored
        // here takes effect there.
        addRow(label, "format." + name, Format.PATTERNS.get(name));
    }

    private void addRow(String label, String key, String defaultValue) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 0, 5, 10);
        add(new JLabel(label), c);
        JTextField field = new JTextField(20);
        // Fill and weight are set only after the label is added, so the label keeps its width
        // while the field stretches.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
        fields.put(key, field);
        defaults.put(key, defaultValue);
    }

    @Override
    public String getTitle() {
        return WsBundle.getString("FORMAT_SETTINGS_TITLE");
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("actions/format-text-bold", 48);
    }

    @Override
    public void initialize() {
        for (Map.Entry<String, JTextField> e : fields.entrySet()) {
            String d = defaults.get(e.getKey());
            // The money sign row shows Format.getCurrencySuffix(), which already reads the stored
            // value and falls back to the locale's symbol.
            e.getValue().setText(d == null ? Format.getCurrencySuffix() : Settings.getInstance().get(e.getKey(), d));
        }
    }

    /**
     * Stores the fields; a pattern that is not valid keeps the stored one.
     */
    @Override
    public void deinitialize() {
        for (Map.Entry<String, JTextField> e : fields.entrySet()) {
            String key = e.getKey();
            String value = e.getValue().getText();
            try {
                // The prefix matches both "format.date" and "format.dateTime"; the money sign,
                // having no default, is stored unchecked.
                if (key.startsWith("format.date")) {
                    new SimpleDateFormat(value);
                } else if (defaults.get(key) != null) {
                    new DecimalFormat(value);
                }
                // Reached only when the constructor accepted the pattern; a rejected one throws
                // IllegalArgumentException and the stored value stays.
                Settings.getInstance().set(key, value);
            } catch (IllegalArgumentException ex) {
                Log.warning("Invalid format pattern: " + value, ex);
            }
        }
    }
}
