/*
 * Edits the objection protocol settings in two tabs, one for general options and one with a field
 * chooser per protocol item. initialize loads ObjectionSettings into the controls, fills each
 * chooser with the fields from getFields and selects the stored key; deinitialize copies the
 * controls back and stores the settings. The choosers are paired with the settings' key fields
 * purely by position, so the item list in the constructor, keys() and the indices in deinitialize
 * must keep one order.
 */
package net.norvoto.ws.customer.print.objection;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.norvoto.ws.customer.print.PrintoutBundle;
import net.norvoto.ws.datatable.FormRows;
import net.norvoto.ws.print.PrintoutSettingsDialog;

/**
 * Settings of the consumer objection protocol: copies, numbering, texts, header logo, and which
 * source field fills each entry. The offered fields are the customer's data columns; printouts
 * with other sources pass a subclass overriding getFields.
 */
public class ObjectionPDFSettings extends PrintoutSettingsDialog {

    private final ObjectionSettings settings = new ObjectionSettings();
    /**
     * Two copies by default, allowed from 1 to 99.
     */
    private final JSpinner copies = new JSpinner(new SpinnerNumberModel(2, 1, 99, 1));
    private final JCheckBox numbering = new JCheckBox(PrintoutBundle.getString("OBJECTION_NUMBERING"));
    private final JCheckBox autoNumbering = new JCheckBox(PrintoutBundle.getString("OBJECTION_AUTO_NUMBERING"));
    private final JTextField idPrefix = new JTextField();
    /**
     * The next save id starts at 1, with no upper limit.
     */
    private final JSpinner nextId = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
    private final JCheckBox headerLogo = new JCheckBox(PrintoutBundle.getString("PRINTOUT_HEADER_LOGO"));
    private final JTextArea mainNotes = new JTextArea();
    private final JTextArea footerNotes = new JTextArea();
    /**
     * Insertion order is kept, which the positional pairing with keys() and with the key array in
     * deinitialize relies on.
     */
    private final Map<String, ObjectionFieldChooser> choosers = new LinkedHashMap<>();

    public ObjectionPDFSettings() {
        JPanel general = form();
        int row = 0;
        FormRows.addRow(general, row++, PrintoutBundle.getString("OBJECTION_COPIES"), copies);
        FormRows.addRow(general, row++, null, numbering);
        FormRows.addRow(general, row++, null, autoNumbering);
        FormRows.addRow(general, row++, PrintoutBundle.getString("OBJECTION_ID_PREFIX"), idPrefix);
        FormRows.addRow(general, row++, PrintoutBundle.getString("OBJECTION_NEXT_ID"), nextId);
        FormRows.addRow(general, row++, null, headerLogo);
        FormRows.addRow(general, row++, PrintoutBundle.getString("OBJECTION_MAIN_NOTES"), scroll(mainNotes));
        FormRows.addRow(general, row, PrintoutBundle.getString("OBJECTION_FOOTER_NOTES"), scroll(footerNotes));

        JPanel mapping = form();
        row = 0;
        // Sixteen items; registrationDate and reportDate have choosers here but no entry in
        // ObjectionEditor.
        for (String item : new String[]{"saveId", "registrationDate", "customerName", "customerAddress", "productName", "productPrice",
            "deliveryDate", "reportDate", "errorDescription", "consumerLaw", "resolutionMode", "productIdentifiers",
            "productTakeOverDate", "productHandoverDate", "unrepairedNeed", "exchangeProductRelease"}) {
            ObjectionFieldChooser chooser = new ObjectionFieldChooser();
            choosers.put(item, chooser);
            // Each item needs an OBJECTION_FIELD_ text in the bundle; a missing one makes
            // ResourceBundle throw MissingResourceException while the dialog is built.
            FormRows.addRow(mapping, row++, PrintoutBundle.getString("OBJECTION_FIELD_" + item), chooser);
        }

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(PrintoutBundle.getString("OBJECTION_GENERAL"), new JScrollPane(general));
        tabs.addTab(PrintoutBundle.getString("OBJECTION_FIELDS"), new JScrollPane(mapping));
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(700, 520));
        add(tabs, BorderLayout.CENTER);
    }

    private static JPanel form() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setOpaque(false);
        return p;
    }

    private static JScrollPane scroll(JTextArea area) {
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane s = new JScrollPane(area);
        s.setPreferredSize(new Dimension(400, 120));
        return s;
    }

    /**
     * The fields a protocol entry can be taken from.
     */
    protected List<ObjectionField> getFields() {
        // Called at every initialize, so each opening offers the current fields.
        return new ObjectionCustomerFields().getFields();
    }

    @Override
    public String getTitle() {
        return PrintoutBundle.getString("OBJECTION_SETTINGS");
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("mimetypes/pdf", 48);
    }

    @Override
    public String getKey() {
        return ObjectionPDFPrintout.KEY;
    }

    @Override
    public void initialize() {
        settings.load();
        copies.setValue(settings.masolatok);
        numbering.setSelected(settings.sorszamozas);
        autoNumbering.setSelected(settings.automatikusSorszam);
        idPrefix.setText(settings.sorszamElotag);
        // Stored numbers below 1, e.g. 0, are shown as 1, the spinner's minimum.
        nextId.setValue(Math.max(1, settings.kovetkezoSorszam));
        headerLogo.setSelected(settings.fejlecLogo);
        mainNotes.setText(settings.foSzoveg);
        footerNotes.setText(settings.labjegyzet);
        List<ObjectionField> fields = getFields();
        String[] keys = keys();
        int i = 0;
        // Every chooser gets the same field list and the stored key at its own position.
        for (ObjectionFieldChooser chooser : choosers.values()) {
            chooser.setFields(fields);
            chooser.setSelectedKey(keys[i++]);
        }
    }

    @Override
    public void deinitialize() {
        // Both spinner models were built from int values, so their values are Integers.
        settings.masolatok = (Integer) copies.getValue();
        settings.sorszamozas = numbering.isSelected();
        settings.automatikusSorszam = autoNumbering.isSelected();
        // The prefix is trimmed; the notes are stored as typed.
        settings.sorszamElotag = idPrefix.getText().trim();
        settings.kovetkezoSorszam = (Integer) nextId.getValue();
        settings.fejlecLogo = headerLogo.isSelected();
        settings.foSzoveg = mainNotes.getText();
        settings.labjegyzet = footerNotes.getText();
        String[] k = new String[choosers.size()];
        int i = 0;
        for (ObjectionFieldChooser chooser : choosers.values()) {
            // No selection is stored as an empty string, which ObjectionEditor treats as unmapped
            // because it tests with isNullOrEmpty.
            k[i++] = chooser.getSelectedKey() == null ? "" : chooser.getSelectedKey();
        }
        // Indices follow the item order of the constructor: 0 saveId, 1 registrationDate, 2
        // customerName, and so on to 15 exchangeProductRelease.
        settings.sorszamMentesKulcs = k[0];
        settings.felvetelDatumaKulcs = k[1];
        settings.fogyasztoNeveKulcs = k[2];
        settings.fogyasztoCimeKulcs = k[3];
        settings.termekNevKulcs = k[4];
        settings.termekVetelarKulcs = k[5];
        settings.teljesitesDatumKulcs = k[6];
        settings.hibajelentesDatumKulcs = k[7];
        settings.hibaLeirasKulcs = k[8];
        settings.fogyasztoJogKulcs = k[9];
        settings.rendezesModjaKulcs = k[10];
        settings.termekazonositoAdatokKulcs = k[11];
        settings.termekAtvetelDatumKulcs = k[12];
        settings.termekAtadasDatumKulcs = k[13];
        settings.javitatlanIgenyKulcs = k[14];
        settings.cseretermekKiadasaKulcs = k[15];
        // Persists all values at once, after every field has been set.
        settings.store();
    }

    /**
     * The mapped field keys in the order of the choosers.
     */
    private String[] keys() {
        // Same order as the chooser items; reordering one without the other selects the wrong
        // stored key for a chooser.
        return new String[]{settings.sorszamMentesKulcs, settings.felvetelDatumaKulcs, settings.fogyasztoNeveKulcs, settings.fogyasztoCimeKulcs,
            settings.termekNevKulcs, settings.termekVetelarKulcs, settings.teljesitesDatumKulcs, settings.hibajelentesDatumKulcs,
            settings.hibaLeirasKulcs, settings.fogyasztoJogKulcs, settings.rendezesModjaKulcs, settings.termekazonositoAdatokKulcs,
            settings.termekAtvetelDatumKulcs, settings.termekAtadasDatumKulcs, settings.javitatlanIgenyKulcs, settings.cseretermekKiadasaKulcs};
    }
}
