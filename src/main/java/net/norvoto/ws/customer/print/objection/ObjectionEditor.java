/*
 * Edits a consumer objection protocol before printing. The constructor creates one Entry per
 * protocol field, and each Entry adds itself to the entries list and to a form row. initialize
 * loads the settings, lets the filler write into the objection, then shows every value and
 * disables entries bound to a source field. action checks on OK that every entry parses and marks
 * the edit as confirmed; deinitialize, which must come after it, copies the editable entries back
 * into the same objection.
 */
package net.norvoto.ws.customer.print.objection;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.customer.print.PrintoutBundle;
import net.norvoto.ws.datatable.FormRows;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;

/**
 * Shows the protocol entries as the filler gives them and lets the user complete them before
 * printing. Entries taken from a mapped field, and the customer's name and address, are filled
 * again at every layout, so they are shown read-only. The settings button opens the printout's
 * settings dialog. Confirmed values are written into the objection once.
 */
public class ObjectionEditor extends DialogPanel implements Initializer {

    /**
     * Shared target: the filler writes into it at each initialize, and deinitialize writes the
     * confirmed edits into it.
     */
    private final Objection objection;
    private final ObjectionFiller filler;
    private final Class<? extends ObjectionPDFSettings> settingsClass;
    /**
     * Reloaded at each initialize; the entries' mapping functions read it to decide which inputs
     * are disabled.
     */
    private final ObjectionSettings settings = new ObjectionSettings();
    /**
     * Kept in creation order, which is also the order of the form rows, of the checks in action
     * and of the writes.
     */
    private final List<Entry> entries = new ArrayList<>();
    private final JPanel form = new JPanel(new GridBagLayout());
    private final ObjectionUnrepairedNeedChooser unrepairedNeed = new ObjectionUnrepairedNeedChooser();
    private final JLabel message = new JLabel(" ");
    /**
     * Set only when OK was pressed and every entry parsed; deinitialize clears it, so the
     * objection is written at most once per confirmation.
     */
    private boolean confirmed;

    /**
     * One protocol entry: its editor, how it is read from and written to the objection, and the
     * settings key of the field it may be mapped to.
     */
    private final class Entry {

        final JComponent input;
        final Function<Objection, Object> getter;
        final BiConsumer<Objection, Object> setter;
        /**
         * Gives the source key that binds the entry; a null function, as for the rejection reason,
         * leaves the entry always editable.
         */
        final Function<ObjectionSettings, String> mapping;
        /**
         * Decides how read parses the text: Date and BigDecimal are parsed, any other text entry
         * returns the text itself.
         */
        final Class<?> type;

        Entry(String labelKey, JComponent input, Class<?> type, Function<Objection, Object> getter, BiConsumer<Objection, Object> setter, Function<ObjectionSettings, String> mapping) {
            this.input = input;
            this.type = type;
            this.getter = getter;
            this.setter = setter;
            this.mapping = mapping;
            // Registering before the row is added makes entries.size() the row number, so the
            // first entry goes into row 1.
            entries.add(this);
            // Text areas wrap by word and sit in a 400 by 60 scroll pane; single-line fields are
            // added directly.
            JComponent view = input instanceof JTextArea ? new JScrollPane(input) : input;
            if (input instanceof JTextArea) {
                view.setPreferredSize(new Dimension(400, 60));
                ((JTextArea) input).setLineWrap(true);
                ((JTextArea) input).setWrapStyleWord(true);
            }
            FormRows.addRow(form, entries.size(), PrintoutBundle.getString(labelKey), view);
        }

        void show(Object value) {
            // The chooser is recognised by identity; every other input is a text component,
            // showing null as empty, dates in the common date format and prices as plain strings,
            // e.g. 1E+3 as 1000.
            if (input == unrepairedNeed) {
                unrepairedNeed.setBooleanValue((Boolean) value);
            } else {
                ((JTextComponent) input).setText(value == null ? ""
                        : value instanceof Date ? Format.getDateFormat().format(value)
                        : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
            }
            // An entry is read-only when its mapping yields a non-empty string. For the save id,
            // numbering off gives off and automatic numbering gives auto, so it is editable only
            // with manual numbering and no key chosen. Name and address turn read-only, with the
            // text customer, once the objection holds them.
            boolean mapped = mapping != null && !StringUtils.isNullOrEmpty(mapping.apply(settings));
            input.setEnabled(!mapped);
        }

        /**
         * @throws ParseException for a date or price that cannot be read
         */
        Object read() throws ParseException {
            if (input == unrepairedNeed) {
                return unrepairedNeed.getBooleanValue();
            }
            // Input is trimmed, and blank input reads as null, so clearing a field clears the
            // objection value.
            String text = ((JTextComponent) input).getText().trim();
            if (text.isEmpty()) {
                return null;
            } else if (type == Date.class) {
                return Format.getDateFormat().parse(text);
            } else if (type == BigDecimal.class) {
                try {
                    // Commas become dots and spaces are dropped, so 1 234,50 reads as 1234.50.
                    return new BigDecimal(text.replace(',', '.').replace(" ", ""));
                } catch (NumberFormatException e) {
                    // Turned into a ParseException so that callers handle one exception type for
                    // dates and prices.
                    throw new ParseException(text, 0);
                }
            }
            return text;
        }
    }

    public ObjectionEditor(Objection objection, ObjectionFiller filler, Class<? extends ObjectionPDFSettings> settingsClass) {
        this.objection = objection;
        this.filler = filler;
        this.settingsClass = settingsClass;
        new Entry("OBJECTION_FIELD_saveId", new JTextField(), String.class, o -> o.jegyzokonyvSorszam, (o, v) -> o.jegyzokonyvSorszam = (String) v, s -> s.sorszamozas ? s.automatikusSorszam ? "auto" : s.sorszamMentesKulcs : "off");
        // Name and address test the editor's own objection after filling: a name already present
        // binds the entry to the customer, otherwise the chosen source key decides.
        new Entry("OBJECTION_FIELD_customerName", new JTextField(), String.class, o -> o.fogyasztoNev, (o, v) -> o.fogyasztoNev = (String) v, s -> objection.fogyasztoNev == null ? s.fogyasztoNeveKulcs : "customer");
        new Entry("OBJECTION_FIELD_customerAddress", new JTextField(), String.class, o -> o.fogyasztoCim, (o, v) -> o.fogyasztoCim = (String) v, s -> objection.fogyasztoCim == null ? s.fogyasztoCimeKulcs : "customer");
        new Entry("OBJECTION_FIELD_productName", new JTextField(), String.class, o -> o.termekMegnevezes, (o, v) -> o.termekMegnevezes = (String) v, s -> s.termekNevKulcs);
        new Entry("OBJECTION_FIELD_productPrice", new JTextField(), BigDecimal.class, o -> o.termekVetelar, (o, v) -> o.termekVetelar = (BigDecimal) v, s -> s.termekVetelarKulcs);
        new Entry("OBJECTION_FIELD_deliveryDate", new JTextField(), Date.class, o -> o.teljesitesIdo, (o, v) -> o.teljesitesIdo = (Date) v, s -> s.teljesitesDatumKulcs);
        new Entry("OBJECTION_FIELD_errorDescription", new JTextArea(), String.class, o -> o.hibaLeiras, (o, v) -> o.hibaLeiras = (String) v, s -> s.hibaLeirasKulcs);
        new Entry("OBJECTION_FIELD_consumerLaw", new JTextArea(), String.class, o -> o.fogyasztoiJog, (o, v) -> o.fogyasztoiJog = (String) v, s -> s.fogyasztoJogKulcs);
        new Entry("OBJECTION_FIELD_resolutionMode", new JTextArea(), String.class, o -> o.rendezesModja, (o, v) -> o.rendezesModja = (String) v, s -> s.rendezesModjaKulcs);
        // No mapping, so the rejection reason stays editable whatever the settings.
        new Entry("OBJECTION_REJECTION_REASON", new JTextArea(), String.class, o -> o.elutasitasIndoka, (o, v) -> o.elutasitasIndoka = (String) v, null);
        new Entry("OBJECTION_FIELD_productIdentifiers", new JTextArea(), String.class, o -> o.beazonositasiAdatok, (o, v) -> o.beazonositasiAdatok = (String) v, s -> s.termekazonositoAdatokKulcs);
        new Entry("OBJECTION_FIELD_productTakeOverDate", new JTextField(), Date.class, o -> o.vallalkozasAtvetelIdo, (o, v) -> o.vallalkozasAtvetelIdo = (Date) v, s -> s.termekAtvetelDatumKulcs);
        new Entry("OBJECTION_FIELD_productHandoverDate", new JTextField(), Date.class, o -> o.fogyasztoAtveteliIdo, (o, v) -> o.fogyasztoAtveteliIdo = (Date) v, s -> s.termekAtadasDatumKulcs);
        // The only entry without a text component; its value is a Boolean.
        new Entry("OBJECTION_FIELD_unrepairedNeed", unrepairedNeed, Boolean.class, o -> o.javitatlanIgeny, (o, v) -> o.javitatlanIgeny = (Boolean) v, s -> s.javitatlanIgenyKulcs);
        new Entry("OBJECTION_FIELD_exchangeProductRelease", new JTextField(), String.class, o -> o.cseretermekKiadasa, (o, v) -> o.cseretermekKiadasa = (String) v, s -> s.cseretermekKiadasaKulcs);

        JButton settingsButton = new JButton(PrintoutBundle.getString("OBJECTION_SETTINGS"), TangoIcon.get("categories/preferences-system", 16));
        settingsButton.addActionListener(e -> openSettings());
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEADING));
        south.add(settingsButton);
        south.add(message);
        message.setForeground(Color.red);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(700, 560));
        add(new JScrollPane(form), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return PrintoutBundle.getString("OBJECTION_TITLE");
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("mimetypes/pdf", 48);
    }

    @Override
    public void initialize() {
        // Settings are loaded first: the filler receives them, and the mapping checks in show read
        // them.
        settings.load();
        filler.fill(objection, settings);
        // Every entry is redrawn from the objection, replacing anything typed.
        for (Entry e : entries) {
            e.show(e.getter.apply(objection));
        }
    }

    private void openSettings() {
        try {
            // The dialog class is created through its public no-argument constructor; the form is
            // refreshed only when showDialog returns true.
            if (settingsClass.getConstructor().newInstance().showDialog()) {
                // Typed values of the editable entries are saved first, because initialize
                // overwrites every input.
                Map<Entry, Object> edits = new HashMap<>();
                for (Entry e : entries) {
                    if (e.input.isEnabled()) {
                        edits.put(e, e.input == unrepairedNeed ? (Object) unrepairedNeed.getBooleanValue() : ((JTextComponent) e.input).getText());
                    }
                }
                initialize();
                // Edits go back only into entries still editable under the new settings; an entry
                // that became mapped keeps the filled value.
                for (Entry e : entries) {
                    if (e.input.isEnabled() && edits.containsKey(e)) {
                        e.show(edits.get(e));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A dialog class that cannot be created is logged, and the editor stays as it was.
            Log.error("Open objection printout settings.", e);
        }
    }

    @Override
    public boolean action(boolean okPressed) {
        // Clears the previous message and confirmation, so a cancel or a failed check leaves
        // nothing to write; cancel still returns true.
        message.setText(" ");
        confirmed = false;
        if (okPressed) {
            // All entries are checked, read-only ones too; the first one that does not parse gets
            // the focus and false is returned.
            for (Entry e : entries) {
                try {
                    e.read();
                } catch (ParseException ex) {
                    message.setText(PrintoutBundle.getString("OBJECTION_WRONG_VALUE"));
                    e.input.requestFocusInWindow();
                    return false;
                }
            }
            confirmed = true;
        }
        return true;
    }

    /**
     * Writes the confirmed values of the editable entries; later calls do nothing.
     */
    @Override
    public void deinitialize() {
        if (confirmed) {
            confirmed = false;
            for (Entry e : entries) {
                // Read-only entries are skipped, so mapped values stay as the filler wrote them.
                if (e.input.isEnabled()) {
                    try {
                        e.setter.accept(objection, e.read());
                    } catch (ParseException ex) {
                        // An entry that no longer parses is logged and left unchanged, while the
                        // others are still written.
                        Log.warning("Read objection entry.", ex);
                    }
                }
            }
        }
    }
}
