package net.norvoto.ws.attachement;

import javax.swing.SwingConstants;

/**
 * Shows an {@link Attachement} in a list as its large thumbnail with the name below.
 */
public class AttachementThumbnailListCellRenderer extends AttachementCompactListCellRenderer {

    public AttachementThumbnailListCellRenderer() {
        iconSize = Attachement.LARGE_THUMBNAIL_SIZE;
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
    }
}
