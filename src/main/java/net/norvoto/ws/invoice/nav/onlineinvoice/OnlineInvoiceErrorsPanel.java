/*
 * Dialog body that shows upload errors in tabs, one per invoice added through addInvoiceError.
 * Each tab is titled with the invoice's reference number and shows the HTML description from
 * OnlineInvoiceTools in an OnlineInvoiceErrorPanel with a 10-pixel margin.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import icon.onebit.OnebitIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTabbedPane;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.invoice.Invoice;

public class OnlineInvoiceErrorsPanel extends DialogPanel {
	
	private JTabbedPane tabbedPane;
	
	public OnlineInvoiceErrorsPanel(){
		initComponents();
	}
	
	public void addInvoiceError(Invoice invoice){
		OnlineInvoiceErrorPanel errorPanel = new OnlineInvoiceErrorPanel();
		errorPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		errorPanel.setErrorDescription(OnlineInvoiceTools.createInvoiceErrorHtml(invoice));
		// Tabs are added in call order; adding the same invoice twice gives two tabs.
		tabbedPane.add(invoice.referenceNumber, errorPanel);
	}
	
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		
		// The minimum and preferred sizes are both 700 by 500, so the dialog opens at that size.
		setMinimumSize(new Dimension(700, 500));
		setPreferredSize(new Dimension(700, 500));
		setLayout(new BorderLayout());
		
		add(tabbedPane, BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return "Online Számla feltöltési hibák";
	}

	@Override
	public Icon getLogo() {
		return OnebitIcon.get("onebit_33", 32);
	}
	
	

}
