/*
 * Counts the customers created in a given time span and shows the counts as a timeline table and a
 * line chart. Each createData call gives one row of start, end and count, in the order of the
 * three columns that getColumns builds.
 */
package net.norvoto.ws.customer.statistics;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.statistics.StatisticsDefaultLineChartPanel;
import net.norvoto.ws.statistics.StatisticsTimelineComponent;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class NewCustomers extends StatisticsTimelineComponent
{
	public NewCustomers()
	{
		super("stat.component.customer.new", CustomerBundle.getString("CUSTOMER_NEW_CUSTOMERS"));
	}

	/**
	 * Returns one row of start, end and the count of customers created between them, with both
	 * bounds inclusive. Returns null when the query gives no row.
	 */
	public Object[] createData(Timestamp start, Timestamp end) throws Exception
	{
		return Database.getInstance().queryWithRetry("New customers stats fill.", () -> {
			// Both timestamps go into the SQL text through Timestamp.toString(), inside
			// TIMESTAMP(...), so the database receives them in JDBC escape form.
			try(Statement st = Database.getInstance().createStatement();
				ResultSet r = st.executeQuery("SELECT COUNT(*) FROM CUSTOMER WHERE  SYSTEM_CREATION_TIME>=TIMESTAMP('" + start + "') AND SYSTEM_CREATION_TIME<=TIMESTAMP('" + end + "')");)
			{
				// When no customer matches, the count is 0 and a row is still returned.
				if(r.next())
					return new Object[]{start, end, r.getInt(1)};
			}
			return null;
		});
	}
	
	public List<IntegratedColumn> getColumns()
	{
		// The identifiers come out as 0, 1 and 2, which are the positions of start, end and count
		// in the row from createData.
		int i = 0;
		List<IntegratedColumn> list = new ArrayList<>();
		IntegratedColumn c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(i++);
		c.setTitle(CustomerBundle.getString("CUSTOMER_START_DATE"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setWeight(5);
		list.add(c);
		
		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(i++);
		c.setTitle(CustomerBundle.getString("CUSTOMER_END_DATE"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setWeight(5);
		list.add(c);
		
		// Sum is enabled so the table can total new customers over all intervals.
		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(i++);
		c.setTitle(CustomerBundle.getString("CUSTOMER_CUSTOMER_COUNT"));
		c.setCellRenderer(new IntegratedTableCellRenderer(4));
		c.setWeight(5);
		c.setSumEnabled(true);
		list.add(c);
		
		return list;
	}

	public JPanel createChartPanel()
	{
		// Draws column 2 against the start and end columns 0 and 1.
		return new StatisticsDefaultLineChartPanel(this, 0, 1, 2, CustomerBundle.getString("CUSTOMER_NEW_CUSTOMER_COUNT"));
	}
	
	/**
	 * Uses the same category key as CustomersFrequencyInCities, so the two statistics share a
	 * category.
	 */
	public String getCategory()
	{
		return CustomerBundle.getString("CUSTOMER_CUSTOMER");
	}
	
}
