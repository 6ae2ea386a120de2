package net.norvoto.ws.table;

import net.norvoto.ws.footer.FooterTabInterface;

/**
 * A module listing its main records in a table, with a footer showing what belongs to the
 * selected records.
 */
public interface MainTableClassInterface {

    Class<? extends IntegratedTable> getMainTableClass();

    /**
     * Adds a tab to the footer; with a border the tab gets an empty margin.
     */
    void addFooterComponent(FooterTabInterface footer, boolean border);
}
