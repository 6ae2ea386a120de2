/*
 * Shows deadline rows that are handed over as DeadlineObject instances rather than read by a
 * query: queryColumn does nothing and the ResultSet overload of fillColumn returns null, so every
 * cell comes from the DeadlineObject overload. initialize reads the past and future tint colours
 * from Settings before the superclass initialisation runs. prepareComponent reads each row's day
 * count back from the model and blends the cell background towards one of those colours.
 * setTimePeriod only records the period for callers to read back.
 */
package net.norvoto.ws.table.deadline;

import java.awt.Color;
import java.awt.Component;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.renderer.DateTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * Deadlines of one type, or of all types, in a period. Passed deadlines are tinted with the past
 * colour, deadlines within 30 days with the future colour, the stronger the nearer.
 */
public class DeadlineTable extends IntegratedTable<DeadlineObject> {

    /**
     * prepareComponent reads the model at LEFT.ordinal(), which is 3, so this order must stay the
     * same as the order in which installColumns adds the columns.
     */
    public enum COLUMNS {
        TYPE, FIELD, DATE, LEFT, CUSTOMER, ADDRESS
    }

    /**
     * Null means all types, which also decides the title in the constructor.
     */
    private final DeadlineType deadlineType;
    /**
     * Stored for callers only; nothing in this class uses the period to pick rows.
     */
    private Long start;
    private Long end;
    /**
     * Both colours stay null until initialize has run, so no row with a day count may be painted
     * before that.
     */
    private Color pastColor;
    private Color futureColor;

    /**
     * @param deadlineType type of the deadlines, null for all types
     */
    public DeadlineTable(DeadlineType deadlineType) {
        this.deadlineType = deadlineType;
        // The rows do not come from the database, which matches the empty queryColumn and the null
        // result of the ResultSet fillColumn.
        setDatabaseSource(false);
        setObjectClass(DeadlineObject.class);
        setTitle(deadlineType == null ? TableBundle.getString("ALL_DEADLINES") : deadlineType.name);
    }

    public DeadlineType getDeadlineType() {
        return deadlineType;
    }

    /**
     * The period the deadlines were read for; null ends are open.
     */
    public void setTimePeriod(Long start, Long end) {
        this.start = start;
        this.end = end;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    @Override
    public void initialize() {
        // The setting holds a packed RGB int; orange and blue are the defaults.
        pastColor = new Color(Settings.getInstance().get("deadline.pastColor", Color.orange.getRGB()));
        futureColor = new Color(Settings.getInstance().get("deadline.futureColor", Color.blue.getRGB()));
        super.initialize();
    }

    private void addColumn(COLUMNS id, String title, TableCellRenderer renderer, int weight) {
        IntegratedColumn c = new IntegratedColumn();
        c.setIdentifier(id);
        c.setTitle(TableBundle.getString(title));
        c.setCellRenderer(renderer);
        c.setWeight(weight);
        // Every column of this table can be searched; the title argument is a bundle key, not
        // display text.
        c.setSearchingEnabled(true);
        addIntegratedColumn(c);
    }

    @Override
    public void installColumns() {
        // The type cell is a JLabel carrying the record icon, so it needs a renderer that shows
        // components rather than text.
        addColumn(COLUMNS.TYPE, "DEADLINE_TYPE", new FormattedComponentCellRenderer(), 3);
        addColumn(COLUMNS.FIELD, "DEADLINE_FIELD", new IntegratedTableCellRenderer(SwingConstants.LEFT), 3);
        addColumn(COLUMNS.DATE, "DEADLINE_DATE", new DateTableCellRenderer(Format.getDateFormat(), SwingConstants.CENTER), 2);
        addColumn(COLUMNS.LEFT, "DEADLINE_DAYS_LEFT", new IntegratedTableCellRenderer(SwingConstants.RIGHT), 2);
        addColumn(COLUMNS.CUSTOMER, "DEADLINE_CUSTOMER", new IntegratedTableCellRenderer(SwingConstants.LEFT), 5);
        addColumn(COLUMNS.ADDRESS, "DEADLINE_ADDRESS", new IntegratedTableCellRenderer(SwingConstants.LEFT), 6);
    }

    @Override
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        // the rows are given by setObjects, no query is made
    }

    @Override
    public Object fillColumn(TableColumn col, ResultSet r) {
        // Never used for this table, because no rows are read from a ResultSet.
        return null;
    }

    /**
     * Days left are the calendar days from today to the day of the deadline, negative for passed
     * deadlines: 0 today, 1 tomorrow.
     */
    @Override
    public Object fillColumn(TableColumn col, DeadlineObject x) {
        // The identifier is the COLUMNS value set in addColumn.
        switch ((COLUMNS) col.getIdentifier()) {
            case TYPE:
                return new JLabel(x.type, x.icon, SwingConstants.LEFT);
            case FIELD:
                // A deadline without a field gives an empty cell.
                return x.field == null ? null : x.field.name;
            case DATE:
                return x.date;
            case LEFT:
                // Both days are taken in the system zone, so the time of day does not matter: a
                // deadline at 23:00 tomorrow gives 1, one at 01:00 yesterday gives -1. x.date must
                // not be null here. The long is boxed to a Long, which is what prepareComponent
                // checks for.
                return ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochMilli(x.date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate());
            case CUSTOMER:
                return x.customer;
            case ADDRESS:
                return x.address;
            default:
                return null;
        }
    }

    @Override
    protected Integer getObjectIndex(DeadlineObject x) {
        // The record id is the key of the row.
        return x.id;
    }

    @Override
    public void clearTemporaryData() {
        // nothing is cached
    }

    @Override
    public Component prepareComponent(TableCellRenderer renderer, Component c, int rowIndex, int vColIndex) {
        Object days = getModel().getValueAt(rowIndex, COLUMNS.LEFT.ordinal());
        // Selected rows keep the selection colours, and a cell whose day count is not a Long is
        // not tinted.
        if (days instanceof Long && !getTable().isRowSelected(rowIndex)) {
            long d = (Long) days;
            // Worked values: d = -3 gives 0.35 with the past colour; d = 0 gives 0.35; d = 15
            // gives 0.175; d = 30 or more gives 0, so the background stays as it is.
            double weight = d < 0 ? 0.35 : 0.35 * Math.max(0, 30 - d) / 30;
            Color tint = d < 0 ? pastColor : futureColor;
            Color b = c.getBackground();
            // Each channel is a linear blend. For example, white blended with pure blue at weight
            // 0.35 gives red (int)(255 * 0.65) = 165, green 165 and blue 255.
            c.setBackground(new Color((int) (b.getRed() * (1 - weight) + tint.getRed() * weight),
                    (int) (b.getGreen() * (1 - weight) + tint.getGreen() * weight),
                    (int) (b.getBlue() * (1 - weight) + tint.getBlue() * weight)));
        }
        return c;
    }
}
