package renlavik.remotecontrol.client.structure;

/**
 * This enum determines the display surface zooming method and size.
 */
public enum DisplayMode {
    /**
     * No image editing. Original pixels.
     */
    ORIGINAL,
    
    /**
     * Keep the window proportions and stretch the image until the display is completely filled. Parts of image left out.
     */
    STRETCH,
    
    /**
     * Show the complete screen keeping the aspect ratio.
     */
    SHRINK,
    
}
