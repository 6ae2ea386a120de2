package net.norvoto.ws.database.importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Imports records from CSV files into the tables the modules register. The columns of the file
 * are taken in the order of the table's fields; a header line is skipped.
 */
public final class Importer {

    private static final Importer INSTANCE = new Importer();

    /**
     * A table records can be imported into. Implementations need a constructor without
     * parameters.
     */
    public interface ImporterTable {

        /**
         * Name shown when the table is chosen.
         */
        String getName();

        /**
         * Names of the importable fields, in the column order of the file.
         */
        String[] getFieldNames();

        /**
         * Types of the fields, in the same order.
         */
        ImporterFieldType[] getFieldTypes();

        /**
         * Stores one record. Each value is converted to its field type (Boolean, Integer,
         * BigDecimal, String or Date) and is null when the column is empty or missing.
         *
         * @return True if the record was stored.
         */
        boolean importRecord(Object[] values) throws Exception;
    }

    private final Map<String, Class<? extends ImporterTable>> tables = new LinkedHashMap<>();

    private volatile Exception importError;

    private Importer() {
    }

    public static Importer getInstance() {
        return INSTANCE;
    }

    public void registerImporterTable(Class<? extends ImporterTable> tableClass) {
        tables.put(tableClass.getName(), tableClass);
    }

    /**
     * Asks for the target table and the file, then imports the records.
     */
    public void dataImport() {
        String title = DatabaseBundle.getString("IMPORT_DATA");
        List<ImporterTable> list = new ArrayList<>();
        for (Class<? extends ImporterTable> c : tables.values()) {
            try {
                list.add(c.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                Log.error("Create importer table: " + c.getName(), e);
            }
        }
        if (list.isEmpty()) {
            Io.showWarningMessage(title, DatabaseBundle.getString("IMPORT_NO_TABLE"));
            return;
        }
        JComboBox<String> choice = new JComboBox<>();
        list.forEach(t -> choice.addItem(t.getName()));
        DialogPanel panel = new DialogPanel();
        panel.setTitle(title);
        panel.add(choice);
        if (list.size() > 1 && !new SuperDialog(panel).showDialog()) {
            return;
        }
        ImporterTable table = list.get(choice.getSelectedIndex());
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("CSV", "csv", "txt"));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        int[] counts = new int[2];
        WorkingDialog wd = new WorkingDialog(title + "...");
        importError = null;
        wd.showDialog(() -> importFile(table, file, counts));
        Exception error = importError;
        if (error != null) {
            Io.showWarningMessage(title, file.getPath() + ": " + error.getLocalizedMessage());
        }
        Io.showInfoMessage(title, DatabaseBundle.getString("IMPORT_RESULT") + ": " + counts[0] + " / " + (counts[0] + counts[1]));
    }

    /**
     * counts[0] gets the stored, counts[1] the failed records.
     */
    private void importFile(ImporterTable table, File file, int[] counts) {
        try {
            String encoding = FileUtils.getFileEncoding(file.getPath());
            char separator = FileUtils.getFileFieldSeparator(file.getPath(), Arrays.asList(';', ',', '\t', '|'), ';');
            boolean header = FileUtils.hasCsvHeader(file.getPath(), separator);
            ImporterFieldType[] types = table.getFieldTypes();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    encoding == null ? Charset.defaultCharset() : Charset.forName(encoding)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (header) {
                        header = false;
                        continue;
                    }
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    List<String> columns = split(line, separator);
                    Object[] values = new Object[types.length];
                    try {
                        for (int i = 0; i < types.length && i < columns.size(); i++) {
                            values[i] = convert(columns.get(i).trim(), types[i]);
                        }
                        counts[table.importRecord(values) ? 0 : 1]++;
                    } catch (Exception e) {
                        Log.warning("Import line: " + line, e);
                        counts[1]++;
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Import file: " + file, e);
            importError = e;
        }
    }

    private static Object convert(String value, ImporterFieldType type) throws Exception {
        if (value.isEmpty()) {
            return null;
        }
        switch (type) {
            case BOOLEAN_TYPE:
                return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
            case INTEGER_TYPE:
                return Integer.valueOf(value.replace(" ", ""));
            case REAL_TYPE:
                return new BigDecimal(value.replace(" ", "").replace(',', '.'));
            case DATE_TYPE:
                return new SimpleDateFormat(value.contains(".") ? "yyyy.MM.dd" : "yyyy-MM-dd").parse(value);
            default:
                return value;
        }
    }

    /**
     * Splits a CSV line; separators inside double quotes are kept and doubled quotes unescaped.
     */
    private static List<String> split(String line, char separator) {
        List<String> columns = new ArrayList<>();
        StringBuilder column = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    column.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == separator && !quoted) {
                columns.add(column.toString());
                column.setLength(0);
            } else {
                column.append(c);
            }
        }
        columns.add(column.toString());
        return columns;
    }
}
