package net.norvoto.ws.file;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * Gives PDF files their icon in the file chooser.
 */
public class PDFFileView extends FileView {

    @Override
    public Icon getIcon(File f) {
        return f.isFile() && f.getName().toLowerCase().endsWith(".pdf") ? FileType.PDF.getIcon() : null;
    }
}
