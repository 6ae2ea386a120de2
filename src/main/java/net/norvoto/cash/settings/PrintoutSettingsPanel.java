/*
 * Shows a chooser of printouts and, under it, the settings panel for the chosen printout. Display
 * names from the resource bundle map to panel classes, kept in locale collation order. Picking a
 * name builds that panel class reflectively on first use, initializes it, caches it, and puts it
 * in the centre. Calling initialize selects the first entry. Calling deinitialize releases every
 * panel built so far, whether shown or not.
 */
package net.norvoto.cash.settings;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.ws.combo.LabelComboRenderer;
import net.norvoto.ws.customer.printout.PDFDataProtectionStatementSettings;
import net.norvoto.ws.invoice.printout.PDFSimpleInvoiceSettings;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.cashregister.surface.user.CashReportPdfSettings;

public class PrintoutSettingsPanel extends JPanel implements Initializer {
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/cash/Bundle");
    /**
     * The Collator orders the keys by locale rules, so the chooser lists the names in that order
     * rather than by raw character codes.
     */
    private final Map<String, Class> classes = new TreeMap<>(Collator.getInstance());
    /**
     * Caches one built panel per class, so going back to a printout reuses its panel and keeps its
     * state.
     */
    private final Map<Class, Component> components = new HashMap<>();

    public PrintoutSettingsPanel() {
        initComponents();
        LabelComboRenderer renderer = new LabelComboRenderer(
                TangoIcon.get("actions/format-justify-fill", 22), 2);
        renderer.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        chooser.setRenderer(renderer);
        // The printouts of the program, each with the settings panel its printer opens.
        classes.put(bundle.getString("CASH_PRINTOUT_CASH_REGISTER"), CashReportPdfSettings.class);
        classes.put(bundle.getString("CASH_PRINTOUT_INVOICE"), PDFSimpleInvoiceSettings.class);
        classes.put(bundle.getString("CASH_PRINTOUT_DATA_PROTECTION_STATEMENT"), PDFDataProtectionStatementSettings.class);
        DefaultComboBoxModel model = new DefaultComboBoxModel<>();
        for (String name : classes.keySet()) {
            model.addElement(name);
        }
        // DefaultComboBoxModel selects the first element it receives, so the selection is cleared
        // here; no panel appears until a selection is made.
        model.setSelectedItem(null);
        chooser.setModel(model);
        chooser.setSelectedItem("Általános tudnivalók"); // NOI18N
    }
    
    /**
     * Swaps the centre component for an instance of c, and does nothing if an instance of exactly
     * that class is already shown.
     */
    private void setComponent(Class c) {
        // The cast relies on the BorderLayout set in initComponents.
        BorderLayout bl = (BorderLayout)getLayout();
        Component com = bl.getLayoutComponent(BorderLayout.CENTER);
        if (com != null) {
            if (com.getClass().equals(c)) {
               return;
            }
            // The old panel is only removed, not deinitialized, so it stays cached and live for
            // reuse.
            remove(com);
        }
        com = components.get(c);
        if (com != null && com.getClass().equals(c)) {
            add(com, BorderLayout.CENTER);
        } else {
            // The class needs a public no-argument constructor; if building or initializing fails,
            // the error is logged and the centre stays empty.
            try {
                com = (Component)c.newInstance();
                init(com);
                components.put(c, com);
                add(com, BorderLayout.CENTER);
            } catch (Exception ex) {
                Log.error("Set settings component.", ex);
            }
        }
        // Needed after add or remove, because Swing does not lay out or repaint a changed
        // container on its own.
        revalidate();    
        repaint();
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {
        printouts = new javax.swing.JPanel();
        northPanel = new javax.swing.JPanel();
        chooser = new javax.swing.JComboBox();
        printoutLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        printouts.setBorder(null);
        printouts.setLayout(new java.awt.BorderLayout(5, 5));

        northPanel.setLayout(new java.awt.BorderLayout(5, 0));

        chooser.setFont(new java.awt.Font("DejaVu Sans", 0, 14));
        chooser.setMinimumSize(new java.awt.Dimension(51, 35));
        chooser.setPreferredSize(new java.awt.Dimension(51, 35));
        chooser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooserActionPerformed(evt);
            }
        });
        // The chooser takes the stretching centre and the label sits on the left; both go in the
        // strip at the top of the panel.
        northPanel.add(chooser, java.awt.BorderLayout.CENTER);

        printoutLabel.setFont(new java.awt.Font("DejaVu Sans", 0, 14));
        printoutLabel.setText(bundle.getString("CASH_PRINTOUT") + ":"); // NOI18N
        northPanel.add(printoutLabel, java.awt.BorderLayout.WEST);

        printouts.add(northPanel, java.awt.BorderLayout.NORTH);

        add(printouts, java.awt.BorderLayout.NORTH);
    }

    private void chooserActionPerformed(ActionEvent evt) {
        // Ignores the empty selection, and names with no mapped class.
        if (chooser.getSelectedItem() != null) {
            Class c = classes.get((String)chooser.getSelectedItem());
            if (c != null) {
                setComponent(c);
            }
        }
    }
    
    private void init(Component component) {
        if (component instanceof Initializer) {
            ((Initializer)component).initialize();
        }
    }
    
    private void deinit(Component component) {
        if (component instanceof Initializer) {
            ((Initializer)component).deinitialize();
        }
    }

    @Override
    public void initialize() {
        // Selects the first name in collation order; this fires the action listener, which shows
        // that printout's panel.
        chooser.setSelectedIndex(0);
    }

    @Override
    public void deinitialize() {
        // This covers all cached panels, not just the visible one, and the cache is not cleared
        // afterwards.
        for (Component c : components.values()) {
            deinit(c);
        }
    }

    private javax.swing.JComboBox chooser;
    private javax.swing.JPanel northPanel;
    private javax.swing.JLabel printoutLabel;
    private javax.swing.JPanel printouts;

}
