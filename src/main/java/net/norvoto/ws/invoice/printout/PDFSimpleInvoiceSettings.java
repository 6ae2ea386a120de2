/*
 * Builds and runs the settings panel for a simple invoice printout. The left side shows a mock
 * page of clickable PrintoutBlock tiles, held in the page, extraBlocks and page1 panels. The right
 * side is a CardLayout of editors whose card names equal the block keys. The shared
 * blockActionListener keeps one block selected, shows its card and syncs the header label and the
 * "displayed" checkbox with it. initialize() loads every control and block permission from the
 * database settings under the key prefix, and deinitialize() writes them back. Blocks added
 * through addBlockSettings must be registered before initialize() so that their stored flags and
 * their own settings load in the same pass.
 */
package net.norvoto.ws.invoice.printout;

import icon.tango.TangoIcon;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.norvoto.swings.JPanelWithEnableFeature;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.printout.PDFCompanySettingsPanel;
import net.norvoto.ws.customer.printout.PDFCustomerSettingsPanel;
import net.norvoto.ws.customer.print.PDFMainSettingsPanel;
import net.norvoto.ws.customer.print.PDFOtherSettingsPanel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBlockSettingsInterface;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.item.structure.ItemDataTableSet;
import net.norvoto.ws.print.PrintSettingsInterface;
import net.norvoto.ws.print.PrintoutBlock;
import net.norvoto.ws.print.PrintoutSettingsDialog;
import net.norvoto.ws.swings.NotesEditor;
import net.norvoto.ws.system.Initializer;

public class PDFSimpleInvoiceSettings extends PrintoutSettingsDialog implements Initializer, PrintSettingsInterface {

    /**
     * Localized strings for block titles and control labels. The field is static, so the bundle is
     * fetched once for the class and shared by every instance.
     */
    private static final ResourceBundle bundle = InvoiceBundle.getResource();
    /**
     * Prefix for every persisted value. For example, the code checkbox is stored as
     * "invoice.printout.simpleInvoice.items.code", and a block's permitted flag as prefix + "." +
     * block key, such as "invoice.printout.simpleInvoice.notesBlock". The sub-panels and each
     * extra settings object receive the same prefix.
     */
    private final String key = "invoice.printout.simpleInvoice";
    /**
     * Extra block settings in registration order. initialize() and deinitialize() forward to each
     * one after the built-in values have been handled.
     */
    private final List<InvoiceBlockSettingsInterface> extraSettings = new ArrayList<>();
    /**
     * Single listener attached to every block, including blocks added later. It reacts to two
     * commands, "mouseReleased" (a block was clicked) and "boxSelected" (the block's own
     * permission box changed), and ignores all other commands.
     */
    private final ActionListener blockActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Events from sources that are not blocks are dropped, so the cast below cannot fail.
            if (e.getSource() instanceof PrintoutBlock) {
                PrintoutBlock block = (PrintoutBlock) e.getSource();
                // Deselecting every other block in all three containers keeps at most one block
                // selected. displayedActionPerformed depends on that, because it applies the
                // checkbox to the first selected block it finds.
                if (e.getActionCommand().equals("mouseReleased")) {
                    for (Component c : page.getComponents()) {
                        if (c instanceof PrintoutBlock && c != block) {
                            ((PrintoutBlock) c).setSelected(false);
                        }
                    }
                    for (Component c : extraBlocks.getComponents()) {
                        if (c instanceof PrintoutBlock && c != block) {
                            ((PrintoutBlock) c).setSelected(false);
                        }
                    }
                    for (Component c : page1.getComponents()) {
                        if (c instanceof PrintoutBlock && c != block) {
                            ((PrintoutBlock) c).setSelected(false);
                        }
                    }
                    label.setText(block.getTitle());
                    label.setIcon(block.getIcon());
                    // Non-permittable blocks (invoice, company, customer) always print, so the
                    // checkbox is forced on and hidden together with its separator. For a
                    // permittable block it mirrors the block's state. For example, clicking
                    // notesBlock while it is not permitted shows an unchecked box and disables its
                    // card.
                    displayed.setSelected(block.isPermittable() ? block.isPermitted() : true);
                    displayed.setVisible(block.isPermittable());
                    jSeparator4.setVisible(block.isPermittable());
                    // Cards were added under the same strings as the block keys, so showing by key
                    // brings up the matching editor. If no card has that name, as for an extra
                    // block whose GUI was null, CardLayout.show leaves the current card in place.
                    CardLayout layout = (CardLayout) cards.getLayout();
                    layout.show(cards, block.getKey());
                    // This runs after the card switch so that getTopPanel finds the card that has
                    // just become visible.
                    setTopPanelEnabled(!block.isPermittable() || block.isPermitted());
                } else if (e.getActionCommand().equals("boxSelected")) {
                    // The side checkbox is synced only while it is visible, that is, while the
                    // last clicked block is permittable. The checkbox and the card's enabled state
                    // then take the state of this event's block.
                    if (displayed.isVisible()) {
                        displayed.setSelected(block.isPermitted());
                        setTopPanelEnabled(!block.isPermittable() || block.isPermitted());
                    }
                }
            }
        }
    };

    /**
     * initComponents must run first because it creates every component field that the following
     * calls use.
     */
    public PDFSimpleInvoiceSettings() {
        initComponents();
        // The company panel is set to force the EU VAT number, self-employed, small-taxpayer and
        // VAT number options, and the customer panel to force the VAT number. These are set once
        // here and are never reset in this class.
        companyPanel.forceEuVatNumber(true);
        companyPanel.forceSelfEmployed(true);
        companyPanel.forceSmallTaxpayer(true);
        companyPanel.forceVatNumber(true);
        customerPanel.forceVatNumber(true);
        // The sub-panels share this class's prefix so that their stored values sit beside the ones
        // written here. The invoice panel also hides its header-id option.
        invoicePanel.setKey(key);
        invoicePanel.setHeaderIdOptionVisible(false);
        otherPanel.setKey(key);
        companyPanel.setKey(key);
        customerPanel.setKey(key);
        // Each editor gets its own full key, separate from the text values that initialize() and
        // deinitialize() store under the prefix.
        notesText.setKey("invoice.printout.simpleInvoice.notesText.editor");
        signsText.setKey("invoice.printout.simpleInvoice.signsText.editor");
        extraPageText.setKey("invoice.printout.simpleInvoice.extraPageText.editor");
        // These block keys must match the card names used in initComponents and the names stored
        // in settings. Changing one without the others breaks card switching or loses the saved
        // flags.
        invoiceBlock.setKey("invoiceBlock");
        companyBlock.setKey("companyBlock");
        customerBlock.setKey("customerBlock");
        itemsBlock.setKey("itemsBlock");
        otherBlock.setKey("otherBlock");
        notesBlock.setKey("notesBlock");
        signsBlock.setKey("signsBlock");
        extraPageBlock.setKey("extraPageBlock");
        // Only page and page1 are scanned here. The extraBlocks panel inside page is a plain
        // JPanel, so it is skipped, and extra blocks get the listener in addBlockSettings.
        for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock) {
                ((PrintoutBlock) c).getActionListenerSet().addActionListener(blockActionListener);
            }
        }
        for (Component c : page1.getComponents()) {
            if (c instanceof PrintoutBlock) {
                ((PrintoutBlock) c).getActionListenerSet().addActionListener(blockActionListener);
            }
        }
        // The first three blocks can never be hidden. The rest can be switched off through the
        // side checkbox. Only the extra page has its default changed to off, and that default
        // applies when no stored value exists.
        invoiceBlock.setPermittable(false);
        companyBlock.setPermittable(false);
        customerBlock.setPermittable(false);
        itemsBlock.setPermittable(true);
        otherBlock.setPermittable(true);
        notesBlock.setPermittable(true);
        signsBlock.setPermittable(true);
        extraPageBlock.setPermittable(true);
        extraPageBlock.setDefaultPermitted(false);
        invoiceBlock.setTitle(bundle.getString("INVOICE_INVOICE"));
        companyBlock.setTitle(bundle.getString("INVOICE_SERVICE_PROVIDER"));
        customerBlock.setTitle(bundle.getString("INVOICE_BUYER"));
        itemsBlock.setTitle(bundle.getString("INVOICE_PRODUCTS_AND_SERVICES"));
        otherBlock.setTitle(bundle.getString("INVOICE_OTHER"));
        notesBlock.setTitle(bundle.getString("INVOICE_NOTE"));
        signsBlock.setTitle(bundle.getString("INVOICE_SIGNATURE"));
        extraPageBlock.setTitle(bundle.getString("INVOICE_EXTRA_PAGE"));
        // All block icons use the 22-pixel size so that the tiles line up.
        invoiceBlock.setIcon(Invoice.getIcon(22));
        companyBlock.setIcon(Company.getIcon(22));
        customerBlock.setIcon(Customer.getIcon(22));
        itemsBlock.setIcon(TangoIcon.get("categories/preferences-system", 22));
        otherBlock.setIcon(TangoIcon.get("actions/format-justify-fill", 22));
        notesBlock.setIcon(TangoIcon.get("apps/accessories-text-editor", 22));
        signsBlock.setIcon(TangoIcon.get("actions/format-indent-more", 22));
        extraPageBlock.setIcon(TangoIcon.get("actions/document-new", 22));
        // The starting state matches the invoice card. That card was added to cards first, and
        // CardLayout shows the first card. The checkbox is hidden because the invoice block is not
        // permittable.
        invoiceBlock.setSelected(true);
        label.setText(invoiceBlock.getTitle());
        label.setIcon(invoiceBlock.getIcon());
        displayed.setSelected(true);
        displayed.setVisible(false);
        jSeparator4.setVisible(false);
        setTopPanelEnabled(true);
    }

    @Override
    public void initialize() {
        // The editors and the company and customer panels initialize before any stored text is
        // pushed into the controls.
        notesText.initialize();
        signsText.initialize();
        extraPageText.initialize();
        companyPanel.initialize();
        customerPanel.initialize();
        // get(name, default) returns the stored value or the given default, so the first run falls
        // back to the defaults written below.
        SimpleSettingsInterface p = Database.getInstance().getSettings();
        invoicePanel.initialize();
        DataTable table = new DataTable(new ItemDataTableSet());
        table.load();
        // Clearing the items panel and adding the checkboxes back fixes their order to this
        // sequence, whatever the panel held before.
        itemsPanel.removeAll();
        itemsPanel.add(typeSeparation);
        itemsPanel.add(serialNumber);
        itemsPanel.add(description);
        itemsPanel.add(code);
        itemsPanel.add(itemNumber);
        itemsPanel.add(classificationNumber);
        itemsPanel.add(factoryNumber);
        itemsPanel.add(grossPrice);
        // Column defaults: type separation, description and classification number are on; serial
        // number, code, item number, factory number and gross price are off.
        typeSeparation.setSelected(p.get(key + ".items.typeSeparation", true));
        serialNumber.setSelected(p.get(key + ".items.serialNumber", false));
        description.setSelected(p.get(key + ".items.description", true));
        code.setSelected(p.get(key + ".items.code", false));
        itemNumber.setSelected(p.get(key + ".items.itemNumber", false));
        classificationNumber.setSelected(p.get(key + ".items.classificationNumber", true));
        factoryNumber.setSelected(p.get(key + ".items.factoryNumber", false));
        grossPrice.setSelected(p.get(key + ".items.grossPrice", false));
        otherPanel.initialize();
        // Empty-row counts default to 0, the spinner's minimum. The notes text falls back to the
        // standard invoice note, while the signs and extra-page texts fall back to empty strings.
        notesEmptyRows.setValue(p.get(key + ".notes.emptyRows", 0));
        notesText.setText(p.get(key + ".notes.text", DefaultTexts.getDefaultInvoiceNote()));
        signsBuyerSign.setSelected(p.get(key + ".signs.buyerSign", true));
        signsSellerSign.setSelected(p.get(key + ".signs.sellerSign", true));
        signsSignets.setSelected(p.get(key + ".signs.signets", true));
        signsText.setText(p.get(key + ".signs.text", ""));
        signsEmptyRows.setValue(p.get(key + ".signs.emptyRows", 0));
        extraPageTitle.setText(p.get(key + ".extraPage.title", ""));
        extraPageText.setText(p.get(key + ".extraPage.text", ""));
        // Every block's permitted flag is restored from prefix + "." + key. Its isDefaultPermitted
        // value is the fallback, so on a first run the extra page starts unchecked.
        for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                blokk.setPermitted(p.get(key + "." + blokk.getKey(), blokk.isDefaultPermitted()));
            }
        }
        // Extra blocks are restored here too, which is why they must be added through
        // addBlockSettings before this method runs.
        for (Component c : extraBlocks.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                blokk.setPermitted(p.get(key + "." + blokk.getKey(), blokk.isDefaultPermitted()));
            }
        }
        for (Component c : page1.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                blokk.setPermitted(p.get(key + "." + blokk.getKey(), blokk.isDefaultPermitted()));
            }
        }
        // Extra settings objects load last, after the built-in controls, using the base key given
        // to them at registration.
        for (InvoiceBlockSettingsInterface settings : extraSettings) {
            settings.initialize();
        }
    };

    @Override
    public void deinitialize() {
        // This method mirrors initialize(): each control is written under the same name it was
        // read from, so a value saved here is the one loaded next time.
        SimpleSettingsInterface p = Database.getInstance().getSettings();
        invoicePanel.deinitialize();
        p.set(key + ".items.typeSeparation", typeSeparation.isSelected());
        p.set(key + ".items.serialNumber", serialNumber.isSelected());
        p.set(key + ".items.description", description.isSelected());
        p.set(key + ".items.code", code.isSelected());
        p.set(key + ".items.itemNumber", itemNumber.isSelected());
        p.set(key + ".items.classificationNumber", classificationNumber.isSelected());
        p.set(key + ".items.factoryNumber", factoryNumber.isSelected());
        p.set(key + ".items.grossPrice", grossPrice.isSelected());
        otherPanel.deinitialize();
        // Both spinners use integer number models with minimum 0, so getValue holds an Integer
        // that the cast unboxes, and the stored count is never negative.
        p.set(key + ".notes.emptyRows", (int) notesEmptyRows.getValue());
        p.set(key + ".notes.text", notesText.getText());
        p.set(key + ".signs.buyerSign", signsBuyerSign.isSelected());
        p.set(key + ".signs.sellerSign", signsSellerSign.isSelected());
        p.set(key + ".signs.signets", signsSignets.isSelected());
        p.set(key + ".signs.text", signsText.getText());
        p.set(key + ".signs.emptyRows", (int) signsEmptyRows.getValue());
        p.set(key + ".extraPage.title", extraPageTitle.getText());
        p.set(key + ".extraPage.text", extraPageText.getText());
        // The permitted flag of every block in all three containers is written back, including the
        // always-printed blocks.
        for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                p.set(key + "." + blokk.getKey(), blokk.isPermitted());
            }
        }
        for (Component c : extraBlocks.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                p.set(key + "." + blokk.getKey(), blokk.isPermitted());
            }
        }
        for (Component c : page1.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                p.set(key + "." + blokk.getKey(), blokk.isPermitted());
            }
        }
        // Extra settings save after the built-in values. The company and customer panels and the
        // three editors are deinitialized last.
        for (InvoiceBlockSettingsInterface settings : extraSettings) {
            settings.deinitialize();
        }
        companyPanel.deinitialize();
        customerPanel.deinitialize();
        notesText.deinitialize();
        signsText.deinitialize();
        extraPageText.deinitialize();
    }

    /**
     * CardLayout keeps only the shown card visible, so the first visible JPanel is the current
     * card. The method returns null when the shown card is not a JPanel, for example the items
     * scroll pane or an extra GUI of another type.
     */
    private JPanel getTopPanel() {
        for (Component component : cards.getComponents()) {
            if (component instanceof JPanel && component.isVisible()) {
                return (JPanel) component;
            }
        }
        return null;
    }

    /**
     * Enabling or disabling applies to the current card only. If getTopPanel returns null, the
     * call does nothing.
     */
    private void setTopPanelEnabled(boolean b) {
        JPanel panel = getTopPanel();
        if (panel != null) {
            panel.setEnabled(b);
        }
    }

    /**
     * The 48-pixel form of the same icon the "other" block uses at 22 pixels.
     */
    public Icon getLogo() {
        return TangoIcon.get("actions/format-justify-fill", 48);
    }

    /**
     * The settings object receives the shared prefix first, so the key it reports and the values
     * it stores follow the same naming as the built-in blocks.
     */
    public void addBlockSettings(InvoiceBlockSettingsInterface settings) {
        settings.setBaseKey(key);
        extraSettings.add(settings);
        // The minimum height uses the count before the new block is added. With two extra blocks
        // already present, it becomes 70 pixels, at 35 per block.
        Dimension d = new Dimension(0, extraBlocks.getComponentCount() * 35);
        extraBlocks.setMinimumSize(d);
        PrintoutBlock block = new PrintoutBlock();
        block.setKey(settings.getKey());
        block.setTitle(settings.getTitle());
        block.setIcon(settings.getIcon());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // gridy equals the current count, so each new block goes in the next row. The first one
        // lands in row 0.
        gridBagConstraints.gridy = extraBlocks.getComponentCount();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        extraBlocks.add(block, gridBagConstraints);
        // The shared listener lets the new tile be selected and toggled like the built-in ones.
        block.getActionListenerSet().addActionListener(blockActionListener);
        Component c = settings.getGUI();
        // The card is named with the block key so that selecting the block shows it. With no GUI,
        // clicking the block leaves the previous card on screen.
        if (c != null) {
            cards.add(c, block.getKey());
        }
        // The page is revalidated so that the grown extraBlocks panel is laid out again inside it.
        page.revalidate();
    }

    public String getKey() {
        return key;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents
        // One constraints object is rebuilt for each component, so settings from one add never
        // carry over to the next.
        java.awt.GridBagConstraints gridBagConstraints;

        pagePanel = new net.norvoto.swings.GradientPanel(3);
        jSeparator2 = new javax.swing.JSeparator();
        page = new javax.swing.JPanel();
        invoiceBlock = new PrintoutBlock();
        extraBlocks = new javax.swing.JPanel();
        itemsBlock = new PrintoutBlock();
        otherBlock = new PrintoutBlock();
        notesBlock = new PrintoutBlock();
        signsBlock = new PrintoutBlock();
        companyBlock = new PrintoutBlock();
        customerBlock = new PrintoutBlock();
        page1 = new javax.swing.JPanel();
        extraPageBlock = new PrintoutBlock();
        megjelenitoPanel = new javax.swing.JPanel();
        cards = new javax.swing.JPanel();
        invoicePanel = new PDFMainSettingsPanel();
        companyPanel = new PDFCompanySettingsPanel();
        customerPanel = new PDFCustomerSettingsPanel();
        itemsScroll = new javax.swing.JScrollPane();
        itemsPanel = new JPanelWithEnableFeature();
        typeSeparation = new javax.swing.JCheckBox();
        serialNumber = new javax.swing.JCheckBox();
        description = new javax.swing.JCheckBox();
        code = new javax.swing.JCheckBox();
        itemNumber = new javax.swing.JCheckBox();
        classificationNumber = new javax.swing.JCheckBox();
        factoryNumber = new javax.swing.JCheckBox();
        grossPrice = new javax.swing.JCheckBox();
        notesPanel = new JPanelWithEnableFeature();
        notesText = new NotesEditor();
        megjegyzesSorkihagyasCimke = new javax.swing.JLabel();
        notesEmptyRows = new javax.swing.JSpinner();
        otherPanel = new PDFOtherSettingsPanel();
        signsPanel = new JPanelWithEnableFeature();
        signsText = new NotesEditor();
        signsBuyerSign = new javax.swing.JCheckBox();
        signsSellerSign = new javax.swing.JCheckBox();
        signsSignets = new javax.swing.JCheckBox();
        atadasSorkihagyasCimke = new javax.swing.JLabel();
        signsEmptyRows = new javax.swing.JSpinner();
        atadasSzovegCimke = new javax.swing.JLabel();
        extraPagePanel = new JPanelWithEnableFeature();
        extraPageText = new NotesEditor();
        kiegeszitoLabel = new javax.swing.JLabel();
        extraPageTitle = new javax.swing.JTextField();
        labelPanel = new javax.swing.JPanel();
        label = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        displayed = new javax.swing.JCheckBox();
        jSeparator4 = new javax.swing.JSeparator();

        setMinimumSize(new java.awt.Dimension(850, 550));
        setPreferredSize(new java.awt.Dimension(850, 550));
        setLayout(new java.awt.BorderLayout());

        // pagePanel grid: page at column 0, row 0; page1 at column 0, row 1; and a vertical
        // separator in column 1 spanning both rows.
        pagePanel.setLayout(new java.awt.GridBagLayout());

        jSeparator2.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 0.5d;
        pagePanel.add(jSeparator2, gridBagConstraints);

        page.setBackground(java.awt.Color.white);
        page.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(javax.swing.UIManager.getDefaults().getColor("Button.shadow")), javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED)));
        page.setMinimumSize(new java.awt.Dimension(300, 390));
        page.setName(""); // NOI18N
        page.setPreferredSize(new java.awt.Dimension(300, 390));
        page.setLayout(new java.awt.GridBagLayout());

        // Page grid: the invoice block spans row 0, company and customer share row 1, extraBlocks
        // takes row 2, and items, other, notes and signs fill rows 3 to 6. Extra blocks therefore
        // appear between the parties and the items.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        page.add(invoiceBlock, gridBagConstraints);

        extraBlocks.setOpaque(false);
        extraBlocks.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        page.add(extraBlocks, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        page.add(itemsBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        page.add(otherBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        page.add(notesBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.weighty = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        // Only the signs block has vertical weight, and it is anchored north. The leftover height
        // of the fixed 390-pixel page collects below it instead of spreading the tiles apart.
        page.add(signsBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        page.add(companyBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        page.add(customerBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 5, 20);
        pagePanel.add(page, gridBagConstraints);

        page1.setBackground(java.awt.Color.white);
        page1.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(javax.swing.UIManager.getDefaults().getColor("Button.shadow")), javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED)));
        page1.setMinimumSize(new java.awt.Dimension(300, 40));
        page1.setPreferredSize(new java.awt.Dimension(300, 40));
        page1.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        page1.add(extraPageBlock, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 20);
        pagePanel.add(page1, gridBagConstraints);

        add(pagePanel, java.awt.BorderLayout.WEST);

        megjelenitoPanel.setLayout(new java.awt.BorderLayout());

        cards.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 20, 20));
        // Card names must equal the block keys set in the constructor. blockActionListener
        // switches cards with block.getKey().
        cards.setLayout(new java.awt.CardLayout());
        cards.add(invoicePanel, "invoiceBlock");
        cards.add(companyPanel, "companyBlock");
        cards.add(customerPanel, "customerBlock");

        itemsScroll.setBorder(null);

        itemsPanel.setLayout(new javax.swing.BoxLayout(itemsPanel, javax.swing.BoxLayout.PAGE_AXIS));

        typeSeparation.setText(bundle.getString("SEPARATE_TYPES")); // NOI18N
        itemsPanel.add(typeSeparation);

        serialNumber.setText(bundle.getString("INVOICE_ID")); // NOI18N
        itemsPanel.add(serialNumber);

        description.setText(bundle.getString("INVOICE_DESCRIPTION")); // NOI18N
        itemsPanel.add(description);

        code.setText(bundle.getString("INVOICE_CODE")); // NOI18N
        itemsPanel.add(code);

        itemNumber.setText(bundle.getString("INVOICE_ITEM_NUMBER")); // NOI18N
        itemsPanel.add(itemNumber);

        classificationNumber.setText(bundle.getString("INVOICE_CLASSIFICATION_NUMBER")); // NOI18N
        itemsPanel.add(classificationNumber);

        factoryNumber.setText(bundle.getString("INVOICE_FACTORY_NUMBER")); // NOI18N
        itemsPanel.add(factoryNumber);

        grossPrice.setText(bundle.getString("INVOICE_GROSS_UNIT_PRICE")); // NOI18N
        itemsPanel.add(grossPrice);

        itemsScroll.setViewportView(itemsPanel);

        cards.add(itemsScroll, "itemsBlock");

        notesPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.weighty = 0.5d;
        notesPanel.add(notesText, gridBagConstraints);

        megjegyzesSorkihagyasCimke.setText(bundle.getString("INVOICE_LINE_SPACE") + ":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        notesPanel.add(megjegyzesSorkihagyasCimke, gridBagConstraints);

        // Minimum 0, no maximum and step 1, so the stored empty-row count is a whole number of at
        // least 0.
        notesEmptyRows.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        notesEmptyRows.setMinimumSize(new java.awt.Dimension(50, 28));
        notesEmptyRows.setPreferredSize(new java.awt.Dimension(50, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        notesPanel.add(notesEmptyRows, gridBagConstraints);

        cards.add(notesPanel, "notesBlock");

        cards.add(otherPanel, "otherBlock");

        // Signs panel rows: seller sign in row 0, buyer sign in row 1, stamp place in row 2, the
        // line-space label and spinner in row 3, the text label in row 4 and the editor in row 5.
        // The order of the add calls differs from this row order.
        signsPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.weighty = 0.5d;
        signsPanel.add(signsText, gridBagConstraints);

        signsBuyerSign.setText(bundle.getString("INVOICE_CUSTOMER_SIGN")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        signsPanel.add(signsBuyerSign, gridBagConstraints);

        signsSellerSign.setText(bundle.getString("INVOICE_CONTRACTOR_SIGN")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        signsPanel.add(signsSellerSign, gridBagConstraints);

        signsSignets.setText(bundle.getString("INVOICE_STAMP_PLACE_LONG")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        signsPanel.add(signsSignets, gridBagConstraints);

        atadasSorkihagyasCimke.setText(bundle.getString("INVOICE_LINE_SPACE") + ":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        signsPanel.add(atadasSorkihagyasCimke, gridBagConstraints);

        signsEmptyRows.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        signsEmptyRows.setMinimumSize(new java.awt.Dimension(50, 28));
        signsEmptyRows.setPreferredSize(new java.awt.Dimension(50, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        signsPanel.add(signsEmptyRows, gridBagConstraints);

        atadasSzovegCimke.setText(bundle.getString("INVOICE_TEXT") + ":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        signsPanel.add(atadasSzovegCimke, gridBagConstraints);

        cards.add(signsPanel, "signsBlock");

        // Extra-page layout: the title label in the first cell and the title field beside it in
        // row 0, with the editor spanning both columns in row 1.
        extraPagePanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.weighty = 0.5d;
        extraPagePanel.add(extraPageText, gridBagConstraints);

        kiegeszitoLabel.setText(bundle.getString("INVOICE_TITLE") + ":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        extraPagePanel.add(kiegeszitoLabel, gridBagConstraints);

        extraPageTitle.setMinimumSize(new java.awt.Dimension(250, 27));
        extraPageTitle.setPreferredSize(new java.awt.Dimension(250, 27));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        extraPagePanel.add(extraPageTitle, gridBagConstraints);

        cards.add(extraPagePanel, "extraPageBlock");

        megjelenitoPanel.add(cards, java.awt.BorderLayout.CENTER);

        // Header strip above the cards: the block title in row 0, a separator, the "displayed"
        // checkbox, then a second separator.
        labelPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 0, 20));
        labelPanel.setLayout(new java.awt.GridBagLayout());

        label.setFont(new java.awt.Font("DejaVu Sans", 1, 16)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        labelPanel.add(label, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        labelPanel.add(jSeparator1, gridBagConstraints);

        displayed.setText(bundle.getString("INVOICE_SHOW_ON_PRINTOUT")); // NOI18N
        // Clicking the checkbox applies its state to the selected block through
        // displayedActionPerformed.
        displayed.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                displayedActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        labelPanel.add(displayed, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5d;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        labelPanel.add(jSeparator4, gridBagConstraints);

        megjelenitoPanel.add(labelPanel, java.awt.BorderLayout.PAGE_START);

        add(megjelenitoPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Marks the enclosing dialog as confirmed before hiding it, so the caller can read the OK
     * state after the dialog closes.
     */
    private void mentButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mentButtonActionPerformed
        dialog.setOkPressed(true);
        dialog.setVisible(false);
    }//GEN-LAST:event_mentButtonActionPerformed

    /**
     * Applies the side checkbox to the selected block. Each container is scanned, and the break
     * stops at its first selected block. Because the listener keeps at most one block selected, at
     * most one block changes. For example, unchecking while notesBlock is selected clears its
     * permission and disables the notes card.
     */
    private void displayedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_displayedActionPerformed
        for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                if (blokk.isSelected()) {
                    blokk.setPermitted(displayed.isSelected());
                    setTopPanelEnabled(!blokk.isPermittable() || displayed.isSelected());
                    break;
                }
            }
        }
        for (Component c : page1.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                if (blokk.isSelected()) {
                    blokk.setPermitted(displayed.isSelected());
                    setTopPanelEnabled(!blokk.isPermittable() || displayed.isSelected());
                    break;
                }
            }
        }
        for (Component c : extraBlocks.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                if (blokk.isSelected()) {
                    blokk.setPermitted(displayed.isSelected());
                    setTopPanelEnabled(!blokk.isPermittable() || displayed.isSelected());
                    break;
                }
            }
        }
    }//GEN-LAST:event_displayedActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel atadasSorkihagyasCimke;
    private javax.swing.JLabel atadasSzovegCimke;
    /**
     * Right-hand card stack. Each editor is stored under the key of the block that shows it.
     */
    private javax.swing.JPanel cards;
    private javax.swing.JCheckBox classificationNumber;
    private javax.swing.JCheckBox code;
    private PrintoutBlock companyBlock;
    private PDFCompanySettingsPanel companyPanel;
    private PrintoutBlock customerBlock;
    private PDFCustomerSettingsPanel customerPanel;
    private javax.swing.JCheckBox description;
    /**
     * Shared "show on printout" checkbox. It reflects the selected block and is hidden for blocks
     * that always print.
     */
    private javax.swing.JCheckBox displayed;
    /**
     * Holds blocks added by addBlockSettings, one per row, inside page.
     */
    private javax.swing.JPanel extraBlocks;
    private PrintoutBlock extraPageBlock;
    private javax.swing.JPanel extraPagePanel;
    private net.norvoto.ws.swings.NotesEditor extraPageText;
    private javax.swing.JTextField extraPageTitle;
    private javax.swing.JCheckBox factoryNumber;
    private javax.swing.JCheckBox grossPrice;
    private PrintoutBlock invoiceBlock;
    private PDFMainSettingsPanel invoicePanel;
    private javax.swing.JCheckBox itemNumber;
    private PrintoutBlock itemsBlock;
    private javax.swing.JPanel itemsPanel;
    private javax.swing.JScrollPane itemsScroll;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    /**
     * Hidden and shown together with the displayed checkbox.
     */
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JLabel kiegeszitoLabel;
    /**
     * Shows the title and icon of the selected block.
     */
    private javax.swing.JLabel label;
    private javax.swing.JPanel labelPanel;
    private javax.swing.JLabel megjegyzesSorkihagyasCimke;
    private javax.swing.JPanel megjelenitoPanel;
    private PrintoutBlock notesBlock;
    private javax.swing.JSpinner notesEmptyRows;
    private javax.swing.JPanel notesPanel;
    private net.norvoto.ws.swings.NotesEditor notesText;
    private PrintoutBlock otherBlock;
    private PDFOtherSettingsPanel otherPanel;
    /**
     * Mock first page holding the built-in block tiles and extraBlocks.
     */
    private javax.swing.JPanel page;
    /**
     * Second mock page holding only the extra-page block.
     */
    private javax.swing.JPanel page1;
    private javax.swing.JPanel pagePanel;
    private javax.swing.JCheckBox serialNumber;
    private PrintoutBlock signsBlock;
    private javax.swing.JCheckBox signsBuyerSign;
    private javax.swing.JSpinner signsEmptyRows;
    private javax.swing.JPanel signsPanel;
    private javax.swing.JCheckBox signsSellerSign;
    private javax.swing.JCheckBox signsSignets;
    private net.norvoto.ws.swings.NotesEditor signsText;
    private javax.swing.JCheckBox typeSeparation;
    // End of variables declaration//GEN-END:variables
}
