/*
 * Shows a table of cash certificates in a footer tab, limited to the report or customer found
 * among the footer's objects. setObjects picks the filter and records whether one applied. showTab
 * then returns that flag, and fillTab refills the table under whatever filter was set last. So
 * setObjects has to run before showTab and fillTab for the tab's visibility and contents to match
 * the current selection. Initializing and deinitializing pass straight through to the table.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Icon;

import net.norvoto.commons.Tools;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashReport;

/**
 * Footer tab with the cash certificates of the selected customer or cash report.
 */
public class CashCertificatesFootPanel extends AbstractFooterTab implements Initializer {

    private final CashCertificateTablePanel table = new CashCertificateTablePanel();
    private boolean filtered = false;

    public CashCertificatesFootPanel() {
        table.setKey("cashRegister.footer.certificates");
        table.setAutoHidePageBar(true);
        table.getTable().setFilterBarVisible(false);
        table.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    table.selectPointedRow(e.getPoint());
                    // A right click first selects the row under the pointer, so the popup acts on
                    // that row. The popup's callback refills the table once the handler's action
                    // is done.
                    Database.getInstance().getUserEntityHandler().popup(e.getComponent(), table, (ActionEvent a) -> table.refill(), 22, e.getX(), e.getY());
                }
            }
        });
        setLayout(new BorderLayout());
        add(table, BorderLayout.CENTER);
    }

    @Override
    public String getTabTitle() {
        return CashRegisterBundle.getString("CASH_CERTIFICATES");
    }

    @Override
    public Icon getTabIcon() {
        return CashCertificateLogic.getIcon(22);
    }

    @Override
    public Class getObjectClass() {
        return CashCertificate.class;
    }

    /**
     * A selected report filters by report, otherwise a selected customer filters by customer.
     * Objects without id give no filter, which hides the tab.
     */
    @Override
    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        CashReport report = (CashReport) Tools.filterObject(objects, CashReport.class);
        Customer customer = (Customer) Tools.filterObject(objects, Customer.class);
        // The flag starts true and is cleared only in the last branch, so it ends true exactly
        // when one of the two filters was applied. When neither applies, the table keeps its
        // earlier filter, but showTab then hides the tab.
        filtered = true;
        // The report takes priority. With a report of id 5 and a customer of id 9 both selected,
        // the table is filtered by report 5.
        if (report != null && report.id != null) {
            table.setReportFilter(report.id);
        } else if (customer != null && customer.getId() != null) {
            table.setCustomerFilter(customer.getId());
        } else {
            filtered = false;
        }
    }

    @Override
    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        table.refill();
    }

    @Override
    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        return filtered;
    }

    @Override
    public void initialize() {
        table.initialize();
    }

    @Override
    public void deinitialize() {
        table.deinitialize();
    }
}
