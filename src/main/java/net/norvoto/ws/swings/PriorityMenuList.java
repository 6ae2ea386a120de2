package net.norvoto.ws.swings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import net.norvoto.ws.system.Settings;

/**
 * Menu items that count how often they are chosen. Between two separators the most used items
 * come first, and the most used one of the list is shown in bold.
 */
public class PriorityMenuList extends ArrayList<JComponent> {

    private final String key;

    /**
     * @param key settings key the counts are kept under
     */
    public PriorityMenuList(String key) {
        this.key = key;
    }

    private String countKey(JMenuItem item) {
        return key + ".priority." + item.getText();
    }

    private int count(JComponent c) {
        return c instanceof JMenuItem ? Settings.getInstance().get(countKey((JMenuItem) c), 0) : 0;
    }

    /**
     * Orders the items and marks the favourite. Call it after all items are added.
     */
    public void updateAppearance() {
        Comparator<JComponent> order = Comparator.comparingInt(this::count).reversed();
        List<JComponent> sorted = new ArrayList<>();
        List<JComponent> run = new ArrayList<>();
        for (JComponent c : this) {
            if (c instanceof JMenuItem) {
                run.add(c);
            } else {
                run.sort(order);
                sorted.addAll(run);
                sorted.add(c);
                run.clear();
            }
        }
        run.sort(order);
        sorted.addAll(run);
        clear();
        addAll(sorted);

        JMenuItem favourite = null;
        for (JComponent c : this) {
            if (c instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) c;
                item.addActionListener(e -> Settings.getInstance().set(countKey(item), count(item) + 1));
                if (count(item) > 0 && (favourite == null || count(item) > count(favourite))) {
                    favourite = item;
                }
            }
        }
        if (favourite != null) {
            favourite.setFont(favourite.getFont().deriveFont(Font.BOLD));
        }
    }
}
