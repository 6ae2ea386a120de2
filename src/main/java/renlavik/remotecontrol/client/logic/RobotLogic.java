package renlavik.remotecontrol.client.logic;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import renlavik.remotecontrol.client.structure.DisplayMode;
import renlavik.remotecontrol.client.structure.RobotEvent;
import renlavik.remotecontrol.client.structure.RobotEventType;

/**
 * Turns the local input events of the viewer into robot events and plays the received robot
 * events on the shared desktop. Mouse positions travel in the pixels of the remote screen's
 * display mode.
 */
public class RobotLogic {

    private RobotLogic() {
    }

    /**
     * @return the key event, or null for a key without a key code
     */
    public static RobotEvent createKeyPressEvent(KeyEvent e) {
        return createKeyEvent(RobotEventType.KEY_PRESS, e);
    }

    public static RobotEvent createKeyReleaseEvent(KeyEvent e) {
        return createKeyEvent(RobotEventType.KEY_RELEASE, e);
    }

    private static RobotEvent createKeyEvent(RobotEventType type, KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UNDEFINED) {
            return null;
        }
        RobotEvent event = new RobotEvent();
        event.type = type;
        event.keycode = e.getKeyCode();
        event.unicode = e.getKeyChar();
        event.modifiers = e.getModifiersEx();
        return event;
    }

    public static RobotEvent createMousePressEvent(MouseEvent e) {
        RobotEvent event = new RobotEvent();
        event.type = RobotEventType.MOUSE_PRESS;
        event.buttons = InputEvent.getMaskForButton(e.getButton());
        return event;
    }

    public static RobotEvent createMouseReleaseEvent(MouseEvent e) {
        RobotEvent event = new RobotEvent();
        event.type = RobotEventType.MOUSE_RELEASE;
        event.buttons = InputEvent.getMaskForButton(e.getButton());
        return event;
    }

    /**
     * Maps the view position of the mouse back onto the remote screen.
     * @param e mouse event on the monitor panel
     * @param mode display mode
     * @param viewRect visible rectangle of the view
     * @param displaySize size of the remote screen
     * @param fittedSize size of the drawn image
     * @param fittedPos view position of the drawn image
     */
    public static RobotEvent createMouseMoveEvent(MouseEvent e, DisplayMode mode, Rectangle viewRect, Dimension displaySize, Dimension fittedSize, Point fittedPos) {
        RobotEvent event = new RobotEvent();
        event.type = RobotEventType.MOUSE_MOVE;
        Rectangle source = RCUtils.fitVisibleRectangle(mode, displaySize, viewRect);
        if (fittedSize.width > 0 && fittedSize.height > 0) {
            event.x = source.x + (e.getX() - fittedPos.x) * source.width / fittedSize.width;
            event.y = source.y + (e.getY() - fittedPos.y) * source.height / fittedSize.height;
        }
        return event;
    }

    public static RobotEvent createMouseWheelEvent(MouseWheelEvent e) {
        RobotEvent event = new RobotEvent();
        event.type = RobotEventType.MOUSE_WHEEL;
        event.wheelAmt = e.getWheelRotation();
        return event;
    }

    /**
     * Plays a received event; a mouse position is taken on the given screen.
     */
    public static void executeEvent(Robot robot, RobotEvent event, GraphicsDevice screen) {
        switch (event.type) {
            case KEY_PRESS:
                robot.keyPress(event.keycode);
                break;
            case KEY_RELEASE:
                robot.keyRelease(event.keycode);
                break;
            case MOUSE_MOVE: {
                Point point = toDesktopRectangle(screen, new Rectangle(event.x, event.y, 0, 0)).getLocation();
                robot.mouseMove(point.x, point.y);
                break;
            }
            case MOUSE_PRESS:
                robot.mousePress(event.buttons);
                break;
            case MOUSE_RELEASE:
                robot.mouseRelease(event.buttons);
                break;
            case MOUSE_WHEEL:
                robot.mouseWheel(event.wheelAmt);
                break;
        }
    }

    /**
     * @return the screen of the index, or null when there is no such screen
     */
    public static GraphicsDevice getScreen(int index) {
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        return index >= 0 && index < screens.length ? screens[index] : null;
    }

    /**
     * Desktop rectangle of a screen part given in display pixels; a scaled (high DPI) desktop
     * differs from the display pixels.
     */
    public static Rectangle toDesktopRectangle(GraphicsDevice screen, Rectangle rect) {
        Rectangle bounds = screen.getDefaultConfiguration().getBounds();
        double sx = bounds.getWidth() / screen.getDisplayMode().getWidth();
        double sy = bounds.getHeight() / screen.getDisplayMode().getHeight();
        return new Rectangle(bounds.x + (int) (rect.x * sx), bounds.y + (int) (rect.y * sy),
                (int) Math.ceil(rect.width * sx), (int) Math.ceil(rect.height * sy));
    }

    /**
     * Display pixel position of a desktop point, or null when the point is not on the screen.
     */
    public static Point toDisplayPoint(GraphicsDevice screen, Point point) {
        Rectangle bounds = screen.getDefaultConfiguration().getBounds();
        if (!bounds.contains(point)) {
            return null;
        }
        return new Point((point.x - bounds.x) * screen.getDisplayMode().getWidth() / bounds.width,
                (point.y - bounds.y) * screen.getDisplayMode().getHeight() / bounds.height);
    }
}
