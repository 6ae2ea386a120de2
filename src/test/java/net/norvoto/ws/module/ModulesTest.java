/*
 * Tests the module registry together with a real main window, toolbar and module menus, in a fixed
 * order because each test builds on the state the previous one left. Start deletes the English
 * settings file, starts the program, then builds the FrameAdapter on the event thread after the
 * modules exist. The later tests hide the customer button through the manager dialog, reopen it
 * from the popup, add a module at run time and leave two lists to store their columns. The button
 * and item helpers search the live toolbar and menu components.
 */
package net.norvoto.ws.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.access.AccessModule;
import net.norvoto.ws.customer.CustomerModule;
import net.norvoto.ws.customer.CustomerTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.InvoiceModule;
import net.norvoto.ws.invoice.InvoiceTable;
import net.norvoto.ws.numberrange.surface.user.NumberRangeModule;
import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws3.cashregister.surface.user.CashRegisterModule;
import net.norvoto.ws3.system.FrameAdapter;
import net.norvoto.ws3.system.MainToolBar;

/**
 * The module registry of the cash program with its main window, toolbar and module menus.
 */
@Timeout(value = 300, threadMode = ThreadMode.SEPARATE_THREAD)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModulesTest {

    /**
     * One shared registry; a module added in one test stays for the later ones.
     */
    private static final Modules MODULES = Modules.getInstance();
    /**
     * Set on the event thread in start and read by every test afterwards.
     */
    private static MainToolBarInterface toolBar;

    @BeforeAll
    static void start() throws Exception {
        // Removing the stored settings keeps button visibility and column settings from an earlier
        // run out of the assertions.
        new java.io.File("Settings_en-GB.properties").delete();
        TestProgram.start();
        // As App starts the main window after the modules.
        SwingUtilities.invokeAndWait(() -> {
            // Swing components are created and started on the event thread, and invokeAndWait
            // blocks until toolBar is set.
            FrameAdapter frame = new FrameAdapter();
            MainWindow.setInstance(frame);
            frame.start();
            toolBar = frame.getMainToolBar();
        });
    }

    /**
     * Scans the toolbar's children for the button bound to the module; null means the module has
     * no button, even when hidden ones still count.
     */
    private static ModuleButton button(ModuleInterface m) {
        for (Component c : ((MainToolBar) toolBar).getComponents()) {
            if (c instanceof ModuleButton && ((ModuleButton) c).getModule() == m) {
                return (ModuleButton) c;
            }
        }
        return null;
    }

    /**
     * Exact text match; separators and other non-item components are skipped, and null means no
     * such item.
     */
    private static JMenuItem item(Component[] items, String text) {
        for (Component c : items) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void registryOrderLookupsAndPrivileges() {
        List<ModuleInterface> modules = MODULES.getModules();
        assertTrue(modules.get(0) instanceof AccessModule);
        ModuleInterface customer = MODULES.getModule(CustomerModule.class);
        assertTrue(customer instanceof CustomerModule);
        assertTrue(MODULES.isModuleActive(CustomerModule.class));
        assertFalse(MODULES.isModuleActive(String.class));

        // Non-public modules such as AccessModule come first but are never shown.
        assertTrue(MODULES.getFirstModuleToShow() instanceof NumberRangeModule);
        assertTrue(MODULES.isRunning() && customer.isRunning());

        // Each module that needs a privilege has one registered under its key, the others none.
        for (ModuleInterface m : modules) {
            // A privilege is expected exactly when the module needs one, has a key and has a
            // non-empty description; the class name labels any failing module.
            boolean registered = Database.getInstance().getMultiEngine().getPrivilege(m.getModuleKey()) != null;
            assertEquals(m.isPrivilegeNeeded() && m.getModuleKey() != null && !m.getDescription().isEmpty(), registered,
                    m.getClass().getSimpleName());
            // A toolbar button names its shortcut key, and none without one.
            if (button(m) != null) {
                // The tooltip is empty only when the module has mnemonic 0.
                assertEquals(m.getMnemonic() == 0, button(m).getToolTipText().isEmpty(), m.getClass().getSimpleName());
            }
        }
        assertNull(Database.getInstance().getMultiEngine().getPrivilege(MODULES.getModule(AccessModule.class).getModuleKey()));
    }

    @Test
    @Order(2)
    void managerHidesAButtonAndTheMenusShowTheModule() throws Exception {
        ModuleInterface customer = MODULES.getModule(CustomerModule.class);
        ModuleInterface cash = MODULES.getModule(CashRegisterModule.class);
        ModulesMenu menu = new ModulesMenu();
        Component[] items = menu.getMenuComponents();
        List<String> titles = new ArrayList<>();
        for (ModuleInterface m : MODULES.getModules()) {
            if (m instanceof Component && m.isPublic()) {
                titles.add(m.getToolbarTitle());
            }
        }
        // One item for each public module that is a Component, plus two more; index 0 is the
        // manager item clicked below.
        assertEquals(titles.size() + 2, items.length);
        assertNotNull(item(items, customer.getToolbarTitle()));
        assertNull(item(items, ""));

        // The module manager hides the customer button and stores it.
        Thread answer = TestProgram.answerDialog(d -> {
            ModuleManagerDialog manager = TestProgram.find(d, ModuleManagerDialog.class);
            // Every child of the first checkbox's parent is taken to be a checkbox, one per module
            // title.
            for (Component c : ((java.awt.Container) TestProgram.find(manager, JCheckBox.class).getParent()).getComponents()) {
                JCheckBox box = (JCheckBox) c;
                // Every box is ticked except the customer's, which leaves only that button hidden.
                box.setSelected(!box.getText().equals(customer.getToolbarTitle()));
            }
            d.getRootPane().getDefaultButton().doClick();
        });
        // The click opens the manager dialog, which the answering thread handles; join waits until
        // it has pressed OK.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) items[0]).doClick());
        answer.join();
        assertFalse(customer.isButtonVisible());
        assertFalse(button(customer).isVisible());
        assertTrue(button(cash).isVisible());
        Settings.getInstance().store();
        assertFalse(Settings.getInstance().get("module.button.visible.CustomerModule", true));
        // Reading the file itself with UTF-8 proves the store call wrote the hidden state to disk,
        // not just to memory.
        assertEquals("false", new java.util.Properties() {{
            load(new java.io.FileReader(new java.io.File("Settings_en-GB.properties"), java.nio.charset.StandardCharsets.UTF_8));
        }}.getProperty("module.button.visible.CustomerModule"));

        // The main menu's module list opens a module in the main window.
        SwingUtilities.invokeAndWait(() -> item(new ModulesMenu().getMenuComponents(), cash.getToolbarTitle()).doClick());
        assertSame(cash, toolBar.getActiveModule());

        // The toolbar's module popup opens the hidden one and shows its button again.
        SwingUtilities.invokeAndWait(() -> item(new ModulesPopupMenu(toolBar, 22).getComponents(), customer.getToolbarTitle()).doClick());
        assertSame(customer, toolBar.getActiveModule());
        assertTrue(customer.isButtonVisible() && button(customer).isVisible());
    }

    @Test
    @Order(3)
    void moduleAddedWhileRunningIsStartedWithAButton() throws Exception {
        ModulePanelAdapter late = new ModulePanelAdapter();
        late.setKey("lateModule");
        late.setToolbarTitle("Late");
        late.setDescription("Late module");
        SwingUtilities.invokeAndWait(() -> {
            // Adding the same instance twice must leave one entry, so a repeated add is ignored.
            MODULES.add(late);
            MODULES.add(late);
        });
        assertEquals(1, MODULES.getModules().stream().filter(m -> m == late).count());
        assertTrue(late.isRunning());
        // The late module gets its privilege and button on add, because the registry is already
        // running.
        assertNotNull(Database.getInstance().getMultiEngine().getPrivilege("lateModule"));
        assertNotNull(button(late));
    }

    @Test
    @Order(4)
    void openListsKeepTheirColumnsWhenTheirModuleIsLeft() throws Exception {
        // The customer list is the tab itself, the invoice list lies in a panel of its tab.
        Map<String, Object> hidden = new LinkedHashMap<>();
        hideSecondColumn(CustomerModule.class, CustomerTable.class, "customer.customers", hidden);
        hideSecondColumn(InvoiceModule.class, InvoiceTable.class, "invoice.all", hidden);
        // Switching to the cash module leaves the invoice module, which must store its list's
        // columns.
        SwingUtilities.invokeAndWait(() -> toolBar.showModule(MODULES.getModule(CashRegisterModule.class)));
        hidden.forEach((key, id) -> {
            // A comma is prefixed so both ID and the hidden identifier match only at the start of
            // an entry, each ending with a colon; ID must stay while the hidden column is gone.
            String stored = "," + Settings.getInstance().get(key + ".columns", "");
            assertTrue(stored.contains(",ID:") && !stored.contains("," + id + ":"), key + stored);
        });
    }

    /** Shows the module and hides the second column of its list. */
    private static void hideSecondColumn(Class<?> module, Class<?> list, String key, Map<String, Object> hidden) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            toolBar.showModule(MODULES.getModule(module));
            // The customer module is itself the table container, while the invoice table is found
            // inside its panel, so find searches the module's whole component tree.
            IntegratedTable<?> t = (IntegratedTable<?>) TestProgram.find((Container) MODULES.getModule(module), list);
            // The identifier is taken before removal, since the column leaves the table's column
            // model on the next line.
            hidden.put(key, t.getColumns().get(1).getIdentifier());
            t.getTable().removeColumn(t.getColumns().get(1));
        });
    }
}
