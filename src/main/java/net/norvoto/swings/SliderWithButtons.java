package net.norvoto.swings;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 * A horizontal slider between a "-" and a "+" button; the buttons move it by its major tick
 * spacing. Change listeners are added to the slider itself, so events come from the JSlider.
 */
public class SliderWithButtons extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JSlider slider = new JSlider();

    public SliderWithButtons() {
        super(new BorderLayout());
        JButton minus = new JButton("-");
        JButton plus = new JButton("+");
        minus.setMargin(new Insets(0, 4, 0, 4));
        plus.setMargin(new Insets(0, 4, 0, 4));
        minus.addActionListener(e -> decrement(Math.max(1, slider.getMajorTickSpacing())));
        plus.addActionListener(e -> increment(Math.max(1, slider.getMajorTickSpacing())));
        add(minus, BorderLayout.WEST);
        add(slider, BorderLayout.CENTER);
        add(plus, BorderLayout.EAST);
    }

    public int getValue() {
        return slider.getValue();
    }

    /**
     * Values outside the range are moved to its nearer end.
     */
    public void setValue(int value) {
        slider.setValue(value);
    }

    public void increment(int amount) {
        slider.setValue(slider.getValue() + amount);
    }

    public void decrement(int amount) {
        slider.setValue(slider.getValue() - amount);
    }

    public void setMinimum(int minimum) {
        slider.setMinimum(minimum);
    }

    public void setMaximum(int maximum) {
        slider.setMaximum(maximum);
    }

    public void setMajorTickSpacing(int spacing) {
        slider.setMajorTickSpacing(spacing);
    }

    public void setMinorTickSpacing(int spacing) {
        slider.setMinorTickSpacing(spacing);
    }

    public void addChangeListener(ChangeListener listener) {
        slider.addChangeListener(listener);
    }
}
