package net.norvoto.ws.email.template;

import java.util.ArrayList;
import java.util.Objects;

import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;

/**
 * The template objects registered by the modules.
 */
public class EmailTemplateObjects extends ArrayList<EmailTemplateObjectInterface> {

    private static final EmailTemplateObjects templateObjects = new EmailTemplateObjects();

    public static EmailTemplateObjects getTemplateObjects() {
        return templateObjects;
    }

    /**
     * @return the object stored under the category, or null
     */
    public EmailTemplateObjectInterface getForCategory(String category) {
        for (EmailTemplateObjectInterface o : this) {
            if (o.getCategory().equals(category)) {
                return o;
            }
        }
        return null;
    }

    /**
     * @return the object of the record class, or null (also for a null class)
     */
    public EmailTemplateObjectInterface getForObjectClass(Class<?> c) {
        for (EmailTemplateObjectInterface o : this) {
            if (Objects.equals(o.getObjectClass(), c)) {
                return o;
            }
        }
        return null;
    }

    /**
     * @return the object of the record's class, or null (also for a null record)
     */
    public EmailTemplateObjectInterface getForDatabaseObject(DatabaseObjectInterface object) {
        return object == null ? null : getForObjectClass(object.getClass());
    }

    /**
     * True when the content holds a field of any object.
     */
    public boolean hasTemplateField(String content) {
        if (content != null) {
            for (EmailTemplateObjectInterface o : this) {
                for (EmailTemplateFieldInterface f : o.getFields()) {
                    if (content.contains(f.getField())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the fields of every object with their values for the record.
     */
    public String evaluate(RecordConnection record, String content) {
        for (EmailTemplateObjectInterface o : this) {
            if (content != null) {
                content = o.evaluate(record, content);
            }
        }
        return content;
    }
}
