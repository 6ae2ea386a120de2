/*
 * Gives the tax authority XML reports their shared steps: chooseFile picks the target, newDocument
 * starts an empty DOM, add appends elements with formatted text, and write saves the result.
 * Subclasses call them in that order. The last used directory is kept under one settings key
 * shared by every report.
 */
package net.norvoto.ws.invoice.nav;

import java.awt.Dimension;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;

/**
 * Common part of the XML data services for the tax authority: choosing the target file and
 * writing the document.
 */
abstract class XmlExport {

    /**
     * Asks for the file to write, starting in the directory used last; null when cancelled. The
     * name always ends with ".xml".
     */
    protected File chooseFile(String title, String defaultName) {
        JFileChooser fileChooser = new JFileChooserWithOverwriteApprove();
        fileChooser.setPreferredSize(new Dimension(850, 500));
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle(title);
        // Falls back to the platform's default directory when no directory has been saved yet.
        String dir = Settings.getInstance().get("export.invoice.nav.directory", fileChooser.getFileSystemView().getDefaultDirectory().getPath());
        fileChooser.setCurrentDirectory(new File(dir));
        fileChooser.setSelectedFile(new File(FileUtils.nextFileName(dir, defaultName, "xml")));
        if (fileChooser.showSaveDialog(MainWindow.getInstance().getFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // The directory is remembered only on approval, so a cancelled dialog leaves the old one.
        Settings.getInstance().set("export.invoice.nav.directory", fileChooser.getCurrentDirectory().getPath());
        String path = fileChooser.getSelectedFile().getPath();
        // The check ignores case, so "report.XML" is kept as it is and "report" becomes
        // "report.xml".
        return new File(path.toLowerCase().endsWith(".xml") ? path : path + ".xml");
    }

    protected Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * Adds a child element; a text value is set only when it is not null.
     */
    protected Element add(Node parent, String name, Object value) {
        // A Document has no owner document, so it is used directly when it is the parent, as for
        // the root element.
        Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        Element element = document.createElement(name);
        if (value != null) {
            // Dates, Timestamps included, lose their time part. BigDecimals get two decimals
            // rounded half up in plain notation, e.g. 12.345 gives 12.35 and 1E+3 gives 1000.00. A
            // null value still appends an empty element.
            element.setTextContent(value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value)
                    : value instanceof BigDecimal ? ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    : value.toString());
        }
        parent.appendChild(element);
        return element;
    }

    protected void write(Document document, File file) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The output is UTF-8 and indented; an existing file at that path is overwritten.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }
}
