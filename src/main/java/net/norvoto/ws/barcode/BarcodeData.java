package net.norvoto.ws.barcode;

/**
 * A barcode to print: its digits and the name printed under it.
 */
public class BarcodeData {

    private final String code;
    private final String name;

    public BarcodeData(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
