/*
 * Shows one error description in a label pinned to the top of the panel, so long text starts at
 * the upper edge.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OnlineInvoiceErrorPanel extends JPanel {
	
	private JLabel description;
	
	public OnlineInvoiceErrorPanel() {
		initComponents();
	}

	public void setErrorDescription(String description){
		// The text goes into the label unchanged.
		this.description.setText(description);
	}
	
	private void initComponents() {
		description = new JLabel();
		
		setLayout(new BorderLayout());
		
		description.setVerticalAlignment(SwingConstants.TOP);
		
		add(description, BorderLayout.CENTER);
	}

}
