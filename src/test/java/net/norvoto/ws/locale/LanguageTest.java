package net.norvoto.ws.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import net.norvoto.cash.main.TestProgram;

/**
 * The language choice kept in Language.properties of the working directory.
 */
@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
class LanguageTest {

    private static final File FILE = new File("Language.properties");
    /** The owner of the last language dialog answered. */
    private static java.awt.Window owner;

    @BeforeAll
    static void languages() {
        // The cash program's languages; Serbian is installed but not offered.
        for (ExtendedLocale l : new ExtendedLocale[] {Language.HU, Language.GB, Language.US, Language.SR}) {
            Language.addLanguage(l);
        }
    }

    private static Properties stored() throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(FILE)) {
            p.load(in);
        }
        return p;
    }

    /** Answers the language dialog with the locale and currency, pressing OK or cancel. */
    private static Thread choose(ExtendedLocale locale, String currency, boolean ok) {
        return TestProgram.answerDialog(d -> {
            owner = d.getOwner();
            LocaleSettingsDialog panel = TestProgram.find(d, LocaleSettingsDialog.class);
            panel.setSelectedLocale(locale);
            // The form holds: language label, languages, currency label, currencies.
            Container form = TestProgram.find(panel, JComboBox.class).getParent();
            ((JComboBox<?>) form.getComponent(3)).setSelectedItem(Currency.getInstance(currency));
            JButton okButton = d.getRootPane().getDefaultButton();
            (ok ? okButton : (JButton) okButton.getParent().getComponent(1)).doClick();
        });
    }

    @Test
    void firstStartAsksAndNextStartRemembers() throws Exception {
        FILE.delete();
        assertFalse(Language.getEnabledLocales().contains(Language.SR));
        Thread answer = choose(Language.HU, "EUR", true);
        Language.check();
        answer.join();
        // The dialog's frame goes with it, so the program can end when its own window closes.
        assertFalse(owner.isDisplayable());
        assertSame(Language.HU, Language.getDefaultLocale());
        assertEquals(new Locale("hu", "HU"), Locale.getDefault());
        assertEquals("hu-HU", stored().getProperty("defaultLocale"));
        assertEquals("EUR", stored().getProperty("currency"));

        // The next start reads the choice without asking.
        Language.HU.setCurrency(Currency.getInstance("HUF"));
        Language.setLocale(Language.US);
        Files.writeString(FILE.toPath(), "defaultLocale=hu-HU\ncurrency=EUR\n");
        Language.check();
        assertSame(Language.HU, Language.getDefaultLocale());
        assertEquals("EUR", Language.HU.getCurrency().getCurrencyCode());
    }

    @Test
    void unknownChoicesFallBack() throws Exception {
        // A language the program does not hold is no choice; a bad currency gives the one of the
        // language in use.
        Language.setLocale(Language.GB);
        Files.writeString(FILE.toPath(), "defaultLocale=de-DE\n");
        assertNull(Language.load());
        Files.writeString(FILE.toPath(), "defaultLocale=en-GB\ncurrency=XYZ\n");
        assertSame(Language.GB, Language.load());
        assertEquals(Language.GB.getDefaultCurrency(), Language.GB.getCurrency());
    }

    @Test
    void changeIsStoredAndCancelKeepsTheOldOne() throws Exception {
        Language.setLocale(Language.US);
        Thread answer = choose(Language.GB, "GBP", true);
        assertEquals(true, Language.changeLocale());
        answer.join();
        assertSame(Language.GB, Language.getDefaultLocale());
        assertEquals("en-GB", stored().getProperty("defaultLocale"));

        answer = choose(Language.HU, "HUF", false);
        assertFalse(Language.changeLocale());
        answer.join();
        assertSame(Language.GB, Language.getDefaultLocale());
        assertEquals("en-GB", stored().getProperty("defaultLocale"));
    }
}
