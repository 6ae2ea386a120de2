package net.norvoto.ws.customer;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;

/**
 * The program is not activated: it keeps at most 26 customers. New, clone and import stop there.
 */
class CustomerLimitTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    private static int count() {
        return Database.getInstance().getRecordCount("CUSTOMER", null);
    }

    @Test
    void unactivatedProgramStopsAtTheCustomerLimit() throws Exception {
        assertFalse(Configuration.getInstance().isApplicationActivated());
        while (count() < 25) {
            Database.getInstance().getEntityHandler().store(CustomerModuleTest.customer("Limit " + count()));
        }
        // The 26th customer may still be added through the editor.
        Thread answer = CustomerModuleTest.editor(e -> e.setAddresses(CustomerModuleTest.central("Limit Last Ltd", "9 Road", "Hull", "HU1 1AA", null)));
        assertTrue(CustomerModuleTest.handler().create(Customer.class).performed);
        answer.join();
        assertEquals(26, count());

        // Beyond it new and clone only tell that the program is not activated.
        answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        assertFalse(CustomerModuleTest.handler().create(Customer.class).performed);
        answer.join();
        // The notice gives the number the rule keeps.
        assertTrue(CustomerBundle.getString("CUSTOMER_ADD_ACTIVATE").contains(" " + count() + " "));
        Customer last = CustomerEntityHandler.findSimilarName(CustomerModuleTest.customer("Limit Last Ltd"));
        answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        assertFalse(CustomerModuleTest.handler().clone(last).performed);
        answer.join();
        CustomerImporterTable importer = new CustomerImporterTable();
        Object[] record = new Object[importer.getFieldTypes().length];
        record[0] = "Imported Beyond Ltd";
        assertFalse(importer.importRecord(record));
        assertEquals(26, count());
    }
}
