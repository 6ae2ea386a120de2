package net.norvoto.ws.barcode;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LBox;
import net.norvoto.lpdf.LImage;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LText;

/**
 * Printout box of a QR code with a title above it.
 */
public class QrCodeBox extends LBox {

    /**
     * Side of the code on the page in points.
     */
    private static final int SIZE = 80;

    public QrCodeBox(String title, String code, Font font) {
        LImage image = new LImage(encode(code));
        image.setSizing(new LSizing(SIZE, LSizing.POINTS, SIZE, LSizing.POINTS));
        image.setDirection(CENTER);
        setObject(LBlock.newBlock().addHeader(new LText(title, font, CENTER)).add(image));
    }

    /**
     * @return the code as an image of one pixel a module, with error correction level M
     */
    private static BufferedImage encode(String code) {
        try {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0, Map.of(
                    EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M, EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 0));
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return image;
        } catch (WriterException e) {
            throw new IllegalArgumentException("QR code too long.", e);
        }
    }
}
