/*
 * Limits a file chooser to folders, so the user can move between them, and to PDF files.
 */
package net.norvoto.ws.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and PDF files.
 */
public class PDFFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Case is ignored, so "Report.PDF" passes.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".pdf");
    }

    @Override
    public String getDescription() {
        return "PDF (*.pdf)";
    }
}
