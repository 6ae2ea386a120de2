/*
 * Swing panel of checkboxes choosing which customer fields a PDF printout shows, kept as boolean
 * settings named by the key prefix plus a suffix. initComponents builds the fixed boxes.
 * initialize loads the "CUSTOMER" data table, adds one box per named column and reads each box's
 * stored state. deinitialize writes all boxes back. setKey is expected before either call, and the
 * force methods pin and disable the VAT boxes.
 */
package net.norvoto.ws.customer.printout;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Initializer;

public class PDFCustomerSettingsPanel extends JPanel implements Initializer {

	private static final ResourceBundle bundle = CustomerBundle.getResource();

	private String key;
	/**
	 * Maps each column checkbox to its suffix ".customer.data.<column name>"; cleared and rebuilt
	 * on each initialize.
	 */
	private final HashMap<JCheckBox, String> customerDataMap = new HashMap<JCheckBox, String>();

	public PDFCustomerSettingsPanel() {
		initComponents();
	}

	public void initialize() {
		DataTable table = new DataTable("CUSTOMER");
		table.load();
		// Clearing first keeps repeated calls from duplicating boxes; final order is VAT, EU VAT,
		// data columns, then customer id last.
		panel.removeAll();
		customerDataMap.clear();
		panel.add(vatNumber);
		panel.add(euVatNumber);
		for (DataColumn row : table.getColumns()) {
			String k = ".customer.data." + row.getColumnName();
			// Columns with a null or empty name get no checkbox.
			if (row.getColumnName() != null && row.getColumnName().length() > 0) {
				JCheckBox box;
				panel.add(box = new JCheckBox(
						row.getColumnName()));
				customerDataMap.put(box, k);
			}
		}
		panel.add(customerId);
		SimpleSettingsInterface p = Database.getInstance().getSettings();
		// Defaults differ by box: customer id and data columns start unselected, VAT and EU VAT
		// start selected, the same defaults the printout uses when reading these names.
		customerId.setSelected(p.get(key + ".customer.id", false));
		// Disabled boxes hold a value set by a force method, so the stored value is not applied to
		// them.
		if (vatNumber.isEnabled())
			vatNumber.setSelected(p.get(key + ".customer.vatNumber", true));
		if (euVatNumber.isEnabled())
			euVatNumber.setSelected(p.get(key + ".customer.euVatNumber", true));
		for (Map.Entry<JCheckBox, String> e : customerDataMap.entrySet()) {
			e.getKey().setSelected(p.get(key + e.getValue(), false));
		}
	}

	public void deinitialize() {
		SimpleSettingsInterface p = Database.getInstance().getSettings();
		p.set(key + ".customer.id", customerId.isSelected());
		// Written even when disabled, so a forced value also ends up stored.
		p.set(key + ".customer.vatNumber", vatNumber.isSelected());
		p.set(key + ".customer.euVatNumber", euVatNumber.isSelected());
		for (Map.Entry<JCheckBox, String> e : customerDataMap.entrySet()) {
			p.set(key + e.getValue(), e.getKey().isSelected());
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Pins the box to the given value and disables it, which makes initialize skip it.
	 */
	public void forceVatNumber(boolean force) {
		vatNumber.setSelected(force);
		vatNumber.setEnabled(false);
	}

	public void forceEuVatNumber(boolean force) {
		euVatNumber.setSelected(force);
		euVatNumber.setEnabled(false);
	}

	private void initComponents() {
		scroll = new JScrollPane();
		panel = new JPanel();
		vatNumber = new JCheckBox();
		euVatNumber = new JCheckBox();
		customerId = new JCheckBox();

		setLayout(new BorderLayout());

		scroll.setBorder(null);

		panel.setBorder(null);
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

		vatNumber.setText(bundle.getString("VAT_NUMBER"));
		panel.add(vatNumber);

		euVatNumber.setText(bundle.getString("EU_VAT_NUMBER"));
		panel.add(euVatNumber);

		customerId.setText(bundle.getString("CUSTOMER_CUSTOMER_ID"));
		panel.add(customerId);

		scroll.setViewportView(panel);

		add(scroll, BorderLayout.CENTER);
	}

	private JPanel panel;
	private JScrollPane scroll;
	private JCheckBox vatNumber;
	private JCheckBox euVatNumber;
	private JCheckBox customerId;

}
