/*
 * A Swing panel for editing one price line through four linked spinners (unit net, unit gross, net
 * total, gross total) and a tax-rate chooser. Editing any one spinner recomputes the other three
 * from the tax multiplier (one plus the selected rate) and the stored quantity. Each path that
 * writes spinner values first detaches the panel's own listeners and reattaches them in a finally
 * block, so its own setValue calls do not start a second recalculation. User edits notify outside
 * listeners with "priceChanged" and tax choices with "taxChanged". The public setters recompute
 * silently, and initialize must run to install the formatted editors and the default tax rate.
 */
package net.norvoto.ws.units;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.swings.AutoSelector;
import net.norvoto.swings.MultiSeparatorNumberEditor;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;

public class PriceEditor extends JPanel implements Initializer, ChangeListener, ActionListener
{

    private static final ResourceBundle bundle = UnitsBundle.getResource();

    /**
     * Starts at one, so until setQuantity is called each total equals its unit price; getAmount
     * and getQuantity both return this value.
     */
    private BigDecimal quantity = BigDecimal.valueOf(1.0);

    /**
     * While null, initialize fills it from the currency editor pattern. A value set through
     * setFormatPattern only takes effect on the next initialize call.
     */
    private String formatPattern = null;

    /**
     * Receives the "priceChanged" and "taxChanged" commands fired from the listener callbacks; no
     * setter fires through it.
     */
    private final ActionListenerSet actions;

    public PriceEditor()
    {
        initComponents();
        // Created after initComponents but before addListeners, so no callback can reach
        // fireActionPerformed while this field is still null.
        actions = new ActionListenerSet(this);

        new AutoSelector(new Component[] {net});
        new AutoSelector(new Component[] {gross});
        new AutoSelector(new Component[] {netSum});
        new AutoSelector(new Component[] {grossSum});

        addListeners();
    }

    /**
     * Hides or shows only the two total columns and their labels; the unit prices and tax chooser
     * stay visible.
     */
    public void setSumVisible(boolean visible)
    {
        netValueLabel.setVisible(visible);
        netSum.setVisible(visible);

        grossValueLabel.setVisible(visible);
        grossSum.setVisible(visible);
    }

    /**
     * Must stay paired with addListeners. Swing listener lists keep duplicate registrations, so
     * adding without a prior remove would run each recalculation twice.
     */
    private void removeListeners()
    {
        net.removeChangeListener(this);
        gross.removeChangeListener(this);

        netSum.removeChangeListener(this);
        grossSum.removeChangeListener(this);

        tax.getActionListenerSet().removeActionListener(this);
    }

    private void addListeners()
    {
        net.addChangeListener(this);
        gross.addChangeListener(this);

        netSum.addChangeListener(this);
        grossSum.addChangeListener(this);

        tax.getActionListenerSet().addActionListener(this);
    }

    /**
     * Dispatches on the spinner that changed. Example with net edited to 10, rate 0.2 and quantity
     * 3: gross becomes 12, net total 30 and gross total 36. Nothing is recomputed and no event
     * fires while no tax rate is selected. Any exception is logged and swallowed, and the finally
     * block always restores the listeners.
     */
    public void stateChanged(ChangeEvent e)
    {
        removeListeners();

        try
        {
           // Checked first because getTaxMultiplier reads the rate from the chooser's current
           // selection.
           if (tax.getTax() != null)
           {
               if (e.getSource() == net)
               {
                   netChanged(((Number) net.getValue()).doubleValue());
               }
               else if (e.getSource() == gross)
               {
                   grossChanged(((Number) gross.getValue()).doubleValue());
               }
               else if (e.getSource() == netSum)
               {
                   netSumChanged(((Number) netSum.getValue()).doubleValue());
               }
               else if (e.getSource() == grossSum)
               {
                   grossSumChanged(((Number) grossSum.getValue()).doubleValue());
               }

               actions.fireActionPerformed("priceChanged");
           }
        }
        catch (Exception ex)
        {
            Log.error("Calc price values.", ex);
        }
        finally
        {
            addListeners();
        }
    }

    /**
     * A new tax rate keeps the unit net price fixed and derives gross and gross total from it; the
     * net total is left as it is.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == tax)
        {
            removeListeners();

            try
            {
                taxValueChanged(tax.getTax());

                actions.fireActionPerformed("taxChanged");
            }
            catch (Exception ex)
            {
                Log.error("Calc price values.", ex);
            }
            finally
            {
                addListeners();
            }
        }
    }

    /**
     * Runs fully detached so installing editors and choosing the default rate neither recalculates
     * prices nor fires "taxChanged".
     */
    public void initialize()
    {
        try
        {
            removeListeners();

            if (formatPattern == null)
            {
                formatPattern = Format.getCurrencyEditorPattern();
            }

            // Each spinner gets its own editor instance built from the same pattern and both '.'
            // and ',' as separators.
            net.setEditor(new MultiSeparatorNumberEditor(net, formatPattern, false,
                new char[] {'.', ','}));
            gross.setEditor(new MultiSeparatorNumberEditor(gross, formatPattern, false,
                new char[] {'.', ','}));

            netSum.setEditor(new MultiSeparatorNumberEditor(netSum, formatPattern, false,
                new char[] {'.', ','}));
            grossSum.setEditor(new MultiSeparatorNumberEditor(grossSum, formatPattern, false,
                new char[] {'.', ','}));

            // The tax listener stays detached here while the chooser initializes and selects its
            // default rate; addListeners in the finally block reattaches it.
            tax.getActionListenerSet().removeActionListener(this);
            tax.initialize();
            tax.setDefaultTaxRate();
        }
        finally
        {
            addListeners();
        }
    }

    public void deinitialize()
    {
        tax.deinitialize();
    }

    /**
     * Treats null as zero and takes net as the source value, deriving the other three from it
     * without notifying outside listeners.
     */
    public void setNet(BigDecimal value)
    {
        try
        {
            removeListeners();

            double netValue = (value == null) ? 0.0 : value.doubleValue();
            net.setValue(netValue);

            netChanged(netValue);
        }
        finally
        {
            addListeners();
        }
    }

    /**
     * Example: net 10 with rate 0.2 gives gross 12; with quantity 3 the totals become 30 and 36.
     * Reads the chooser's rate through getTaxMultiplier.
     */
    private void netChanged(double netValue)
    {
        double grossValue = netValue * getTaxMultiplier();
        gross.setValue(grossValue);

        double quantityValue = getQuantityValue();

        netSum.setValue(netValue * quantityValue);
        grossSum.setValue(grossValue * quantityValue);
    }

    /**
     * The value goes through a double, so the result carries that double's decimal form rather
     * than the exact text typed.
     */
    public BigDecimal getNet()
    {
        return BigDecimal.valueOf(((Number) net.getValue()).doubleValue());
    }

    public void setGross(BigDecimal value)
    {
        try
        {
            removeListeners();

            double grossValue = (value == null) ? 0.0 : value.doubleValue();
            gross.setValue(grossValue);

            grossChanged(grossValue);
        }
        finally
        {
            addListeners();
        }
    }

    /**
     * Reverses the tax step by dividing: gross 12 with rate 0.2 gives net 12 / 1.2 = 10, and with
     * quantity 3 the totals become 30 and 36.
     */
    private void grossChanged(double grossValue)
    {
        double netValue = grossValue / getTaxMultiplier();
        double quantityValue = getQuantityValue();

        net.setValue(netValue);
        netSum.setValue(netValue * quantityValue);
        grossSum.setValue(grossValue * quantityValue);
    }

    public BigDecimal getGross()
    {
        return BigDecimal.valueOf(((Number) gross.getValue()).doubleValue());
    }

    public void setNetSum(BigDecimal value)
    {
        try
        {
            removeListeners();

            double netSumValue = (value == null) ? 0.0 : value.doubleValue();
            netSum.setValue(netSumValue);

            netSumChanged(netSumValue);
        }
        finally
        {
            addListeners();
        }
    }

    /**
     * Example: net total 30, rate 0.2, quantity 3 gives gross total 36, net 10 and gross 12. With
     * quantity 0 the unit prices keep their previous values, which avoids dividing by zero.
     */
    private void netSumChanged(double netSumValue)
    {
        double grossSumValue = netSumValue * getTaxMultiplier();
        double quantityValue = getQuantityValue();

        grossSum.setValue(grossSumValue);

        // Compares the quantity as a double, so any BigDecimal whose double value is zero skips
        // the unit update.
        if (quantityValue != 0)
        {
            net.setValue(netSumValue / quantityValue);
            gross.setValue(grossSumValue / quantityValue);
        }
    }

    public BigDecimal getNetSum()
    {
        return BigDecimal.valueOf(((Number) netSum.getValue()).doubleValue());
    }

    public void setGrossSum(BigDecimal value)
    {
        try
        {
            removeListeners();

            double grossSumValue = (value == null) ? 0.0 : value.doubleValue();
            grossSum.setValue(grossSumValue);

            grossSumChanged(grossSumValue);
        }
        finally
        {
            addListeners();
        }
    }

    /**
     * Mirrors netSumChanged: gross total 36 with rate 0.2 gives net total 30, and with quantity 3
     * the unit prices become 10 and 12.
     */
    private void grossSumChanged(double grossSumValue)
    {
        double netSumValue = grossSumValue / getTaxMultiplier();
        double quantityValue = getQuantityValue();

        netSum.setValue(netSumValue);

        if (quantityValue != 0)
        {
            net.setValue(netSumValue / quantityValue);
            gross.setValue(grossSumValue / quantityValue);
        }
    }

    public BigDecimal getGrossSum()
    {
        return BigDecimal.valueOf(((Number) grossSum.getValue()).doubleValue());
    }

    public BigDecimal getAmount()
    {
        return quantity;
    }

    /**
     * Keeps the unit prices and rescales only the totals: net 10 and gross 12 with quantity 2 give
     * totals 20 and 24. No event is fired.
     */
    public void setQuantity(BigDecimal newQuantity)
    {
        try
        {
            removeListeners();

            quantity = newQuantity;
            double quantityValue = getQuantityValue();

            double netValue = ((Number) net.getValue()).doubleValue();
            double grossValue = ((Number) gross.getValue()).doubleValue();

            netSum.setValue(netValue * quantityValue);
            grossSum.setValue(grossValue * quantityValue);
        }
        finally
        {
            addListeners();
        }
    }

    public BigDecimal getQuantity()
    {
        return quantity;
    }

    /**
     * A null rate falls back to the default rate, and prices are then recomputed from the
     * unchanged net value.
     */
    public void setTax(TaxRate rate)
    {
        try
        {
            removeListeners();

            TaxRate taxRate = (rate == null) ? TaxRate.getDefaultTaxRate() : rate;
            tax.setTax(taxRate);

            // Receives the rate actually applied rather than reading the chooser back, so the
            // recalculation matches what was set.
            taxValueChanged(taxRate);
        }
        finally
        {
            addListeners();
        }
    }

    /**
     * Example: net 10 with rate 0.07 gives gross 10.7, and quantity 2 gives gross total 21.4. Net
     * and net total stay as they are.
     */
    private void taxValueChanged(TaxRate taxRate)
    {
        double netValue = ((Number) net.getValue()).doubleValue();
        double taxMultiplier = 1.0 + taxRate.getTaxRateValue().doubleValue();
        double grossValue = netValue * taxMultiplier;

        gross.setValue(grossValue);
        grossSum.setValue(grossValue * getQuantityValue());
    }

    public TaxRate getTax()
    {
        return tax.getTax();
    }

    public void setFormatPattern(String formatPattern)
    {
        this.formatPattern = formatPattern;
    }

    public String getFormatPattern()
    {
        return formatPattern;
    }

    public ActionListenerSet getActionListenerSet()
    {
        return actions;
    }

    /**
     * Switches only the chooser and the four spinners; super.setEnabled is not called, so the
     * panel's own enabled flag is unchanged.
     */
    public void setEnabled(boolean enabled)
    {
        net.setEnabled(enabled);
        gross.setEnabled(enabled);
        tax.setEnabled(enabled);

        netSum.setEnabled(enabled);
        grossSum.setEnabled(enabled);
    }

    public void setTaxEnabled(boolean enabled)
    {
        tax.setEnabled(enabled);
    }

    public void setKey(String key)
    {
        tax.setKey(key);
    }

    private double getQuantityValue()
    {
        return quantity.doubleValue();
    }

    /**
     * The rate is added to one, so a rate of 0.2 gives a multiplier of 1.2. Callers must make sure
     * a rate is selected.
     */
    private double getTaxMultiplier()
    {
        return 1.0 + tax.getTax().getTaxRateValue().doubleValue();
    }

    /**
     * Sends focus into the net spinner's text field, which holds the keyboard input, instead of to
     * the panel.
     */
    public boolean requestFocusInWindow()
    {
        return ((JSpinner.DefaultEditor) net.getEditor()).getTextField().requestFocusInWindow();
    }

    /**
     * Fields go in row 1: net at column 0, gross at 1, tax at 2, net total at 3 and gross total at
     * 4. The total labels sit above their fields in row 0, while the other three labels have no
     * explicit cell and are placed by add order.
     */
    private void initComponents() {
        tax = new TaxesChooser();
        netLabel = new JLabel();
        grossLabel = new JLabel();
        taxLabel = new JLabel();
        grossValueLabel = new JLabel();
        netValueLabel = new JLabel();
        netSum = new JSpinner();
        grossSum = new JSpinner();
        net = new JSpinner();
        gross = new JSpinner();

        setBorder(null);
        setLayout(new GridBagLayout());

        tax.setMinimumSize(new Dimension(70, 28));
        tax.setPreferredSize(new Dimension(70, 28));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The half row weight on each field row pushes spare vertical space into that row, and the
        // northwest anchor keeps fields at the top-left of their cells.
        gridBagConstraints.weighty = 0.5;
        add(tax, gridBagConstraints);

        // Style 1 is Font.BOLD, used for every caption in the panel.
        netLabel.setFont(new Font("DejaVu Sans", 1, 11));
        netLabel.setForeground(Color.gray);
        netLabel.setText(bundle.getString("UNITS_NET"));
        // A zero width lets each label's column take its width from the spinner below it rather
        // than from the caption text.
        netLabel.setMinimumSize(new Dimension(0, 17));
        netLabel.setPreferredSize(new Dimension(0, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(netLabel, gridBagConstraints);

        grossLabel.setFont(new Font("DejaVu Sans", 1, 11));
        grossLabel.setForeground(Color.gray);
        grossLabel.setText(bundle.getString("UNITS_GROSS"));
        grossLabel.setMinimumSize(new Dimension(0, 17));
        grossLabel.setPreferredSize(new Dimension(0, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(grossLabel, gridBagConstraints);

        taxLabel.setFont(new Font("DejaVu Sans", 1, 11));
        taxLabel.setForeground(Color.gray);
        taxLabel.setText(bundle.getString("UNITS_TAX_RATE"));
        taxLabel.setMinimumSize(new Dimension(0, 17));
        taxLabel.setPreferredSize(new Dimension(0, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(taxLabel, gridBagConstraints);

        grossValueLabel.setFont(new Font("DejaVu Sans", 1, 11));
        grossValueLabel.setForeground(Color.gray);
        grossValueLabel.setText(bundle.getString("UNITS_GROSS_SUM"));
        grossValueLabel.setMinimumSize(new Dimension(0, 17));
        grossValueLabel.setPreferredSize(new Dimension(0, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(grossValueLabel, gridBagConstraints);

        netValueLabel.setFont(new Font("DejaVu Sans", 1, 11));
        netValueLabel.setForeground(Color.gray);
        netValueLabel.setText(bundle.getString("UNITS_NET_SUM"));
        netValueLabel.setMinimumSize(new Dimension(0, 17));
        netValueLabel.setPreferredSize(new Dimension(0, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(netValueLabel, gridBagConstraints);

        // The model has no bounds and a step of 1.0 and holds Double values, which is why the
        // getters and handlers cast spinner values to Number.
        netSum.setModel(new SpinnerNumberModel(0.0, null, null, 1.0));
        netSum.setMinimumSize(new Dimension(100, 28));
        netSum.setPreferredSize(new Dimension(120, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        add(netSum, gridBagConstraints);

        grossSum.setModel(new SpinnerNumberModel(0.0, null, null, 1.0));
        grossSum.setMinimumSize(new Dimension(100, 28));
        grossSum.setPreferredSize(new Dimension(120, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        add(grossSum, gridBagConstraints);

        net.setModel(new SpinnerNumberModel(0.0, null, null, 1.0));
        net.setMinimumSize(new Dimension(100, 28));
        net.setPreferredSize(new Dimension(120, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        add(net, gridBagConstraints);

        gross.setModel(new SpinnerNumberModel(0.0, null, null, 1.0));
        gross.setMinimumSize(new Dimension(100, 28));
        gross.setPreferredSize(new Dimension(120, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        add(gross, gridBagConstraints);
    }

    /**
     * These fields are assigned only in initComponents, which the constructor calls before
     * anything else touches them.
     */
    private JSpinner gross;
    private JLabel grossLabel;
    private JSpinner grossSum;
    private JLabel grossValueLabel;
    private JSpinner net;
    private JLabel netLabel;
    private JSpinner netSum;
    private JLabel netValueLabel;
    private TaxesChooser tax;
    private JLabel taxLabel;

}
