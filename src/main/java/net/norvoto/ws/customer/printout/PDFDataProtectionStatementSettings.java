/*
 * Builds the settings panel for the data protection statement printout. A miniature page on the
 * left holds four clickable blocks, and releasing the mouse on one shows its matching card of
 * options on the right, under a title row. A single listener shared by the blocks clears the
 * selection on the other blocks, switches the card and syncs the show-on-printout checkbox, which
 * is visible only for permittable blocks. initialize reads each option from the database settings
 * under keys built from key, and deinitialize writes them back. The company and customer panels
 * load and save their own part through their own initialize and deinitialize calls.
 */
package net.norvoto.ws.customer.printout;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import net.norvoto.swings.GradientPanel;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.print.PrintSettingsInterface;
import net.norvoto.ws.print.PrintoutBlock;
import net.norvoto.ws.print.PrintoutSettingsDialog;
import net.norvoto.swings.JPanelWithEnableFeature;
import net.norvoto.ws.swings.NotesEditor;
import net.norvoto.ws.system.Initializer;

public class PDFDataProtectionStatementSettings extends PrintoutSettingsDialog implements Initializer, PrintSettingsInterface {

    /**
     * Localized strings for titles, labels and the default statement text, looked up once for the
     * class.
     */
    private static final ResourceBundle bundle = CustomerBundle.getResource();
    
    /**
     * Pairs each checkbox with the settings key suffix it is stored under. initialize restores
     * every entry from key plus that suffix and defaults to checked.
     */
    private final HashMap<JCheckBox, String> dataMap = new HashMap<JCheckBox,String>();

    /**
     * Prefix for every settings key read and written here, and the key handed to the company and
     * customer panels. For example, the empty-row count is stored under
     * customer.printout.dataProtectionStatement.signs.emptyRows.
     */
    private final String key = "customer.printout.dataProtectionStatement";

    @Override
    public String getTitle() {
        return bundle.getString("DATA_PROTECTION_STATEMENT");
    }

    /**
     * Supplies the 48-pixel theme icon used as the dialog logo.
     */
    @Override
    public Icon getLogo() {
        return TangoIcon.get("actions/format-justify-fill", 48);
    }
    
    /**
     * Font last passed to setNyomtatvanyFont; it stays null until that method is called.
     */
    private Font font;

    /**
     * Stores the font and applies it to the main statement editor only; the signature text editor
     * keeps its own font.
     */
    public void setNyomtatvanyFont(Font newFont) {
        this.font = newFont;
        this.text.setFont(font);
    }

    public Font getNyomtatvanyFont() {
        return font;
    }

    /**
     * Shared by all four page blocks. A mouseReleased event makes the released block the current
     * one and updates the right side, while a boxSelected event re-syncs the show-on-printout
     * checkbox with that block's permitted state.
     */
    private final ActionListener blokkActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Events from anything other than a PrintoutBlock are ignored.
            if (e.getSource() instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) e.getSource();
                if (e.getActionCommand().equals("mouseReleased")) {
                    // Clears the selection on every other block on the page, leaving the released
                    // one as the only candidate.
                    for (Component c : page.getComponents()) {
                        if (c instanceof PrintoutBlock && c != blokk) {
                            ((PrintoutBlock) c).setSelected(false);
                        }
                    }
                    label.setText(blokk.getTitle());
                    label.setIcon(blokk.getIcon());
                    // For a non-permittable block the checkbox is ticked and then hidden with its
                    // separator. For a permittable block it mirrors isPermitted.
                    megjelenik.setSelected(blokk.isPermittable() ? blokk.isPermitted() : true);
                    megjelenik.setVisible(blokk.isPermittable());
                    jSeparator4.setVisible(blokk.isPermittable());
                    // These card names must match the names used when the cards were added in
                    // initComponents; CardLayout.show ignores an unknown name.
                    CardLayout layout = (CardLayout) cards.getLayout();
                    if (blokk == informationBlock) {
                        layout.show(cards, "information");
                    } else if (blokk == companyBlock) {
                        layout.show(cards, "company");
                    } else if (blokk == customerBlock) {
                        layout.show(cards, "customer");
                    } else if (blokk == signsBlock) {
                        layout.show(cards, "signs");
                    }
                    // This runs after the card switch because getTopPanel picks whichever card is
                    // now visible. The card is enabled unless the block is permittable and not
                    // permitted; for example, permittable true and permitted false gives false.
                    setTopPanelEnabled(!blokk.isPermittable() || blokk.isPermitted());
                } else if (e.getActionCommand().equals("boxSelected")) {
                    // Acts only while the checkbox is shown, which is the case only when the last
                    // released block was permittable.
                    if (megjelenik.isVisible()) {
                        megjelenik.setSelected(blokk.isPermitted());
                        setTopPanelEnabled(!blokk.isPermittable() || blokk.isPermitted());
                    }
                }
            }
        }
    };

    /**
     * Creates new form PDFDataProtectionStatementSettings
     */
    public PDFDataProtectionStatementSettings() {

        // The components must exist before any of the setup below touches them.
        initComponents();

        companyPanel.forceEuVatNumber(true);
        companyPanel.forceVatNumber(true);
        customerPanel.forceVatNumber(true);

        // Both panels get the same prefix. Each editor gets key plus its own suffix, for example
        // customer.printout.dataProtectionStatement.text.editor for the main text.
        companyPanel.setKey(key);
        customerPanel.setKey(key);

        signsText.setKey(key + ".signsText.editor");
        text.setKey(key + ".text.editor");

        informationBlock.setKey("informationBlokk");
        companyBlock.setKey("companyBlock");
        signsBlock.setKey("signsBlock");
        customerBlock.setKey("customerBlock");

        // Registers the shared listener on every block placed on the page; initComponents places
        // exactly the four blocks there.
        for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock) {
                ((PrintoutBlock) c).getActionListenerSet().addActionListener(blokkActionListener);
            }
        }
        // With every block non-permittable, the listener keeps the show-on-printout checkbox
        // hidden for each of them.
        informationBlock.setPermittable(false);
        companyBlock.setPermittable(false);
        customerBlock.setPermittable(false);
        signsBlock.setPermittable(false);

        informationBlock.setTitle(bundle.getString("DATA_PROTECTION_STATEMENT"));
        companyBlock.setTitle(bundle.getString("DATA_ADMINISTRATOR"));
        customerBlock.setTitle(bundle.getString("AFFECTED_BY_DATA_MANAGEMENT"));
        signsBlock.setTitle(bundle.getString("SIGN"));

        // Starts with the statement block current. This matches the information card, which
        // CardLayout shows first because it was added to cards first.
        informationBlock.setSelected(true);

        label.setText(informationBlock.getTitle());
        label.setIcon(informationBlock.getIcon());

        informationBlock.setIcon(TangoIcon.get("mimetypes/pdf", 22));
        companyBlock.setIcon(Company.getIcon(22));
        customerBlock.setIcon(Customer.getIcon(22));
        signsBlock.setIcon(TangoIcon.get("actions/format-indent-more", 22));

        // Puts the checkbox and separator into the same state the listener sets for a
        // non-permittable block.
        megjelenik.setSelected(true);
        megjelenik.setVisible(false);
        jSeparator4.setVisible(false);

        // Enables the initially visible card, the information panel.
        setTopPanelEnabled(true);
    }

    @Override
    public void initialize() {
        // Lets the editor initialize itself before its text is replaced below.
        text.initialize();
        SimpleSettingsInterface settings = Database.getInstance().getSettings();
        // Each storage checkbox defaults to checked when nothing has been stored yet.
        this.tarolasNyomtatasnal.setSelected(settings.get(key + "tarolas.nyomtatasnal", true));
        this.tarolasMentesnel.setSelected(settings.get(key + "tarolas.mentesnel", true));
        this.tarolasKuldesnel.setSelected(settings.get(key + "tarolas.kuldesnel", true));
        for (Map.Entry<JCheckBox, String> e : dataMap.entrySet()) {
            e.getKey().setSelected(settings.get(key + e.getValue(), true));
        }
        // With no stored text, the localized default terms of data management are used.
        text.setText(settings.get(key + "notes.text", CustomerBundle.getString("TERMS_OF_DATA_MANAGEMENT")));
        this.signsBuyerSign.setSelected(settings.get(key + ".signs.buyerSign", true));
        this.signsSellerSign.setSelected(settings.get(key + ".signs.sellerSign", true));
        this.signsSignets.setSelected(settings.get(key + ".signs.signets", true));
        this.signsText.setText(settings.get(key + ".signs.text", ""));
        // Defaults to zero rows, which is also the spinner model's minimum.
        this.signsEmptyRows.setValue(settings.get(key + ".signs.emptyRows", 0));
        // The company and customer panels load their own settings under the key they received in
        // the constructor.
        companyPanel.initialize();
        customerPanel.initialize();
    }

    @Override
    public void deinitialize() {
        // Az adatkezelési nyilatkozat beállításainak mentése az adatbázisba
        SimpleSettingsInterface settings = Database.getInstance().getSettings();
        settings.set(key + "tarolas.nyomtatasnal", this.tarolasNyomtatasnal.isSelected());
        settings.set(key + "tarolas.mentesnel", this.tarolasMentesnel.isSelected());
        settings.set(key + "tarolas.kuldesnel", this.tarolasKuldesnel.isSelected());
        // The text is read before text.deinitialize runs, so the saved value is the one shown in
        // the editor.
        settings.set(key + "notes.text", this.text.getText());
        text.deinitialize();
        
        settings.set(key + ".signs.buyerSign", this.signsBuyerSign.isSelected());
        settings.set(key + ".signs.sellerSign", this.signsSellerSign.isSelected());
        settings.set(key + ".signs.signets", this.signsSignets.isSelected());
        settings.set(key + ".signs.text", this.signsText.getText());
        // The spinner model was built from Integer values with an Integer step, so getValue
        // returns an Integer and the cast holds.
        settings.set(key + ".signs.emptyRows", ((Integer) this.signsEmptyRows.getValue()).intValue());

        companyPanel.deinitialize();
        customerPanel.deinitialize();
    }

    /**
     * CardLayout keeps only the shown card visible, so the first visible JPanel child of cards is
     * the current card. Returns null if no child qualifies.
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
     * Applies the enabled state to the current card and does nothing when getTopPanel finds none.
     */
    private void setTopPanelEnabled(boolean enabled) {
        JPanel panel = getTopPanel();
        if (panel != null) {
            panel.setEnabled(enabled);
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tarolas = new JLabel();
        tarolasNyomtatasnal = new JCheckBox();
        tarolasMentesnel = new JCheckBox();
        tarolasKuldesnel = new JCheckBox();
        pagePanel = new GradientPanel(3);
        jSeparator2 = new JSeparator();
        page = new JPanel();
        informationBlock = new PrintoutBlock();
        companyBlock = new PrintoutBlock();
        customerBlock = new PrintoutBlock();
        signsBlock = new PrintoutBlock();
        megjelenitoPanel = new JPanel();
        cards = new JPanel();
        mainPanel = new JPanelWithEnableFeature();
        text = new NotesEditor();
        megjelenes1 = new JLabel();
        signsPanel = new JPanelWithEnableFeature();
        signsText = new NotesEditor();
        signsBuyerSign = new JCheckBox();
        signsSellerSign = new JCheckBox();
        signsSignets = new JCheckBox();
        atadasSorkihagyasCimke = new JLabel();
        signsEmptyRows = new JSpinner();
        atadasSzovegCimke = new JLabel();
        customerPanel = new PDFCustomerSettingsPanel();
        companyPanel = new PDFCompanySettingsPanel();
        labelPanel = new JPanel();
        label = new JLabel();
        jSeparator1 = new JSeparator();
        megjelenik = new JCheckBox();
        jSeparator4 = new JSeparator();

        tarolas.setText("Nyomtatvány automatikus eltárolása az adatbázisban");

        tarolasNyomtatasnal.setText("Tárolás nyomtatásnál");

        tarolasMentesnel.setText("Tárolás a nyomtatvány fájlba mentésénél");

        tarolasKuldesnel.setText("Tárolás a nyomtatvány e-mailben küldésénél");

        // Fixed 850 by 550 size. The page preview takes the west side and the card area takes the
        // center.
        setMinimumSize(new Dimension(850, 550));
        setPreferredSize(new Dimension(850, 550));
        setLayout(new BorderLayout());

        pagePanel.setLayout(new GridBagLayout());

        jSeparator2.setOrientation(JSeparator.VERTICAL);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 0.5;
        pagePanel.add(jSeparator2, gridBagConstraints);

        page.setBackground(Color.white);
        page.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor("Button.shadow")), BorderFactory.createBevelBorder(BevelBorder.RAISED)));
        page.setMinimumSize(new Dimension(300, 410));
        page.setPreferredSize(new Dimension(300, 410));
        page.setLayout(new GridBagLayout());

        // Page grid: the statement block spans both columns in row 0, company and customer sit
        // side by side in row 1, and the signs block spans both columns in row 2. The signs
        // block's vertical weight lets it absorb spare height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        page.add(informationBlock, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        page.add(companyBlock, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        page.add(customerBlock, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        page.add(signsBlock, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(10, 20, 5, 20);
        // The page sits in column 0 of pagePanel, to the left of the vertical separator in column
        // 1, anchored to the top.
        pagePanel.add(page, gridBagConstraints);

        add(pagePanel, BorderLayout.WEST);

        megjelenitoPanel.setLayout(new BorderLayout());

        // Only the left, right and bottom are padded; the title row above supplies the top
        // spacing.
        cards.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        cards.setLayout(new CardLayout());

        mainPanel.setLayout(new GridBagLayout());

        // Rows 0 to 4 of mainPanel hold nothing. GridBagLayout gives empty rows no height, so the
        // heading in row 5 and the editor in row 6 sit at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        mainPanel.add(text, gridBagConstraints);

        megjelenes1.setText(bundle.getString("TEXT"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        mainPanel.add(megjelenes1, gridBagConstraints);

        // Registered under the name information, which the listener shows for the statement block.
        cards.add(mainPanel, "information");

        signsPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        signsPanel.add(signsText, gridBagConstraints);

        signsBuyerSign.setText(bundle.getString("CUSTOMER_SIGN"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        signsPanel.add(signsBuyerSign, gridBagConstraints);

        signsSellerSign.setText(bundle.getString("CONTRACTOR_SIGN"));
        // The seller signature checkbox takes row 0, above the buyer signature in row 1 and the
        // stamp place in row 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        signsPanel.add(signsSellerSign, gridBagConstraints);

        signsSignets.setText(bundle.getString("STAMP_PLACE_LONG"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        signsPanel.add(signsSignets, gridBagConstraints);

        atadasSorkihagyasCimke.setText(bundle.getString("LINE_SPACE")+":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        signsPanel.add(atadasSorkihagyasCimke, gridBagConstraints);

        // Integer model with minimum 0, no upper limit and step 1, so negative row counts cannot
        // be entered.
        signsEmptyRows.setModel(new SpinnerNumberModel(0, 0, null, 1));
        signsEmptyRows.setMinimumSize(new Dimension(50, 28));
        signsEmptyRows.setPreferredSize(new Dimension(50, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        signsPanel.add(signsEmptyRows, gridBagConstraints);

        atadasSzovegCimke.setText(bundle.getString("TEXT")+":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        signsPanel.add(atadasSzovegCimke, gridBagConstraints);

        // The remaining three cards are registered under the names the listener uses for the
        // signs, customer and company blocks.
        cards.add(signsPanel, "signs");
        cards.add(customerPanel, "customer");
        cards.add(companyPanel, "company");

        megjelenitoPanel.add(cards, BorderLayout.CENTER);

        labelPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
        labelPanel.setLayout(new GridBagLayout());

        // Style 1 is Font.BOLD at 16 points, used for the current block's title.
        label.setFont(new java.awt.Font("DejaVu Sans", 1, 16)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        labelPanel.add(label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        labelPanel.add(jSeparator1, gridBagConstraints);

        megjelenik.setText(bundle.getString("SHOW_ON_PRINTOUT"));
        // Clicks on the checkbox are routed to megjelenikActionPerformed.
        megjelenik.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                megjelenikActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        labelPanel.add(megjelenik, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        labelPanel.add(jSeparator4, gridBagConstraints);

        // The title row sits at the top of the right side, above the cards.
        megjelenitoPanel.add(labelPanel, BorderLayout.PAGE_START);

        add(megjelenitoPanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Marks the owning dialog as confirmed, then hides it.
     */
    private void mentButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mentButtonActionPerformed
        dialog.setOkPressed(true);
        dialog.setVisible(false);
    }//GEN-LAST:event_mentButtonActionPerformed

    /**
     * Finds the first selected block on the page, sets its permittable flag from the checkbox and
     * recomputes the enabled state of the current card. The break stops the loop after that block.
     */
    private void megjelenikActionPerformed(ActionEvent evt) {//GEN-FIRST:event_megjelenikActionPerformed
        for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock) {
                PrintoutBlock blokk = (PrintoutBlock) c;
                if (blokk.isSelected()) {
                    blokk.setPermittable(megjelenik.isSelected());
                    setTopPanelEnabled(!blokk.isPermittable() || megjelenik.isSelected());
                    break;
                }
            }
        }
    }//GEN-LAST:event_megjelenikActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel atadasSorkihagyasCimke;
    private JLabel atadasSzovegCimke;
    /**
     * Holds the four option cards under CardLayout; only the shown card is visible, and
     * getTopPanel relies on that.
     */
    private JPanel cards;
    private PrintoutBlock companyBlock;
    private PDFCompanySettingsPanel companyPanel;
    private PrintoutBlock customerBlock;
    private PDFCustomerSettingsPanel customerPanel;
    private PrintoutBlock informationBlock;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator4;
    private JLabel label;
    private JPanel labelPanel;
    private JPanel mainPanel;
    private JLabel megjelenes1;
    /**
     * The show-on-printout checkbox in the title row, visible only while the current block is
     * permittable.
     */
    private JCheckBox megjelenik;
    private JPanel megjelenitoPanel;
    /**
     * The miniature page whose PrintoutBlock children are scanned by the listener, the constructor
     * and megjelenikActionPerformed.
     */
    private JPanel page;
    private JPanel pagePanel;
    private PrintoutBlock signsBlock;
    private JCheckBox signsBuyerSign;
    private JSpinner signsEmptyRows;
    private JPanel signsPanel;
    private JCheckBox signsSellerSign;
    private JCheckBox signsSignets;
    private NotesEditor signsText;
    private JLabel tarolas;
    private JCheckBox tarolasKuldesnel;
    private JCheckBox tarolasMentesnel;
    private JCheckBox tarolasNyomtatasnal;
    private NotesEditor text;
    // End of variables declaration//GEN-END:variables
}
