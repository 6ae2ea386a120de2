/*
 * Drives the price editor, the payment-type combo and the units settings directly through their
 * Swing components, after one program start shared by all tests. Price edits run on the event
 * thread through edt. It unwraps InvocationTargetException, so an assertion failing inside the
 * steps fails the test as itself. The tests check net and gross conversion at the chosen tax rate
 * and the default payment type kept per key. They also check the rounding of payable sums and the
 * parsing of a typed tax-rate list. The rate settings changed by the last test are set back at its
 * end.
 */
package net.norvoto.ws.units;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;

/**
 * Prices as the invoice line editor edits them, the default payment type chosen in the invoice
 * settings with the rounding of payable sums, and the tax rates of the settings.
 */
class UnitsTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /**
     * Spinner values are read through Number, so any numeric type compares as double.
     */
    private static double value(JSpinner s) {
        return ((Number) s.getValue()).doubleValue();
    }

    /** Runs the steps on the event thread, as the user's edits run, and rethrows what fails. */
    private static void edt(Runnable steps) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(steps);
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the steps throw; rethrowing the cause surfaces an
            // AssertionError directly.
            throw e.getCause();
        }
    }

    @Test
    void priceEditedByNetGrossSumsAndTaxRate() throws Throwable {
        edt(UnitsTest::priceEdited);
    }

    private static void priceEdited() {
        PriceEditor price = new PriceEditor();
        price.initialize();
        // The default rate is 20% under the stored rates "20,10,5,0".
        assertEquals(TaxRate.parse("20%"), price.getTax());
        int[] changes = new int[1];
        price.getActionListenerSet().addActionListener(e -> changes[0]++);
        // In the order they are laid out: net sum, gross sum, net, gross.
        List<JSpinner> s = TestProgram.findAll(price, JSpinner.class);
        // Quantity 3 and net 100 at 20% give net sum 300, gross 120 and gross sum 360.
        price.setQuantity(new BigDecimal("3"));
        s.get(2).setValue(100.0);
        assertArrayEquals(new double[] { 300, 360, 100, 120 }, s.stream().mapToDouble(UnitsTest::value).toArray(), 1e-9);
        // At 10%, gross becomes 110 and gross sum 330, while the nets stay the same.
        TestProgram.find(price, JComboBox.class).setSelectedItem(TaxRate.parse("10"));
        assertArrayEquals(new double[] { 300, 330, 100, 110 }, s.stream().mapToDouble(UnitsTest::value).toArray(), 1e-9);
        // A gross sum of 660 at 10% gives net sum 600, and over quantity 3 unit prices of 200 net
        // and 220 gross.
        s.get(1).setValue(660.0);
        assertArrayEquals(new double[] { 600, 660, 200, 220 }, s.stream().mapToDouble(UnitsTest::value).toArray(), 1e-9);
        assertEquals(0, new BigDecimal("200").compareTo(price.getNet()));
        // Without a quantity a sum leaves the unit prices.
        price.setQuantity(BigDecimal.ZERO);
        // With quantity zero, net sum 50 gives gross sum 55, and the unit prices stay at 200 and
        // 220.
        s.get(0).setValue(50.0);
        assertArrayEquals(new double[] { 50, 55, 200, 220 }, s.stream().mapToDouble(UnitsTest::value).toArray(), 1e-9);
        // Four events are expected for the four edits made through the spinners and the combo box.
        assertEquals(4, changes[0]);
    }

    @Test
    void defaultPaymentTypeAndRoundedSums() {
        PaymentTypeCombo combo = new PaymentTypeCombo();
        // The key "invoice" ties the combo to the default that getDefaultPaymentType("invoice")
        // reads back after deinitialize.
        combo.setKey("invoice");
        combo.initialize();
        assertEquals(PaymentType.getPaymentTypes().size(), combo.getItemCount());
        combo.setSelectedItem(PaymentType.valueOf("CHECK"));
        combo.deinitialize();
        assertEquals("Check", PaymentType.getDefaultPaymentType("invoice").getTypeName());
        combo.initialize();
        assertEquals("Check", combo.getSelectedItem().toString());

        // Pounds are paid to the penny, in cash too.
        assertEquals(0, new BigDecimal("12.35").compareTo(PaymentType.CASH.round(new BigDecimal("12.345"))));
        assertEquals(0, new BigDecimal("12.34").compareTo(PaymentType.WIRE.round(new BigDecimal("12.3449"))));
    }

    @Test
    void taxRatesOfTheSettings() {
        UnitsModule.UnitsSettings settings = new UnitsModule.UnitsSettings();
        settings.initialize();
        JTextField rates = TestProgram.find(settings, JTextField.class);
        // The stored rates show comma-separated, without percent signs.
        assertEquals("20,10,5,0", rates.getText());
        // Spaces and "%" are accepted, and postActionEvent applies the text as Enter would,
        // leaving two rates in the chooser.
        rates.setText("25, 12.5%");
        rates.postActionEvent();
        JComboBox<?> chooser = TestProgram.find(settings, JComboBox.class);
        assertEquals(2, chooser.getItemCount());
        // Index 1, 12.5%, becomes the default rate, held as the fraction 0.125.
        chooser.setSelectedIndex(1);
        settings.deinitialize();
        assertEquals("[25%, 12.5%]", TaxRate.getTaxRates().toString());
        assertEquals(0, new BigDecimal("0.125").compareTo(TaxRate.getDefaultTaxRate().getTaxRateValue()));
        PriceEditor price = new PriceEditor();
        price.initialize();
        price.setNet(new BigDecimal("80"));
        // Net 80 at 12.5% gives gross 80 + 10 = 90.
        assertEquals(0, new BigDecimal("90").compareTo(price.getGross()));
        // The default rates and an empty default are written back so later tests start from them.
        net.norvoto.ws.database.Database.getInstance().getSettings().set(TaxRate.RATES_KEY, "20,10,5,0");
        net.norvoto.ws.database.Database.getInstance().getSettings().set(TaxRate.DEFAULT_KEY, "");
    }
}
