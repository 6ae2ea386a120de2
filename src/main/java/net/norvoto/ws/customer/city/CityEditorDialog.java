/*
 * Swing panel for entering or editing a city's name, optional state and postcode. It implements
 * CityInterface, so its getters and setters read and write the text fields directly. The
 * constructor sizes the panel and shows or hides the state row according to the default locale,
 * and caps field lengths using City's limits. In the keyboard flow, Enter in postcode moves to the
 * name field, Enter in the name field validates through action(true) and closes the dialog as OK,
 * and Escape closes it as cancelled.
 */
package net.norvoto.ws.customer.city;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.swings.LimitedPlainDocument;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.dialog.CancelCheck;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.locale.Language;

public final class CityEditorDialog extends DialogPanel implements CityInterface, KeyListener {
    
    /**
     * One shared bundle supplies the title, the labels and the validation message.
     */
    private static final ResourceBundle bundle = CustomerBundle.getResource();
    
    /**
     * Not shown in any field; kept so getId/setId round-trip and so action can tell an existing
     * city from a new one.
     */
    private Integer id;

    private JTextField cityName;
    private JLabel label;
    private JLabel message;
    private JLabel nameLabel;
    private JTextField postcode;
    private JLabel postcodeLabel;
    private JTextField state;
    private JLabel stateLabel;
    
    /**
     * initComponents must run first because it creates every field used below. HU and the GB group
     * hide the state row and shrink the height to 170. US, CA, AU and IN show it at 200. Any other
     * locale keeps the 200 size and the visible state row set in initComponents.
     */
    public CityEditorDialog() {
        initComponents();
        if (Language.HU.equals(Language.getDefaultLocale())) {
            this.setMinimumSize(new Dimension(350, 170));
            this.setPreferredSize(new Dimension(350, 170));
            this.stateLabel.setVisible(false);
            this.state.setVisible(false);
        } else if (Language.US.equals(Language.getDefaultLocale()) || Language.CA.equals(Language.getDefaultLocale()) || Language.AU.equals(Language.getDefaultLocale()) || Language.IN.equals(Language.getDefaultLocale())) {
            this.setMinimumSize(new Dimension(350, 200));
            this.setPreferredSize(new Dimension(350, 200));
            this.stateLabel.setVisible(true);
            this.state.setVisible(true);
        } else if (Language.GB.equals(Language.getDefaultLocale()) || Language.SR.equals(Language.getDefaultLocale()) || Language.ZA.equals(Language.getDefaultLocale()) || Language.AE.equals(Language.getDefaultLocale()) || Language.IE.equals(Language.getDefaultLocale())) {
            this.setMinimumSize(new Dimension(350, 170));
            this.setPreferredSize(new Dimension(350, 170));
            this.stateLabel.setVisible(false);
            this.state.setVisible(false);
        }
        // setDocument replaces the field's document, so this runs before any text is set through
        // setCity.
        cityName.setDocument(new LimitedPlainDocument(City.NAME_LENGTH));
        postcode.setDocument(new LimitedPlainDocument(City.POST_CODE_LENGTH));
        cityName.addKeyListener(this);
        postcode.addKeyListener(this);
    }
    
    public String getTitle() {
        return bundle.getString("CUSTOMER_CITY_EDITOR_TITLE");
    }

    public Icon getLogo() {
        return OnebitIcon.get("onebit_01", 48);
    }

    /**
     * Clears the previous message first. On OK, a blank or whitespace-only name shows an error,
     * returns focus to the name field and refuses to close.
     */
    public boolean action(boolean okPressed) {
        message.setText("");
        if (okPressed) {
            if (this.cityName.getText().trim().isEmpty()) {
                this.message.setText(bundle.getString("CUSTOMER_CITY_EDITOR_NO_NAME"));
                this.cityName.requestFocusInWindow();
                return false;
            }
            return true;
        }
        // Cancelling an existing city (id set) closes at once; for a new one, CancelCheck decides.
        return id != null || CancelCheck.check();
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer newId) {
        this.id = newId;
    }
    
    /**
     * Blank text becomes null; otherwise the untrimmed text is returned, so " 1052 " stays " 1052
     * ".
     */
    @Override
    public String getPostcode() {
        return this.postcode.getText().trim().isEmpty() ? null : this.postcode.getText();
    }

    @Override
    public void setPostcode(String code) {
        // Null is shown as an empty field, and the city-name and state setters do the same.
        this.postcode.setText(code == null ? "" : code);
    }
    
    @Override
    public String getCityName() {
        // Returns the raw text, which may be empty but never null; getState behaves the same.
        return this.cityName.getText();
    }

    @Override
    public void setCityName(String name) {
        this.cityName.setText(name == null ? "" : name);
    }
    
    /**
     * A null city leaves every field as it was. setId also copies the id, which changes how cancel
     * behaves in action.
     */
    public void setCity(CityInterface city) {
        if (city != null) {
            this.setId(city.getId());
            this.setPostcode(city.getPostcode());
            this.setState(city.getState());
            this.setCityName(city.getCityName());
        }
    }

    /**
     * Left empty; only keyReleased reacts to keys.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Registered only on the postcode and name fields, so Enter and Escape in the state field are
     * not handled here. The OK flag is set before the dialog is hidden so the caller sees the
     * right outcome.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.setOkPressed(false);
            dialog.setVisible(false);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter in the postcode field only moves focus and never submits.
            if (e.getSource() == postcode) {
                cityName.requestFocusInWindow();
            } else if (e.getSource() == cityName) {
                // If validation fails, the dialog stays open with the message shown.
                if (action(true)) {
                    dialog.setOkPressed(true);
                    dialog.setVisible(false);
                }
            }
        }
    }

    @Override
    public String getState() {
        return this.state.getText();
    }

    @Override
    public void setState(String state) {
        this.state.setText(state == null ? "" : state);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        label = new JLabel();
        postcodeLabel = new JLabel();
        nameLabel = new JLabel();
        postcode = new JTextField();
        cityName = new JTextField();
        message = new JLabel();
        stateLabel = new JLabel();
        state = new JTextField();

        // The constructor replaces this default size for the locales it recognises.
        setMinimumSize(new Dimension(350, 200));
        setPreferredSize(new Dimension(350, 200));
        // Whenever the panel itself gains focus, focus is moved to the postcode field.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                CityEditorDialog.this.formFocusGained(evt);
            }
        });
        // Grid rows are the title at row 0 spanning both columns, then name at 1, state at 2,
        // postcode at 3 and the message at 4.
        setLayout(new GridBagLayout());

        label.setFont(new Font("DejaVu Sans", 0, 16)); // NOI18N
        label.setText(bundle.getString("CUSTOMER_EDITOR_LABEL")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(label, gridBagConstraints);

        postcodeLabel.setText(bundle.getString("CUSTOMER_EDITOR_ZIP")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        add(postcodeLabel, gridBagConstraints);

        nameLabel.setText(bundle.getString("CUSTOMER_EDITOR_NAME")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        add(nameLabel, gridBagConstraints);

        postcode.setMinimumSize(new Dimension(100, 27));
        postcode.setPreferredSize(new Dimension(100, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(postcode, gridBagConstraints);

        cityName.setMinimumSize(new Dimension(250, 27));
        cityName.setPreferredSize(new Dimension(250, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(cityName, gridBagConstraints);

        // Red bold label that action fills with the validation error and empties on each call.
        message.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        message.setForeground(Color.red);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        add(message, gridBagConstraints);

        stateLabel.setText(bundle.getString("CUSTOMER_EDITOR_STATE")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        add(stateLabel, gridBagConstraints);

        state.setMinimumSize(new Dimension(100, 27));
        state.setPreferredSize(new Dimension(100, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(state, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        // Moves focus to the postcode field even though the name field sits above it in the
        // layout.
        this.postcode.requestFocusInWindow();
    }//GEN-LAST:event_formFocusGained

}
