/*
 * Turns each Java2D drawing call into PDF operators on one page's content stream. The transform,
 * clip, paint, font and stroke are kept in Java fields, not in the stream. Shapes and clips are
 * mapped to page space before they are written, strokes become outlines that are filled, and every
 * operation runs through paint, which saves the stream state, applies the clip and fill color, and
 * restores the state afterwards. Fonts and images are loaded into the document once and cached in
 * maps that copies made with create share. Metrics come from an off-screen graphics, so layout
 * code measures as it would in Java2D. The stream is expected to be open, and dispose leaves
 * closing it to its owner.
 */
package net.norvoto.ws.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.AttributedCharacterIterator;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Graphics that writes what is drawn into the content stream of a PDF page, so printouts drawn
 * with Java2D become vector PDF with real text. Coordinates are points from the top left corner
 * of the page. Text uses the DejaVu fonts of the system (with Hungarian and other accented
 * letters), or the font shipped with PDFBox when those are missing; its width is matched to the
 * width Java2D measured, so the layout stays as on the screen.
 */
class PDFGraphics extends Graphics2D {

    /**
     * Folder searched for the font files named by pdfFont, such as DejaVuSans-Bold.ttf.
     */
    private static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu";
    /**
     * Classpath resource loaded in place of any font file missing from the folder, for every
     * style.
     */
    private static final String FALLBACK_FONT = "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf";

    private final PDDocument document;
    private final PDPageContentStream stream;
    /**
     * Keyed by the font file's base name, so each style is loaded into the document once.
     */
    private final Map<String, PDFont> fonts;
    /**
     * Identity keys: the same Image object is embedded once and then referenced again, even if
     * another image has equal content.
     */
    private final Map<Image, PDImageXObject> images;
    /**
     * Off-screen graphics that answers font metrics, render context and device configuration. Each
     * instance gets its own graphics from the field initializer, copies too.
     */
    private final Graphics2D measure = ImageGraphics.getGraphics();

    /**
     * User-to-page transform. It is never written to the stream, which only holds the page flip;
     * every shape and text matrix is multiplied by it here.
     */
    private AffineTransform transform = new AffineTransform();
    /**
     * Held in page space, already transformed, or null for no clip.
     */
    private Shape clip;
    private Paint paint = Color.black;
    private Color background = Color.white;
    private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    private Stroke stroke = new BasicStroke();
    /**
     * Stored and returned but not used when writing.
     */
    private Composite composite;
    private final RenderingHints hints = new RenderingHints(null);

    /**
     * Graphics for a page of the given height whose content stream is open.
     */
    PDFGraphics(PDDocument document, PDPageContentStream stream, float pageHeight) throws IOException {
        // The fonts and images maps start empty for a graphics built this way and are then shared
        // by every create copy of it.
        this.document = document;
        this.stream = stream;
        this.fonts = new java.util.HashMap<>();
        this.images = new IdentityHashMap<>();
        // Default composite and rendering hints are taken from the measuring graphics, so getters
        // return the usual Java2D defaults.
        this.composite = measure.getComposite();
        this.hints.add(measure.getRenderingHints());
        // PDF counts y upwards from the bottom, Java2D downwards from the top.
        stream.transform(new Matrix(1, 0, 0, -1, 0, pageHeight));
    }

    private PDFGraphics(PDFGraphics g) {
        this.document = g.document;
        this.stream = g.stream;
        this.fonts = g.fonts;
        this.images = g.images;
        // The transform is copied, so translating the copy leaves this graphics unchanged. The
        // other state objects are immutable or only ever replaced, never changed in place.
        this.transform = new AffineTransform(g.transform);
        this.clip = g.clip;
        this.paint = g.paint;
        this.background = g.background;
        this.font = g.font;
        this.stroke = g.stroke;
        this.composite = g.composite;
        this.hints.add(g.hints);
    }

    // --- writing to the stream ------------------------------------------------------------------

    /**
     * Runs a drawing operation inside the current clip.
     */
    private void paint(IOAction action) {
        try {
            // Saving and restoring around each call keeps the clip and color of one operation from
            // reaching the next, since PDF clips can only be widened by restoring.
            stream.saveGraphicsState();
            if (clip != null) {
                path(clip);
                stream.clip();
            }
            // PDF fill color: a Color as it is, a gradient as its first color, any other paint as
            // black.
            Color c = paint instanceof Color ? (Color) paint : paint instanceof GradientPaint ? ((GradientPaint) paint).getColor1() : Color.black;
            stream.setNonStrokingColor(c);
            action.run();
            stream.restoreGraphicsState();
        } catch (IOException e) {
            // Graphics2D methods cannot throw checked exceptions, so stream errors leave as
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    private interface IOAction {
        void run() throws IOException;
    }

    /**
     * Writes a path in page coordinates.
     */
    private void path(Shape s) throws IOException {
        float[] c = new float[6];
        // px and py track the current point that quadratic segments start from; mx and my keep the
        // start of the subpath, which closePath returns to.
        float px = 0, py = 0, mx = 0, my = 0;
        for (PathIterator i = s.getPathIterator(null); !i.isDone(); i.next()) {
            switch (i.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    stream.moveTo(c[0], c[1]);
                    px = mx = c[0];
                    py = my = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    stream.lineTo(c[0], c[1]);
                    px = c[0];
                    py = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // PDF has no quadratic curves, so the quad is raised to a cubic with control
                    // points two thirds of the way toward its control point. For example, from
                    // (0,0) with control (3,3) to (6,0), the controls are (2,2) and (4,2).
                    stream.curveTo(px + 2f / 3 * (c[0] - px), py + 2f / 3 * (c[1] - py),
                            c[2] + 2f / 3 * (c[0] - c[2]), c[3] + 2f / 3 * (c[1] - c[3]), c[2], c[3]);
                    px = c[2];
                    py = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    stream.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    px = c[4];
                    py = c[5];
                    break;
                default:
                    stream.closePath();
                    px = mx;
                    py = my;
            }
        }
    }

    @Override
    public void fill(Shape s) {
        Shape t = transform.createTransformedShape(s);
        // Polygons report even-odd and most other shapes non-zero, so holes and overlaps fill as
        // in Java2D.
        boolean evenOdd = t.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD;
        paint(() -> {
            path(t);
            if (evenOdd) {
                stream.fillEvenOdd();
            } else {
                stream.fill();
            }
        });
    }

    @Override
    public void draw(Shape s) {
        // Lines are written as filled outlines of the stroke, so width, joins and dashes follow
        // the Java stroke, and the outline is filled with the paint color.
        fill(stroke.createStrokedShape(s));
    }

    /**
     * The PDF font for a Java font: DejaVu Sans, Serif or Sans Mono in the style of the font.
     */
    private PDFont pdfFont(Font f) throws IOException {
        String family = f.getFamily().toLowerCase();
        boolean mono = family.contains("mono");
        // "SansSerif" contains "serif" but also "sans", so it maps to the sans font; "Monospaced"
        // contains "mono", so it maps to the mono font even when bold.
        boolean serif = !mono && family.contains("serif") && !family.contains("sans");
        String name = mono ? "DejaVuSansMono" : serif ? "DejaVuSerif" : "DejaVuSans";
        if (f.isBold() && f.isItalic()) {
            // The sans and mono files name their slanted styles Oblique; only the serif files use
            // Italic.
            name += serif ? "-BoldItalic" : "-BoldOblique";
        } else if (f.isBold()) {
            name += "-Bold";
        } else if (f.isItalic()) {
            name += serif ? "-Italic" : "-Oblique";
        }
        PDFont pdf = fonts.get(name);
        if (pdf == null) {
            File file = new File(FONT_DIR, name + ".ttf");
            if (file.exists()) {
                pdf = PDType0Font.load(document, file);
            } else {
                // When one style's file is missing, the fallback is loaded and cached under that
                // style's name, so each missing style embeds it once.
                try (InputStream in = PDFGraphics.class.getResourceAsStream(FALLBACK_FONT)) {
                    pdf = PDType0Font.load(document, in);
                }
            }
            fonts.put(name, pdf);
        }
        return pdf;
    }

    /**
     * The string with every character the font cannot show replaced by a question mark.
     */
    private static String printable(PDFont pdf, String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(cp -> {
            String c = new String(Character.toChars(cp));
            try {
                // Encoding one code point at a time finds exactly the characters the font lacks,
                // so one unknown character turns into "?" instead of failing the whole string.
                pdf.encode(c);
                b.append(c);
            } catch (IOException | IllegalArgumentException e) {
                b.append('?');
            }
        });
        return b.toString();
    }

    @Override
    public void drawString(String str, float x, float y) {
        if (str == null || str.isEmpty()) {
            return;
        }
        // Width as Java2D lays it out, taken from the original string before unshowable characters
        // are replaced.
        double awtWidth = font.getStringBounds(str, getFontRenderContext()).getWidth();
        paint(() -> {
            PDFont pdf = pdfFont(font);
            String s = printable(pdf, str);
            float size = font.getSize2D();
            // PDF glyph widths are in thousandths of the font size, so 4000 units at 10 pt give 40
            // pt.
            float width = pdf.getStringWidth(s) / 1000 * size;
            AffineTransform at = new AffineTransform(transform);
            at.translate(x, y);
            // Undoes the page flip for the glyphs, which would otherwise stand upside down.
            at.scale(1, -1);
            stream.beginText();
            stream.setFont(pdf, size);
            if (width > 0) {
                // Stretches or squeezes the PDF text to the Java2D width. For example, 50 pt
                // measured against 40 pt in the PDF font gives 125 percent scaling. The check
                // skips strings of zero width, where the ratio cannot be formed.
                stream.setHorizontalScaling((float) (100 * awtWidth / width));
            }
            stream.setTextMatrix(new Matrix(at));
            stream.showText(s);
            stream.endText();
        });
    }

    @Override
    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // Only the characters are kept; attributes such as font or color runs in the iterator are
        // not applied.
        StringBuilder b = new StringBuilder();
        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
            b.append(c);
        }
        drawString(b.toString(), x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        // Glyph vectors are drawn as filled outlines, so they become vector shapes, not text.
        fill(g.getOutline(x, y));
    }

    // --- images ---------------------------------------------------------------------------------

    private static BufferedImage buffered(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        // Other images are drawn into an ARGB buffer at least 1 by 1 pixel, so an image whose size
        // is still unknown (-1) still gives a valid buffer.
        BufferedImage b = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = b.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return b;
    }

    /**
     * Draws the image into the unit square mapped by the transform (in user space).
     */
    private void drawImage(Image img, AffineTransform unit) {
        AffineTransform at = new AffineTransform(transform);
        at.concatenate(unit);
        // The unit square is turned upside down, since PDF puts image rows bottom up.
        at.translate(0, 1);
        at.scale(1, -1);
        paint(() -> {
            PDImageXObject x = images.get(img);
            if (x == null) {
                // The lossless encoding keeps exact pixels, and an alpha channel when the image
                // has one.
                x = LosslessFactory.createFromImage(document, buffered(img));
                images.put(img, x);
            }
            stream.drawImage(x, new Matrix(at));
        });
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        // Null images, and zero or negative sizes (including -1 from an image not yet loaded),
        // draw nothing but still report success.
        if (img != null && width > 0 && height > 0) {
            AffineTransform unit = AffineTransform.getTranslateInstance(x, y);
            unit.scale(width, height);
            drawImage(img, unit);
        }
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        // A null image counts as drawn; otherwise the image's own size is used.
        return img == null || drawImage(img, x, y, img.getWidth(null), img.getHeight(null), observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        if (bgcolor != null) {
            // The background is filled under the image, so transparent pixels show it.
            fillRect(bgcolor, x, y, width, height);
        }
        return drawImage(img, x, y, width, height, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return img == null || drawImage(img, x, y, img.getWidth(null), img.getHeight(null), bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        BufferedImage b = buffered(img);
        int w = Math.abs(sx2 - sx1);
        int h = Math.abs(sy2 - sy1);
        if (w == 0 || h == 0) {
            return true;
        }
        // The source corners may come in either order; min and abs turn them into a top-left
        // corner and a positive size. The result is drawn stretched over the destination
        // rectangle.
        BufferedImage part = b.getSubimage(Math.min(sx1, sx2), Math.min(sy1, sy2), w, h);
        return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        if (bgcolor != null) {
            fillRect(bgcolor, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
        }
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        AffineTransform unit = new AffineTransform(xform);
        // The image is first scaled from the unit square to its pixel size, then mapped by the
        // given transform.
        unit.scale(img.getWidth(null), img.getHeight(null));
        drawImage(img, unit);
        return true;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        // Without an op the image is drawn as it is; otherwise the op's result in a new image is
        // drawn.
        drawImage(op == null ? img : op.filter(img, null), x, y, null);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        BufferedImage b;
        if (img instanceof BufferedImage) {
            b = (BufferedImage) img;
        } else {
            // Other rendered images are copied into a buffered image with the same color model and
            // raster data.
            b = new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null);
        }
        drawImage(b, xform, null);
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    // --- shapes ---------------------------------------------------------------------------------

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        draw(new Line2D.Float(x1, y1, x2, y2));
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        fill(new Rectangle(x, y, width, height));
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        // Clearing fills with the background color instead of erasing, since nothing drawn on a
        // PDF page can be removed.
        fillRect(background, x, y, width, height);
    }

    /**
     * Fills the rectangle with the paint, keeping the current one.
     */
    private void fillRect(Paint p, int x, int y, int width, int height) {
        // The paint is swapped only for this call, so the caller's current paint stays as it was.
        Paint old = paint;
        paint = p;
        fillRect(x, y, width, height);
        paint = old;
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        draw(new Ellipse2D.Float(x, y, width, height));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        fill(new Ellipse2D.Float(x, y, width, height));
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Filled arcs are pie-shaped, as in Java2D, while drawn arcs stay open.
        fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        // Empty polylines draw nothing. A single point makes a path with only a move, whose stroke
        // outline is empty.
        if (nPoints > 0) {
            java.awt.geom.Path2D.Float p = new java.awt.geom.Path2D.Float();
            p.moveTo(xPoints[0], yPoints[0]);
            for (int i = 1; i < nPoints; i++) {
                p.lineTo(xPoints[i], yPoints[i]);
            }
            draw(p);
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        draw(new java.awt.Polygon(xPoints, yPoints, nPoints));
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fill(new java.awt.Polygon(xPoints, yPoints, nPoints));
    }

    /**
     * Content already written cannot be copied in a PDF, so nothing is drawn.
     */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        // not possible on a PDF page
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // The rectangle is in device space, so the shape, or its stroke outline, is mapped by the
        // transform before the test.
        Shape t = transform.createTransformedShape(onStroke ? stroke.createStrokedShape(s) : s);
        return t.intersects(rect);
    }

    // --- state ----------------------------------------------------------------------------------

    @Override
    public Graphics create() {
        // The copy shares the stream and caches but has its own transform and state, so changes to
        // it do not reach this graphics.
        return new PDFGraphics(this);
    }

    /**
     * The stream belongs to the printer, which closes it; a graphics holds nothing else.
     */
    @Override
    public void dispose() {
        // nothing to release
    }

    @Override
    public Color getColor() {
        // Paints other than colors, such as gradients, report black.
        return paint instanceof Color ? (Color) paint : Color.black;
    }

    @Override
    public void setColor(Color c) {
        // A null color is ignored and the current paint kept; the same holds for setFont and
        // setPaint.
        if (c != null) {
            paint = c;
        }
    }

    @Override
    public void setPaintMode() {
        // always in paint mode
    }

    /**
     * PDF has no XOR drawing; drawing goes on in paint mode.
     */
    @Override
    public void setXORMode(Color c1) {
        // not possible in a PDF
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        // Metrics come from the off-screen graphics, so they match what drawString measures for
        // width matching.
        return measure.getFontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return measure.getFontRenderContext();
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return measure.getDeviceConfiguration();
    }

    @Override
    public Rectangle getClipBounds() {
        // Bounds of the clip in user space; null when there is no clip.
        Shape c = getClip();
        return c == null ? null : c.getBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    @Override
    public Shape getClip() {
        try {
            // The stored page-space clip is mapped back into the current user space. For example,
            // a clip set at x=0 after translate(10,0) is stored at x=10 and reads back at x=-5
            // after another translate(5,0). A transform that cannot be inverted, such as a zero
            // scale, gives null.
            return clip == null ? null : transform.createInverse().createTransformedShape(clip);
        } catch (NoninvertibleTransformException e) {
            return null;
        }
    }

    @Override
    public void setClip(Shape clip) {
        // The clip is fixed in page space when set, so later transform changes do not move it.
        this.clip = clip == null ? null : transform.createTransformedShape(clip);
    }

    @Override
    public void clip(Shape s) {
        // The new clip is the intersection with the current one, or the shape alone when there is
        // no clip yet.
        Area a = new Area(transform.createTransformedShape(s));
        if (clip != null) {
            a.intersect(new Area(clip));
        }
        clip = a;
    }

    @Override
    public void setComposite(Composite comp) {
        composite = comp;
    }

    @Override
    public Composite getComposite() {
        return composite;
    }

    @Override
    public void setPaint(Paint paint) {
        if (paint != null) {
            this.paint = paint;
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setStroke(Stroke s) {
        stroke = s;
    }

    @Override
    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void setBackground(Color color) {
        background = color;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        hints.put(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        // Replaces all hints, while addRenderingHints only adds or overwrites the given keys.
        this.hints.clear();
        this.hints.putAll(hints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        this.hints.putAll(hints);
    }

    @Override
    public RenderingHints getRenderingHints() {
        // A clone, so changing the returned hints does not change this graphics.
        return (RenderingHints) hints.clone();
    }

    @Override
    public void translate(int x, int y) {
        transform.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        transform.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        transform.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        transform.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        transform.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        transform.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
    }

    @Override
    public void setTransform(AffineTransform tx) {
        // Copied on the way in and out, so callers cannot change the transform through a shared
        // object.
        transform = new AffineTransform(tx);
    }

    @Override
    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }
}
