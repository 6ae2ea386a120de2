package net.norvoto.ws.database.entity;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.system.Log;

/**
 * Handles all CRUD functions for all entites.
 * The function 'loadList' is outdoes the logic as it loads the
 * right handler for each record.
 */
public class EntityHandler {

    private final Map<Class, EntityLogic<DatabaseObjectInterface>> handlers = new ConcurrentHashMap();

    public <V extends DatabaseObjectInterface> Boolean hasRecordWithId(Class<V> c, Integer id) {
        return ((EntityLogic<V>)findHandler(c)).hasRecordWithId(c, id);
    }

    public <V extends DatabaseObjectInterface> Integer getRecordCount(Class<V> c, String condition) {
        return ((EntityLogic<V>)findHandler(c)).getRecordCount(c, condition);
    }

        public <V extends DatabaseObjectInterface> Integer getRecordCount(Class<V> c) {
        return ((EntityLogic<V>)findHandler(c)).getRecordCount(c);
    }

    /**
     * Tries to load all rows from the provided table as a record from the provided class.
     * The handler will not be used, all data are loaded.
     * @param <V>
     * @param c
     * @param tableName
     * @param condition
     * @return
     */
    public <V extends DatabaseObjectInterface> List<V> loadList(Class<V> c, String tableName, String condition) {
        List<V> result = Database.getInstance().queryWithRetry("Load record list from table " + tableName, () -> {
            List<V> list = new ArrayList();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ");
            query.append(tableName);

            boolean hasCondition = condition != null && !condition.trim().isEmpty();
            if (hasCondition) {

                if (condition != null && !condition.startsWith("ORDER BY")) {
                    query.append(" WHERE ");
                } else {
                    query.append(" ");
                }

                boolean order = condition.contains("ORDER");
                if (!order) {
                    query.append("(");
                }

                query.append(condition);

                if (!order) {
                    query.append(")");
                }

            }

            try (Statement s = Database.getInstance().createStatement();
                    ResultSet r = s.executeQuery(query.toString())) {
                while (r.next()) {
                    AbstractDatabaseObject x = (AbstractDatabaseObject) c.newInstance();
                    load(r, x);
                    list.add((V) x);
                }
            }

            return list;
        });

        return result != null ? result : new ArrayList();
    }

    public <V extends DatabaseObjectInterface> List<V> loadList(Class<V> c, String condition) {
        return findHandler(c).loadList(c, condition);
    }

    public <V extends DatabaseObjectInterface> List<V> loadList(Class<V> c) {
        return findHandler(c).loadList(c);
    }

    public boolean load(String condition, AbstractDatabaseObject x) {
        return findHandler(x.getClass()).load(condition, x);
    }

    public boolean load(AbstractDatabaseObject x) {
        return findHandler(x.getClass()).load(x);
    }

    public void load(ResultSet r, AbstractDatabaseObject x) throws Exception {
        findHandler(x.getClass()).load(r, x);
    }

    /**
     * Tries to load a new object from the database with the provided id and class.
     * @param id
     * @param c
     * @return new object read from the database with the provided id.
     */
    public Object load(Integer id, Class<? extends AbstractDatabaseObject> c) {

        try {
            AbstractDatabaseObject databaseObject = c.newInstance();
            databaseObject.id = id;
            if (!findHandler(c).load(databaseObject)) {
                return null;
            }
            return databaseObject;
        } catch (InstantiationException | IllegalAccessException e) {
            Log.error("Crate new instance (id: " + id + ", class: " + c + ".", e);
        }

        return null;
    }

    public boolean store(DatabaseObjectInterface x) {
        return findHandler(x.getClass()).store(x);
    }

    /**
     * Removes the provided data object from the databse.
     * @param x
     */
    public boolean delete(AbstractDatabaseObject x) {
        return findHandler(x.getClass()).delete(x);
    }

    public EntityLogic<DatabaseObjectInterface> findHandler(Class c) {
        synchronized (this) {
            EntityLogic<DatabaseObjectInterface> handler = this.handlers.get(c);
            if (handler == null) {

                // Create a new instance using reflection
                handler = getHandler(c);

                this.handlers.put(c, handler);
            }
            return handler;
        }
    }

    private EntityLogic getHandler(Class<? extends AbstractDatabaseObject> entityClass) {
        try {
            Entity entity = entityClass.getAnnotation(Entity.class);

            return (EntityLogic) entity.handler().newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            Log.error("Initialize entity handler for entity: " + entityClass.getSimpleName(), ex);
            return null;
        }
    }

}
