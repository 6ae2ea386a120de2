/*
 * Builds the settings dialog for the cash report PDF. A white page preview on the west holds two
 * clickable blocks, and clicking one switches the card on the right between the main and the
 * issuer settings panels and updates the heading above them. initialize loads each block's
 * permitted flag from the database settings and initializes both panels, and deinitialize writes
 * the flags back under the same names. The constructor must set the block and panel keys before
 * either method runs, since the stored setting names are built from those keys.
 */
package net.norvoto.ws3.cashregister.surface.user;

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
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import net.norvoto.swings.GradientPanel;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.printout.PDFCompanySettingsPanel;
import net.norvoto.ws.customer.print.PDFMainSettingsPanel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.print.PrintSettingsInterface;
import net.norvoto.ws.print.PrintoutBlock;
import net.norvoto.ws.print.PrintoutSettingsDialog;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashReportLogic;

/**
 * Beállító panel PDF-hez.
 */
public class CashReportPdfSettings extends PrintoutSettingsDialog implements Initializer, PrintSettingsInterface {

  private static final ResourceBundle bundle = CashRegisterBundle.getResource();
  private JPanel cards;
  private PrintoutBlock companyBlock;
  private PDFCompanySettingsPanel companyPanel;
  private JPanel contentPanel;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JLabel label;
  private JPanel labelPanel;
  private PrintoutBlock mainBlock;
  private PDFMainSettingsPanel mainPanel;
  private JPanel page;
  private JPanel pagePanel;
  /**
   * One listener is shared by every block on the page; it acts only on a "mouseReleased" command
   * whose source is a PrintoutBlock, and ignores every other event.
   */
  private final ActionListener blokkActionListener = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      if (e.getSource() instanceof PrintoutBlock) {
        PrintoutBlock blokk = (PrintoutBlock) e.getSource();
        if (e.getActionCommand().equals("mouseReleased")) {
          // Clears the selection on every other block so that only the clicked block stays
          // selected; the clicked block itself is not changed here.
          for (Component c : page.getComponents()) {
            if (c instanceof PrintoutBlock && c != blokk) {
              ((PrintoutBlock) c).setSelected(false);
            }
          }

          label.setText(blokk.getTitle());
          label.setIcon(blokk.getIcon());

          // These card names must match the ones used in initComponents; a block that is neither
          // mainBlock nor companyBlock leaves the current card showing.
          CardLayout layout = (CardLayout) cards.getLayout();
          if (blokk == mainBlock) {
            layout.show(cards, "main");
          } else if (blokk == companyBlock) {
            layout.show(cards, "company");
          }

          // The shown panel is enabled when the block cannot be permitted at all, or when it is
          // permitted; both blocks here are made non-permittable, so this always passes true.
          setTopPanelEnabled(!blokk.isPermittable() || blokk.isPermitted());
        }
      }
    }
  };

  public CashReportPdfSettings() {
    initComponents();

    // Both panels use the same key, which is the string getKey returns.
    mainPanel.setKey("cashregister.printout.report.pdf");
    companyPanel.setKey("cashregister.printout.report.pdf");

    mainBlock.setKey("mainBlock");
    companyBlock.setKey("companyBlock");

    // This needs initComponents to have run first, because the page is empty until then.
    for (Component c : page.getComponents()) {
      if (c instanceof PrintoutBlock) {
        ((PrintoutBlock) c).getActionListenerSet().addActionListener(blokkActionListener);
      }
    }

    // Because neither block is permittable, a click never disables the settings panel.
    mainBlock.setPermittable(false);
    companyBlock.setPermittable(false);

    mainBlock.setTitle(bundle.getString("CASH_REPORT"));

    companyBlock.setTitle(bundle.getString("ISSUER"));

    mainBlock.setIcon(CashReportLogic.getIcon(22));
    companyBlock.setIcon(Customer.getIcon(22));

    // This sets up the same state a click on mainBlock would produce; the "main" card is added
    // first, so CardLayout already shows it.
    mainBlock.setSelected(true);
    label.setText(mainBlock.getTitle());
    label.setIcon(mainBlock.getIcon());

    setTopPanelEnabled(true);
  }

  public Icon getLogo() {
    return TangoIcon.get("actions/format-justify-fill", 48);
  }

  /**
   * Each stored name is the report prefix plus the block key, for example
   * "cashregister.printout.report.pdf.mainBlock". The block's default permitted flag is passed as
   * the second argument.
   */
  public void initialize() {
    DatabaseSettings settings = Database.getInstance().getSettings();

    mainPanel.initialize();
    companyPanel.initialize();

    for (Component c : page.getComponents()) {
      if (c instanceof PrintoutBlock) {
        PrintoutBlock blokk = (PrintoutBlock) c;
        // The cast throws ClassCastException if the settings object does not implement
        // SimpleSettingsInterface.
        blokk.setPermitted(((SimpleSettingsInterface) settings).get("cashregister.printout.report.pdf." + blokk.getKey(), blokk.isDefaultPermitted()));
      }
    }
  }

  /**
   * Mirrors initialize: it uses the same setting names and writes each block's current permitted
   * flag.
   */
  public void deinitialize() {
    DatabaseSettings settings = Database.getInstance().getSettings();

    mainPanel.deinitialize();
    companyPanel.deinitialize();

    for (Component c : page.getComponents()) {
      if (c instanceof PrintoutBlock) {
        PrintoutBlock blokk = (PrintoutBlock) c;
        ((SimpleSettingsInterface) settings).set("cashregister.printout.report.pdf." + blokk.getKey(), blokk.isPermitted());
      }
    }
  }

  public String getKey() {
    return "cashregister.printout.report.pdf";
  }

  /**
   * Does nothing when no visible card panel is found.
   */
  private void setTopPanelEnabled(boolean b) {
    JPanel panel = getTopPanel();
    if (panel != null) {
      panel.setEnabled(b);
    }
  }

  /**
   * CardLayout makes only the shown card visible, so the first visible JPanel is the current card;
   * during a click it is the card just shown.
   */
  private JPanel getTopPanel() {
    for (Component component : cards.getComponents()) {
      if (component instanceof JPanel && component.isVisible()) {
        return (JPanel) component;
      }
    }
    return null;
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  @SuppressWarnings("unchecked")
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        cards = new JPanel();
        mainPanel = new PDFMainSettingsPanel();
        companyPanel = new PDFCompanySettingsPanel();
        labelPanel = new JPanel();
        label = new JLabel();
        jSeparator1 = new JSeparator();
        pagePanel = new GradientPanel(3);
        jSeparator2 = new JSeparator();
        page = new JPanel();
        mainBlock = new PrintoutBlock();
        companyBlock = new PrintoutBlock();

        setLayout(new BorderLayout());

        contentPanel.setLayout(new BorderLayout());

        // The names "main" and "company" are the ones the block listener passes to
        // CardLayout.show.
        cards.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        cards.setLayout(new CardLayout());
        cards.add(mainPanel, "main");
        cards.add(companyPanel, "company");

        contentPanel.add(cards, BorderLayout.CENTER);

        labelPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
        labelPanel.setLayout(new GridBagLayout());

        label.setFont(new Font("DejaVu Sans", Font.BOLD, 16)); // NOI18N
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

        contentPanel.add(labelPanel, BorderLayout.PAGE_START);

        add(contentPanel, BorderLayout.CENTER);

        // In the left area the page sits in column 0, and a vertical separator in column 1 spans
        // two rows beside it.
        pagePanel.setLayout(new GridBagLayout());

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 0.5;
        pagePanel.add(jSeparator2, gridBagConstraints);

        page.setBackground(Color.white);
        page.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor("Button.shadow")), BorderFactory.createBevelBorder(BevelBorder.RAISED)));
        // Fixing both the minimum and the preferred size keeps the preview at 300 by 390 pixels.
        page.setMinimumSize(new Dimension(300, 390));
        page.setName("");
        page.setPreferredSize(new Dimension(300, 390));
        page.setLayout(new GridBagLayout());

        // With default grid positions this block lands in the first cell, row 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        page.add(mainBlock, gridBagConstraints);

        // Row 1 takes all the spare height, and anchoring its block at PAGE_START keeps both
        // blocks at the top of the page with empty space below.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        page.add(companyBlock, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 20, 5, 20);
        pagePanel.add(page, gridBagConstraints);

        // The preview page goes on the west side, and the heading and cards fill the centre.
        add(pagePanel, BorderLayout.WEST);
    }
}
