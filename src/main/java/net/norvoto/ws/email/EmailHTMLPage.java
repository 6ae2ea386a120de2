package net.norvoto.ws.email;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norvoto.ws.format.Format;
import net.norvoto.ws.print.HTMLPage;

/**
 * HTML datasheet of an e-mail or an e-mail template: its data followed by its content.
 */
public class EmailHTMLPage extends HTMLPage<EmailInterface> {

    /**
     * The body of a whole HTML document, so the content can be put into the page.
     */
    private static final Pattern BODY = Pattern.compile("(?is).*<body[^>]*>(.*)</body>.*");

    @Override
    public String getSource(EmailInterface x) {
        StringBuilder b = new StringBuilder();
        if (x != null) {
            b.append(getMainHeader(EmailBundle.getString(x instanceof Email ? "EMAIL_EMAIL" : "EMAIL_TEMPLATE"), x.getId()));
            b.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\"><tbody>");
            row(b, "EMAIL_TYPE", x.getType());
            row(b, "EMAIL_SENDING_TIME", x.getTransferDate() == null ? null : Format.getDateFormat().format(x.getTransferDate()));
            row(b, "EMAIL_MODULE", x.getObject() == null ? null : x.getObject().getName());
            row(b, "EMAIL_SENDER", x.getSender());
            row(b, "EMAIL_REPLY_ADDRESS", x.getReplyTo());
            row(b, "EMAIL_RECIPIENTS", x.getTo());
            row(b, "EMAIL_COPY", x.getCopy());
            row(b, "EMAIL_BLIND_COPY", x.getBlindCopy());
            row(b, "EMAIL_OBJECT", x.getSubject());
            b.append("</tbody></table><hr>");
            if (x.getContent() != null) {
                Matcher m = BODY.matcher(x.getContent());
                b.append(m.matches() ? m.group(1) : x.getContent());
            }
        }
        return b.toString();
    }

    /**
     * A row with the label and the value; nothing for an empty value.
     */
    private void row(StringBuilder b, String key, Object value) {
        if (value != null && isset(value.toString())) {
            b.append("<tr><td style=\"vertical-align: top; text-align: right;\"><b>").append(insert(EmailBundle.getString(key) + ":"))
             .append("</b></td><td style=\"vertical-align: top;\">").append(insert(value)).append("</td></tr>");
        }
    }
}
