package net.norvoto.lpdf;

import javax.swing.SwingConstants;

/**
 * Compass directions used to place the content of an element inside the box the layout gives it.
 * The values are those of {@link SwingConstants}.
 */
public interface LDirection {

    int CENTER = SwingConstants.CENTER;
    int NORTH = SwingConstants.NORTH;
    int NORTH_EAST = SwingConstants.NORTH_EAST;
    int EAST = SwingConstants.EAST;
    int SOUTH_EAST = SwingConstants.SOUTH_EAST;
    int SOUTH = SwingConstants.SOUTH;
    int SOUTH_WEST = SwingConstants.SOUTH_WEST;
    int WEST = SwingConstants.WEST;
    int NORTH_WEST = SwingConstants.NORTH_WEST;
}
