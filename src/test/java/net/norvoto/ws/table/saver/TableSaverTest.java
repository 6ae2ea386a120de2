package net.norvoto.ws.table.saver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.pdfview.PagePanel;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws3.system.FrameAdapter;

/**
 * The customer list exported with the export button of the module: the PDF shown in the preview
 * and saved, then the text file of all rows and of the selected row.
 */
class TableSaverTest {

    /** Presses "Save to file" and takes the name proposed in the directory used last. */
    private static void saveToFile(TableSaverDialog saver) throws Exception {
        Thread answer = TestProgram.answerDialog(d -> TestProgram.find(d, JFileChooser.class).approveSelection());
        TestProgram.click(saver, TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE"));
        answer.join();
    }

    /** The program with its main window, saving into a new directory of the given name. */
    private static File start(String name) throws Exception {
        TestProgram.start();
        MainWindow.setInstance(new FrameAdapter(false));
        File dir = Files.createTempDirectory(new File(".").toPath(), name).toFile().getAbsoluteFile();
        Database.getInstance().getSettings().set("table.saver.lastSavePath", dir.getPath());
        return dir;
    }

    /** The export dialog of the list, with its first customer selected, in a window of its own. */
    private static TableSaverDialog show(CustomerTable table, JFrame frame) throws Exception {
        TableSaverDialog[] dialog = new TableSaverDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            table.initialize();
            table.selectId(1);
            dialog[0] = new TableSaverDialog(table);
            dialog[0].initialize();
            frame.setContentPane(dialog[0]);
            frame.pack();
            frame.setVisible(true);
        });
        return dialog[0];
    }

    @Test
    void customerListToPdfAndText() throws Exception {
        File dir = start("export");
        CustomerTable table = new CustomerTable();
        table.setKey("saver.test");
        JFrame frame = new JFrame();
        TableSaverDialog saver = show(table, frame);
        // The preview draws the first page once the viewer has its size.
        PagePanel preview = TestProgram.find(saver, PagePanel.class);
        for (int i = 0; i < 100 && preview.getCurSize() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(preview.getCurSize());

        // The title typed in, without Enter.
        SwingUtilities.invokeAndWait(() -> TestProgram.find(saver, JTextField.class).setText("Customer list December"));
        saveToFile(saver);
        String text = TestProgram.pdfText(Files.readAllBytes(new File(dir, "Customers.pdf").toPath()));
        assertTrue(text.startsWith("Customer list December") && text.contains("John Sample") && text.contains("Peter Demo"), text);
        // No column of the list has a sum, so there is no sum row.
        assertFalse(text.contains(TableBundle.getString("TABLE_SAVER_SUM_LABEL")), text);

        SwingUtilities.invokeAndWait(() -> TestProgram.find(saver, JComboBox.class).setSelectedItem(TableSaver.TableSaverType.TXT));
        saveToFile(saver);
        List<String> lines = Files.readAllLines(new File(dir, "Customers.txt").toPath());
        assertEquals("Customers", lines.get(0));
        assertTrue(lines.get(2).startsWith("ID,Category,Name,"), lines.get(2));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("1,Buyers,John Sample,")), lines.toString());
        assertEquals(Database.getInstance().getRecordCount("CUSTOMER", null) + 3, lines.size());

        // Only the selected row.
        TestProgram.click(saver, TableBundle.getString("TABLE_SAVER_SELECTION_ONLY"));
        assertTrue(TestProgram.find(saver, JCheckBox.class).isSelected());
        saveToFile(saver);
        lines = Files.readAllLines(new File(dir, "Customers 1.txt").toPath());
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(3).startsWith("1,Buyers,John Sample,"), lines.toString());
        frame.dispose();
    }

    @Test
    void anExportThatCannotReadTheListIsNotSaved() throws Exception {
        File dir = start("failed");
        // A data field of the sample customers, shown in the list.
        DataColumn field = new DataTable(Customer.TABLE_NAME).getColumns().get(0);
        CustomerTable table = new CustomerTable();
        table.setKey("saver.failed");
        table.setDefaultVisibility(field.getId(), true);
        JFrame frame = new JFrame();
        TableSaverDialog saver = show(table, frame);
        // Another workstation deletes the field while the export dialog is open.
        field.delete(true);
        long log = new File(Log.FILE_NAME).length();
        saveToFile(saver);
        SwingUtilities.invokeAndWait(() -> TestProgram.find(saver, JComboBox.class).setSelectedItem(TableSaver.TableSaverType.TXT));
        saveToFile(saver);
        // Neither file is written from the rows read so far; the dialog reports both failures.
        assertFalse(new File(dir, "Customers.pdf").exists());
        assertEquals(0, new File(dir, "Customers.txt").length());
        assertEquals(2, TestProgram.logSince(log).split("Save table\\.", -1).length - 1);
        frame.dispose();
    }
}
