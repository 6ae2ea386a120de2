/*
 * Keeps the toolbar controls in step with a PrintSettings object. setSettings fills the controls
 * with the filling flag raised, and after that each user change copies all controls back into the
 * settings and fires its command through the ActionListenerSet. setSettings must come before the
 * page setup button is used, and setSettingsDialog must come before the settings button can act.
 */
package net.norvoto.ws.print;

import icon.tango.TangoIcon;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;

import net.norvoto.swings.ActionListenerSet;

/**
 * Printer, copies, font and page setup of the printer dialog. Changes go straight into the print
 * settings and fire "printer", "copies", "font", "pageSetup" or, after the settings dialog of the
 * printout was closed with OK, "setup".
 */
public class PDFPagePrinterToolBar extends JToolBar {

    private static final ResourceBundle bundle = PrintBundle.getResource();

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private final JComboBox<String> printer = new JComboBox<>();
    private final JLabel copiesLabel = new JLabel(bundle.getString("PDF_PAGE_PRINTER_COPIES") + ":");
    private final JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
    private final JComboBox<String> fontName = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JSpinner fontSize = new JSpinner(new SpinnerNumberModel(9, 5, 30, 1));
    private final JButton pageSetup = new JButton(bundle.getString("PDF_PAGE_PRINTER_PAGE_SETUP"), TangoIcon.get("actions/document-properties", 22));
    private final JButton setup = new JButton(bundle.getString("PDF_PAGE_PRINTER_SETTINGS"), TangoIcon.get("emblems/emblem-system", 22));
    private PrintSettings settings;
    private PrintoutSettingsDialog settingsDialog;
    /**
     * True while the controls are filled from the settings, so no change is reported.
     */
    private boolean filling;

    public PDFPagePrinterToolBar() {
        setFloatable(false);
        setBorderPainted(false);
        // The printer list is filled once, here, from the print services present at construction.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            printer.addItem(service.getName());
        }
        printer.setToolTipText(bundle.getString("PDF_PAGE_PRINTER_PRINTER"));
        printer.setPreferredSize(new Dimension(200, 28));
        fontName.setToolTipText(bundle.getString("PDF_PAGE_PRINTER_FONT"));
        fontName.setPreferredSize(new Dimension(160, 28));
        add(printer);
        addSeparator();
        add(copiesLabel);
        add(copies);
        addSeparator();
        add(fontName);
        add(fontSize);
        addSeparator();
        add(pageSetup);
        add(setup);
        // Stays hidden until setSettingsDialog supplies a dialog.
        setup.setVisible(false);

        printer.addActionListener(e -> changed("printer"));
        copies.addChangeListener(e -> changed("copies"));
        fontName.addActionListener(e -> changed("font"));
        fontSize.addChangeListener(e -> changed("font"));
        pageSetup.addActionListener(e -> pageSetup());
        setup.addActionListener(e -> {
            if (settingsDialog.showDialog()) {
                actionListenerSet.fireActionPerformed("setup");
            }
        });
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * Shows the settings and edits them from now on.
     */
    public void setSettings(PrintSettings settings) {
        this.settings = settings;
        // Setting a value or selection fires the listeners registered in the constructor; without
        // the flag each fill step would run changed and write half-filled controls back into the
        // settings.
        filling = true;
        // A null name clears the selection, so a later change writes a null printer name and
        // getPrinterService falls back to the default printer.
        printer.setSelectedItem(settings.getPrinterService() == null ? null : settings.getPrinterService().getName());
        copies.setValue(settings.getCopies());
        fontName.setSelectedItem(settings.getFont().getFamily());
        fontSize.setValue(settings.getFont().getSize());
        filling = false;
    }

    private void changed(String command) {
        // Before setSettings there is nothing to write into, so changes are ignored.
        if (filling || settings == null) {
            return;
        }
        // All three values are written back whichever control changed; the command only tells
        // listeners what the change was.
        settings.setPrinterName((String) printer.getSelectedItem());
        settings.setCopies(getCopies());
        // The font is always rebuilt as plain, so a style in the stored font is dropped.
        settings.setFont(new Font((String) fontName.getSelectedItem(), Font.PLAIN, (Integer) fontSize.getValue()));
        actionListenerSet.fireActionPerformed(command);
    }

    private void pageSetup() {
        // pageDialog returns the very object passed in when cancelled and a new one otherwise, so
        // the identity check detects OK; settings must already be set here.
        PageFormat format = PrinterJob.getPrinterJob().pageDialog(settings.getPageFormat());
        if (format != settings.getPageFormat()) {
            settings.setPageFormat(format);
            actionListenerSet.fireActionPerformed("pageSetup");
        }
    }

    public int getCopies() {
        // The spinner model holds Integer values from 1 to 999.
        return (Integer) copies.getValue();
    }

    public void setCopies(Integer value) {
        // Null gives 1; the change listener then runs, firing "copies" when settings are set and
        // not being filled.
        copies.setValue(value == null ? 1 : value);
    }

    public void setCopiesEnabled(boolean enabled) {
        copiesLabel.setEnabled(enabled);
        copies.setEnabled(enabled);
    }

    public void setPageSetupEnabled(boolean enabled) {
        pageSetup.setEnabled(enabled);
    }

    public void setPageSetupVisible(boolean visible) {
        pageSetup.setVisible(visible);
    }

    /**
     * The settings button is shown only when there is a settings dialog.
     */
    public void setSettingsDialog(PrintoutSettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
        setup.setVisible(settingsDialog != null);
    }
}
