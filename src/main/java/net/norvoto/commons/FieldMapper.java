package net.norvoto.commons;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies objects field by field.
 */
public class FieldMapper {

    private FieldMapper() {
    }

    /**
     * A new instance of the object's class (through its no-argument constructor) with every
     * non-static field, inherited ones included, copied from the object. The copy is shallow:
     * referenced objects and arrays are shared. Null gives null.
     */
    public static Object clone(Object object) throws InstantiationException, IllegalAccessException {
        if (object == null) {
            return null;
        }
        Object copy = object.getClass().newInstance();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
        }
        return copy;
    }
}
