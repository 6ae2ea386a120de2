package net.norvoto.lpdf;

/**
 * Immutable width and height rule of an element. Each dimension has a value and a type:
 * {@link #AUTO} lets the container decide (a block fills its width, a line and a table share the
 * width left over among such elements), {@link #POINTS} is an absolute size, {@link #PERCENT} a
 * percentage of the container and {@link #CONTENT} the natural size of the content, limited by
 * the space available.
 */
public class LSizing {

    public static final int AUTO = 10;
    public static final int POINTS = 11;
    public static final int PERCENT = 12;
    public static final int CONTENT = 14;

    /** Automatic width and height. */
    public static final LSizing AUTO_SIZING = new LSizing(0, AUTO);

    private final int width;
    private final int widthType;
    private final int height;
    private final int heightType;

    public LSizing(int width, int widthType) {
        this(width, widthType, 0, AUTO);
    }

    public LSizing(int width, int widthType, int height, int heightType) {
        this.width = width;
        this.widthType = widthType;
        this.height = height;
        this.heightType = heightType;
    }

    public int getWidth() {
        return width;
    }

    public int getWidthType() {
        return widthType;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightType() {
        return heightType;
    }

    /**
     * Resolves a dimension. Returns -1 for {@link #AUTO}, which the container resolves itself.
     * For example 30 PERCENT of 400 is 120, and CONTENT with a natural size of 500 in 400 is 400.
     */
    static int resolve(int value, int type, int available, int natural) {
        switch (type) {
            case POINTS:
                return value;
            case PERCENT:
                return available * value / 100;
            case CONTENT:
                return Math.min(natural, available);
            default:
                return -1;
        }
    }
}
