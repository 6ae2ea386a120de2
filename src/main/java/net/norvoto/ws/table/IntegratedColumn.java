package net.norvoto.ws.table;

import java.sql.Types;

import javax.swing.table.TableColumn;

/**
 * Column of an {@link IntegratedTable}. Besides the look it knows the SQL expressions used to
 * filter and order by it, the result column its value is read from, its SQL type and its filter.
 */
public class IntegratedColumn extends TableColumn {

    private String title;
    private boolean defaultVisibility = true;
    private boolean fixed = false;
    private Class<? extends TableFilter> filterClass;
    private TableFilter filter;
    private int weight = 1;
    private int fixWidth = 0;
    private String filterField;
    private String orderField;
    private String queryField;
    private int sqlType = Types.VARCHAR;
    private boolean searchingEnabled = false;
    private boolean sumEnabled = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        setHeaderValue(title);
    }

    public boolean isDefaultVisibility() {
        return defaultVisibility;
    }

    /**
     * Whether the column is shown while the user has not chosen otherwise.
     */
    public void setDefaultVisibility(boolean defaultVisibility) {
        this.defaultVisibility = defaultVisibility;
    }

    public boolean isFixed() {
        return fixed;
    }

    /**
     * A fixed column cannot be hidden.
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public Class<? extends TableFilter> getFilterClass() {
        return filterClass;
    }

    /**
     * Class of the filter of the column, or null for no filter.
     */
    public void setFilterClass(Class<? extends TableFilter> filterClass) {
        this.filterClass = filterClass;
        this.filter = null;
    }

    /**
     * The filter of the column, made on first use; null when it has no filter class.
     */
    public TableFilter getFilter() {
        if (filter == null && filterClass != null) {
            try {
                filter = filterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Filter " + filterClass.getName() + " cannot be made.", e);
            }
        }
        return filter;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Share of the width left over by fixed width columns.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getFixWidth() {
        return fixWidth;
    }

    /**
     * Width in pixels, 0 when the width follows the weight.
     */
    public void setFixWidth(int fixWidth) {
        this.fixWidth = fixWidth;
    }

    public String getFilterField() {
        return filterField;
    }

    public void setFilterField(String filterField) {
        this.filterField = filterField;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    /**
     * Sets the same SQL expression for filtering and ordering.
     */
    public void setFilterOrderField(String field) {
        this.filterField = field;
        this.orderField = field;
    }

    public String getQueryField() {
        return queryField;
    }

    /**
     * Name of the result column the value is read from; rows are ordered by it when the column
     * has no order field.
     */
    public void setQueryFiled(String queryField) {
        this.queryField = queryField;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * SQL type of the values, one of {@link Types}.
     */
    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public boolean isSearchingEnabled() {
        return searchingEnabled;
    }

    /**
     * Whether typing in the table searches this column.
     */
    public void setSearchingEnabled(boolean searchingEnabled) {
        this.searchingEnabled = searchingEnabled;
    }

    public boolean isSumEnabled() {
        return sumEnabled;
    }

    public void setSumEnabled(boolean sumEnabled) {
        this.sumEnabled = sumEnabled;
    }
}
