package net.norvoto.ws.table.saver;

/**
 * A table saver that can also print what it saves.
 */
public interface TableSaverPrinterInterface {

    void print();
}
