/*
 * Edits one address through text fields limited to the stored column lengths and a country box of
 * ISO codes. setAddress fills the fields, and the getters read them back trimmed, turning an empty
 * postcode or country into null. The same object listens to keys, focus and the copy button.
 * layoutFields alone decides the row order, so a subclass can rearrange the same fields.
 */
package net.norvoto.ws.customer.address;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.norvoto.commons.StringUtils;
import net.norvoto.swings.LimitedPlainDocument;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.datatable.FormRows;

/**
 * Address editor with the English layout: name, street, city, state, postcode, country. Leaving
 * the postcode fills an empty city from the stored cities, and leaving the city fills an empty
 * postcode. Enter moves to the next field.
 */
public class AddressEditor_en extends AbstractAddressEditor {

    private static final ResourceBundle bundle = CustomerBundle.getResource();

    /**
     * Protected so subclasses can lay out and hide these fields in layoutFields.
     */
    protected final JTextField name = new JTextField();
    protected final JTextField street = new JTextField();
    protected final JTextField postcode = new JTextField();
    protected final JTextField cityName = new JTextField();
    protected final JTextField state = new JTextField();
    protected final JComboBox<String> country = new JComboBox<>();
    protected final JButton copy = new JButton(bundle.getString("CUSTOMER_ADDRESS_COPY"));

    public AddressEditor_en() {
        name.setDocument(new LimitedPlainDocument(Address.NAME_LENGTH));
        street.setDocument(new LimitedPlainDocument(Address.STREET_LENGTH));
        postcode.setDocument(new LimitedPlainDocument(City.POST_CODE_LENGTH));
        cityName.setDocument(new LimitedPlainDocument(City.NAME_LENGTH));
        state.setDocument(new LimitedPlainDocument(City.STATE_CODE_LENGTH));
        String[] codes = Locale.getISOCountries();
        Arrays.sort(codes);
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(codes);
        // The empty entry at index 0 stands for no country and is the initial selection.
        model.insertElementAt("", 0);
        model.setSelectedItem("");
        country.setModel(model);
        country.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String code = (String) value;
                // Example: "DE" shows as "DE - Germany" in the JVM's display language. The empty
                // entry shows a space so that its row keeps normal height.
                String text = StringUtils.isNullOrEmpty(code) ? " " : code + " - " + new Locale("", code).getDisplayCountry();
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        // Only text fields get these listeners, which focusGained relies on when it casts its
        // source to JTextComponent.
        for (JTextField f : new JTextField[]{name, street, postcode, cityName, state}) {
            f.addKeyListener(this);
            f.addFocusListener(this);
        }
        copy.addActionListener(this);
        // Hidden until setCopyButtonVisible is called.
        copy.setVisible(false);
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(480, 220));
        // Runs inside the constructor, so an overriding layoutFields must not rely on fields
        // declared in its own subclass, which are not yet initialized.
        layoutFields();
    }

    /**
     * Places the fields; the row order is the locale's usual address order.
     */
    protected void layoutFields() {
        int row = 0;
        addRow(row++, "CUSTOMER_ADDRESS_NAME", name);
        addRow(row++, "CUSTOMER_ADDRESS_STREET", street);
        addRow(row++, "CUSTOMER_CITY", cityName);
        addRow(row++, "CUSTOMER_EDITOR_STATE", state);
        addRow(row++, "CUSTOMER_EDITOR_ZIP", postcode);
        addRow(row++, "COUNTRY", country);
        addRow(row, null, copy);
    }

    protected void addRow(int row, String labelKey, JComponent c) {
        // A null label key places the component without a label text.
        FormRows.addRow(this, row, labelKey == null ? null : bundle.getString(labelKey), c);
    }

    @Override
    public void addNameListener(DocumentListener listener) {
        name.getDocument().addDocumentListener(listener);
    }

    @Override
    public void addCountryListener(ActionListener listener) {
        country.addActionListener(listener);
    }

    @Override
    public void clear() {
        // Only the id is reset; customerId keeps its last value.
        id = null;
        for (JTextField f : new JTextField[]{name, street, postcode, cityName, state}) {
            f.setText("");
        }
        country.setSelectedItem("");
    }

    @Override
    public void setAddress(AddressInterface a) {
        // Cleared first, so a null address leaves an empty editor and a field missing from the new
        // address does not keep the old text.
        clear();
        if (a != null) {
            id = a.getId();
            customerId = a.getCustomerId();
            setAddressName(a.getAddressName());
            setStreet(a.getStreet());
            setCity(a.getCity());
            setCountry(a.getCountry());
        }
    }

    @Override
    public void setCopyButtonVisible() {
        copy.setVisible(true);
    }

    @Override
    public String getAddressName() {
        return name.getText().trim();
    }

    @Override
    public void setAddressName(String n) {
        name.setText(n == null ? "" : n);
    }

    @Override
    public String getStreet() {
        return street.getText().trim();
    }

    @Override
    public void setStreet(String s) {
        street.setText(s == null ? "" : s);
    }

    /**
     * A new City without id, so storing it reuses a matching city row instead of changing the
     * one the address had.
     */
    @Override
    public City getCity() {
        City c = new City();
        // An empty postcode becomes null, while an empty city name or state stays an empty string.
        c.setPostcode(postcode.getText().trim().isEmpty() ? null : postcode.getText().trim());
        c.setCityName(cityName.getText().trim());
        c.setState(state.getText().trim());
        return c;
    }

    @Override
    public void setCity(City city) {
        postcode.setText(city == null || city.getPostcode() == null ? "" : city.getPostcode());
        cityName.setText(city == null || city.getCityName() == null ? "" : city.getCityName());
        state.setText(city == null || city.getState() == null ? "" : city.getState());
    }

    @Override
    public String getCountry() {
        String code = (String) country.getSelectedItem();
        // The empty entry reads as null, so no choice means no country code.
        return StringUtils.isNullOrEmpty(code) ? null : code;
    }

    @Override
    public void setCountry(String code) {
        // Upper-cased so "de" selects "DE". A code not in the list, such as one the JVM does not
        // know, is appended so it can still be shown and selected.
        String c = code == null ? "" : code.toUpperCase();
        if (((DefaultComboBoxModel<String>) country.getModel()).getIndexOf(c) < 0) {
            country.addItem(c);
        }
        country.setSelectedItem(c);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void deinitialize() {
    }

    /**
     * The copy button asks the listeners to copy another address into this one.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == copy) {
            actionListenerSet.fireActionPerformed("copy");
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Focus moves on only when pressedObject is this same field, so one Enter press cannot
        // push focus on twice.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() == pressedObject) {
            ((Component) e.getSource()).transferFocus();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        ((JTextComponent) e.getSource()).selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Example: leaving the postcode with "1011" typed and no city looks that postcode up and
        // fills city and state. A city already typed is never overwritten.
        if (e.getSource() == postcode && !postcode.getText().trim().isEmpty() && cityName.getText().trim().isEmpty()) {
            City c = City.findForPostcode(postcode.getText().trim());
            if (c != null) {
                cityName.setText(c.getCityName());
                state.setText(c.getState() == null ? "" : c.getState());
            }
        } else if (e.getSource() == cityName && !cityName.getText().trim().isEmpty() && postcode.getText().trim().isEmpty()) {
            City c = City.findForName(cityName.getText().trim());
            // A found city without a postcode leaves the fields untouched.
            if (c != null && c.getPostcode() != null) {
                postcode.setText(c.getPostcode());
                state.setText(c.getState() == null ? "" : c.getState());
            }
        }
    }
}
