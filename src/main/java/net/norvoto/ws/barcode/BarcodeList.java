package net.norvoto.ws.barcode;

import java.util.ArrayList;

/**
 * The barcodes of a printout, in printing order.
 */
public class BarcodeList extends ArrayList<BarcodeData> {
}
