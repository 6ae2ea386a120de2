/*
 * Shows the online reporting state of one selected invoice as HTML in a scrolling label, with a
 * button for the technical messages. setObjects keeps the invoice only when it has an id and
 * online data with a state. fillTab and showTab then read that field, so they rely on setObjects
 * having run first. When no invoice is kept, the label is cleared and the tab is hidden.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.norvoto.commons.Tools;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;

/**
 * Footer tab with the online reporting state of the selected invoice: the state, its time and
 * transaction, the messages of the tax authority and what to do. Shown under the HU locale only.
 */
public class OnlineInvoiceFootPanel
extends AbstractFooterTab
implements FooterTabInterface {

    /**
     * Null whenever the selection has no usable online state; read by the button and by fillTab
     * and showTab.
     */
    private Invoice invoice;
    private final JLabel state = new JLabel();
    private final JButton technical = new JButton("Technikai üzenetek");

    public OnlineInvoiceFootPanel() {
        state.setVerticalAlignment(SwingConstants.TOP);
        state.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Reads the field at click time, passing null when no invoice is kept.
        technical.addActionListener(e -> OnlineInvoiceManager.showTechnicalMesages(invoice == null ? null : invoice.onlineInvoice));
        setLayout(new BorderLayout());
        add(new JScrollPane(state), BorderLayout.CENTER);
        add(technical, BorderLayout.SOUTH);
    }

    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        Invoice x = (Invoice) Tools.filterObject(objects, Invoice.class);
        // Any missing link, from the id to the state, drops the invoice, so fillTab never reaches
        // a null state.
        invoice = x == null || x.getId() == null || x.onlineInvoice == null || x.onlineInvoice.state == null ? null : x;
    }

    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        if (invoice == null) {
            state.setText(null);
            state.setIcon(null);
            return;
        }
        OnlineInvoiceData data = invoice.onlineInvoice;
        // The state name always opens the text; the other parts are added only when present and
        // non-empty.
        StringBuilder html = new StringBuilder("<html><p><b>").append(escape(data.state.getName())).append("</b></p>");
        appendParagraph(html, null, data.state.description);
        if (data.registration != null) {
            appendParagraph(html, "Időpont", Format.getDateFormat().format(data.registration));
        }
        appendParagraph(html, "Tranzakció", data.transactionId);
        appendList(html, "Hibák", data.errorMessages);
        appendList(html, "Figyelmeztetések", data.warningMessages);
        appendParagraph(html, "Teendők", data.state.todo);
        state.setIcon(data.state.getIcon());
        state.setText(html.append("</html>").toString());
    }

    private static void appendParagraph(StringBuilder html, String title, String text) {
        // Skips null and empty texts, so a missing description or transaction leaves no empty
        // paragraph; the title is added without escaping.
        if (text != null && !text.isEmpty()) {
            html.append("<p>").append(title == null ? "" : title + ": ").append(escape(text)).append("</p>");
        }
    }

    private static void appendList(StringBuilder html, String title, String[] messages) {
        if (messages != null && messages.length > 0) {
            html.append("<p>").append(title).append(":</p><ul>");
            for (String message : messages) {
                html.append("<li>").append(escape(message)).append("</li>");
            }
            html.append("</ul>");
        }
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added next are not escaped again: "a<b"
        // becomes "a&lt;b" rather than "a&amp;lt;b".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        return invoice != null && Language.HU.equals(Language.getDefaultLocale());
    }

    public void updateTitle(Collection<Object> objects, Collection<Integer> indices) {
    }

    public Class getObjectClass() {
        return Invoice.class;
    }

    public String getTabTitle() {
        return "Online számla";
    }

    public Icon getTabIcon() {
        return OnlineInvoiceLogic.getIcon(22);
    }
}
