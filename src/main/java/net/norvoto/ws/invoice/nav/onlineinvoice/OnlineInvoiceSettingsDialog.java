/*
 * Edits the online invoice service's technical user (login, password, signing key and exchange
 * key), laid out as label and field rows. getSettings builds a settings object from the fields.
 * checkConnection tests that object without storing it, action validates it on OK, and
 * deinitialize writes it through OnlineInvoiceSettingsLogic. initialize fills the fields from the
 * stored settings, so it has to run before deinitialize, or the empty fields would be stored.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.nav.onlineinvoice.exception.ClientErrorException;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceSettingsLogic;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceSettings;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Editor of the technical user registered at the online invoice service. The values are read on
 * initialize and stored on deinitialize; the connection can be tested before.
 */
public class OnlineInvoiceSettingsDialog extends DialogPanel implements Initializer {

    private final JTextField login = new JTextField(30);
    private final JPasswordField password = new JPasswordField(30);
    private final JTextField signingKey = new JTextField(30);
    private final JTextField exchangeKey = new JTextField(30);

    public OnlineInvoiceSettingsDialog() {
        setLayout(new GridBagLayout());
        addRow("Technikai felhasználó neve", login);
        addRow("Jelszó", password);
        addRow("XML aláírókulcs", signingKey);
        addRow("XML cserekulcs", exchangeKey);
        JButton check = new JButton("Kapcsolat ellenőrzése");
        check.addActionListener(e -> checkConnection());
        // The button row gets an empty label so that every row still adds two components and the
        // row index in addRow stays right.
        addRow("", check);
    }

    private void addRow(String text, JComponent component) {
        GridBagConstraints c = new GridBagConstraints();
        // Half the component count is the next row index, since every row adds a label and a
        // component.
        c.gridy = getComponentCount() / 2;
        c.insets = new Insets(2, 0, 2, 5);
        c.anchor = GridBagConstraints.LINE_END;
        add(new JLabel(text.isEmpty() ? "" : text + ":"), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        add(component, c);
    }

    private OnlineInvoiceSettings getSettings() {
        OnlineInvoiceSettings settings = new OnlineInvoiceSettings();
        settings.login = login.getText().trim();
        // The password stays a char array and is not trimmed, unlike the text fields.
        settings.password = password.getPassword();
        settings.signingKey = signingKey.getText().trim();
        settings.exchangeKey = exchangeKey.getText().trim();
        return settings;
    }

    private void checkConnection() {
        OnlineInvoiceSettings settings = getSettings();
        // The offline check comes first, so an incomplete form never reaches the service.
        if (!OnlineInvoiceSettingsLogic.offlineCheck(settings)) {
            Io.showWarningMessage(getTitle(), "Töltsön ki minden mezőt! A cserekulcs 16 karakter hosszú.");
            return;
        }
        // Uses the values typed so far and stores nothing; a null result means the connection
        // works, otherwise the returned text is shown.
        String error = OnlineInvoiceUserLogic.checkSettings(settings, false);
        if (error == null) {
            Io.showInfoMessage(getTitle(), "A kapcsolat a NAV Online Számla rendszerével rendben van.");
        } else {
            Io.showWarningMessage(getTitle(), error);
        }
    }

    @Override
    public void initialize() {
        try {
            OnlineInvoiceSettings settings = OnlineInvoiceSettingsLogic.get();
            login.setText(settings.login);
            password.setText(new String(settings.password));
            signingKey.setText(settings.signingKey);
            exchangeKey.setText(settings.exchangeKey);
        } catch (ClientErrorException ex) {
            Log.error("Read online invoice settings.", ex);
        }
    }

    @Override
    public void deinitialize() {
        try {
            // Writes whatever the fields hold at this point; a failure is logged, not shown to the
            // user.
            OnlineInvoiceSettingsLogic.set(getSettings());
        } catch (ClientErrorException ex) {
            Log.error("Store online invoice settings.", ex);
        }
    }

    /**
     * Settings left empty are accepted; partly filled ones are not.
     */
    @Override
    public boolean action(boolean okPressed) {
        OnlineInvoiceSettings settings = getSettings();
        // Empty means all four fields are blank. With nothing typed, OK is accepted; with only the
        // login filled, the offline check fails and the dialog stays open. Cancel always closes.
        boolean empty = settings.login.isEmpty() && settings.password.length == 0 && settings.signingKey.isEmpty() && settings.exchangeKey.isEmpty();
        if (okPressed && !empty && !OnlineInvoiceSettingsLogic.offlineCheck(settings)) {
            Io.showWarningMessage(getTitle(), "Töltsön ki minden mezőt! A cserekulcs 16 karakter hosszú.");
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "NAV Online Számla";
    }

    @Override
    public Icon getLogo() {
        return OnlineInvoiceLogic.getIcon(48);
    }
}
