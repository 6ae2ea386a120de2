/*
 * Offers the company's data as template fields and fills them in. The constructor builds one field
 * per part returned by Company.getParts(), labelled from the company bundle and written as the
 * part's name in brackets after "company.", and getFields hands out that same list. evaluate
 * ignores the record, loads the company once per call and replaces each part's placeholder with
 * its escaped value.
 */
package net.norvoto.ws.email.template;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;

import net.norvoto.ws.company.Company;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.EmailBundle;
import net.norvoto.ws.type.IconType;

/**
 * Template object of the own company: its data (name, address parts, VAT numbers) can be put
 * into any e-mail, as "[company.name]" and the like. It needs no record.
 */
public class EmailTemplateCompany extends IconType implements EmailTemplateObjectInterface {

    /**
     * Labels of the company parts, looked up under "COMPANY_" plus the part.
     */
    private static final ResourceBundle companyBundle = ResourceBundle.getBundle("net/norvoto/ws/company/Bundle");

    private final List<EmailTemplateFieldInterface> fields = new ArrayList<>();

    public EmailTemplateCompany() {
        super(null, EmailBundle.getString("EMAIL_COMPANY"), Company.getIcon(22));
        for (String part : Company.getParts()) {
            String name = companyBundle.getString("COMPANY_" + part);
            String field = "[company." + part + "]";
            fields.add(new EmailTemplateFieldInterface() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getField() {
                    return field;
                }
            });
        }
    }

    @Override
    public String getCategory() {
        return "COMPANY";
    }

    @Override
    public Icon getIcon(int size) {
        return Company.getIcon(size);
    }

    @Override
    public Class<?> getObjectClass() {
        return Company.class;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public List<EmailTemplateFieldInterface> getFields() {
        // The list itself, built once in the constructor, so every caller shares it.
        return fields;
    }

    /**
     * The values are written as HTML text, since the content is HTML.
     */
    @Override
    public String evaluate(RecordConnection record, String content) {
        // Skips loading the company when no company placeholder is present; content must not be
        // null, which EmailTemplateObjects.evaluate ensures.
        if (!content.contains("[company.")) {
            return content;
        }
        Company company = new Company();
        company.load();
        for (String part : Company.getParts()) {
            // The ampersand is escaped first so the ones added for < and > stay intact: "A<B & C"
            // becomes "A&lt;B &amp; C".
            String value = company.get(part).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            content = content.replace("[company." + part + "]", value);
        }
        return content;
    }
}
