/*
 * Shows the remote-control module panel in a window of its own, starting the module when the
 * window opens and stopping it when the window closes. The constructor builds the module in
 * initComponents, marks it as not standalone and registers this frame as its main window, so the
 * module's getMainWindow returns this frame. Switching full-screen mode disposes the frame and
 * shows it again, with or without decoration, on the event thread. The shared window listener is
 * detached during that switch, so the disposal does not stop the module. The title is built from
 * the module bundle, the module version and an activation suffix.
 */
package renlavik.remotecontrol.client.user;

import icon.general.GeneralIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.norvoto.commons.OperatingSystem;
import net.norvoto.commons.Tools;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.FrameProperties;
import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.MainWindowInterface;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.StartStop;

import renlavik.remotecontrol.client.RCConstants;
import renlavik.remotecontrol.client.RCModuleBundle;

/**
 * A távvezérlő modul keretének implementációja.
 */
public class RCFrame extends JFrame implements MainWindowInterface, StartStop {
    private final ResourceBundle bundle = RCModuleBundle.getResource();	
    /**
     * Records the last requested mode; it changes at once, while the actual switch runs later on
     * the event thread.
     */
    private boolean fullScreen = false;
    /**
     * Kept as a field so the very same listener instance can be removed and added again around
     * each full-screen switch.
     */
    private FrameListener frameListener;
    private ButtonGroup menus;
    private RCModule rcModule;
    
    /**
     * Az ablak eseményfigyelője.
     */
     
    private class FrameListener extends WindowAdapter {
        @Override
        public void windowOpened(WindowEvent e) {
            start();
        }
    
        @Override
        public void windowClosed(WindowEvent windowEvent) {
            stop();
        }
    }
    
    /**
     * Új példányt hoz létre.
     */
 
    public RCFrame() {
        // Must run first, because it creates rcModule, which the next lines use.
        initComponents();
        
        rcModule.setStandalone(false);
        // After this, RCModule.getMainWindow returns this frame rather than
        // MainWindow.getInstance(), so closing a maximized client tab takes this frame out of
        // full-screen mode.
        rcModule.setMainwindow(this);
        
        Tools.centerizeOnScreen(this);
        frameListener = new FrameListener();
        // Added last, so start runs only once the finished window is first opened.
        addWindowListener(frameListener);
    }
 
    @Override
    public void setFullScreen(boolean b) {
        // Set before the deferred work, so isFullScreen already reports the new mode while the
        // switch is still queued.
        fullScreen = b; 

        if (fullScreen) {
            SwingUtilities.invokeLater( () -> {
                // Detached first, because dispose fires windowClosed, which would otherwise stop
                // the module. The frame must be disposed before setUndecorated, since Swing
                // rejects that call on a displayable frame.
                removeWindowListener(frameListener);
                this.dispose();
                this.setUndecorated(true);
                
                // Only on Linux is the window handed to the graphics device as its full-screen
                // window; on other systems the screen-sized bounds below do the covering.
                if (OperatingSystem.getType() == OperatingSystem.LINUX) {
                    this.getGraphicsConfiguration().getDevice().setFullScreenWindow(this);
                }
                
                this.setVisible(true);

                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Covers the default screen from its origin, e.g. a 1920x1080 screen gives bounds
                // 0,0,1920,1080.
                setBounds(0, 0, screenSize.width, screenSize.height);
                // Re-added on a later event-queue turn, after the windowClosed of the dispose above
                // has been delivered, so closing in full-screen still stops the module.
                SwingUtilities.invokeLater(() -> addWindowListener(frameListener));
            });
        }
        
        else {
            SwingUtilities.invokeLater( () -> {    
                try {
                    removeWindowListener(frameListener);
                    dispose();
                    setUndecorated(false);
                    
                    // Saved bounds are loaded fresh each time the frame leaves full-screen mode,
                    // so the window returns to its stored position rather than to where it was
                    // before.
                    FrameProperties frameProperties = new FrameProperties();
                    frameProperties.load();
                    setBounds(frameProperties.getBounds());
                
                    setVisible(true);
                
                    if (frameProperties.isMaximized()) {
                        // Applied after setVisible and OR-ed in, so the other extended-state bits
                        // are kept.
                        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
                    }
                }
                
                finally {
                    // The listener is re-added even if loading the properties fails, so closing
                    // the window still stops the module; a later turn, as above.
                    SwingUtilities.invokeLater(() -> addWindowListener(frameListener));
                }
            });
        }
    }
    
    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Frissíti az ablak címét.
     */
    
    public void updateTitle() {
        // Yields "<INFO_NAME> <MODULE_VERSION>", and when the module is not activated, " -
        // <NOT_ACTIVATED>" is appended.
        StringBuilder appTitle = new StringBuilder();
        appTitle.append(RCModuleBundle.getString("INFO_NAME"));
        appTitle.append(" ").append(RCConstants.MODULE_VERSION);
        
        // The key "remoteControl" is the same one that RCModule sets as its module key.
        if (!Configuration.getInstance().isActivated("remoteControl")) {
            appTitle.append(" - ").append(RCModuleBundle.getString("NOT_ACTIVATED"));
        }
        
        setTitle(appTitle.toString());        
    }
    
    /**
     * These interface methods do nothing here; this frame has no toolbar, so getMainToolBar
     * returns null.
     */
    public void showModule(ModuleInterface m) {}
    
    public void update(boolean reinitializeComponent) {}    
    
    public void setActivatedTitleSuffix(String suffix) {}
    
    public MainToolBarInterface getMainToolBar() {
        return null;
    }
    
    @Override
    public JFrame getFrame() {
        return this;
    }
    
    /**
     * Called by windowOpened; the title is refreshed before the module starts its tabs and network
     * service.
     */
    public void start() {
        updateTitle();        
        rcModule.start();
    }

    public void stop() {
        // Called by windowClosed, which DISPOSE_ON_CLOSE fires when the user closes the window.
        rcModule.stop();
    }  

    /**
     * Inicializálja a komponenseket.
     */
  
    private void initComponents() {
        menus = new ButtonGroup();
        rcModule = new RCModule();

        // Disposing rather than hiding makes closing the window deliver windowClosed, and through
        // the listener, stop.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(GeneralIcon.get("remote_control", 32).getImage());
        // The minimum size keeps pack from shrinking the frame below 900x600.
        setMinimumSize(new java.awt.Dimension(900, 600));
        setSize(new java.awt.Dimension(900, 600));
        getContentPane().add(rcModule, BorderLayout.CENTER);

        pack();
    }
}
