/*
 * Swing panel for editing an amount of money, with the currency shown after the field. initialize
 * must run before the field parses text as a BigDecimal in the currency format. getValue and
 * deinitialize first commit the text typed last, and an empty field gives null.
 */
package net.norvoto.ws.units;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import net.norvoto.swings.AutoSelector;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Initializer;

/**
 * Field of an amount of money in the currency format, followed by the currency. An empty field
 * has no value.
 */
public class CurrencyEditor extends JPanel implements Initializer {

    private final JFormattedTextField field = new JFormattedTextField();
    private final JLabel suffix = new JLabel();

    public CurrencyEditor() {
        setLayout(new BorderLayout(4, 0));
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        field.setColumns(10);
        // When focus leaves the field, valid text is committed and invalid text falls back to the
        // last value.
        field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        add(field, BorderLayout.CENTER);
        add(suffix, BorderLayout.EAST);
        new AutoSelector(new java.awt.Component[] { field });
    }

    /**
     * Takes the currency format and currency of the settings.
     */
    @Override
    public void initialize() {
        // The clone is what gets changed, so setParseBigDecimal does not alter the format returned
        // by Format.getCurrencyFormat. The cast requires that format to be a DecimalFormat.
        DecimalFormat format = (DecimalFormat) Format.getCurrencyFormat().clone();
        format.setParseBigDecimal(true);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(BigDecimal.class);
        // The current value is read under the old formatter before the formatter is replaced, then
        // set again so it is redisplayed in the new format.
        BigDecimal value = getValue();
        field.setFormatterFactory(new DefaultFormatterFactory(formatter));
        field.setValue(value);
        suffix.setText(Format.getCurrencySuffix());
    }

    /**
     * Takes over the text typed last.
     */
    @Override
    public void deinitialize() {
        commit();
    }

    private void commit() {
        try {
            // Empty text is turned into null directly, because commitEdit would fail to parse it.
            if (field.getText().trim().isEmpty()) {
                field.setValue(null);
            } else {
                field.commitEdit();
            }
        } catch (ParseException e) {
            // On a parse failure the last committed value is set again, which puts back its text.
            field.setValue(field.getValue());
        }
    }

    /**
     * The amount, or null when the field is empty.
     */
    public BigDecimal getValue() {
        commit();
        Object v = field.getValue();
        // Converting through toString turns any numeric value the field holds into a BigDecimal.
        return v == null ? null : new BigDecimal(v.toString());
    }

    public void setValue(BigDecimal value) {
        field.setValue(value);
    }

    @Override
    public boolean requestFocusInWindow() {
        return field.requestFocusInWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }
}
