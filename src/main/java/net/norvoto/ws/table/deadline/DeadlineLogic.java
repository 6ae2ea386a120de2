/*
 * Loads the rows of the deadline table. fillTable widens the requested bounds to whole days, may
 * clip them to the current time, then queries each date field of the selected type, or of every
 * type in DeadlineTypes.TYPES, unless a type supplies its own objectLoader. Each matching row
 * becomes a DeadlineObject with its date, time left, customer name and formatted address. The
 * other helpers find a type by simple class name, build tab descriptors whose tab data carries a
 * class name and id, and reload full database objects from deadline rows.
 */
package net.norvoto.ws.table.deadline;

import icon.tango.TangoIcon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.system.AddressTools;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.table.TableBundle;

/**
 * Deadline logic.
 *
 */
public class DeadlineLogic {

	/**
	 * Fill the deadline table with objects.
	 *
	 * @param table the target table
	 * @param start lower deadline date limit
	 * @param end upper deadline date limit
	 */
	public static void fillTable(DeadlineTable table, Long start, Long end) {
		// Moves start to 00:00:00.000 and end to 23:59:59.999 of their days in the default time
		// zone, so an end of 14:30 on a day still includes that whole day.
		Calendar cal = Calendar.getInstance();
		if (start != null) {
			cal.setTimeInMillis(start);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			start = cal.getTimeInMillis();
		}
		if (end != null) {
			cal.setTimeInMillis(end);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			end = cal.getTimeInMillis();
		}

		// The table receives the day-rounded bounds before they are clipped to the current time
		// below.
		table.setTimePeriod(start, end);

		boolean showExpired = Settings.getInstance().get("deadline.showExpired", true);
		// The count is passed unchanged to every field query, so it caps each query separately,
		// not the whole list.
		int count = Settings.getInstance().get("deadline.deadlineCount", 200);
		long time = System.currentTimeMillis();

		// Raises any given bound to the current time. A null start becomes the current time and a
		// null end stays null.
		if (!showExpired) {
			// With both bounds before now, start and end both become now, so the query range
			// collapses to the current instant.
			start = start == null ? time : Math.max(time, start);
			if (end != null)
				end = Math.max(time, end);
		}

		List<DeadlineObject> objects = new ArrayList<>();
		DeadlineType selectedType = table.getDeadlineType();
		if (selectedType != null) {
			addAllForType(objects, selectedType, start, end, count);
		} else {
			// No selected type means the table shows deadlines of all types.
			for (DeadlineType type : DeadlineTypes.TYPES) {
				addAllForType(objects, type, start, end, count);
			}
		}

		table.setObjects(objects);
	}

	private static void addAllForType(List<DeadlineObject> objects, DeadlineType type, Long start, Long end,
				int count) {
		// One query runs per date field of the type; a type with an objectLoader loads its rows
		// itself.
		for (DeadlineField field : type.fields) {
			if (type.objectLoader != null)
				type.objectLoader.addAllForType(objects, type, field, start, end, count);
			else
				addAllForType(objects, type, field, start, end, count);
		}
	}

	private static void addAllForType(List<DeadlineObject> objects, DeadlineType type,
				DeadlineField field, Long start, Long end, int count) {
		// Time left is measured from this call's own clock reading, so separate field queries use
		// slightly different reference times.
		long time = System.currentTimeMillis();

		// Only the address with TYPE=0 is joined; the outer joins keep rows without such an
		// address, leaving the A_ and C_ columns null.
		StringBuilder query = new StringBuilder("SELECT "
			+ type.table + ".*,ADDRESS.NAME AS A_NAME,ADDRESS.COUNTRY AS A_COUNTRY,ADDRESS.STREET_ADDRESS AS A_STREET,CITY.NAME AS C_NAME,CITY.STATE_NAME AS C_STATE_NAME,CITY.POSTCODE AS C_POSTCODE FROM "
			+ type.table + " LEFT OUTER JOIN ADDRESS ON (ADDRESS.CUSTOMER_ID=" + type.table + ".CUSTOMER_ID AND ADDRESS.TYPE=0) LEFT OUTER JOIN CITY ON ADDRESS.CITY_ID = CITY.CITY_ID WHERE ");

		boolean more = false;
		if (start != null) {
			// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form, which is written
			// into the SQL text as a literal.
			query.append(field.dateField).append(">=TIMESTAMP('").
						append(new Timestamp(start)).append("') ");
			more = true;
		}
		if (end != null) {
			if (more) {
				query.append("AND ");
			}
			query.append(field.dateField).append("<=TIMESTAMP('").
						append(new Timestamp(end)).append("') ");
			more = true;
		}
		if (field.condition != null) {
			if (more) {
				query.append("AND ");
			}
			query.append(field.condition);
		} else if (!more) {
			query.append("1=1");
		}

		// Keeps the soonest deadlines and caps the result in SQL as well as in the loop below.
		query.append(" ORDER BY ").append(field.dateField);
		query.append(" FETCH FIRST ").append(count).append(" ROWS ONLY");

		if (Info.getInstance().isDebug()) {
			System.out.println("Deadline query: " + query);
		}

		try (Connection connection = Database.getInstance().getConnection();
				ResultSet resultSet = connection.createStatement().executeQuery(query.toString())) {

			while (resultSet.next()) {
				// Each row needs a no-arg constructor on objectClass; rows that load without an id
				// or have a null date in this field are skipped.
				AbstractDatabaseObject object = (AbstractDatabaseObject) type.objectClass.newInstance();
				Database.getInstance().getEntityHandler().load(resultSet, object);
				if (object.id != null) {
					DeadlineObject deadlineObject = new DeadlineObject();
					// The column is read by the field's name and cast to Date, which a JDBC
					// Timestamp satisfies as a subclass.
					deadlineObject.date = (Date) resultSet.getObject(field.dateField);
					if (deadlineObject.date != null) {
						deadlineObject.objectClass = type.objectClass;
						deadlineObject.id = object.id;
						deadlineObject.icon = type.icon;
						deadlineObject.type = type.objectName;
						deadlineObject.field = field;
						// Negative for expired deadlines; a deadline two hours ahead gives
						// 7,200,000 ms.
						deadlineObject.left = deadlineObject.date.getTime() - time;
						deadlineObject.customer = resultSet.getString("A_NAME");
						String city = resultSet.getString("C_NAME");
						String state = resultSet.getString("C_STATE_NAME");
						String postcode = resultSet.getString("C_POSTCODE");
						String street = resultSet.getString("A_STREET");
						String country = resultSet.getString("A_COUNTRY");
						deadlineObject.address = AddressTools.toString(country, state, postcode, city, street, null, null);

						objects.add(deadlineObject);
					}
				}

				if (count-- < 1) {
					break;
				}
			}
		} catch (Exception ex) {
			// Any failure ends this field's query but keeps rows already added, and the remaining
			// fields are still queried.
			Log.error("Add all objects for type " + type.name, ex);
		}
	}

	/**
	 * Search for deadline type matching the simple class name.
	 *
	 * @param className simple class name
	 * @return deadline type or null if not found
	 */
	public static DeadlineType searchForSimpleClassName(String className) {
		if (className == null) {
			return null;
		}
		for (DeadlineType type : DeadlineTypes.TYPES) {
			// Types are checked in TYPES order and the first simple class name match wins.
			if (type.objectClass.getSimpleName().equals(className)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Create a tab data object for deadline object details.
	 *
	 * @param className object simple class name
	 * @param id object ID
	 * @return tab data
	 */
	public static DeadlineTabData createTabData(String className, Integer id) {
		DeadlineTabData tab = new DeadlineTabData();
		tab.objectClass = className;
		tab.id = id;

		return tab;
	}

	/**
	 * Create an extended tab.
	 *
	 * @return extended tab
	 */
	public static ExtendedTab createExtendedTab(DeadlineType type) {
		if (type == null) {
			// The all-types tab stores "deadline.all" in place of a class name.
			return new ExtendedTab(TableBundle.getString("ALL_DEADLINES"), TableBundle.getString("ALL_DEADLINES"),
						0, TangoIcon.get("actions/table", 22),
						new ExtendedTabData((byte) 0, createTabData("deadline.all", null)),
						true, true, !WsConfig.simple);
		}

		return new ExtendedTab(type.name, type.name, 0, TangoIcon.get("actions/table", 22),
					new ExtendedTabData((byte) 0, createTabData(type.objectClass.getSimpleName(), null)),
					true, true, !WsConfig.simple);
	}

	/**
	 * Create an extended tab.
	 *
	 * @return extended tab
	 */
	public static ExtendedTab createExtendedTab(AbstractDatabaseObject object) {
		// The title is the object's name and id, e.g. "Order: 42" for an object named Order with
		// id 42.
		String t = object.getObjectName() + ": " + object.getId();
		return new ExtendedTab(t, t, 0, object.getObjectIcon(22),
					new ExtendedTabData((byte) 1,
					createTabData(object.getClass().getSimpleName(), object.id)), true, true, !WsConfig.simple);
	}

	/**
	 * Create a database object from deadline object.
	 *
	 * @param o database deadline object
	 * @return database object or null if failed
	 */
	public static AbstractDatabaseObject getDatabaseObject(DeadlineObject o) {
		try {
			if (o == null) {
				return null;
			}
			// A fresh instance carrying only the id is filled by the entity handler; if it comes
			// back without an id, the object counts as not found.
			AbstractDatabaseObject object = (AbstractDatabaseObject) o.objectClass.newInstance();
			object.setId(o.id);
			Database.getInstance().getEntityHandler().load(object);
			if (object.getId() == null) {
				return null;
			}

			return object;
		} catch (Exception ex) {
			Log.error("Instantiate deadline object.");
			return null;
		}
	}

	/**
	 * Get a list of database objects.
	 *
	 * @param deadlineObjects deadline objects
	 * @return list of database objects
	 */
	public static List<AbstractDatabaseObject> getDatabaseObjects(AutoCloseableIteratorProvider<DeadlineObject> deadlineObjects) {

		List<AbstractDatabaseObject> objects = new ArrayList<>();

		// Null results from getDatabaseObject are added as they are, and an exception stops the
		// loop and returns what was gathered so far.
		try (AutoCloseableIterator<DeadlineObject> iterator = deadlineObjects.iterator(false)) {
			while(iterator.hasNext()) {
				DeadlineObject o = iterator.next();
				objects.add(getDatabaseObject(o));
			}
		} catch (Exception ex) {
			Log.error("Get deadline popup items.");
		}

		return objects;
	}
}
