package net.norvoto.ws.image;

import net.norvoto.ws.database.Database;

/**
 * Size of a picture on printouts, kept in the database settings under its key: either a fixed
 * percentage of the page width (sizing 0) or of the page height (sizing 1).
 */
public class ImageSizing {

    private final String key;
    private int sizing;
    private int percentWidth;
    private int percentHeight;

    /**
     * Reads the sizing stored under the key; fixed 8% height when nothing is stored.
     */
    public ImageSizing(String key) {
        this.key = key;
        sizing = Database.getInstance().getSettings().get(key + ".sizing", 1);
        percentWidth = Database.getInstance().getSettings().get(key + ".percentWidth", 100);
        percentHeight = Database.getInstance().getSettings().get(key + ".percentHeight", 8);
    }

    public void store() {
        Database.getInstance().getSettings().set(key + ".sizing", sizing);
        Database.getInstance().getSettings().set(key + ".percentWidth", percentWidth);
        Database.getInstance().getSettings().set(key + ".percentHeight", percentHeight);
    }

    /**
     * 0 for a fixed width, 1 for a fixed height.
     */
    public int getSizing() {
        return sizing;
    }

    public void setSizing(int sizing) {
        this.sizing = sizing;
    }

    public int getPercentWidth() {
        return percentWidth;
    }

    public void setPercentWidth(int percentWidth) {
        this.percentWidth = percentWidth;
    }

    public int getPercentHeight() {
        return percentHeight;
    }

    public void setPercentHeight(int percentHeight) {
        this.percentHeight = percentHeight;
    }
}
