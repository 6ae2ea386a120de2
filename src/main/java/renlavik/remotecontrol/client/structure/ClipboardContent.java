package renlavik.remotecontrol.client.structure;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A clipboard content that can be serialized and sent to the partner: the data of those flavors
 * of the system clipboard's content that are serializable (texts, file lists); streams are left
 * behind.
 */
public class ClipboardContent implements Transferable, Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<DataFlavor, Serializable> data = new LinkedHashMap<>();

    public ClipboardContent(Transferable contents) {
        for (DataFlavor flavor : contents.getTransferDataFlavors()) {
            try {
                Object value = contents.getTransferData(flavor);
                if (value instanceof Serializable) {
                    data.put(flavor, (Serializable) value);
                }
            } catch (Exception e) {
                // A flavor that cannot be read now is not sent.
            }
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return data.keySet().toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return data.containsKey(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!data.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data.get(flavor);
    }
}
