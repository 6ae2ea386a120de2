/*
 * Computes two customer statistics over periods counted from the current time and checks their
 * rows against the number of customers. draw registers a listener for the "ready" action, starts
 * the statistics controller, sets the period, waits up to a minute for ready, then stops the
 * controller and returns the rows. In each row, column 2 holds the count and, for cities, column 1
 * holds the name. A fresh component is passed to each call, so each listener is added only once.
 */
package net.norvoto.ws.customer.statistics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.statistics.StatisticsComponent;
import net.norvoto.ws.statistics.StatisticsController;
import net.norvoto.ws.statistics.StatisticsModule;
import net.norvoto.ws.statistics.StatisticsParameters;
import net.norvoto.ws.statistics.StatisticsResolution;

/**
 * The customer statistics of the statistics module drawn for a period: new customers per interval
 * and customers by city.
 */
class CustomerStatisticsTest {

    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /** Computes the statistic for the period as the module's toolbar sets it and waits for it. */
    private static List<Object[]> draw(StatisticsComponent c, long start, long end, StatisticsResolution resolution) throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        // Added before setParameters so that a ready fired quickly is not missed.
        c.getActionListenerSet().addActionListener(e -> {
            if ("ready".equals(e.getActionCommand())) {
                ready.countDown();
            }
        });
        // The controller computes the statistic. It is stopped in finally even when the wait
        // fails.
        StatisticsController.start();
        try {
            assertTrue(c.setParameters(new StatisticsParameters(start, end, resolution)));
            assertTrue(ready.await(60, TimeUnit.SECONDS));
        } finally {
            StatisticsController.stop();
        }
        return c.getData();
    }

    @Test
    void newCustomersAndCustomersByCityForAPeriod() throws Exception {
        // The cash program lists both in its statistics module.
        assertNotNull(Modules.getInstance().getModule(StatisticsModule.class));
        long now = System.currentTimeMillis();
        int customers = Database.getInstance().getRecordCount("CUSTOMER", null);

        List<Object[]> rows = draw(new NewCustomers(), now - 6 * DAY, now + DAY, StatisticsResolution.DAY);
        // Seven days from start to end at day resolution give eight rows.
        assertEquals(8, rows.size());
        assertEquals(customers, rows.stream().mapToInt(r -> (Integer) r[2]).sum());
        // All customers were stored during this run, so they fall inside the period and none in
        // its first day.
        assertEquals(0, rows.get(0)[2]);
        // A period that ends twenty days ago contains no new customers.
        assertEquals(0, draw(new NewCustomers(), now - 30 * DAY, now - 20 * DAY, StatisticsResolution.WEEK).stream().mapToInt(r -> (Integer) r[2]).sum());

        // The cities statistic is drawn without a resolution.
        List<Object[]> cities = draw(new CustomersFrequencyInCities(), now - DAY, now + DAY, null);
        assertFalse(cities.isEmpty());
        int sum = 0;
        for (Object[] row : cities) {
            // City names are reported in upper case.
            assertEquals(((String) row[1]).toUpperCase(), row[1]);
            sum += ((Number) row[2]).intValue();
        }
        assertEquals(customers, sum);
    }
}
