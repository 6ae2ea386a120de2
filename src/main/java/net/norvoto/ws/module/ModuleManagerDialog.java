/*
 * Builds a dialog with one checkbox for each module that is both a Swing component and public.
 * Each box starts at the module's current button visibility and shows the module's description as
 * its tooltip. The map ties each box to its module. When OK is pressed, action copies every box's
 * state to its module and has that module store its settings. Cancel leaves all modules untouched.
 */
package net.norvoto.ws.module;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.ModuleInterface;

/**
 * Chooses which module buttons the main toolbar shows.
 */
public class ModuleManagerDialog extends DialogPanel {

    /**
     * LinkedHashMap keeps the order in which the boxes were listed, so action updates the modules
     * in that same order.
     */
    private final Map<JCheckBox, ModuleInterface> boxes = new LinkedHashMap<>();

    public ModuleManagerDialog() {
        JPanel list = new JPanel();
        list.setLayout(new BoxLayout(list, BoxLayout.PAGE_AXIS));
        list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        for (ModuleInterface m : Modules.getInstance().getModules()) {
            // Modules that fail either test get no box, so action never changes their visibility.
            if (m instanceof Component && m.isPublic()) {
                JCheckBox box = new JCheckBox(m.getToolbarTitle(), m.isButtonVisible());
                box.setToolTipText(m.getDescription());
                boxes.put(box, m);
                list.add(box);
            }
        }
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * OK stores the chosen visibility of every listed module.
     */
    @Override
    public boolean action(boolean okPressed) {
        if (okPressed) {
            for (Map.Entry<JCheckBox, ModuleInterface> e : boxes.entrySet()) {
                e.getValue().setButtonVisible(e.getKey().isSelected());
                // Each module stores its own settings right after its visibility is set, so one
                // module's choice does not wait on the others.
                e.getValue().storeSettings();
            }
        }
        // Returns true whether or not OK was pressed.
        return true;
    }

    @Override
    public String getTitle() {
        return ModuleBundle.getString("MODULE_MANAGER");
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("mimetypes/application-x-executable", 48);
    }
}
