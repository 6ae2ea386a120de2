package net.norvoto.ws.table;

/**
 * A record type naming the table that lists its records.
 */
public interface DefaultTableInterface {

    Class<? extends IntegratedTable> getDefaultTable();
}
