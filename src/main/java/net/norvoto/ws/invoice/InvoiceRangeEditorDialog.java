/*
 * Dialog form for a new invoice range. It also serves as the InvoiceRangeInterface source,
 * reporting no id, zero used numbers, not sample and not closed. Every change to the prefix,
 * digits or start builds a temporary range from the form to preview the first reference number.
 * action accepts only a prefix that is non-empty and not used yet.
 */
package net.norvoto.ws.invoice;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Io;

/**
 * Editor of a new, real (not sample) invoice range: its prefix, the number of digits and the first
 * number. The first reference number is shown as it will be printed.
 */
public class InvoiceRangeEditorDialog extends DialogPanel implements InvoiceRangeInterface {

    private final JTextField prefix = new JTextField(16);
    /**
     * The digit count runs from 1 to 12 with a default of 4. The first number must be at least 0
     * and defaults to 1.
     */
    private final JSpinner digits = new JSpinner(new SpinnerNumberModel(4, 1, 12, 1));
    private final JSpinner start = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
    private final JLabel preview = new JLabel();

    public InvoiceRangeEditorDialog() {
        setLayout(new GridBagLayout());
        addRow("INVOICE_RANGE_PREFIX", prefix);
        addRow("INVOICE_RANGE_DIGITS", digits);
        addRow("INVOICE_RANGE_START", start);
        addRow("INVOICE_RANGE_FIRST_NUMBER", preview);
        // All three document events refresh the preview, so typing, deleting and attribute changes
        // all show at once.
        prefix.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updatePreview();
            }

            public void removeUpdate(DocumentEvent e) {
                updatePreview();
            }

            public void changedUpdate(DocumentEvent e) {
                updatePreview();
            }
        });
        digits.addChangeListener(e -> updatePreview());
        start.addChangeListener(e -> updatePreview());
        // The preview is filled once here, before the user has changed anything.
        updatePreview();
    }

    private void addRow(String key, JComponent component) {
        GridBagConstraints c = new GridBagConstraints();
        // Each row adds two components, so the row index is half the count so far. Example: before
        // the third row there are 4 components, so gridy is 2.
        c.gridy = getComponentCount() / 2;
        c.insets = new Insets(2, 0, 2, 5);
        c.anchor = GridBagConstraints.LINE_END;
        add(new JLabel(InvoiceBundle.getString(key) + ":"), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        add(component, c);
    }

    private void updatePreview() {
        InvoiceRange r = new InvoiceRange();
        // The temporary range takes its values through this dialog's getters, so it sees exactly
        // what action will check.
        r.set(this);
        preview.setText(r.getNextReferenceNumber());
    }

    /**
     * The prefix is required and must not belong to another range.
     */
    @Override
    public boolean action(boolean okPressed) {
        if (okPressed) {
            if (getPrefix().isEmpty()) {
                Io.showWarningMessage(getTitle(), InvoiceBundle.getString("INVOICE_RANGE_PREFIX_NOT_SET"));
                prefix.requestFocusInWindow();
                return false;
            }
            // The prefix is checked for emptiness first, so an empty prefix is never looked up.
            // After either warning, focus returns to the prefix field.
            if (InvoiceRange.hasPrefix(getPrefix())) {
                Io.showWarningMessage(getTitle(), InvoiceBundle.getString("INVOICE_RANGE_PREFIX_EXISTS"));
                prefix.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }

    @Override
    public String getTitle() {
        return InvoiceBundle.getString("INVOICE_INVOICE_RANGE");
    }

    @Override
    public Icon getLogo() {
        return InvoiceRange.getIcon(48);
    }

    /**
     * No id marks the range as new.
     */
    public Integer getId() {
        return null;
    }

    public String getPrefix() {
        // The prefix is trimmed, so a prefix of spaces only counts as empty.
        return prefix.getText().trim();
    }

    public int getDigits() {
        return (Integer) digits.getValue();
    }

    public int getStart() {
        return (Integer) start.getValue();
    }

    public int getUsed() {
        return 0;
    }

    public boolean isSample() {
        return false;
    }

    public boolean isClosed() {
        return false;
    }
}
