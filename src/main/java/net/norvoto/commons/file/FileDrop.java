package net.norvoto.commons.file;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes a component accept files dropped on it from the desktop or a file manager and hands them
 * to a listener. Besides the Java file list it reads the text/uri-list form that X11 file
 * managers send.
 */
public class FileDrop {

    private static final String URI_LIST_MIME = "text/uri-list;class=java.lang.String";

    /**
     * Told about the files of each drop.
     */
    public interface Listener {

        public void filesDropped(File[] files);
    }

    public FileDrop(Component component, Listener listener) {
        new DropTarget(component, new DropTargetAdapter() {

            @Override
            public void dragEnter(DropTargetDragEvent e) {
                if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || e.getCurrentDataFlavorsAsList().stream().anyMatch(f -> f.isMimeTypeEqual("text/uri-list"))) {
                    e.acceptDrag(DnDConstants.ACTION_COPY);
                } else {
                    e.rejectDrag();
                }
            }

            @Override
            public void drop(DropTargetDropEvent e) {
                List<File> files;
                try {
                    e.acceptDrop(DnDConstants.ACTION_COPY);
                    files = readFiles(e.getTransferable());
                } catch (Exception ex) {
                    e.dropComplete(false);
                    Logger.getLogger(FileDrop.class.getName()).log(Level.WARNING, "Could not read dropped files", ex);
                    return;
                }
                e.dropComplete(true);
                if (!files.isEmpty()) {
                    listener.filesDropped(files.toArray(new File[0]));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<File> readFiles(Transferable t) throws Exception {
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
        }
        List<File> files = new ArrayList<>();
        DataFlavor uriList = new DataFlavor(URI_LIST_MIME);
        if (t.isDataFlavorSupported(uriList)) {
            for (String line : ((String) t.getTransferData(uriList)).split("\r?\n")) {
                // Lines starting with '#' are comments in a URI list.
                if (!line.isBlank() && !line.startsWith("#")) {
                    try {
                        files.add(new File(new URI(line.trim())));
                    } catch (IllegalArgumentException notAFile) {
                        // Not a local file URI; skip this entry.
                    }
                }
            }
        }
        return files;
    }
}
