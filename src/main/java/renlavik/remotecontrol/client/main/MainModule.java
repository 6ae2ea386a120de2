/*
 * Registers the application itself as a framework module. It takes its key from the configuration
 * and its labels from the bundle, and needs activation but no privilege. It shows the system Info
 * icon, and start and stop only delegate to the adapter.
 */
package renlavik.remotecontrol.client.main;

import javax.swing.Icon;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.Info;

/**
 * Az alkalmazás fő modulja.
 *
 */
public class MainModule extends ModuleAdapter {

    public MainModule() {
        super();

        setKey(Configuration.getInstance().getApplicationKey());
        setDescription(RCBundle.getString("APPLICATION"));
        setToolbarTitle(RCBundle.getString("APPLICATION"));
        setTooltipText(RCBundle.getString("APPLICATION"));
        setActivationNeeded(true);
        setPrivilegeNeeded(false);
        setPublic(false);
    }

    public Icon getIcon(int size) {
        return Info.getInstance().getIcon(size);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

}
