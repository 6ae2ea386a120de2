/*
 * A dialog panel for creating a new cash report. initialize loads the report number ranges, takes
 * the period start and the starting value from the last report, and calls calculate to get the
 * closing value expected from the certificates' income and outcome. The banknote table model edits
 * the pieces list and replaces the closing value with the counted total on every change. On OK,
 * action checks the inputs, recalculates, and accepts only when the expected value could be
 * loaded; getReport then builds the report from the fields. Denominations are parsed once in the
 * constructor from a comma-separated bundle string, and pieces is kept the same length, indexed by
 * the same table row.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.norvoto.commons.DateUtils;
import net.norvoto.swings.DateChooser;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.units.CurrencyEditor;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.logic.CashReportLogic;
import net.norvoto.ws3.cashregister.structure.CashReport;

/**
 * Editor of a new cash report. The period starts where the last report ended; the closing value
 * is the counted cash, filled from the banknote count, and the difference is measured against the
 * balance expected from the certificates of the period.
 */
public class CashReportEditorDialog extends DialogPanel implements Initializer {

    private Date startingDate;
    private BigDecimal startingValue;
    private BigDecimal expectedValue;
    /**
     * This is false when the last calculation failed, and action then refuses OK.
     */
    private boolean expectedLoaded;
    /**
     * Denominations and pieces are parallel lists: row i of the banknote table shows denomination
     * i with piece count i.
     */
    private final List<BigDecimal> denominations = new ArrayList<>();
    private final List<Integer> pieces = new ArrayList<>();

    private final JComboBox<NumberRange> numberRange = new JComboBox<>();
    private final JLabel starting = new JLabel();
    private final DateChooser closingDate = new DateChooser();
    private final JLabel expected = new JLabel();
    private final CurrencyEditor closingValue = new CurrencyEditor();
    private final BanknoteTableModel banknoteModel = new BanknoteTableModel();
    private final JTable banknoteTable = new JTable(banknoteModel);
    private final JCheckBox print = new JCheckBox(CashRegisterBundle.getString("CASH_PRINT"));

    public CashReportEditorDialog() {
        for (String denomination : CashRegisterBundle.getString("CASH_BANKNOTE_DENOMINATIONS").split(",")) {
            // Trimming allows spaces after the commas. An entry that is not a number makes the
            // BigDecimal constructor throw NumberFormatException, so the dialog cannot be built.
            denominations.add(new BigDecimal(denomination.trim()));
            pieces.add(0);
        }
        initComponents();
    }

    @Override
    public void initialize() {
        numberRange.removeAllItems();
        for (NumberRange range : CashCertificateEditorDialog.loadNumberRanges(CashReportNumberRangeCategory.getInstance())) {
            numberRange.addItem(range);
        }
        CashReport lastReport = CashReportLogic.getLastReport();
        startingDate = CashReportLogic.getNextStartingDate(lastReport);
        startingValue = CashReportLogic.getNextStartingValue(lastReport);
        closingDate.setDate(new Date());
        closingValue.initialize();
        // Counts are reset on each initialize, so reopening the dialog starts from zero pieces.
        for (int i = 0; i < pieces.size(); i++) {
            pieces.set(i, 0);
        }
        banknoteModel.fireTableDataChanged();
        calculate();
        // The closing value starts at the expected value, so a report saved without counting has a
        // difference of zero.
        closingValue.setValue(expectedValue);
    }

    @Override
    public void deinitialize() {
        closingValue.deinitialize();
    }

    /**
     * Expected closing value: the starting value plus the income and minus the outcome of the
     * certificates from the first to the last day of the period.
     */
    private void calculate() {
        // The starting value stays the expected value when the closing date is empty or the query
        // fails.
        expectedValue = startingValue;
        expectedLoaded = true;
        Date closing = closingDate.getDate();
        if (closing != null) {
            try {
                // The range covers whole days, from the start of the starting day to the end of
                // the closing day. Index 0 is income and index 1 is outcome, so a start of 1000
                // with income 500 and outcome 200 expects 1300.
                BigDecimal[] incomeOutcome = CashCertificateLogic.getIncomeOutcome(DateUtils.startOfDay(startingDate), DateUtils.endOfDay(closing));
                expectedValue = startingValue.add(incomeOutcome[0]).subtract(incomeOutcome[1]);
            } catch (Exception e) {
                expectedLoaded = false;
                Io.showWarningMessage(getTitle(), CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
            }
        }
        starting.setText(Format.getDateFormat().format(startingDate) + "   " + CashRegisterBundle.getString("STARTING_VALUE") + ": " + currency(startingValue));
        expected.setText(currency(expectedValue));
    }

    private static String currency(BigDecimal value) {
        // Unlike the printout helper, this one does not handle null values.
        return Format.getCurrencyFormat().format(value) + " " + Format.getCurrencySuffix();
    }

    @Override
    public boolean action(boolean okPressed) {
        if (!okPressed) {
            return true;
        }
        // A count still being edited is committed first. That updates the closing value before
        // validation.
        if (banknoteTable.isEditing()) {
            banknoteTable.getCellEditor().stopCellEditing();
        }
        String warning = null;
        if (numberRange.getSelectedItem() == null) {
            warning = "CASH_NO_NUMBER_RANGE_WARNING";
        } else if (closingDate.getDate() == null || DateUtils.endOfDay(closingDate.getDate()).before(startingDate)) {
            warning = "CASH_NO_DATE_WARNING";
        } else if (closingValue.getValue() == null) {
            warning = "CASH_NO_VALUE_SET_WARNING";
        }
        if (warning != null) {
            Io.showWarningMessage(getTitle(), CashRegisterBundle.getString(warning));
            return false;
        }
        // Recalculating with the final closing date keeps expectedValue current for the difference
        // computed in getReport.
        calculate();
        return expectedLoaded;
    }

    @Override
    public String getTitle() {
        return CashRegisterBundle.getString("NEW_REPORT");
    }

    @Override
    public Icon getLogo() {
        return CashReportLogic.getIcon(32);
    }

    public NumberRange getNumberRange() {
        return (NumberRange) numberRange.getSelectedItem();
    }

    /**
     * A new report of the edited values. Income and outcome are left to the storing logic.
     */
    public CashReport getReport() {
        CashReport report = new CashReport();
        report.startingDate = startingDate;
        report.closingDate = closingDate.getDate();
        report.startingValue = startingValue;
        report.closingValue = closingValue.getValue();
        // The difference is counted minus expected. A closing value of 1290 against an expected
        // 1300 gives -10. action ensures the closing value is not null before this runs.
        report.difference = report.closingValue.subtract(expectedValue);
        for (int i = 0; i < denominations.size(); i++) {
            // Denominations with zero pieces are left out of the report.
            if (pieces.get(i) > 0) {
                report.banknotes.put(denominations.get(i), pieces.get(i));
            }
        }
        return report;
    }

    public boolean isPrintSelected() {
        return print.isSelected();
    }

    public void setPrintSelected(boolean selected) {
        print.setSelected(selected);
    }

    /**
     * Denominations with their counted pieces. Changing a count sets the closing value to the
     * counted total.
     */
    private class BanknoteTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return denominations.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return CashRegisterBundle.getString(column == 0 ? "CASH_DENOMINATION" : column == 1 ? "CASH_PIECES" : "CASH_VALUE");
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 1 ? Integer.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    return Format.getCurrencyFormat().format(denominations.get(row));
                case 1:
                    return pieces.get(row);
                default:
                    return Format.getCurrencyFormat().format(denominations.get(row).multiply(BigDecimal.valueOf(pieces.get(row))));
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // An empty cell counts as zero, and negative counts are clamped to zero.
            pieces.set(row, value == null ? 0 : Math.max(0, (Integer) value));
            fireTableRowsUpdated(row, row);
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < denominations.size(); i++) {
                total = total.add(denominations.get(i).multiply(BigDecimal.valueOf(pieces.get(i))));
            }
            // Any closing value typed by hand is overwritten by the counted total. For example, 2
            // pieces of 100 and 3 of 50 set 350.
            closingValue.setValue(total);
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 10));
        setPreferredSize(new Dimension(560, 560));

        JButton recalculate = new JButton(CashRegisterBundle.getString("CASH_CALCULATE"), TangoIcon.get("actions/view-refresh", 16));
        // The expected value is not refreshed when the closing date changes. It updates through
        // this button and again on OK.
        recalculate.addActionListener(e -> calculate());
        JPanel closing = new JPanel(new BorderLayout(5, 0));
        closing.add(closingDate, BorderLayout.CENTER);
        closing.add(recalculate, BorderLayout.EAST);

        JPanel header = new JPanel(new GridBagLayout());
        CashCertificateEditorDialog.addRow(header, 0, "CASH_NUMBER_RANGE", numberRange);
        CashCertificateEditorDialog.addRow(header, 1, "STARTING_DATE", starting);
        CashCertificateEditorDialog.addRow(header, 2, "CLOSING_DATE", closing);
        CashCertificateEditorDialog.addRow(header, 3, "CASH_EXPECTED_VALUE", expected);
        CashCertificateEditorDialog.addRow(header, 4, "CLOSING_VALUE", closingValue);
        add(header, BorderLayout.NORTH);

        add(new JScrollPane(banknoteTable), BorderLayout.CENTER);
        add(print, BorderLayout.SOUTH);
    }
}
