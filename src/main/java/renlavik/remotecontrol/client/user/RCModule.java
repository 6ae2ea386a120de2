/*
 * A tabbed panel that holds one fixed control tab and any number of closable client tabs, tied to
 * the network service. The constructor stores itself in a static field, so getInstance returns the
 * most recently built module. start adds the control tab and then starts the network service; stop
 * stops the service. A listener on the tab container stops each removed StartStop component, and
 * when a maximized client panel is removed it ends full-screen mode through getMainWindow. That
 * call falls back to MainWindow.getInstance() when no window was set.
 */
package renlavik.remotecontrol.client.user;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.MainWindowInterface;
import net.norvoto.ws.system.StartStop;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.tab.ExtendedTabbedPane;

import renlavik.remotecontrol.client.RCModuleBundle;
import renlavik.remotecontrol.client.network.NetworkService;

/**
 * A távvezérlő modult megvalósító panel.
 */
public class RCModule extends ModulePanelAdapter {
    /**
     * Assigned in the constructor, so it is null until the first module is built, and a later
     * module replaces it.
     */
    private static RCModule instance;
    /**
     * True by default; RCFrame clears it when it hosts the module.
     */
    private boolean standalone = true;
    private MainWindowInterface mainWindow;    
    private ExtendedTabbedPane tabs;

    /**
     * Tabbedpane komponenshallgatója.
     */
    
    private class TabContainerListener extends ContainerAdapter {
        /**
         * A removed client tab ends its connection. Closing a client tab that was maximized also
         * takes the main window out of full-screen mode.
         */
        @Override
        public void componentRemoved(ContainerEvent e) {
            Component component = e.getChild();
            // Both user-closed tabs and removeClientTab end up here, so a removed panel is always
            // stopped.
            if (component instanceof StartStop) {
                ((StartStop) component).stop();
            }
            
            if ((component instanceof LocalClientPanel)) {
                if (((LocalClientPanel)component).isMaximized()) {
                    // This goes through the static instance, which is this module only as long as
                    // it was the last one built.
                    RCModule.getInstance().getMainWindow().setFullScreen(false);
                }
            }
        }
    }
    
    /**
     * Tabosztás-változás figyelő.
     */
 
    private class TabChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Moves keyboard focus to the component of the newly selected tab.
            tabs.getSelectedComponent().requestFocusInWindow();
        }
    }

    /**
     * Új példány létrehozása;
     */
    
    public RCModule() {
        instance = this;
        initComponents();        
        // Uses the same key that RCFrame checks for activation.
        setKey("remoteControl");
        
        tabs.addContainerListener(new TabContainerListener());
        tabs.addChangeListener(new TabChangeListener());
    }
 
    /**
     * Felület létrehozása a komonenshez.
     * 
     * @param panel 
     */
    
    public void addClientTab(Component panel) {
        String name = panel.getName();
        // The panel's component name is passed as both text arguments of the tab, so a panel
        // should be named before it is added. The tab data tags it "client", against "control" for
        // the fixed tab.
        ExtendedTab controlTab = new ExtendedTab(name, name, SwingConstants.CENTER, TangoIcon.get("devices/video-display", 22), new ExtendedTabData((byte) 1, "client"));
        // The module font is resized to the tab font's size plus two, e.g. 12 becomes 14.
        controlTab.setTitleFont(getFont().deriveFont(controlTab.getFont().getSize() + 2f));
        controlTab.setPaneComponent(panel);
        // A closeable tab can be removed by the user, which reaches TabContainerListener and stops
        // the panel.
        controlTab.setCloseable(true);
        tabs.addTab(controlTab);
        // Selecting the tab fires the change listener, which gives the new panel focus.
        tabs.setSelectedComponent(controlTab.getPaneComponent());     
    }
    
    /**
     * Egy panel eltávolítása.
     * @param panel 
     */
    
    public void removeClientTab(Component panel) {
        tabs.removeTab(panel);
    }
    
    @Override
    public void start() {
        super.start();
     
        ExtendedTab controlTab = new ExtendedTab(RCModuleBundle.getString("CONTROL"), RCModuleBundle.getString("CONTROL"), SwingConstants.CENTER, TangoIcon.get("status/network-transmit", 22), new ExtendedTabData((byte) 1, "control"));
        controlTab.setTitleFont(getFont().deriveFont(controlTab.getFont().getSize() + 2f));
        
        ControlPanel controlPanel = new ControlPanel();
        controlPanel.initialize();
        controlTab.setPaneComponent(controlPanel);
        // Not closeable, so the control panel stays for as long as the module runs.
        controlTab.setCloseable(false);
        tabs.addTab(controlTab);
        tabs.setSelectedComponent(controlTab.getPaneComponent());
        tabs.addChangeListener(new TabChangeListener());
        // The network service starts only after the control tab is in place.
        NetworkService.getInstance().start();
    }

    @Override
    public void stop() {
        // The reverse of start: the service stops before the base class stops.
        NetworkService.getInstance().stop();
        super.stop();
    }

    /**
     * ELkéri a példányt.
     * @return 
     */
    
    public static RCModule getInstance() {
        return instance;
    }
    
    /**
     * Lefut-e önállóan.
     * @return 
     */
    
    public boolean isStandalone() {
        return standalone;
    }
    
    /**
     * Beállítja, hgy önállóan fut-e.
     * @param standalone 
     */
    
    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }
    
    /**
     * Beállítja az ablakot.
     * @param frame 
     */
    
    public void setMainwindow(MainWindowInterface frame) {
        mainWindow = frame;
    }
    
    /**
     * Elkéri az ablakot.
     * @return 
     */
    
    public MainWindowInterface getMainWindow() {
        return mainWindow == null ? MainWindow.getInstance() : mainWindow;
    }

    /**
     * Inicializálja a komponenseket.
     */
    
    private void initComponents() {
        tabs = new ExtendedTabbedPane();

        setLayout(new BorderLayout());

        add(tabs, BorderLayout.CENTER);
    }
}
