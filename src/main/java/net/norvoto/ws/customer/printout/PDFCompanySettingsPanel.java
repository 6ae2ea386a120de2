/*
 * Swing panel of checkboxes that choose which company fields a PDF printout shows, each stored as
 * a boolean setting whose name is the key prefix plus a fixed suffix. initComponents builds the
 * fixed boxes once. initialize reloads the company, rebuilds the list with one box per named
 * company data row, and reads every box from the settings. deinitialize writes every box back.
 * Since all names start with key, setKey belongs before either call; a force method fixes a box
 * and disables it, so initialize leaves it alone.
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

import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.texttable.TextRow;

public class PDFCompanySettingsPanel extends JPanel implements Initializer {

	private static final ResourceBundle bundle = CustomerBundle.getResource();

	private String key;
	private final Company company = new Company();
	/**
	 * Maps each checkbox built from a company data row to its settings suffix ".company.data.<row
	 * name>"; cleared and refilled on every initialize, so rows removed from the company lose
	 * their box.
	 */
	private final HashMap<JCheckBox, String> companyDataMap = new HashMap<JCheckBox, String>();

	public PDFCompanySettingsPanel() {
		initComponents();
	}

	public void initialize() {
		company.load();
		// Rebuilds from scratch so repeated initialize calls do not stack boxes; the resulting
		// order is VAT, EU VAT, self-employed, small taxpayer, data rows, then worker last.
		panel.removeAll();
		companyDataMap.clear();
		panel.add(vatNumber);
		panel.add(euVatNumber);
		panel.add(selfEmployed);
		panel.add(smallTaxpayer);
		for (TextRow row : company.getData().getRows()) {
			String k = ".company.data." + row.getName();
			// Rows with a null or empty name get no checkbox and no setting.
			if (row.getName() != null && row.getName().length() > 0) {
				JCheckBox box;
				panel.add(box = new JCheckBox(row.getName()));
				companyDataMap.put(box, k);
			}
		}
		panel.add(worker);
		SimpleSettingsInterface p = Database.getInstance().getSettings();
		// A disabled box was set by a force method, so its forced value is kept instead of the
		// stored one; every fixed box defaults to selected when nothing is stored.
		if (vatNumber.isEnabled())
			vatNumber.setSelected(p.get(key + ".company.taxNumber", true));
		if (euVatNumber.isEnabled())
			euVatNumber.setSelected(p.get(key + ".company.euVatNumber", true));
		worker.setSelected(p.get(key + ".company.worker", true));
		if (selfEmployed.isEnabled())
			selfEmployed.setSelected(p.get(key + ".company.selfEmployed", true));
		if (smallTaxpayer.isEnabled())
			smallTaxpayer.setSelected(p.get(key + ".company.smallTaxpayer", true));
		// Data-row boxes also default to selected, matching the true default the printout uses
		// when reading ".company.data." settings.
		for (Map.Entry<JCheckBox, String> e : companyDataMap.entrySet()) {
			e.getKey().setSelected(p.get(key + e.getValue(), true));
		}
	}

	public void deinitialize() {
		SimpleSettingsInterface p = Database.getInstance().getSettings();
		// All five fixed boxes are written whether enabled or not, so a forced value is also
		// stored.
		p.set(key + ".company.taxNumber", vatNumber.isSelected());
		p.set(key + ".company.euVatNumber", euVatNumber.isSelected());
		p.set(key + ".company.worker", worker.isSelected());
		p.set(key + ".company.selfEmployed", selfEmployed.isSelected());
		p.set(key + ".company.smallTaxpayer", smallTaxpayer.isSelected());
		for (Map.Entry<JCheckBox, String> e : companyDataMap.entrySet()) {
			p.set(key + e.getValue(), e.getKey().isSelected());
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Selects the given value and disables the box; nothing shown here re-enables it.
	 */
	public void forceVatNumber(boolean force) {
		vatNumber.setSelected(force);
		vatNumber.setEnabled(false);
	}

	public void forceEuVatNumber(boolean force) {
		euVatNumber.setSelected(force);
		euVatNumber.setEnabled(false);
	}

	public void forceSelfEmployed(boolean force) {
		selfEmployed.setSelected(force);
		selfEmployed.setEnabled(false);
	}

	public void forceSmallTaxpayer(boolean force) {
		smallTaxpayer.setSelected(force);
		smallTaxpayer.setEnabled(false);
	}

	/**
	 * Self-employed and small taxpayer are created here but only put on the panel by initialize.
	 */
	private void initComponents() {
		scroll = new JScrollPane();
		panel = new JPanel();
		vatNumber = new JCheckBox();
		euVatNumber = new JCheckBox();
		worker = new JCheckBox();
		selfEmployed = new JCheckBox(bundle.getString("SELF_EMPLOYED"));
		smallTaxpayer = new JCheckBox(bundle.getString("SMALL_TAXPAYER"));

		setLayout(new BorderLayout());

		scroll.setBorder(null);

		panel.setBorder(null);
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

		vatNumber.setText(bundle.getString("VAT_NUMBER"));
		panel.add(vatNumber);

		euVatNumber.setText(bundle.getString("EU_VAT_NUMBER"));
		panel.add(euVatNumber);

		worker.setText(bundle.getString("WORKER"));
		panel.add(worker);

		scroll.setViewportView(panel);

		add(scroll, BorderLayout.CENTER);
	}

	private JPanel panel;
	private JScrollPane scroll;
	private JCheckBox vatNumber;
	private JCheckBox euVatNumber;
	private JCheckBox worker;
	private JCheckBox selfEmployed;
	private JCheckBox smallTaxpayer;

}
