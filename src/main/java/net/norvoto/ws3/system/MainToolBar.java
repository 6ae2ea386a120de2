/*
 * Builds the application's main Swing toolbar. It holds one toggle button per public module that
 * is a Component, a main-menu button, and a small tools strip with a modules-menu button and a
 * shortcut-help button. Selecting a module, by click or by Ctrl plus its mnemonic, puts that
 * module in the CENTER slot of the container given to setModulePanel. The previous component is
 * deinitialized and the new one initialized, subject to the current user's privileges. The
 * toolbar's side is stored under "mainToolBar.orientation" and the chosen module class under
 * "modules.activeModule", and both are read back by initialize and loadState. setModulePanel must
 * run before any method that reads the panel's layout, and that layout must be a BorderLayout for
 * the casts to hold.
 */
package net.norvoto.ws3.system;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.html.HTMLMnemonicsTips;
import net.norvoto.swings.HelpButton;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.module.ModuleButton;
import net.norvoto.ws.module.ModuleUtils;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.module.ModulesPopupMenu;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Reinitializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.Ws3Bundle;

/**
 * Acts as its own ActionListener for the main-menu button and as its own ComponentListener, so
 * that any resize recomputes the module button sizes.
 */
public class MainToolBar extends JToolBar implements Initializer, MainToolBarInterface, ActionListener, ComponentListener
{
    /**
     * Popup opened by the main-menu button. updateMainPopup replaces it with a fresh
     * MainPopupMenu, unless setMainPopupMenu installed some other JPopupMenu type, which is then
     * kept as is.
     */
    private JPopupMenu mainPopupMenu;

    private final MainMenuButton mainMenuButton;
    private final HelpButton keysButton;

    /**
     * Host container whose BorderLayout holds this toolbar on one side and the active module in
     * CENTER; it stays null until setModulePanel is called.
     */
    private Container panel;

    private final JButton modulsButton;

    /**
     * Makes the module buttons mutually exclusive, so that selecting one deselects the others.
     */
    private ButtonGroup buttonGroup;
    private final ButtonActionListener buttonActionListener = new ButtonActionListener();

    private JToolBar toolsPanel;

    /**
     * Instantiated reflectively by showInfo, so it needs a public no-argument constructor and must
     * be a Component to be shown at all.
     */
    private Class infoDialogClass;
    /**
     * Kept in the order Modules returns the modules; changeOrientation adds the buttons to the
     * toolbar in this order, and loadState's fallback walks it from the start.
     */
    private final List<ModuleButton> moduleButtons = new ArrayList<ModuleButton>();

    public MainToolBar()
    {
        setOpaque(true);
        setFloatable(false);

        addComponentListener(this);

        // The value 22 is passed to every popup menu built here and to every Tango icon lookup.
        mainPopupMenu = new MainPopupMenu(this, 22);
        mainMenuButton = new MainMenuButton();
        mainMenuButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        mainMenuButton.getActionListenerSet().addActionListener(this);
        keysButton = new KeysButton();
        modulsButton = new ModulesButton();

        infoDialogClass = InfoDialog.class;

        // Order matters: changeOrientation needs the tools strip to exist, and update needs the
        // buttons to exist. update reads no panel state and updateButtonSizes returns at once
        // without a parent, so this runs before setModulePanel; nothing is placed on the toolbar
        // until changeOrientation runs.
        createToolsPanel();
        installButtons();
        update();;
    }

    /**
     * Rebuilds the module buttons, for example after the module list has changed, and then repeats
     * the whole layout pass. changeOrientation and loadState both read panel, so setModulePanel
     * must have run first.
     */
    public void reinstallButtons()
    {
        // uninstallButtons only detaches listeners and empties the list; the old buttons leave the
        // toolbar when changeOrientation calls removeAll.
        uninstallButtons();
        installButtons();
        updateDemoAndVisibility();
        updateMainPopup();
        updateKeys();
        changeOrientation();
        updateButtonSizes();
        loadState();
    }

    @SuppressWarnings(value="unchecked")
    private void installButtons()
    {
        buttonGroup = new ButtonGroup();
        for(ModuleInterface m : Modules.getInstance().getModules())
        {
            if((m instanceof Component || m instanceof Container) && m.isPublic())
            {
                ModuleButton b = new ModuleButton(m);
                b.addActionListener(buttonActionListener);
                buttonGroup.add(b);

                // The binding name comes from the simple class name; a module class named Foo, for
                // example, gives "actionFoo".
                String key = "action" + m.getClass().getSimpleName();

                // WHEN_IN_FOCUSED_WINDOW makes the shortcut work whichever component of the window
                // has focus.
                b.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(m.getMnemonic(), KeyEvent.CTRL_MASK), key);
                // A key binding does not fire the button's own action listeners. The action
                // therefore selects the button itself and then calls the shared listener directly,
                // with an event whose source is this button.
                b.getActionMap().put(key, new AbstractAction()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        ((ModuleButton)e.getSource()).setSelected(true);
                        buttonActionListener.actionPerformed(e);
                    }
                });

                b.setToolTipText(MnemonicUtils.getTooltip(KeyEvent.CTRL_MASK, m.getMnemonic()));

                moduleButtons.add(b);
            }
        }
    }

    /**
     * Removes only the click listener and empties the list; the key bindings installed on each old
     * button stay in that button's own maps.
     */
    private void uninstallButtons()
    {
        for(ModuleButton b : moduleButtons)
            b.removeActionListener(buttonActionListener);

        moduleButtons.clear();
    }

    /**
     * Builds the HTML tooltip of the keys button: a title, the three fixed toolbar shortcuts, and
     * then one line for each public, visible module with a nonzero mnemonic, all using Ctrl.
     */
    private void updateKeys()
    {
        // Bundle keys ending in _KEY hold strings parsed by KeyStroke.getKeyStroke(String). That
        // method returns null for text it cannot parse, and the following getKeyCode call would
        // then throw.
        HTMLMnemonicsTips tips = new HTMLMnemonicsTips(Ws3Bundle.getString("MAIN_TOOLBAR_SHORTCUTS"), KeyEvent.CTRL_MASK, KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_SHORTCUTS_KEY")).getKeyCode());
        tips.addSeparator();
        tips.addMnemonic(KeyEvent.CTRL_MASK, Ws3Bundle.getString("MAIN_TOOLBAR_MAIN_MENU"), KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_MAIN_MENU_KEY")).getKeyCode());
        tips.addMnemonic(KeyEvent.CTRL_MASK, Ws3Bundle.getString("MAIN_TOOLBAR_MODULES"), KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_MODULES_KEY")).getKeyCode());
        tips.addMnemonic(KeyEvent.CTRL_MASK, Ws3Bundle.getString("MAIN_TOOLBAR_SHORTCUTS"), KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_SHORTCUTS_KEY")).getKeyCode());
        tips.addSeparator();
        for(ModuleInterface m : Modules.getInstance().getModules())
            if(m.isPublic() && m.isButtonVisible() && m.getMnemonic() != 0)
                tips.addMnemonic(KeyEvent.CTRL_MASK, m.getToolbarTitle(), m.getMnemonic());

        keysButton.setToolTipText(tips.getSource(true, true));
    }

    public void setInfoDialogClass(Class c)
    {
        infoDialogClass = c;
    }

    /**
     * Stores the host container and reacts to every component added to it. Each add reads the
     * toolbar's own constraint and rebuilds the orientation and button order to match;
     * panel.add(toolbar, BorderLayout.EAST), for example, makes the toolbar vertical. The same
     * rebuild also runs whenever a module is put into CENTER.
     */
    public void setModulePanel(Container p)
    {
        panel = p;
        panel.addContainerListener(new ContainerListener()
        {
            @Override
            public void componentAdded(ContainerEvent e)
            {
                LayoutManager l = panel.getLayout();
                if(l instanceof BorderLayout)
                {
                    BorderLayout bl = (BorderLayout)l;
                    String constraint = (String)bl.getConstraints(MainToolBar.this);
                    // The constraint is null when the toolbar is not in the panel, for example
                    // while setOrientation has taken it out.
                    if(constraint != null)
                    {
                        switch(constraint)
                        {
                            case BorderLayout.NORTH:
                            case BorderLayout.SOUTH:
                                // Calls the JToolBar version directly, because this class's
                                // override expects compass constants and would remove and re-add
                                // the toolbar, firing this listener again.
                                MainToolBar.super.setOrientation(JToolBar.HORIZONTAL);
                                changeOrientation();
                                updateButtonSizes();
                                break;
                            case BorderLayout.EAST:
                            case BorderLayout.WEST:
                                MainToolBar.super.setOrientation(JToolBar.VERTICAL);
                                changeOrientation();
                                updateButtonSizes();
                                break;
                            // CENTER or any other constraint leaves the orientation unchanged.
                            default:;
                        }
                    }
                }
            }

            @Override
            public void componentRemoved(ContainerEvent e)
            {

            }
        });
    }

    public JPopupMenu getMainPopupMenu()
    {
        return mainPopupMenu;
    }

    /**
     * A replacement that is not a MainPopupMenu survives update and reinstallButtons; a
     * MainPopupMenu is rebuilt on each of those calls.
     */
    public void setMainPopupMenu(JPopupMenu mainPopupMenu)
    {
        this.mainPopupMenu = mainPopupMenu;
    }

    public void updatePanel()
    {
        reinitializeMainComponent();
    }

    /**
     * Passes the flag to each direct child so the buttons grey out as well; the tools strip passes
     * it on to its two buttons through its own override.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        for(int i = 0; i < getComponentCount(); i++)
        {
            Component c = getComponent(i);
            c.setEnabled(enabled);
        }
    }

    @Override
    public void initialize()
    {
        // The stored value is a BorderLayout string such as "North", and it is mapped to the
        // JToolBar compass int that setOrientation expects.
        String orientationName = Settings.getInstance().get("mainToolBar.orientation", BorderLayout.NORTH);
        switch(orientationName)
        {
            case BorderLayout.NORTH:
                setOrientation(JToolBar.NORTH);
                break;
            case BorderLayout.SOUTH:
                setOrientation(JToolBar.SOUTH);
                break;
            case BorderLayout.EAST:
                setOrientation(JToolBar.EAST);
                break;
            case BorderLayout.WEST:
                setOrientation(JToolBar.WEST);
                break;
            default:
                    setOrientation(JToolBar.NORTH);
        }
        loadState();
    }

    /**
     * Returns the stored side reduced to one of the four BorderLayout strings, so "Center" or any
     * other value becomes NORTH and callers can pass the result straight to panel.add.
     */
    public String getSavedPosition()
    {
        String pos = Settings.getInstance().get("mainToolBar.orientation", BorderLayout.NORTH);
        switch(pos)
        {
            case BorderLayout.NORTH:
                return BorderLayout.NORTH;
            case BorderLayout.SOUTH:
                return BorderLayout.SOUTH;
            case BorderLayout.EAST:
                return BorderLayout.EAST;
            case BorderLayout.WEST:
                return BorderLayout.WEST;
            default: return BorderLayout.NORTH;
        }
    }

    @Override
    public void deinitialize()
    {
        removeComponentFromMainPanel();
    }

    /**
     * Shows the module whose class name the button listener saved, provided it still has a button
     * and is public. Otherwise it walks the buttons in order and shows the first one whose module
     * is public.
     */
    public void loadState()
    {
        String active = Settings.getInstance().get("modules.activeModule", "");
        if(active.length() > 0)
        {
            for(ModuleButton b : moduleButtons)
            {
                if(b.getModule().getClass().getName().equals(active) && b.getModule().isPublic())
                {
                    b.setSelected(true);
                    // changeMainComponent can still refuse, when there is no user or the privilege
                    // test fails; the button then stays selected while the panel is unchanged.
                    changeMainComponent(b.getModule(), true);
                    return;
                }
            }
        }

        for(ModuleButton b : moduleButtons)
        {
            b.setSelected(true);
            if(b.getModule().isPublic())
            {
                b.setSelected(true);
                changeMainComponent(b.getModule(), true);
                return;
            }
        }
    }

    /**
     * Returns whatever sits in CENTER, which is null when CENTER is empty. The cast throws
     * ClassCastException if the component there is not a module.
     */
    public ModuleInterface getActiveModule()
    {
        BorderLayout toolBarPanelLayout = (BorderLayout)panel.getLayout();
        return (ModuleInterface)toolBarPanelLayout.getLayoutComponent(BorderLayout.CENTER);
    }

    /**
     * A null module clears CENTER. Otherwise the method finds m's button; if the user lacks m's
     * privilege and a Privilege record exists, the authorization handler is asked, and the call
     * stops on refusal. A module without a button is ignored.
     */
    public void showModule(ModuleInterface m)
    {
        if(m == null)
        {
            removeComponentFromMainPanel();
            return;
        }

        for(ModuleButton b : moduleButtons)
        {
            if(b.getModule().equals(m))
            {
                if(m.isPrivilegeNeeded() && !Database.getInstance().getUserHandler().getUser().hasPrivilege(m.getModuleKey()))
                {
                    Privilege p = Database.getInstance().getMultiEngine().getPrivilege(m.getModuleKey());
                    // With no Privilege record the check is skipped here, but changeMainComponent
                    // still repeats its own privilege test when authentication is enabled.
                    if(p != null)
                    {
                        if(!Database.getInstance().getAuthorizationHandler().authorize(p).isAuthorized())
                            return;
                    }
                }

                if(m.isPublic())
                {
                    // Forces the module's button visible, even if updateDemoAndVisibility had
                    // hidden it.
                    m.setButtonVisible(true);
                    b.setVisible(true);
                    b.setSelected(true);
                    changeMainComponent(m, true);
                }

                break;
            }
        }
    }

    /**
     * Rebuilds all toolbar children for the current orientation. Vertical order is main menu,
     * separator, tools strip, separator, modules; horizontal order is main menu, separator,
     * modules, separator, tools strip. Separators run across the bar, so a horizontal bar gets
     * vertical separators.
     */
    private void changeOrientation()
    {
        int separatorOrientation = getOrientation() == HORIZONTAL ? VERTICAL : HORIZONTAL;

        removeAll();

        add(mainMenuButton);
        if(getOrientation() != HORIZONTAL)
        {
            add(new JSeparator(separatorOrientation));
            add(toolsPanel);
        }
        add(new JSeparator(separatorOrientation));

        buttonGroup = new ButtonGroup();
        for(ModuleButton b : moduleButtons)
            add(b);

        if(getOrientation() == HORIZONTAL)
        {
            add(new JSeparator(separatorOrientation));
            add(toolsPanel);
        }

        // The value saved here is the one initialize and getSavedPosition read back; this line
        // needs panel with a BorderLayout.
        Settings.getInstance().set("mainToolBar.orientation", (String)((BorderLayout)panel.getLayout()).getConstraints(this));
    }

    /**
     * Builds the strip only once, because of the null check. Its fixed 80x40 size fits the two
     * 40x40 tool buttons side by side.
     */
    private void createToolsPanel()
    {
        if(toolsPanel == null)
        {
            // The override makes enabling or disabling the strip reach both tool buttons.
            toolsPanel = new JToolBar()
            {
                @Override
                public void setEnabled(boolean enabled)
                {
                    super.setEnabled(enabled);
                    for(int i = 0; i < getComponentCount(); i++)
                    {
                        Component c = getComponent(i);
                        c.setEnabled(enabled);
                    }
                }
            };

            toolsPanel.setMaximumSize(new Dimension(80, 40));
            toolsPanel.setMinimumSize(new Dimension(80, 40));
            toolsPanel.setPreferredSize(new Dimension(80, 40));
            toolsPanel.setOpaque(false);
            toolsPanel.setBorderPainted(false);
            toolsPanel.setRollover(false);
            toolsPanel.setFloatable(false);
            toolsPanel.setBorder(null);

            toolsPanel.add(modulsButton);
            toolsPanel.add(keysButton);
        }
    }

    @Override
    public void showInfo()
    {
        if(Component.class.isAssignableFrom(infoDialogClass))
        {
            try
            {
                Object dialog = infoDialogClass.newInstance();
                if(dialog instanceof Initializer)
                    ((Initializer)dialog).initialize();

                SuperDialog sd = new SuperDialog((Component)dialog);
                sd.setCancelButtonVisible(false);
                if(sd.showDialog() && dialog instanceof Initializer)
                    ((Initializer)dialog).deinitialize();
            }
            catch(Exception ex)
            {
                Log.error("Show info dialog.", ex);
            }
        }
    }

    /**
     * Refreshes the module in CENTER. It drops the module if the user has lost its privilege;
     * otherwise it calls reinitialize, or else deinitialize followed by initialize. With CENTER
     * empty, it shows the first selected button the user may open, and failing that the first
     * module the user may open.
     */
    public void reinitializeMainComponent()
    {
        BorderLayout toolBarPanelLayout = (BorderLayout)panel.getLayout();
        Component c = toolBarPanelLayout.getLayoutComponent(BorderLayout.CENTER);

        if(c != null)
        {
            if(c instanceof ModuleInterface)
            {
                ModuleInterface m = (ModuleInterface)c;
                if(((ModuleInterface)c).isPrivilegeNeeded() && !Database.getInstance().getUserHandler().getUser().hasPrivilege(m.getModuleKey()))
                {
                    removeComponentFromMainPanel();
                    return;
                }
            }

            if(c instanceof Reinitializer)
                ((Reinitializer)c).reinitialize();
            else if(c instanceof Initializer)
            {
                ((Initializer)c).deinitialize();
                ((Initializer)c).initialize();
            }
        }
        else
        {
            for(ModuleButton b : moduleButtons)
            {
                if(b.isSelected() && (!b.getModule().isPrivilegeNeeded() || Database.getInstance().getUserHandler().getUser().hasPrivilege(b.getModule().getModuleKey())))
                {
                    changeMainComponent(b.getModule(), true);
                    return;
                }
            }

            // Because isRunning is tested first, a stopped database skips the user lookup, and the
            // first module in button order is tried.
            for(ModuleButton b : moduleButtons)
            {
                if(b.getModule().isPrivilegeNeeded() && Database.getInstance().isRunning() && !Database.getInstance().getUserHandler().getUser().hasPrivilege(b.getModule().getModuleKey()))
                    continue;

                changeMainComponent(b.getModule(), true);
                return;
            }
        }
    }

    /**
     * Updates visibility before sizes, because updateButtonSizes counts only the visible module
     * buttons.
     */
    public void update()
    {
        updateDemoAndVisibility();
        updateMainPopup();
        updateButtonSizes();
        updateKeys();
    }

    /**
     * Does nothing while the database is not running, so buttons keep their previous state. A
     * module is active only if its button is marked visible and, when a privilege is needed, the
     * user holds it; each button is shown only for an active module. Demo mode is set when the
     * module needs activation, has a key, and the configuration has not activated that key.
     */
    private void updateDemoAndVisibility()
    {
        if(Database.getInstance().isRunning())
        {
            for(ModuleButton b : moduleButtons)
            {
                b.update();
                ModuleInterface m = b.getModule();
                m.setModuleActive(m.isButtonVisible() && (!m.isPrivilegeNeeded() || Database.getInstance().getUserHandler().getUser().hasPrivilege(m.getModuleKey())));

                b.setVisible(m.isModuleActive());
                b.setDemo(m.isActivationNeeded() && m.getModuleKey() != null && !Configuration.getInstance().isActivated(m.getModuleKey()));
            }
        }
    }

    /**
     * Rebuilding picks up any change made since the last update, while a custom popup installed
     * through setMainPopupMenu is left in place.
     */
    private void updateMainPopup()
    {
        if(mainPopupMenu instanceof MainPopupMenu)
            mainPopupMenu = new MainPopupMenu(MainToolBar.this, 22);
    }

    /**
     * Returns at once when the toolbar has no parent yet. Horizontally, the parent's width left
     * after the other visible children is shared among the visible module buttons and capped at
     * the configured size. For example, a width of 800 with 200 already used and 6 buttons gives
     * 100 each, then the minimum with the configured width and height is taken. Vertically, every
     * module button gets the configured size.
     */
    private void updateButtonSizes()
    {
        if(getParent() == null)
            return;

        if(getOrientation() == JToolBar.HORIZONTAL)
        {
            int cw = getParent().getSize().width;
            int n = 0;
            int pw = 0;

            for(Component c : getComponents())
            {
                if(c.isVisible())
                {
                    if(c instanceof ModuleButton)
                        n++;
                    else
                        pw += c.getWidth();
                }
            }
            if(n > 0)
            {
                // Integer division drops the remainder, so 601 pixels over 6 buttons also gives
                // 100.
                int w = (cw - pw) / n;
                for(Component c : getComponents())
                {
                    if(c instanceof ModuleButton)
                        ((ModuleButton)c).setSize(Math.min(ModuleUtils.getToolbarButtonWidth(), w), Math.min(ModuleUtils.getToolbarButtonHeight(), w));
                }
            }
        }
        else
        {
            int n = 0;
            for(Component c : getComponents())
            {
                if(c.isVisible() && c instanceof ModuleButton)
                    n++;
            }
            if(n > 0)
            {
                for(Component c : getComponents())
                {
                    if(c instanceof ModuleButton)
                        ((ModuleButton)c).setSize(ModuleUtils.getToolbarButtonWidth(), ModuleUtils.getToolbarButtonHeight());
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == mainMenuButton)
        {
            if(isEnabled())
                mainPopupMenu.show(mainMenuButton, getHorizontalPopupShift(), 0);
        }
    }

    /**
     * The shift is 5 pixels on every side except EAST, which gets 0.
     */
    private int getHorizontalPopupShift()
    {
        String position = (String)((BorderLayout)panel.getLayout()).getConstraints(this);
        switch(position)
        {
            case BorderLayout.NORTH:
                return 5;
            case BorderLayout.SOUTH:
                return 5;
            case BorderLayout.EAST:
                return 0;
            case BorderLayout.WEST:
                return 5;
            default:
                return 5;
        }
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        updateButtonSizes();
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    /**
     * Shared by every module button, both for clicks and for the Ctrl shortcuts. It saves the
     * class name for loadState even when changeMainComponent declines to show the module.
     */
    private class ButtonActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            ModuleButton moduleButton = (ModuleButton)e.getSource();
            if(moduleButton.getModule().isPublic())
            {
                changeMainComponent(moduleButton.getModule(), true);
                Settings.getInstance().set("modules.activeModule", moduleButton.getModule().getClass().getName());
            }
        }
    }

    /**
     * Adding to CENTER replaces BorderLayout's record of the earlier CENTER component, so
     * removeComponentFromMainPanel has to run first to deinitialize that component. The add also
     * fires the listener from setModulePanel.
     */
    private void addComponentToMainPanel(Component c)
    {
        if(c != null)
        {
            panel.add(c, BorderLayout.CENTER);
            // initialize runs after the component is in the panel, so it already has a parent.
            if(c instanceof Initializer)
                ((Initializer)c).initialize();
        }
        else
            Log.error("Add null component to main panel.");
    }

    /**
     * deinitialize runs while the component is still attached. revalidate and repaint then make
     * the emptied CENTER show at once.
     */
    private void removeComponentFromMainPanel()
    {
        BorderLayout toolBarPanelLayout = (BorderLayout)panel.getLayout();
        Component c = toolBarPanelLayout.getLayoutComponent(BorderLayout.CENTER);
        if(c != null)
        {
            if(c instanceof Initializer)
                ((Initializer)c).deinitialize();
            panel.remove(c);
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Central switch used by every selection path. It returns without a change when there is no
     * user, when m is null, or when authentication is enabled and the user lacks m's privilege.
     * With active true, a module already in CENTER is left alone, so reselecting it does not
     * reinitialize it. Otherwise the old component is removed and m is added; with active false
     * only the removal happens. A module that is not a Component is ignored.
     */
    private void changeMainComponent(ModuleInterface m, boolean active)
    {
        User user = Database.getInstance().getUserHandler().getUser();
        if(user == null)
            return;
        else if(m == null || (DatabaseConfiguration.isAuthenticationEnabled() && (m.isPrivilegeNeeded()) && !user.hasPrivilege(m.getModuleKey())))
            return;

        BorderLayout toolBarPanelLayout = (BorderLayout)panel.getLayout();
        Component c = toolBarPanelLayout.getLayoutComponent(BorderLayout.CENTER);

        if(active && m.equals(c))
            return;
        else if(m instanceof Component)
        {
            removeComponentFromMainPanel();

            if(active)
                addComponentToMainPanel((Component)m);

            panel.repaint();
        }
    }

    /**
     * Takes a compass constant (NORTH, SOUTH, EAST, WEST), not HORIZONTAL or VERTICAL, and does nothing
     * before setModulePanel. Re-adding the toolbar fires the panel listener, which runs
     * changeOrientation again with the toolbar placed, so the new side is what gets stored.
     */
    @Override
    public void setOrientation(int orientation)
    {
        if(panel != null)
        {
            // Removing the toolbar first is what makes the add below fire componentAdded.
            panel.remove(this);
            switch(orientation)
            {
                case JToolBar.NORTH:
                    super.setOrientation(JToolBar.HORIZONTAL);
                    changeOrientation();
                    updateButtonSizes();
                    panel.add(this, BorderLayout.NORTH);
                    break;
                case JToolBar.SOUTH:
                    super.setOrientation(JToolBar.HORIZONTAL);
                    changeOrientation();
                    updateButtonSizes();
                    panel.add(this, BorderLayout.SOUTH);
                    break;
                case JToolBar.EAST:
                    super.setOrientation(JToolBar.VERTICAL);
                    changeOrientation();
                    updateButtonSizes();
                    panel.add(this, BorderLayout.EAST);
                    break;
                case JToolBar.WEST:
                    super.setOrientation(JToolBar.VERTICAL);
                    changeOrientation();
                    updateButtonSizes();
                    panel.add(this, BorderLayout.WEST);
                    break;
                // Any other value, such as HORIZONTAL (0), leaves the toolbar out of the panel.
                default:
            }

            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Opens a fresh ModulesPopupMenu, either by click or by Ctrl plus the first character of the
     * MAIN_TOOLBAR_MODULES_KEY bundle string.
     */
    private class ModulesButton extends JButton
    {
        ModulesButton()
        {
            setBorder(null);
            setBorderPainted(false);
            setFocusPainted(false);
            setFocusable(false);
            setFont(new java.awt.Font("DejaVu Sans", 0, 11));
            setIcon(TangoIcon.get("mimetypes/application-x-executable", 22));
            setFocusable(false);

            String key = "actionModulok";
            // The char widens to an int key code, which matches the VK_ code for uppercase letters
            // and digits; for example, 'M' is 77, which is VK_M.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_MODULES_KEY").charAt(0), KeyEvent.CTRL_MASK), key);
            getActionMap().put(key, new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    modulsMenuAction();
                }
            });

            setToolTipText(Ws3Bundle.getString("MAIN_TOOLBAR_MODULES") + " " + MnemonicUtils.getTooltip(KeyEvent.CTRL_MASK, KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_MODULES_KEY")).getKeyCode()));
            setHorizontalTextPosition(SwingConstants.CENTER);
            setMaximumSize(new Dimension(40, 40));
            setMinimumSize(new Dimension(40, 40));
            setPreferredSize(new Dimension(40, 40));
            setVerticalTextPosition(SwingConstants.BOTTOM);
            addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    modulsMenuAction();
                }
            });
        }

        private void modulsMenuAction()
        {
            ModulesPopupMenu modulesMenu = new ModulesPopupMenu(MainToolBar.this, 22);
            // The button's location is relative to the tools strip, so the popup is placed in the
            // strip's coordinates, directly under the button.
            modulesMenu.show(toolsPanel, modulsButton.getLocation().x, modulsButton.getLocation().y + modulsButton.getSize().height);
        }
    }

    /**
     * Its tooltip text is filled in later by updateKeys, and Ctrl plus the first character of
     * MAIN_TOOLBAR_SHORTCUTS_KEY calls showToolTip to display it.
     */
    private static class KeysButton extends HelpButton
    {
        KeysButton()
        {
            setBorder(null);
            setBorderPainted(false);
            setFocusPainted(false);
            setFocusable(false);
            setFont(new java.awt.Font("DejaVu Sans", 0, 11));
            setIcon(TangoIcon.get("apps/preferences-desktop-keyboard-shortcuts", 22));
            setFocusable(false);

            String key = "actionKeys";
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_SHORTCUTS_KEY").charAt(0), KeyEvent.CTRL_MASK), key);
            getActionMap().put(key, new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    showToolTip();
                }
            });

            setHorizontalTextPosition(SwingConstants.CENTER);
            setMaximumSize(new Dimension(40, 40));
            setMinimumSize(new Dimension(40, 40));
            setPreferredSize(new Dimension(40, 40));
            setVerticalTextPosition(SwingConstants.BOTTOM);
        }
    }
}
