/*
 * Runs the program with a FrameAdapter as main window and, before each test, empties
 * CUSTOMER_ATTACHEMENT and creates an AttachementEditor for record 1 of that table. Each test
 * registers answers for the dialogs an editor command opens, and only then sends the command on
 * the event thread through actionPerformed. The tests cover adding files and folders, opening,
 * saving one file or all files as a ZIP, deleting, size limits, attaching a printout from the PDF
 * printer, and exporting the attachments of table rows to folders. Results are read back through
 * AttachementEntityHandler.
 */
package net.norvoto.ws.attachement;

import static net.norvoto.cash.main.TestProgram.answerLater;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws3.system.FrameAdapter;

/**
 * Files attached to a customer in the attachment editor, as record editors hold it, and the
 * attachments of the customers saved from the table and attached from a printout.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AttachementTest {

    /**
     * The table that the editor and AttachementEntityHandler share. It is emptied before each
     * test.
     */
    private static final String TABLE = "CUSTOMER_ATTACHEMENT";

    private AttachementEditor editor;
    private Path dir;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        MainWindow.setInstance(new FrameAdapter());
    }

    @AfterAll
    static void stop() {
        TestProgram.stop();
    }

    @BeforeEach
    void editor() throws Exception {
        // Empties the table so each test starts with no attachments for record 1.
        Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + TABLE);
        dir = Files.createTempDirectory("attach");
        editor = new AttachementEditor();
        editor.setTableName(TABLE);
        editor.setObjectId(1);
        editor.initialize();
    }

    @Test
    void fileAndFolderAttachedAndListedInEachView() throws Exception {
        Path folder = Files.createDirectory(dir.resolve("folder"));
        Files.write(folder.resolve("a.txt"), "A".getBytes());
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("b.png").toFile());
        Path c = Files.write(dir.resolve("c.txt"), "C".getBytes());
        // Both answers are registered before the add command, because it opens the file chooser
        // and then the list of files to attach. The chosen folder adds its files, giving a.txt,
        // b.png and c.txt.
        answerLater(JFileChooser.class, fc -> {
            fc.setSelectedFiles(new File[] {c.toFile(), folder.toFile()});
            fc.approveSelection();
        });
        answerLater(FileForAttachListCellComponent.class, row -> TestProgram.click(SwingUtilities.getWindowAncestor(row),
                AttachementBundle.getString("ATTACHEMENT_ATTACH")));
        command("add");
        assertEquals("[a.txt, b.png, c.txt]", new AttachementEntityHandler().getSet(TABLE, 1).toString());
        // For each view the attachment count is checked, then the editor is laid out and painted
        // onto an offscreen image.
        for (String view : new String[] {"thumbnailView", "listView", "compactView"}) {
            command(view);
            assertEquals(3, editor.getAttachementCount(), view);
            editor.setSize(600, 300);
            editor.doLayout();
            editor.paint(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
        }
    }

    @Test
    void openedSavedSavedAllAsZipAndDeleted() throws Exception {
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("photo.png").toFile());
        Files.write(dir.resolve("notes.txt"), "Notes".getBytes());
        editor.addFiles(new HashSet<>(Arrays.asList(dir.resolve("photo.png").toFile(), dir.resolve("notes.txt").toFile())), true);
        Attachement photo = find("photo");
        // An image opens in the viewer.
        editor.setSelected(photo);
        StringBuilder title = new StringBuilder();
        // The viewer answer records the dialog's title and closes it through its default button.
        answerLater(AttachementImageViewerDialog.class, v -> {
            title.append(v.getTitle());
            SwingUtilities.getRootPane(v).getDefaultButton().doClick();
        });
        command("open");
        assertTrue(title.toString().endsWith(": photo.png"), title.toString());
        // One file is saved as it is.
        Path out = Files.createDirectory(dir.resolve("out"));
        editor.setSelected(find("notes"));
        // save only registers the chooser answer, so it must come before the command that opens
        // the chooser.
        save(out.resolve("saved.txt"));
        command("save");
        assertEquals("Notes", Files.readString(out.resolve("saved.txt")));
        // All files are saved as a ZIP.
        save(out.resolve("all.zip"));
        // The ZIP holds one entry per attachment, named after its file. The names are sorted so
        // the comparison does not depend on order.
        command("saveAll");
        try (ZipFile zip = new ZipFile(out.resolve("all.zip").toFile())) {
            assertEquals("[notes.txt, photo.png]", zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()).toString());
        }
        // The selected file is deleted after the question.
        editor.setSelected(photo);
        answerLater(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        command("delete");
        assertEquals("[notes.txt]", new AttachementEntityHandler().getSet(TABLE, 1).toString());
        assertEquals(1, editor.getAttachementCount());
    }

    @Test
    void imageScaledToLimitAndFileOverLimitRefused() throws Exception {
        // With limits 1 and 100 the test expects the file of 1024 × 1024 + 1 bytes to be refused.
        // The 400×200 image is expected to be stored at 100×50, the same 2:1 ratio.
        setLimits(1, 100);
        try {
            ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("large.png").toFile());
            Files.write(dir.resolve("huge.bin"), new byte[1024 * 1024 + 1]);
            editor.addFiles(new HashSet<>(Arrays.asList(dir.resolve("large.png").toFile(), dir.resolve("huge.bin").toFile())), true);
            assertEquals("[large.png]", new AttachementEntityHandler().getSet(TABLE, 1).toString());
            BufferedImage stored = ImageIO.read(new ByteArrayInputStream(find("large").getContent()));
            assertEquals(100, stored.getWidth());
            assertEquals(50, stored.getHeight());
            assertNotNull(find("large").getThumbnail(Attachement.LARGE_THUMBNAIL_SIZE));
        } finally {
            // Restores the limits 10 and 2048 in finally, so later tests are not limited.
            setLimits(10, 2048);
        }
    }

    /**
     * Sets the two limits of the settings dialog (the first and second spinner) and saves them.
     */
    private void setLimits(int first, int second) throws Exception {
        answerLater(AttachementSettingsDialog.class, d -> {
            List<JSpinner> limits = TestProgram.findAll(d, JSpinner.class);
            limits.get(0).setValue(first);
            limits.get(1).setValue(second);
            SwingUtilities.getRootPane(d).getDefaultButton().doClick();
        });
        command("settings");
    }

    @Test
    void printoutAttachedToRecord() throws Exception {
        Customer customer = (Customer) Database.getInstance().getEntityHandler().load(1, Customer.class);
        // The printer's attach button stores the PDF, and the message box that follows is
        // confirmed with OK.
        answerLater(PDFPagePrinter.class, p -> TestProgram.click(p, AttachementBundle.getString("ATTACH_BUTTON_TITLE")));
        answerLater(JOptionPane.class, p -> p.setValue(JOptionPane.OK_OPTION));
        Customer.printDataProtectionStatement(customer);
        Set<Attachement> set = new AttachementEntityHandler().getSet(TABLE, 1);
        assertEquals(1, set.size());
        Attachement a = set.iterator().next();
        assertEquals("pdf", a.getExtension());
        // The stored content must start with the PDF header bytes.
        assertEquals("%PDF", new String(a.getContent(), 0, 4));
    }

    @Test
    void attachementsOfSelectedRecordsExportedInBulk() throws Exception {
        Files.write(dir.resolve("contract.txt"), "Contract".getBytes());
        editor.addFiles(new HashSet<>(Arrays.asList(dir.resolve("contract.txt").toFile())), true);
        CustomerTable table = new CustomerTable();
        table.initialize();
        table.selectId(1);
        // The button collects the attachments of the rows selected in the table it is given.
        AttachementTableSaverButton button = new AttachementTableSaverButton(32, false, TABLE);
        button.setComponent(table);
        Path target = Files.createDirectory(dir.resolve("export"));
        answerLater(JFileChooser.class, fc -> {
            fc.setSelectedFile(target.toFile());
            fc.approveSelection();
        });
        button.saveAttachements();
        try (Stream<Path> files = Files.walk(target)) {
            List<Path> saved = files.filter(Files::isRegularFile).collect(Collectors.toList());
            assertEquals(1, saved.size());
            // Each record gets its own folder, here "Customer (1)", holding the file under its
            // name.
            assertEquals("Customer (1)", saved.get(0).getParent().getFileName().toString());
            assertEquals("contract.txt", saved.get(0).getFileName().toString());
            assertEquals("Contract", Files.readString(saved.get(0)));
        }
        table.deinitialize();
    }

    private void command(String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> editor.actionPerformed(new ActionEvent(editor, 0, command)));
    }

    private void save(Path file) {
        answerLater(JFileChooser.class, fc -> {
            fc.setSelectedFile(file.toFile());
            fc.approveSelection();
        });
    }

    private static Attachement find(String name) {
        // The TreeSet gives a sorted copy of the set. get throws when no attachment has that file
        // name.
        return new TreeSet<>(new AttachementEntityHandler().getSet(TABLE, 1)).stream()
                .filter(a -> a.getFileName().equals(name)).findFirst().get();
    }
}
