/*
 * Displays a PDF document one page at a time, with a tool bar above it. openFile sets the shared
 * document, and showPage sets the current page number that the paging buttons, the resize listener
 * and the page label all read. Passing null clears the page and disables every button. Save writes
 * the document's raw bytes, read by reflection from the library object, to a chosen file. Print
 * hands the document to a printer job, and both use fileNameForSave as the default name.
 */
package net.norvoto.ws.pdfviewer;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPrintPage;
import com.sun.pdfview.PagePanel;

import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.file.PDFFileFilter;
import net.norvoto.ws.file.PDFFileView;
import net.norvoto.ws.system.Log;

/**
 * Shows a PDF document page by page, with paging, save and print buttons and room for more
 * tools.
 */
public class PDFViewerPanel extends JPanel {

    private final PagePanel pagePanel = new PagePanel();
    private final JToolBar toolBar = new JToolBar();
    private final JButton previous = new JButton(TangoIcon.get("actions/go-previous", 22));
    private final JButton next = new JButton(TangoIcon.get("actions/go-next", 22));
    private final JLabel pageLabel = new JLabel();
    private final JButton save = new JButton(TangoIcon.get("devices/media-floppy", 22));
    private final JButton print = new JButton(TangoIcon.get("actions/print", 22));
    /**
     * Document shown, or null after openFile(null); the save, print and paging buttons are only
     * enabled while it is set.
     */
    private PDFFile file;
    /**
     * Current page number, counted from 1; the paging buttons step it by one and the resize
     * listener draws it again.
     */
    private int page;
    /**
     * Base name without extension: save appends ".pdf" to it for the suggested file, and print
     * uses it as the job name.
     */
    private String fileNameForSave = "";

    public PDFViewerPanel() {
        super(new BorderLayout());
        toolBar.setFloatable(false);
        // The buttons are not focusable, so clicking them leaves the keyboard focus where it was.
        for (JButton b : new JButton[] {previous, next, save, print}) {
            b.setFocusable(false);
        }
        // There is no bounds check here because showPage disables previous on page 1 and next on
        // the last page, which keeps these steps between 1 and the page count.
        previous.addActionListener(e -> showPage(page - 1));
        next.addActionListener(e -> showPage(page + 1));
        save.addActionListener(e -> save());
        print.addActionListener(e -> print());
        toolBar.add(previous);
        toolBar.add(pageLabel);
        toolBar.add(next);
        toolBar.addSeparator();
        toolBar.add(save);
        toolBar.add(print);
        add(toolBar, BorderLayout.NORTH);
        add(pagePanel, BorderLayout.CENTER);
        // The page panel draws nothing for a page shown while it had no size: show it again once
        // it has one.
        pagePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (file != null) {
                    pagePanel.showPage(file.getPage(page));
                }
            }
        });
        // Starts empty, with every button disabled until a document is opened.
        openFile(null);
    }

    /**
     * Adds a button or other tool to the end of the tool bar.
     */
    public void addTool(JComponent tool) {
        toolBar.add(tool);
    }

    public void setFileNameForSave(String fileNameForSave) {
        this.fileNameForSave = fileNameForSave;
    }

    /**
     * Hides the button rather than disabling it, because openFile sets its enabled state from
     * whether a document is open.
     */
    public void setSaveEnabled(boolean enabled) {
        save.setVisible(enabled);
    }

    public void setPrintEnabled(boolean enabled) {
        print.setVisible(enabled);
    }

    /**
     * Shows the first page of the document; null empties the viewer.
     */
    public void openFile(PDFFile file) {
        this.file = file;
        save.setEnabled(file != null);
        print.setEnabled(file != null);
        if (file == null) {
            pagePanel.showPage(null);
            pageLabel.setText("");
            previous.setEnabled(false);
            next.setEnabled(false);
        } else {
            showPage(1);
        }
    }

    /**
     * @param n page number from 1
     */
    private void showPage(int n) {
        page = n;
        pagePanel.showPage(file.getPage(n));
        // For the third of ten pages the label reads " 3 / 10 ".
        pageLabel.setText(" " + n + " / " + file.getNumPages() + " ");
        previous.setEnabled(n > 1);
        next.setEnabled(n < file.getNumPages());
    }

    /**
     * Writes the document bytes unchanged. The library keeps them in a field of its own package.
     */
    private void save() {
        JFileChooser fc = new JFileChooserWithOverwriteApprove();
        fc.setFileFilter(new PDFFileFilter());
        fc.setFileView(new PDFFileView());
        fc.setSelectedFile(new File(fileNameForSave + ".pdf"));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // Adds the extension when it is missing, so "report" becomes "report.pdf"; the check
            // ignores case, so "report.PDF" stays as typed.
            if (!f.getName().toLowerCase().endsWith(".pdf")) {
                f = new File(f.getPath() + ".pdf");
            }
            try (FileChannel out = new FileOutputStream(f).getChannel()) {
                Field buf = PDFFile.class.getDeclaredField("buf");
                buf.setAccessible(true);
                // duplicate gives the buffer its own position and limit, so rewinding and writing
                // leave the library's buffer state untouched, and rewind starts the write at byte
                // 0.
                ByteBuffer bytes = ((ByteBuffer) buf.get(file)).duplicate();
                bytes.rewind();
                out.write(bytes);
            } catch (Exception e) {
                Log.error("Save PDF.", e);
            }
        }
    }

    private void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(fileNameForSave);
        job.setPrintable(new PDFPrintPage(file));
        // printDialog returns false when the user cancels, and then nothing is printed; print
        // errors go to the log.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (Exception e) {
                Log.error("Print PDF.", e);
            }
        }
    }
}
