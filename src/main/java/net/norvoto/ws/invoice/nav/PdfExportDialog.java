/*
 * Lets the user pick which invoices to export, either by period or by invoice range and reference
 * numbers. Two radio buttons in one ButtonGroup choose the mode, and updateEnabled turns on only
 * the controls of that mode. initialize fills the range list. getDataRange turns the active mode's
 * inputs into an InvoiceDataRange and leaves the other mode's values null.
 */
package net.norvoto.ws.invoice.nav;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceDataRange;
import net.norvoto.ws.invoice.InvoicePeriodChooser;
import net.norvoto.ws.invoice.InvoiceRange;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;

/**
 * Chooses the invoices of an export, either by issue period or by invoice range and reference
 * number interval.
 */
public class PdfExportDialog extends DialogPanel implements Initializer {

    private final JRadioButton byPeriod = new JRadioButton("Kiállítás ideje szerint", true);
    private final JRadioButton byNumber = new JRadioButton("Sorszám szerint");
    private final InvoicePeriodChooser period = new InvoicePeriodChooser();
    private final JComboBox<InvoiceRange> range = new JComboBox<>();
    private final JTextField firstNumber = new JTextField(12);
    private final JTextField lastNumber = new JTextField(12);

    public PdfExportDialog() {
        ButtonGroup group = new ButtonGroup();
        group.add(byPeriod);
        group.add(byNumber);
        setLayout(new GridBagLayout());
        // Radio buttons span both columns; labels sit in column 0 and inputs in column 1, with the
        // period chooser under its button.
        place(byPeriod, 0, 0, 2);
        place(period, 1, 1, 1);
        place(byNumber, 0, 2, 2);
        place(new JLabel("Számlatömb:"), 0, 3, 1);
        place(range, 1, 3, 1);
        place(new JLabel("Első sorszám:"), 0, 4, 1);
        place(firstNumber, 1, 4, 1);
        place(new JLabel("Utolsó sorszám:"), 0, 5, 1);
        place(lastNumber, 1, 5, 1);
        byPeriod.addActionListener(e -> updateEnabled());
        byNumber.addActionListener(e -> updateEnabled());
        // Run once here so the initial state matches the preselected period mode, with the range
        // and number fields disabled.
        updateEnabled();
    }

    private void place(JComponent component, int x, int y, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, x == 0 && width == 1 ? 20 : 0, 2, 5);
        add(component, c);
    }

    private void updateEnabled() {
        period.setEnabled(byPeriod.isSelected());
        range.setEnabled(byNumber.isSelected());
        firstNumber.setEnabled(byNumber.isSelected());
        lastNumber.setEnabled(byNumber.isSelected());
    }

    @Override
    public void initialize() {
        DefaultComboBoxModel<InvoiceRange> model = new DefaultComboBoxModel<>();
        // The leading null entry stands for no range; getDataRange then passes a null prefix.
        model.addElement(null);
        for (InvoiceRange r : InvoiceRange.loadList()) {
            model.addElement(r);
        }
        // A new model replaces the old one, so calling initialize again does not add the ranges
        // twice.
        range.setModel(model);
    }

    @Override
    public void deinitialize() {
    }

    /**
     * The period bounds, or the chosen range's prefix with the typed reference numbers; empty
     * values leave their bound open.
     */
    public InvoiceDataRange getDataRange() {
        if (byPeriod.isSelected()) {
            return new InvoiceDataRange(period.getStart(), period.getEnd(), null, null, null);
        }
        InvoiceRange r = (InvoiceRange) range.getSelectedItem();
        // Number mode takes the inputs as typed, without checks, so all three values may be null.
        return new InvoiceDataRange(null, null, r == null ? null : r.getPrefix(), emptyToNull(firstNumber), emptyToNull(lastNumber));
    }

    /**
     * Trims the text and turns a blank one into null, e.g. " 12 " gives "12" and "  " gives null.
     */
    private static String emptyToNull(JTextField field) {
        String text = field.getText().trim();
        return text.isEmpty() ? null : text;
    }

    @Override
    public boolean action(boolean okPressed) {
        // Only the period mode is checked; number mode is accepted even with every field empty.
        if (okPressed && byPeriod.isSelected() && !period.check()) {
            Io.showWarningMessage(getTitle(), "Adja meg az időszak kezdetét és végét!");
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "Számlák kiválasztása";
    }

    @Override
    public Icon getLogo() {
        return Invoice.getIcon(48);
    }
}
