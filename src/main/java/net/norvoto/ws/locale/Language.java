/*
 * Keeps a registry of locales, chooses the program's locale at start and saves it with a currency
 * in a properties file. Callers register locales with addLanguage or addAllLanguages and then call
 * check, which reads the file through load and, when nothing usable is stored, asks the user
 * through setLocale. All methods share the static LOCALES set, defaultLocale and
 * languageSelectionDisabled. findLocale and forLanguageTag search only LOCALES, so registration
 * must come before check or every lookup returns null. changeLocale and the setLocale overload let
 * later code replace the choice, and each of them saves it through store.
 */
package net.norvoto.ws.locale;

import icon.onebit.OnebitIcon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Currency;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JFrame;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Log;

/**
 * This class contains helper functions and predefined languages.
 */
public class Language {

    /**
     * The predefined locales are not found by findLocale or forLanguageTag until they are added to
     * LOCALES.
     */
    public static final ExtendedLocale HU = new ExtendedLocale(new Locale("hu", "HU"), "HUF", "hu");
    public static final ExtendedLocale GB = new ExtendedLocale(Locale.UK, "GBP", "uk");
    public static final ExtendedLocale US = new ExtendedLocale(Locale.US, "USD", "us");
    public static final ExtendedLocale ZA = new ExtendedLocale(new Locale("en", "ZA"), "ZAR", "za");
    public static final ExtendedLocale IN = new ExtendedLocale(new Locale("en", "IN"), "INR", "in");
    public static final ExtendedLocale CA = new ExtendedLocale(new Locale("en", "CA"), "CAD", "ca");
    public static final ExtendedLocale AU = new ExtendedLocale(new Locale("en", "AU"), "AUD", "au");

    public static final ExtendedLocale SR = new ExtendedLocale(new Locale("sr", "RS"), "RSD", "sr", false);
    public static final ExtendedLocale AE = new ExtendedLocale(new Locale("ar", "AE"), "AED", "ae", false);

    public static final ExtendedLocale AT = new ExtendedLocale(new Locale("de", "AT"), "EUR", "at", false);
    public static final ExtendedLocale DE = new ExtendedLocale(new Locale("de", "DE"), "EUR", "de", false);
    public static final ExtendedLocale IE = new ExtendedLocale(new Locale("en", "IE"), "EUR", "ie");

    public static final ExtendedLocale CN = new ExtendedLocale(new Locale("zh", "CN"), "CNY", "zh");


    private static final String LANGUAGE_FILE_NAME = "Language.properties";

    /**
     * A TreeSet with no comparator, so ExtendedLocale must be comparable; ordering and duplicate
     * removal follow its compareTo.
     */
    private static final Set<ExtendedLocale> LOCALES = new TreeSet<>();

    /**
     * After check it can be null.
     */
    private static ExtendedLocale defaultLocale = Language.US;

    /**
     * Read by load from the selectionDisabled key, where "1" means true, and written back by store
     * only when true, so a false value leaves the key out of the file.
     */
    private static boolean languageSelectionDisabled = false;

    public static void addLanguage(ExtendedLocale locale) {
        LOCALES.add(locale);
    }

    /**
     * Calling this twice changes nothing, since the TreeSet keeps one element per compare-equal
     * key.
     */
    public static void addAllLanguages() {
        LOCALES.addAll(getAllSupportedLocales());
    }

    /**
     * Returns a new set, so callers cannot add to or remove from LOCALES; the locale objects
     * themselves are shared.
     */
    public static Set<ExtendedLocale> getAllInstalledLocales() {
        return new TreeSet<>(LOCALES);
    }

    /**
     * Builds a fresh set on each call, independent of what has been registered.
     */
    public static Set<ExtendedLocale> getAllSupportedLocales() {
        Set<ExtendedLocale> set = new TreeSet<>();

        set.add(HU);
        set.add(GB);
        set.add(US);

        set.add(ZA);
        set.add(IN);
        set.add(CA);
        set.add(AU);

        set.add(SR);
        set.add(AE);

        set.add(AT);
        set.add(DE);
        set.add(IE);

        set.add(CN);

        return set;
    }

    public static Icon getIcon(int size) {
        return OnebitIcon.get("onebit_09", size);
    }

    /**
     * Meant to run once at start, after registration. A null from load means no stored tag, no
     * registered match or a read error, and it leads to the interactive choice; otherwise the
     * stored locale becomes the JVM default.
     */
    public static void check() {
        try {
            defaultLocale = load();

            if (defaultLocale == null) {
                setLocale();
            } else {
                Locale.setDefault(defaultLocale.getLocale());
            }
        } catch (Exception e) {
            System.out.println("Error by checking language. Exception: " + e.getMessage());
        }
    }

    public static ExtendedLocale load() {
        try {
            // The name is relative, so the file lives in the process working directory; a missing
            // file is created empty, which then reads as no stored locale.
            File f = new File(languageFilePath());
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileInputStream fis = new FileInputStream(f);
                 InputStreamReader in = new InputStreamReader(fis, "UTF8")) {
                Properties p = new Properties();
                p.load(in);

                // Read before the tag check, so the flag is set even when no locale is stored yet.
                languageSelectionDisabled = p.getProperty("selectionDisabled", "0").equals("1");

                String tag = p.getProperty("defaultLocale", "");
                if (StringUtils.isNullOrEmpty(tag)) {
                    return null;
                }

                in.close();
                fis.close();

                // Example: a stored tag "hu-HU" becomes Locale("hu", "HU"), which equals HU if HU
                // was registered; an unregistered tag gives null.
                ExtendedLocale l = findLocale(Locale.forLanguageTag(tag));
                if (l == null) {
                    return null;
                }

                try {
                    // A missing key falls back to the locale's own currency. The empty value that
                    // store writes for a null currency makes Currency.getInstance throw, so the
                    // locale's own default currency is used instead.
                    String currencyCode = p.getProperty("currency", l.getDefaultCurrency().getCurrencyCode());
                    l.setCurrency(Currency.getInstance(currencyCode));
                } catch (Exception e) {
                    Log.error("Load currency.", e);
                    l.setCurrency(l.getDefaultCurrency());
                }

                return l;
            }
        } catch (Exception e) {
            System.out.println("Error by loading locale. Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * With exactly one enabled locale it is taken without a dialog, and with several the user must
     * pick in a dialog that cannot be closed or cancelled. With none, the JVM default locale is
     * looked up among the registered ones and may give null, which store then writes as empty
     * values.
     */
    private static void setLocale() {
        try {
            ExtendedLocale selectedLocale = null;

            Set<ExtendedLocale> enabledLocales = getEnabledLocales();
            if (enabledLocales.size() == 1) {
                selectedLocale = enabledLocales.iterator().next();
            } else if (enabledLocales.size() > 1) {
                LocaleSettingsDialog d = new LocaleSettingsDialog();
                d.setSelectedLocale(findLocale(Locale.getDefault()));

                SuperDialog sd = new SuperDialog(new JFrame(), d);
                sd.setCloseEnabled(false);
                sd.setCancelButtonVisible(false);
                sd.showDialog();
                // The owner frame goes too, or the JVM would stay up after the program's windows.
                sd.getOwner().dispose();

                selectedLocale = d.getSelectedLocale();
            }

            // Only a real selection changes the JVM default and refreshes WsBundle; the fallback
            // leaves the current default untouched.
            if (selectedLocale == null) {
                selectedLocale = findLocale(Locale.getDefault());
            } else {
                Locale.setDefault(selectedLocale.getLocale());
                WsBundle.update();
            }

            defaultLocale = selectedLocale;

            store(selectedLocale);
        } catch (Exception e) {
            System.out.println("Error by setting language. Exception: " + e.getMessage());
        }
    }

    /**
     * Records and saves the locale only; unlike changeLocale it does not change the JVM default
     * locale.
     */
    public static void setLocale(ExtendedLocale locale) {
        try {
            defaultLocale = locale;
            store(locale);
        } catch (Exception e) {
            System.out.println("Error by setting language. Exception: " + e.getMessage());
        }
    }

    /**
     * Returns false only when the dialog is not accepted; an accepted choice returns true even
     * when applying or storing it throws. Unlike setLocale() it does not call WsBundle.update.
     */
    public static boolean changeLocale() {
        try {
            LocaleSettingsDialog d = new LocaleSettingsDialog();
            d.setSelectedLocale(defaultLocale);

            SuperDialog sd = new SuperDialog(new JFrame(), d);
            boolean accepted = sd.showDialog();
            sd.getOwner().dispose();
            if (!accepted) {
                return false;
            }

            defaultLocale = d.getSelectedLocale();
            Locale.setDefault(defaultLocale.getLocale());

            store(defaultLocale);
        } catch (Exception e) {
            System.out.println("Error by setting language. Exception: " + e.getMessage());
        }

        return true;
    }

    /**
     * Filters the registered locales by isEnabled, so an empty LOCALES gives an empty set and
     * makes setLocale skip the dialog.
     */
    public static Set<ExtendedLocale> getEnabledLocales() {
        Set<ExtendedLocale> set = new TreeSet<>();
        for (ExtendedLocale l : LOCALES) {
            if (l.isEnabled()) {
                set.add(l);
            }
        }

        return set;
    }

    /**
     * Compares with Locale.equals, so language, country and variant must all match; returns the
     * first hit in LOCALES order, or null.
     */
    public static ExtendedLocale findLocale(Locale locale) {
        for (ExtendedLocale l : LOCALES) {
            if (Objects.equals(l.getLocale(), locale)) {
                return l;
            }
        }

        return null;
    }

    /**
     * Can be null after check if no locale was stored and none of the registered ones matched the
     * JVM default.
     */
    public static ExtendedLocale getDefaultLocale() {
        return defaultLocale;
    }

    public static void store(ExtendedLocale locale) {
        store(locale, null);
    }

    /**
     * Writes the current defaultLocale into the given directory instead of the working directory.
     */
    public static void store(String path) {
        store(defaultLocale, path);
    }

    public static void store(ExtendedLocale locale, String path) {
        try {
            // A null path means the working-directory file that load reads; otherwise the file
            // name is appended to the directory path.
            File f = path == null ? new File(languageFilePath()) : new File(path + File.separator + LANGUAGE_FILE_NAME);
            if (!f.exists()) {
                f.createNewFile();
            }

            // The file is rewritten with only the keys below. Any other key is not kept.
            try (FileOutputStream fos = new FileOutputStream(f);
                 OutputStreamWriter out = new OutputStreamWriter(fos, "UTF8")) {
                Properties p = new Properties();
                // A null locale is written as empty values, which load later treats as nothing
                // stored.
                p.setProperty("defaultLocale", locale == null ? "" : locale.toLanguageTag());
                p.setProperty("currency", locale == null || locale.getCurrency() == null ? "" : locale.getCurrency().getCurrencyCode());
                if (languageSelectionDisabled) {
                    p.setProperty("selectionDisabled", "1");
                }

                p.store(out, "");
            }

        } catch (Exception e) {
            System.out.println("Error by storing default language. Exception: " + e.getMessage());
        }
    }

    private static String languageFilePath() {
        return LANGUAGE_FILE_NAME;
    }

    /**
     * Matches by exact tag string. For example, "en-GB" finds GB because Locale.UK produces that
     * tag, while "EN-gb" finds nothing because the strings differ.
     */
    public static ExtendedLocale forLanguageTag(String tag) {
        for (ExtendedLocale l : LOCALES) {
            if (Objects.equals(l.getLocale().toLanguageTag(), tag)) {
                return l;
            }
        }

        return null;
    }

    /**
     * True only when the file read by load had selectionDisabled set to 1.
     */
    public static boolean isLanguageSelectionDisabled() {
        return languageSelectionDisabled;
    }
}
