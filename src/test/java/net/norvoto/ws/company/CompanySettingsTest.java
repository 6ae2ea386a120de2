/*
 * Edits the company page of the system settings the way the settings dialog does, reads the stored
 * values back through fresh Company and BankDataSettings objects, and prints the data protection
 * statement to check that the company data reaches the printout. The page is made from a
 * SettingsComponent, which must be instantiated and then initialized. Its text fields are filled
 * by their position in a recursive walk of the dialog, so the test depends on the order in which
 * the dialog lays them out. The values are expected to be stored once the page is deinitialized,
 * before anything is loaded.
 */
package net.norvoto.ws.company;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.customer.printout.PDFDataProtectionStatement;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws.system.SettingsComponent;

/**
 * The company's own data, edited on its page of the system settings, as the printouts read it.
 */
class CompanySettingsTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /**
     * Collects text fields depth first in getComponents order, so the fields of a nested panel
     * come before that panel's later siblings; a JTextField itself is not searched inside.
     */
    private static void textFields(java.awt.Container c, List<JTextField> fields) {
        for (java.awt.Component x : c.getComponents()) {
            if (x instanceof JTextField) {
                fields.add((JTextField) x);
            } else if (x instanceof java.awt.Container) {
                textFields((java.awt.Container) x, fields);
            }
        }
    }

    @Test
    void companyDataEditedAndPrintedAsDataController() throws Exception {
        // The page is built from the component this module adds, so the module must be registered.
        assertNotNull(Modules.getInstance().getModule(CompanyModule.class));
        // The page as the settings dialog makes it from the component CompanyModule adds.
        SettingsComponent page = new SettingsComponent(CompanySettingsDialog.class, "", null);
        page.instantiate();
        page.initialize();
        CompanySettingsDialog d = (CompanySettingsDialog) page.getInstance();
        List<JTextField> fields = new ArrayList<>();
        textFields(d, fields);
        // name, postcode, city, street, public space type, house number, ... VAT number, EU VAT
        // number, BIC, IBAN
        fields.get(0).setText("Corner Shop Ltd");
        fields.get(1).setText("M1 1AE");
        fields.get(2).setText("Manchester");
        fields.get(3).setText("Market");
        fields.get(4).setText("Street");
        fields.get(5).setText("7");
        // The indexes follow the order in the comment above: 10 is the VAT number and 13 the IBAN.
        fields.get(10).setText("GB246813579");
        // The IBAN is typed in lower case with spaces and is expected back normalised: "gb33 bukb
        // 2020 1555 5555 55" is stored as "GB33BUKB20201555555555".
        fields.get(13).setText("gb33 bukb 2020 1555 5555 55");
        JTable data = TestProgram.find(d, JTable.class);
        data.setValueAt("Phone", 0, 0);
        data.setValueAt("0161 000 0000", 0, 1);
        // Deinitializing the page stores the edits; the new objects below read them from storage,
        // not from the dialog.
        page.deinitialize();

        Company company = new Company();
        company.load();
        assertEquals("Corner Shop Ltd", company.getName());
        assertEquals("GB246813579", company.getVatNumber());
        assertEquals("0161 000 0000", company.getData().getRows().get(0).getValue());
        BankDataSettings bank = new BankDataSettings();
        bank.load();
        assertEquals("GB33BUKB20201555555555", bank.iban);
        assertTrue(bank.isIbanValid());

        PDFPagePrinter printer = new PDFPagePrinter();
        printer.setPrinter(new PDFDataProtectionStatement());
        // The printer must be initialized before createPDF and deinitialized after it.
        printer.initialize();
        String text = TestProgram.pdfText(printer.createPDF());
        printer.deinitialize();
        assertTrue(text.contains("Corner Shop Ltd"), text);
        // Street, public space type and house number are printed joined by spaces: "Market",
        // "Street" and "7" give "Market Street 7".
        assertTrue(text.contains("Market Street 7"), text);
        assertTrue(text.contains("GB246813579"), text);
    }
}
