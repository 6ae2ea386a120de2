package net.norvoto.ws.datatable;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.module.ModuleAdapter;

/**
 * Hidden module that registers the data table structure and runs the column and privilege caches
 * for the life of the database session.
 */
public class DataTableModule extends ModuleAdapter {

    public static final String KEY = "dataTable";

    public DataTableModule() {
        setKey(KEY);
        setPublic(false);
        setPrivilegeNeeded(false);
    }

    @Override
    public void doBeforeStart() {
        Database.getInstance().registerDataStructure(DataTableStructure.class);
    }

    /**
     * Caches filled for an earlier database are dropped before the privilege updater starts.
     */
    @Override
    public void start() {
        DataColumnPool.clear();
        DataPrivilegePool.reset();
        DataPrivilegePool.start();
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        DataPrivilegePool.stop();
        DataColumnPool.clear();
    }
}
