/*
 * Panel with a scrolling text area and a vertical tool bar holding a line wrap toggle and, when
 * the static button creator is set, one extra button built at icon size 22. A button that
 * implements TextComponentOperator is given the text area as its source, and one that implements
 * Initializer is initialized and deinitialized with the editor. With a key set, initialize reads
 * the wrap choice from settings and deinitialize writes it back, so the two are called as a pair.
 */
package net.norvoto.ws.swings;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.function.IntFunction;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * Multi-line text editor for notes with a line wrap switch. If a button creator is set, each
 * editor also gets a button, for example of the assistant, that works on its text.
 */
public class NotesEditor extends JPanel implements Initializer {

    /**
     * Creates the extra button for a given icon size.
     */
    private static IntFunction<? extends JComponent> buttonCreator;

    private final JTextArea text = new JTextArea(5, 30);
    /**
     * The toggle starts selected to match the text area, which wraps from the start.
     */
    private final JToggleButton wrap = new JToggleButton(TangoIcon.get("actions/format-justify-fill", 22), true);
    private final JComponent button;
    private String key;

    public NotesEditor() {
        super(new BorderLayout());
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        wrap.setToolTipText(WsBundle.getString("NOTES_EDITOR_LINE_WRAP"));
        wrap.addActionListener(e -> text.setLineWrap(wrap.isSelected()));
        JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.add(wrap);
        // The creator is read as each editor is built, so setButtonCreator only affects editors
        // created afterwards.
        button = buttonCreator == null ? null : buttonCreator.apply(22);
        if (button != null) {
            if (button instanceof TextComponentOperator) {
                ((TextComponentOperator) button).setSourceTextComponent(text);
            }
            toolBar.add(button);
        }
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(toolBar, BorderLayout.EAST);
    }

    public static void setButtonCreator(IntFunction<? extends JComponent> creator) {
        buttonCreator = creator;
    }

    /**
     * @param key settings key the line wrap choice is kept under
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String t) {
        text.setText(t);
        // Putting the caret at 0 makes the view open at the top of the text.
        text.setCaretPosition(0);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // JPanel's constructor can call setFont before this class's fields are set, so text may
        // still be null here.
        if (text != null) {
            text.setFont(font);
        }
    }

    @Override
    public void initialize() {
        if (key != null) {
            wrap.setSelected(Settings.getInstance().get(key + ".lineWrap", true));
            // The text area is set directly because setSelected does not fire the toggle's action
            // listener.
            text.setLineWrap(wrap.isSelected());
        }
        if (button instanceof Initializer) {
            ((Initializer) button).initialize();
        }
    }

    @Override
    public void deinitialize() {
        if (key != null) {
            Settings.getInstance().set(key + ".lineWrap", wrap.isSelected());
        }
        if (button instanceof Initializer) {
            ((Initializer) button).deinitialize();
        }
    }
}
