/*
 * Lets the user pick one of the enabled locales, and a currency from every currency the JVM knows,
 * in two combo boxes on a two-column form. A listener on the language box moves the currency box
 * to that locale's default currency. For this reason, setSelectedLocale sets the language first
 * and the currency second, so a stored currency survives. getSelectedLocale writes the chosen
 * currency into the selected ExtendedLocale, which is the very item held by the language box.
 */
package net.norvoto.ws.locale;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;

/**
 * Chooses the language of the application and the currency used with it.
 */
public class LocaleSettingsDialog extends DialogPanel {

    private final JComboBox<ExtendedLocale> locales = new JComboBox<>();
    private final JComboBox<Currency> currencies = new JComboBox<>();

    public LocaleSettingsDialog() {
        // setSelectedItem on this uneditable box matches by equals, which for ExtendedLocale
        // compares both locale and chosen currency.
        for (ExtendedLocale l : Language.getEnabledLocales()) {
            locales.addItem(l);
        }
        // Each language is named in its own language, so a German locale reads "Deutsch
        // (Deutschland)", with its flag beside it.
        locales.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The super call sets colours, selection look and default text first; only the
                // text and icon are then replaced.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ExtendedLocale) {
                    ExtendedLocale l = (ExtendedLocale) value;
                    setText(l.getLocale().getDisplayName(l.getLocale()));
                    setIcon(l.getIcon(22));
                }
                return this;
            }
        });
        // Choosing a language offers its own currency first.
        locales.addActionListener(e -> {
            // This also runs on programmatic selection, which setSelectedLocale relies on and then
            // undoes for the currency.
            ExtendedLocale l = (ExtendedLocale) locales.getSelectedItem();
            if (l != null) {
                currencies.setSelectedItem(l.getDefaultCurrency());
            }
        });
        List<Currency> list = new ArrayList<>(Currency.getAvailableCurrencies());
        // Sorting by code puts "EUR" before "HUF", for example.
        list.sort(Comparator.comparing(Currency::getCurrencyCode));
        for (Currency c : list) {
            currencies.addItem(c);
        }
        currencies.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Currency) {
                    // Shows entries such as "EUR - Euro", with the name in the default locale.
                    setText(((Currency) value).getCurrencyCode() + " - " + ((Currency) value).getDisplayName());
                }
                return this;
            }
        });

        // Zero rows means any number of rows, two columns each, label then field.
        JPanel form = new JPanel(new GridLayout(0, 2, 10, 10));
        form.add(new JLabel(WsBundle.getString("LOCALE_LANGUAGE") + ":"));
        form.add(locales);
        form.add(new JLabel(WsBundle.getString("LOCALE_CURRENCY") + ":"));
        form.add(currencies);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Placing it at NORTH keeps the form at its preferred height at the top.
        add(form, BorderLayout.NORTH);
    }

    /**
     * @param locale the locale and currency to show; null selects the first language
     */
    public void setSelectedLocale(ExtendedLocale locale) {
        if (locale != null) {
            locales.setSelectedItem(locale);
            // Must follow the locale selection, whose listener has just reset the currency to the
            // default.
            currencies.setSelectedItem(locale.getCurrency());
        } else if (locales.getItemCount() > 0) {
            // With no enabled locales, nothing is selected and the boxes stay empty.
            locales.setSelectedIndex(0);
        }
    }

    /**
     * @return the chosen locale, with the chosen currency set on it
     */
    public ExtendedLocale getSelectedLocale() {
        ExtendedLocale locale = (ExtendedLocale) locales.getSelectedItem();
        if (locale != null && currencies.getSelectedItem() != null) {
            // This changes the combo's own item, so the new currency stays on that instance for
            // every holder of it.
            locale.setCurrency((Currency) currencies.getSelectedItem());
        }
        // Null when the language list is empty.
        return locale;
    }

    @Override
    public String getTitle() {
        return WsBundle.getString("LOCALE_TITLE");
    }

    @Override
    public Icon getLogo() {
        return Language.getIcon(48);
    }
}
