/*
 * Lets the user view and change the general invoice settings in a form panel. The constructor
 * builds the Swing layout, fills the two combo boxes and hides the options that depend on the
 * locale or on WsConfig.simple. initialize() loads each control from one of two stores: the
 * Settings singleton or the database's settings. deinitialize() writes each control back under the
 * same key to the same store it was read from, so moving a key means changing both methods
 * together. Small update helpers keep dependent checkboxes in step, both after loading and from
 * the action listeners when the user clicks.
 */
package net.norvoto.ws.invoice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.units.PaymentTypeCombo;

public class InvoiceGeneralSettingsDialog extends DialogPanel implements Initializer {

    /**
     * Shared bundle for every label text and for the three copy-count entries.
     */
    private static final ResourceBundle bundle = InvoiceBundle.getResource();

    private JCheckBox bilingual;
    private JCheckBox cashAccounting;
    /**
     * Its selected index (0 to 2) is what gets stored, not a copy count.
     */
    private JComboBox copies;
    private JLabel copiesLabel;
    private PaymentTypeCombo defaultMethod;
    private JLabel defaultTypeLabel;
    private JLabel invoiceTitleLabel;
    /**
     * Depends on mergeItems: it is hidden and cleared whenever mergeItems is unchecked.
     */
    private JCheckBox mergeDifferentPriceItems;
    private JCheckBox mergeItems;
    private JLabel message;
    private JCheckBox monthlyCashLimit;
    /**
     * Shown only while showPreview is unchecked.
     */
    private JCheckBox onlySave;
    private JCheckBox printCertificate;
    /**
     * Enabled only while printCertificate is checked, and hidden entirely in simple mode.
     */
    private JCheckBox showCertificateDialog;
    private JCheckBox showCopy;
    private JCheckBox showPreview;
    private JComboBox titleChooser;

    public InvoiceGeneralSettingsDialog() {
        // initComponents must run first because it creates every field used below; this call then
        // replaces the title combo's model with the InvoiceTitle values.
        initComponents();
        titleChooser.setModel(new DefaultComboBoxModel<>(InvoiceTitle.values()));
        // The combo shows three localized labels, but the stored setting is the selected index 0,
        // 1 or 2.
        copies.setModel(new DefaultComboBoxModel<>(new String[] { bundle.getString("INVOICE_COPY_1"), bundle.getString("INVOICE_COPY_2"), bundle.getString("INVOICE_COPY_3") }));
        // The key is set here, before initialize() and deinitialize() hand loading and saving over
        // to the combo.
        defaultMethod.setKey("invoice");

        // The bilingual option is offered only when the default locale is Hungarian; lines below
        // apply the same rule to the cash-limit and cash-accounting boxes.
        if (Language.HU.equals(Language.getDefaultLocale())) {
            bilingual.setVisible(true);
        } else {
            bilingual.setVisible(false);
        }

        monthlyCashLimit.setVisible(Language.getDefaultLocale() == Language.HU);
        cashAccounting.setVisible(Language.HU.equals(Language.getDefaultLocale()));
        // The certificate-dialog option is hidden in simple mode, but initialize() and
        // deinitialize() still load and save its value.
        showCertificateDialog.setVisible(!WsConfig.simple);
    }

    public String getTitle() {
        return bundle.getString("INVOICE_INVOICE_MODULE_SETTINGS");
    }

    public Icon getLogo() {
        return Invoice.getIcon(32);
    }

    @Override
    public void initialize() {
        defaultMethod.initialize();
        bilingual.setSelected(Settings.getInstance().get("invoice.editor.bilingual", false));
        // The title row is shown only for English; the title is still loaded and saved in other
        // languages.
        setTitleSettingsVisible(Language.getDefaultLocale().getLocale().getLanguage().equals("en"));
        // Round trip with deinitialize(): the stored InvoiceTitle name is mapped back to its
        // constant, and INVOICE is used when nothing has been stored yet.
        titleChooser.setSelectedItem(InvoiceTitle.valueofName(Database.getInstance().getSettings().get("invoice.title", InvoiceTitle.INVOICE.name())));
        showCopy.setSelected(Database.getInstance().getSettings().get("invoice.showCopy", false));
        mergeItems.setSelected(Database.getInstance().getSettings().get("invoice.mergeItems", false));
        mergeDifferentPriceItems.setSelected(Database.getInstance().getSettings().get("invoice.mergeDifferentPriceItems", false));
        // The stored index is clamped to the last entry, so a stored 5 selects index 2. The
        // default 2 selects the third entry.
        copies.setSelectedIndex(Math.min(2, Settings.getInstance().get("invoice.editor.copies", 2)));
        // The fallback is the box's current state, which initComponents sets to checked, so
        // preview starts on when nothing is stored.
        showPreview.setSelected(Settings.getInstance().get("invoice.editor.showPreview", showPreview.isSelected()));
        onlySave.setSelected(Settings.getInstance().get("invoice.editor.onlySave", false));
        // Same pattern: initComponents leaves this box checked, so the warning defaults to on.
        monthlyCashLimit.setSelected(Settings.getInstance().get("invoice.editor.monthly.cash.limit.reached", monthlyCashLimit.isSelected()));
        cashAccounting.setSelected(Database.getInstance().getSettings().get("invoice.editor.cashAccounting", false));
        // Unlike the other flags, this one defaults to true when it is missing from the database
        // settings.
        printCertificate.setSelected(Database.getInstance().getSettings().get("invoice.outgoing.editor.printcashcertificate", true));
        showCertificateDialog.setSelected(Database.getInstance().getSettings().get("invoice.editor.showCashCertificate", false));
        // Calling setSelected does not fire ActionListeners, so the dependent controls are synced
        // by hand here. These calls must come after the loads they read, or visibility would
        // reflect the pre-load state.
        updateSimilarCheckbox();
        updateOnlySave();
        updatePrintCertificate();
    }

    @Override
    public void deinitialize() {
        // Each key below goes to the same store that initialize() read it from; writing it to the
        // other store would make the change invisible on the next load.
        defaultMethod.deinitialize();
        Settings.getInstance().set("invoice.editor.bilingual", bilingual.isSelected());
        // The cast relies on the constructor having filled the model with InvoiceTitle values.
        Database.getInstance().getSettings().set("invoice.title", ((InvoiceTitle) titleChooser.getSelectedItem()).name());
        Database.getInstance().getSettings().set("invoice.showCopy", showCopy.isSelected());
        Database.getInstance().getSettings().set("invoice.mergeItems", mergeItems.isSelected());
        Database.getInstance().getSettings().set("invoice.mergeDifferentPriceItems", mergeDifferentPriceItems.isSelected());
        // Saves the index, matching the clamped index that initialize() restores.
        Settings.getInstance().set("invoice.editor.copies", copies.getSelectedIndex());
        Settings.getInstance().set("invoice.editor.showPreview", showPreview.isSelected());
        Settings.getInstance().set("invoice.editor.onlySave", onlySave.isSelected());
        Settings.getInstance().set("invoice.editor.monthly.cash.limit.reached", monthlyCashLimit.isSelected());
        Database.getInstance().getSettings().set("invoice.editor.cashAccounting", cashAccounting.isSelected());
        Database.getInstance().getSettings().set("invoice.outgoing.editor.printcashcertificate", printCertificate.isSelected());
        Database.getInstance().getSettings().set("invoice.editor.showCashCertificate", showCertificateDialog.isSelected());
    }

    /**
     * Returns true if validation was successful, or false if it failed.
     *
     * @param okPressed indicates if ok was pressed
     * @return false if validation fails.
     */
    public boolean action(boolean okPressed) {
        // Returns true whatever okPressed is; this panel has no field that needs checking.
        return true;
    }

    /**
     * If mergeItems is unchecked, the dependent box is hidden and unchecked, so deinitialize()
     * saves false for it. For example, stored values mergeItems=false and
     * mergeDifferentPriceItems=true load as false/false and are saved that way.
     */
    private void updateSimilarCheckbox() {
        mergeDifferentPriceItems.setVisible(mergeItems.isSelected());
        if (!mergeItems.isSelected()) {
            mergeDifferentPriceItems.setSelected(false);
        }
    }

    private void setTitleSettingsVisible(boolean visible) {
        invoiceTitleLabel.setVisible(visible);
        titleChooser.setVisible(visible);
    }

    /**
     * Only toggles visibility: a hidden onlySave keeps its checked state, and deinitialize() still
     * saves it.
     */
    private void updateOnlySave() {
        onlySave.setVisible(showPreview.isSelected() == false);
    }

    /**
     * Disables rather than hides, so the dependent box keeps its selection and that value is still
     * saved.
     */
    private void updatePrintCertificate() {
        showCertificateDialog.setEnabled(printCertificate.isSelected());
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    private void initComponents() {

        message = new JLabel();
        bilingual = new JCheckBox();
        showCopy = new JCheckBox();
        defaultTypeLabel = new JLabel();
        defaultMethod = new PaymentTypeCombo();
        copiesLabel = new JLabel();
        copies = new JComboBox<>();
        showPreview = new JCheckBox();
        mergeItems = new JCheckBox();
        mergeDifferentPriceItems = new JCheckBox();
        invoiceTitleLabel = new JLabel();
        titleChooser = new JComboBox<>();
        monthlyCashLimit = new JCheckBox();
        cashAccounting = new JCheckBox();
        onlySave = new JCheckBox();
        printCertificate = new JCheckBox();
        showCertificateDialog = new JCheckBox();

        setMinimumSize(new Dimension(900, 630));
        setName(""); // NOI18N
        setPreferredSize(new Dimension(900, 630));
        setRequestFocusEnabled(false);
        // Column 0 holds labels and column 1 holds inputs. Rows from the top: payment type, title,
        // cash accounting, bilingual, showCopy, showPreview, onlySave, copies, mergeItems,
        // mergeDifferentPriceItems, monthly cash limit, printCertificate, showCertificateDialog,
        // message.
        setLayout(new GridBagLayout());

        message.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        message.setForeground(Color.red);
        message.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 2;
        // As the only cell with weights, the bottom message row takes all spare space, which keeps
        // rows 0 to 12 packed at the top.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(message, gridBagConstraints);

        bilingual.setText(bundle.getString("INVOICE_BILINGUAL_INVOICE_BY_DEFAULT")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(bilingual, gridBagConstraints);

        showCopy.setText(bundle.getString("INVOICE_SHOW_ORIGINAL_AND_COPY_ON_INVOICE")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(showCopy, gridBagConstraints);

        defaultTypeLabel.setText(bundle.getString("INVOICE_DEFAULT_PAYMENT_TYPE") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 0, 5, 5);
        add(defaultTypeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 0, 5, 0);
        // The payment-type combo sits beside its label in row 0, left-aligned in column 1.
        add(defaultMethod, gridBagConstraints);

        copiesLabel.setText(bundle.getString("INVOICE_COPY_COUNT") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(copiesLabel, gridBagConstraints);

        copies.setMaximumSize(new Dimension(140, 30));
        copies.setMinimumSize(new Dimension(140, 30));
        copies.setPreferredSize(new Dimension(140, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(copies, gridBagConstraints);

        // This initial checked state doubles as the default that initialize() uses when no value
        // is stored.
        showPreview.setSelected(true);
        showPreview.setText(bundle.getString("INVOICE_SHOW_PREVIEW")); // NOI18N
        // A user click re-evaluates whether onlySave is shown.
        showPreview.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                InvoiceGeneralSettingsDialog.this.showPreviewActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(showPreview, gridBagConstraints);

        mergeItems.setText(bundle.getString("INVOICE_MERGE_SIMILAR_ITEMS")); // NOI18N
        // A user click re-evaluates whether mergeDifferentPriceItems is shown and whether it is
        // cleared.
        mergeItems.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                InvoiceGeneralSettingsDialog.this.mergeItemsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(mergeItems, gridBagConstraints);

        mergeDifferentPriceItems.setText(bundle.getString("INVOICE_MERGE_DIFFERENT_PRICE_ITEMS")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(mergeDifferentPriceItems, gridBagConstraints);

        invoiceTitleLabel.setText(bundle.getString("INVOICE_TITLE") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(invoiceTitleLabel, gridBagConstraints);

        titleChooser.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(titleChooser, gridBagConstraints);

        // Checked here because initialize() uses the current state as the default for the monthly
        // cash-limit setting.
        monthlyCashLimit.setSelected(true);
        monthlyCashLimit.setText(bundle.getString("MONTHLY_CASH_LIMIT_WARNING")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(monthlyCashLimit, gridBagConstraints);

        cashAccounting.setText(bundle.getString("CASH_ACCOUNTING")); // NOI18N
        cashAccounting.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                InvoiceGeneralSettingsDialog.this.cashAccountingActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(cashAccounting, gridBagConstraints);

        onlySave.setSelected(true);
        onlySave.setText(bundle.getString("SAVE_WITHOUT_PRINTING")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(onlySave, gridBagConstraints);

        printCertificate.setText(bundle.getString("PRINT_CERTIFICATE_FOR_CASH")); // NOI18N
        // A user click enables or disables showCertificateDialog to match this box.
        printCertificate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                InvoiceGeneralSettingsDialog.this.printCertificateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(printCertificate, gridBagConstraints);

        showCertificateDialog.setText(bundle.getString("SHOW_CASH_CERTIFICATE_DIALOG")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(showCertificateDialog, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs only on user clicks; initialize() calls the same helper directly after loading.
     */
    private void mergeItemsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mergeItemsActionPerformed
        updateSimilarCheckbox();
    }//GEN-LAST:event_mergeItemsActionPerformed

    private void cashAccountingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cashAccountingActionPerformed
    }//GEN-LAST:event_cashAccountingActionPerformed

    /**
     * Only called on user clicks; initialize() calls updateOnlySave itself.
     */
    private void showPreviewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showPreviewActionPerformed
        updateOnlySave();
    }//GEN-LAST:event_showPreviewActionPerformed

    /**
     * Only called on user clicks; initialize() calls updatePrintCertificate itself.
     */
    private void printCertificateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printCertificateActionPerformed
        updatePrintCertificate();
    }//GEN-LAST:event_printCertificateActionPerformed

}
