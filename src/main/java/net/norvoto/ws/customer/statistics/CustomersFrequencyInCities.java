/*
 * Builds a ranked table of how many customers created within the statistics period have their
 * central address in each city, with a combo box to choose how many top cities to show. run first
 * reads the distinct upper-cased city names in one retried database pass. It then counts customers
 * per city with one prepared query per name in a second pass, sorts the counts in descending order
 * and adds rank, city and count rows up to the chosen limit. The combo box choice is stored in
 * Settings under the key run reads, and changing it restarts the component. Every loop checks
 * isRunning so a stopped run ends early, and "ready" is fired both after success and after a
 * logged exception.
 */
package net.norvoto.ws.customer.statistics;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.statistics.StatisticsComponent;
import net.norvoto.ws.statistics.StatisticsDefaultBarChartPanel;
import net.norvoto.ws.statistics.StatisticsParameters;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * The class acts as its own combo box renderer so the choices read as "TOP n" labels.
 */
public class CustomersFrequencyInCities extends StatisticsComponent implements ActionListener, ListCellRenderer
{
	/**
	 * Offers limits of 10 to 50 in steps of 10; the chosen value is persisted and read back by
	 * run.
	 */
	private final JComboBox countChooser;
	/**
	 * Delegate renderer whose label is reused and only given new text.
	 */
	private final DefaultListCellRenderer renderer;
	
	public CustomersFrequencyInCities()
	{
		super("stat.component.customer.city.frequency", CustomerBundle.getString("CUSTOMER_CUSTOMER_FREQUENCY_IN_CITIES"));

		renderer = new DefaultListCellRenderer();
		countChooser = new JComboBox();
		countChooser.setRenderer(this);
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(10);
		model.addElement(20);
		model.addElement(30);
		model.addElement(40);
		model.addElement(50);
		// Clearing the selection lets the next call pick the stored limit; if the stored value is
		// not one of the five, the box stays empty and shows blank text.
		model.setSelectedItem(null);
		countChooser.setModel(model);
		countChooser.setSelectedItem(Settings.getInstance().get("statistics.customer.city.frequency", 10));
		
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		countChooser.setAlignmentY(0.5f);
		countChooser.setAlignmentX(0.0f);
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				
		p.add(countChooser);
		
		setHeaderComponent(p);
		
		// The listener is added last, so the setup selection above neither writes Settings nor
		// restarts the run.
		countChooser.addActionListener(this);
	}

	public void run()
	{
		try
		{
			// Old rows are cleared first, so a stopped or failed run leaves an empty table rather
			// than stale results.
			clearData();

			StatisticsParameters parameters = getParameters();
			if(parameters != null)
			{
				// The limit comes from Settings rather than the combo box, defaulting to 10.
				int count = Settings.getInstance().get("statistics.customer.city.frequency", 10);
				
				Timestamp start = new Timestamp(parameters.getStartTime());
				Timestamp end = new Timestamp(parameters.getEndTime());
								
				final List<String> list = new ArrayList<>();
				Database.getInstance().updateWithRetry("Customer freq. in city stats 1", () -> {
					// The block may be retried, so names from an earlier failed attempt are
					// discarded to avoid duplicates.
					list.clear();
					try(Statement st = Database.getInstance().createStatement();
						ResultSet r = st.executeQuery("SELECT DISTINCT UPPER(CITY.NAME) FROM ((ADDRESS LEFT OUTER JOIN CUSTOMER ON ADDRESS.CUSTOMER_ID=CUSTOMER.CUSTOMER_ID)LEFT OUTER JOIN CITY ON ADDRESS.CITY_ID=CITY.CITY_ID) WHERE CUSTOMER.SYSTEM_CREATION_TIME>=TIMESTAMP('" + start + "') AND CUSTOMER.SYSTEM_CREATION_TIME<=TIMESTAMP('" + end + "')"  + " AND ADDRESS.TYPE=" + AddressType.CENTRAL_ADDRESS.getId());)
					{
						while(r.next() && isRunning())
						{
							String name = r.getString(1);
							// The outer join to CITY can yield a null name for an address without
							// a matching city; such rows are skipped.
							if(name != null)
								list.add(name);
						}
					}
					return Boolean.TRUE;
				});

				if(isRunning())
				{
					Map<String, Integer> unsorted = new HashMap<String, Integer>();
					
					// Counts from a stopped run are dropped, because the table is only filled while
					// the run was not stopped.
					Database.getInstance().updateWithRetry("Customer freq. in city stats 2", () -> {
						try(PreparedStatement ps = Database.getInstance().prepareStatement("SELECT COUNT(ADDRESS.CUSTOMER_ID) FROM ((ADDRESS LEFT OUTER JOIN CUSTOMER ON ADDRESS.CUSTOMER_ID=CUSTOMER.CUSTOMER_ID)LEFT OUTER JOIN CITY ON ADDRESS.CITY_ID=CITY.CITY_ID) WHERE ADDRESS.TYPE=" + AddressType.CENTRAL_ADDRESS.getId() + " AND UPPER(CITY.NAME)=? AND CUSTOMER.SYSTEM_CREATION_TIME>=? AND CUSTOMER.SYSTEM_CREATION_TIME<=?"))
						{
							PreparedStatementExtension pse = new PreparedStatementExtension(ps);
							for(int i=0;i<list.size() && isRunning();i++)
							{
								String name = list.get(i);
								// Restarting at index 1 for every city lets the next three calls
								// fill the city, start and end placeholders in that order.
								pse.setIndex(1);
								// Names are already upper-cased by the first query, and the SQL
								// compares them against UPPER(CITY.NAME).
								pse.setString(name.toUpperCase(), true);
								pse.setDate(start);
								pse.setDate(end);
								// Stays 0 when the count query returns no row.
								Integer customerCount = 0;
								try(Statement st = Database.getInstance().createStatement();)
								{
									try(ResultSet r = ps.executeQuery())
									{
										if(r.next())
											customerCount = r.getInt(1);
									}
								}
								// Keys are the upper-cased names, so each city gets one entry.
								unsorted.put(name, customerCount);
							}
						}
						return Boolean.TRUE;
					});
							
					int i = 0;
					ValueComparator byCustomerCount = new ValueComparator(unsorted);
					// Example: counts {A=3, B=5, C=3} iterate as B first, then A and C, giving
					// ranks 1, 2 and 3.
					TreeMap<String, Integer> sorted = new TreeMap<String, Integer>(byCustomerCount);
					sorted.putAll(unsorted);
					Set<Map.Entry<String, Integer>> set = sorted.entrySet();
					for(Map.Entry<String, Integer> entry : set)
					{
						// Example: with a limit of 10 and 25 cities, only the ten highest counts
						// are added, ranked 1 to 10.
						if(i >= count || !isRunning())
							break;
						// The row layout matches the column identifiers 0, 1 and 2 from
						// getColumns: rank, city, count.
						addData(new Object[]{i + 1, entry.getKey(), entry.getValue()});
						i++;
					}
					// The actual time is only advanced when the run finished without being
					// stopped.
					if(isRunning())
						setActualTime(parameters.getEndTime());
				}
			}
		}
		catch(Exception e)
		{
			Log.error("Make cities frequency statistics.", e);
		}
		getActionListenerSet().fireActionPerformed("ready");
	}

  // Orders cities by descending count; never returns 0, so cities with equal counts are all kept
  private static class ValueComparator implements Comparator<String> 
  {
      Map<String, Integer> base;
      ValueComparator(Map<String, Integer> base) { this.base = base; }

      @Override
      public int compare(String a, String b) 
      {
          // Both keys must be present in base, because the values are unboxed for the comparison.
          if (base.get(a) >= base.get(b)) 
          {
              return -1;
          } 
          else 
          {
              return 1;
          } 
      }
  }
  
	public List<IntegratedColumn> getColumns()
	{
		// Column identifiers are taken from this counter in order, so they match the positions in
		// each data row.
		int i = 0;
		List<IntegratedColumn> list = new ArrayList<>();
		IntegratedColumn c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(i++);
		c.setTitle(CustomerBundle.getString("CUSTOMER_ID"));
		c.setCellRenderer(new IntegratedTableCellRenderer(4));
		c.setWeight(5);
		list.add(c);
		
		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(i++);
		c.setTitle(CustomerBundle.getString("CUSTOMER_DENOMINATION"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setWeight(20);
		list.add(c);
		
		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(i++);
		c.setTitle(CustomerBundle.getString("CUSTOMER_CUSTOMER_COUNT"));
		c.setCellRenderer(new IntegratedTableCellRenderer(4));
		c.setWeight(5);
		list.add(c);
		
		return list;
	}

	public JPanel createChartPanel()
	{
		return new StatisticsDefaultBarChartPanel(this, 0, 2, CustomerBundle.getString("CUSTOMER_CUSTOMER_COUNT_IN_CITY"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// The new limit is saved before the restart, because run reads it from Settings rather
		// than from the box.
		Settings.getInstance().set("statistics.customer.city.frequency", (Integer)countChooser.getSelectedItem());
		stop();
		// Restarting reruns both queries even though only the row limit changed.
		start();
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		JLabel l = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// A null value, from an empty selection, is shown as blank text.
		if(value instanceof Integer)
			l.setText("TOP " + value);
		else
			l.setText("");
		return l;
	}
	
	public String getCategory()
	{
		return CustomerBundle.getString("CUSTOMER_CUSTOMER");
	}
	
}
