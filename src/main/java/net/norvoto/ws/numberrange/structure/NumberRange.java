package net.norvoto.ws.numberrange.structure;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.numberrange.NumberRangeBundle;
import net.norvoto.ws.numberrange.database.NumberRangeEntityHandler;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;

/**
 * A run of document numbers: prefix followed by the counter padded to digits places. latest is
 * the last number handed out, 0 while the range is unused.
 */
@Entity(tableName = NumberRange.TABLE_NAME, handler = NumberRangeEntityHandler.class)
public class NumberRange extends AbstractDatabaseObject<NumberRange> {

    public static final String TABLE_NAME = "NUMBER_RANGE";

    public boolean electronic;
    public NumberRangeCategory category;
    public boolean sample;
    public boolean closed;
    public String prefix;
    public int digits;
    public int latest;

    public NumberRange() {
        super(TABLE_NAME);
    }

    /**
     * The number last handed out, e.g. prefix "PT2024-" with 4 digits and latest 12 gives
     * "PT2024-0012".
     */
    public String getLastNumber() {
        return (prefix == null ? "" : prefix) + String.format("%0" + Math.max(1, digits) + "d", latest);
    }

    @Override
    public void clear() {
        super.clear();
        id = null;
        electronic = false;
        category = null;
        sample = false;
        closed = false;
        prefix = null;
        digits = 0;
        latest = 0;
    }

    @Override
    public String toString() {
        return getLastNumber();
    }

    public String getObjectName() {
        return NumberRangeBundle.getString("NUMBER_RANGE");
    }

    public Icon getObjectIcon(int size) {
        return NumberRangeLogic.getIcon(size);
    }
}
