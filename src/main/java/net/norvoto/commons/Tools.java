package net.norvoto.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

/**
 * General static helpers: images, colors, byte arrays, serialization, browser and window tools.
 */
public class Tools {

    private static final String[] ROMAN_SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

    private Tools() {
    }

    /**
     * Looks for path + name + "_" + language + "_" + country + "." + extension next to the class,
     * then for the language only and last for the plain name. Null when none exists.
     */
    public static URL findLocaleImageURL(Class<?> c, String path, String name, String extension) {
        Locale l = Locale.getDefault();
        String[] candidates = {
            path + name + "_" + l.getLanguage() + "_" + l.getCountry() + "." + extension,
            path + name + "_" + l.getLanguage() + "." + extension,
            path + name + "." + extension
        };
        for (String candidate : candidates) {
            URL url = c.getResource(candidate);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * The image of findLocaleImageURL, or null when there is none.
     */
    public static ImageIcon findLocaleImage(Class<?> c, String path, String name, String extension) {
        URL url = findLocaleImageURL(c, path, name, extension);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * Loads an icon resource relative to the class; null when it is missing.
     */
    public static Icon loadIcon(Class<?> c, String name) {
        URL url = c.getResource(name);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * File suffixes the installed image readers can read, in lower and upper case.
     */
    public static Set<String> getSupportedReadImageFormats() {
        Set<String> formats = new HashSet<>();
        for (String s : ImageIO.getReaderFileSuffixes()) {
            formats.add(s.toLowerCase());
            formats.add(s.toUpperCase());
        }
        return formats;
    }

    /**
     * Scales the image so that its longer side becomes maxSize, but never by more than maxScale
     * (1 keeps small images at their own size). The aspect ratio is kept.
     */
    public static BufferedImage resizeImage(Image image, int maxSize, float maxScale) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        double scale = Math.min((double) maxSize / Math.max(w, h), maxScale);
        int nw = Math.max(1, (int) Math.round(w * scale));
        int nh = Math.max(1, (int) Math.round(h * scale));
        BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, nw, nh, null);
        g.dispose();
        return result;
    }

    /**
     * Scales the icon so that its longer side becomes size, enlarging or shrinking it.
     */
    public static ImageIcon scaleImageIcon(ImageIcon icon, int size) {
        return new ImageIcon(resizeImage(icon.getImage(), size, Float.MAX_VALUE));
    }

    /**
     * Encodes the image as JPEG.
     */
    public static byte[] getImageBytes(Image image) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        }
    }

    /**
     * Weighted mix of two colors, alpha included: each channel is (c1 * w1 + c2 * w2) / (w1 + w2).
     */
    public static Color getMixedColor(Color c1, float w1, Color c2, float w2) {
        float sum = w1 + w2;
        return new Color(
                Math.round((c1.getRed() * w1 + c2.getRed() * w2) / sum),
                Math.round((c1.getGreen() * w1 + c2.getGreen() * w2) / sum),
                Math.round((c1.getBlue() * w1 + c2.getBlue() * w2) / sum),
                Math.round((c1.getAlpha() * w1 + c2.getAlpha() * w2) / sum));
    }

    /**
     * Mixes c1 and c2 in the ratio w1 : w2, e.g. 4 : 3.
     */
    public static Color mixColors(Color c1, Color c2, int w1, int w2) {
        return getMixedColor(c1, w1, c2, w2);
    }

    /**
     * Roman numeral of a positive number, e.g. 14 gives "XIV".
     */
    public static String toRoman(int number) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            while (number >= ROMAN_VALUES[i]) {
                sb.append(ROMAN_SYMBOLS[i]);
                number -= ROMAN_VALUES[i];
            }
        }
        return sb.toString();
    }

    /**
     * True for a plain decimal number such as "12", "-3" or "0.5".
     */
    public static boolean isDigital(String s) {
        return StringUtils.isNumeric(s);
    }

    /**
     * The first object of the collection that is an instance of the class, or null.
     */
    public static Object filterObject(Collection<?> objects, Class<?> c) {
        if (objects != null) {
            for (Object o : objects) {
                if (c.isInstance(o)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * The first element of the iterator, or null when it is empty.
     */
    public static <T> T getFirstObject(Iterator<T> iterator) {
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * True when the iterator holds more than one element.
     */
    public static boolean hasMoreElements(Iterator<?> iterator) {
        if (!iterator.hasNext()) {
            return false;
        }
        iterator.next();
        return iterator.hasNext();
    }

    /**
     * Sets the title of the tab that holds the component; nothing happens if no tab holds it.
     */
    public static void updateTab(JTabbedPane tabs, Component component, String title) {
        int index = tabs.indexOfComponent(component);
        if (index >= 0) {
            tabs.setTitleAt(index, title);
        }
    }

    /**
     * The text field of a spinner's default editor, or null for any other editor.
     */
    public static JFormattedTextField getTextField(JSpinner spinner) {
        if (spinner.getEditor() instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        }
        return null;
    }

    public static void centerizeOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * Opens the link in the default browser. False when no browser could be started.
     */
    public static boolean openLinkInBrowser(String link) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(link));
                return true;
            }
            String command = OperatingSystem.getType() == OperatingSystem.WINDOWS ? "explorer" : "xdg-open";
            new ProcessBuilder(command, link).start();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean openFileInBrowser(File file) {
        return openLinkInBrowser(file.toURI().toString());
    }

    /**
     * Name of this computer, or "localhost" when it cannot be resolved.
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            return "localhost";
        }
    }

    /**
     * UTF-8 bytes of the characters, without making a String of them.
     */
    public static byte[] convertCharArrayToByteArray(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    public static byte[] encriptBytes(byte[] bytes, Key key, String algorithm) throws GeneralSecurityException {
        return crypt(Cipher.ENCRYPT_MODE, bytes, key, algorithm);
    }

    public static byte[] decriptBytes(byte[] bytes, Key key, String algorithm) throws GeneralSecurityException {
        return crypt(Cipher.DECRYPT_MODE, bytes, key, algorithm);
    }

    private static byte[] crypt(int mode, byte[] bytes, Key key, String algorithm) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key);
        return cipher.doFinal(bytes);
    }

    /**
     * Java serialization of the object.
     */
    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads an object of the classes a clipboard content is made of; any other class is refused.
     */
    public static Object deSerialize(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "renlavik.remotecontrol.client.structure.ClipboardContent;java.awt.datatransfer.*;java.lang.*;java.util.*;java.io.File;!*"));
            return in.readObject();
        }
    }

    /**
     * The compact form the object writes of itself through writeExternal.
     */
    public static byte[] serializeSimple(SimpleExternalizable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (SimpleOutput out = new SimpleOutput(bytes)) {
            object.writeExternal(out);
        }
        return bytes.toByteArray();
    }

    /**
     * Makes a new instance of the class and fills it from the bytes through readExternal.
     */
    public static Object deSerializeSimple(byte[] bytes, Class<? extends SimpleExternalizable> c) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        SimpleExternalizable object = c.newInstance();
        try (SimpleInput in = new SimpleInput(new ByteArrayInputStream(bytes))) {
            object.readExternal(in);
        }
        return object;
    }

    /**
     * Cuts the array into parts of partSize bytes; the last part holds the rest.
     */
    public static byte[][] splitByteArray(byte[] array, int partSize) {
        byte[][] parts = new byte[(array.length + partSize - 1) / partSize][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Arrays.copyOfRange(array, i * partSize, Math.min(array.length, (i + 1) * partSize));
        }
        return parts;
    }

    public static byte[] concatenateByteArrays(byte[][] arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            out.write(array, 0, array.length);
        }
        return out.toByteArray();
    }
}
