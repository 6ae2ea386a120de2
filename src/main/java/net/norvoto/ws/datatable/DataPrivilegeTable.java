/*
 * Swing table that lists DataPrivilege objects kept in memory, one row per privilege, with six
 * columns keyed by the COLUMNS enum. The constructor turns off database loading and saving and
 * hides the page, sum and filter bars. installColumns defines the columns. fillColumn(TableColumn,
 * DataPrivilege) supplies each cell from the stored object. The ResultSet overload and queryColumn
 * do nothing, because rows never come from a query.
 */
package net.norvoto.ws.datatable;

import icon.onebit.OnebitIcon;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.norvoto.swings.WrapperIcon;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.renderer.CheckTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class DataPrivilegeTable extends IntegratedTable<DataPrivilege>
{
	private static final ResourceBundle bundle = DataTableBundle.getResource();

	/** Definice sloupců. */
	public enum COLUMNS
	{
		TABLE,
		COLUMN,
		VISIBLE,
		EDITABLE,
		MANDATORY,
		EMAIL
	}

	public DataPrivilegeTable()
	{
		super();

		// Rows are supplied as stored objects rather than read from the database, which is why the
		// query hooks below are empty.
		setDatabaseSource(false);
		setStoreObjects(true);
		setSaveEnabled(false);
		setPageBarBlocked(true);
		setSumBarBlocked(true);
		setFilterBarBlocked(true);
		setObjectClass(DataPrivilege.class);
		setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_TITLE"));
		// Only one privilege row can be selected at a time.
		getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	@Override
	public void installColumns()
	{
		IntegratedColumn c;

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.TABLE);
		c.setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_TABLE"));
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		// Of all six columns, only the column-name column gets a string filter; its weight of 10
		// compares with 5 for each of the others.
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.COLUMN);
		c.setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_COLUMN"));
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
		c.setFilterClass(StringTableFilter.class);
		c.setWeight(10);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.VISIBLE);
		c.setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_VISIBLE"));
		// The same check renderer, with two 16-pixel icons and a 16-pixel wrapper icon, is
		// repeated for each of the four flag columns.
		c.setCellRenderer(new CheckTableCellRenderer(
				OnebitIcon.get("onebit_33", 16),
				OnebitIcon.get("onebit_34", 16),
				new WrapperIcon(16)));
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.EDITABLE);
		c.setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_EDITABLE"));
		c.setCellRenderer(new CheckTableCellRenderer(
				OnebitIcon.get("onebit_33", 16),
				OnebitIcon.get("onebit_34", 16),
				new WrapperIcon(16)));
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.MANDATORY);
		c.setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_MANDATORY"));
		c.setCellRenderer(new CheckTableCellRenderer(
				OnebitIcon.get("onebit_33", 16),
				OnebitIcon.get("onebit_34", 16),
				new WrapperIcon(16)));
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.EMAIL);
		c.setTitle(bundle.getString("DATA_PRIVILEGE_TABLE_EMAIL"));
		c.setCellRenderer(new CheckTableCellRenderer(
				OnebitIcon.get("onebit_33", 16),
				OnebitIcon.get("onebit_34", 16),
				new WrapperIcon(16)));
		c.setWeight(5);
		addIntegratedColumn(c);
	}

	@Override
	protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields)
	{}

	@Override
	public Object fillColumn(TableColumn col, ResultSet r) throws SQLException
	{
		return null;
	}

	@Override
	public Object fillColumn(TableColumn col, DataPrivilege x)
	{
		if (col.getIdentifier() instanceof COLUMNS)
		{
			switch ((COLUMNS)col.getIdentifier())
			{
				case TABLE:     return x.getPublicTableName();
				case COLUMN:    { DataColumn c = x.getDataColumn(); return c == null ? null : c.getColumnName(); }
				case VISIBLE:   return x.isColumnVisible();
				case EDITABLE:  return x.isColumnEditable();
				case MANDATORY: return x.isColumnMandatory();
				case EMAIL:     return x.isEmail();
			}
		}
		return null;
	}

	/**
	 * No cached per-row data is kept, so there is nothing to clear.
	 */
	@Override
	public void clearTemporaryData()
	{}
}
