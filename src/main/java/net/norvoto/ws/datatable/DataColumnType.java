package net.norvoto.ws.datatable;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableCellRenderer;

import net.norvoto.ws.format.Format;
import net.norvoto.ws.format.GpsCoordinates;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.table.filter.BooleanTableFilter;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.renderer.BooleanTableCellRenderer;
import net.norvoto.ws.table.renderer.DateTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * Value type of a data column. The id is stored in DATA_COLUMN.TYPE and indexes TYPES. Values are
 * kept as String, Integer (booleans as 1 or 0), BigDecimal, Timestamp or GpsCoordinates, and are
 * written to text by stringValue and read back by valueOf. Date texts are milliseconds, which for
 * defaults and list elements mean an offset from now.
 */
public final class DataColumnType {

    public static final DataColumnType TEXT_TYPE = new DataColumnType(0, "DATA_TYPE_TEXT", Types.VARCHAR, "VARCHAR(" + DataColumn.TEXT_LENGTH + ")");
    public static final DataColumnType INTEGER_TYPE = new DataColumnType(1, "DATA_TYPE_INTEGER", Types.INTEGER, "INTEGER");
    public static final DataColumnType REAL_TYPE = new DataColumnType(2, "DATA_TYPE_REAL", Types.DECIMAL, "DECIMAL(31,8)");
    public static final DataColumnType BOOLEAN_TYPE = new DataColumnType(3, "DATA_TYPE_BOOLEAN", Types.SMALLINT, "SMALLINT");
    public static final DataColumnType DATE_TYPE = new DataColumnType(4, "DATA_TYPE_DATE", Types.TIMESTAMP, "TIMESTAMP");
    public static final DataColumnType CURRENCY_TYPE = new DataColumnType(5, "DATA_TYPE_CURRENCY", Types.DECIMAL, "DECIMAL(31,4)");
    public static final DataColumnType EMAIL_TYPE = new DataColumnType(6, "DATA_TYPE_EMAIL", Types.VARCHAR, "VARCHAR(" + DataColumn.TEXT_LENGTH + ")");
    public static final DataColumnType BARCODE_TYPE = new DataColumnType(7, "DATA_TYPE_BARCODE", Types.VARCHAR, "VARCHAR(" + BarcodeDocument.MAX_LENGTH + ")");
    public static final DataColumnType GPS_TYPE = new DataColumnType(8, "DATA_TYPE_GPS", Types.DECIMAL, "DECIMAL(12,6)");

    /**
     * Ordered by id.
     */
    public static final List<DataColumnType> TYPES = Collections.unmodifiableList(Arrays.asList(
            TEXT_TYPE, INTEGER_TYPE, REAL_TYPE, BOOLEAN_TYPE, DATE_TYPE, CURRENCY_TYPE, EMAIL_TYPE, BARCODE_TYPE, GPS_TYPE));

    private final int id;
    private final String name;
    private final int sqlType;
    private final String sqlFieldType;

    private DataColumnType(int id, String nameKey, int sqlType, String sqlFieldType) {
        this.id = id;
        this.name = DataTableBundle.getString(nameKey);
        this.sqlType = sqlType;
        this.sqlFieldType = sqlFieldType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * Column definition used for ALTER TABLE; GPS values take two such columns.
     */
    public String getSqlFieldType() {
        return sqlFieldType;
    }

    private boolean isText() {
        return this == TEXT_TYPE || this == EMAIL_TYPE || this == BARCODE_TYPE;
    }

    /**
     * Parses a stored text. Null, and for non-text types also blank or unparsable text, gives
     * null.
     */
    public Object valueOf(String s) {
        if (s == null || isText()) {
            return s;
        }
        s = s.trim();
        try {
            if (this == INTEGER_TYPE) {
                return Integer.valueOf(s);
            } else if (this == REAL_TYPE || this == CURRENCY_TYPE) {
                return new BigDecimal(s.replace(',', '.'));
            } else if (this == BOOLEAN_TYPE) {
                return "1".equals(s) || "true".equalsIgnoreCase(s) ? 1 : 0;
            } else if (this == DATE_TYPE) {
                return new Timestamp(Long.parseLong(s));
            } else if (this == GPS_TYPE) {
                String[] parts = s.split(";");
                return new GpsCoordinates(new BigDecimal(parts[0]), new BigDecimal(parts[1]));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * Text form read back by valueOf; null for null.
     */
    public String stringValue(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        } else if (value instanceof GpsCoordinates) {
            GpsCoordinates gps = (GpsCoordinates) value;
            return gps.latitude.toPlainString() + ";" + gps.longitude.toPlainString();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /**
     * Brings a value typed by the user (text) or a Boolean to this type's form; blank text of a
     * non-text type gives null. Other values are returned unchanged.
     */
    public Object autoConvertValue(Object value) {
        if (value instanceof String || value instanceof Boolean) {
            String s = stringValue(value);
            return s.trim().isEmpty() && !isText() ? null : valueOf(s);
        }
        return value;
    }

    /**
     * Table filter class for columns of this type; GPS columns cannot be filtered.
     */
    public Class<? extends TableFilter> getFilterClass() {
        if (isText()) {
            return StringTableFilter.class;
        } else if (this == INTEGER_TYPE || this == REAL_TYPE || this == CURRENCY_TYPE) {
            return NumberTableFilter.class;
        } else if (this == BOOLEAN_TYPE) {
            return BooleanTableFilter.class;
        } else if (this == DATE_TYPE) {
            return TimestampTableFilter.class;
        }
        return null;
    }

    /**
     * Renderer for table cells; format is the column's own pattern or null for the defaults.
     */
    public TableCellRenderer getRenderer(String format) {
        if (this == INTEGER_TYPE || this == REAL_TYPE) {
            return new DecimalTableCellRenderer(format == null ? Format.getDecimalFormat() : new DecimalFormat(format), 4);
        } else if (this == CURRENCY_TYPE) {
            return new DecimalTableCellRenderer(format == null ? Format.getCurrencyFormat() : new DecimalFormat(format), 4);
        } else if (this == BOOLEAN_TYPE) {
            return new BooleanTableCellRenderer();
        } else if (this == DATE_TYPE) {
            return format == null ? new DateTableCellRenderer(Format.getDateFormat(), 0) : new DateTableCellRenderer(new SimpleDateFormat(format), 0);
        }
        return new IntegratedTableCellRenderer(2);
    }

    @Override
    public String toString() {
        return name;
    }
}
