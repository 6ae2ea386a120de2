/*
 * Starts, stops and probes a Derby network server on a configurable host name and port, keeping a
 * running flag. start and shutdown each build a fresh NetworkServerControl and return early when
 * the flag already matches. isRunning instead contacts the server and rewrites the flag from the
 * outcome.
 */
package net.norvoto.ws.database;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.server.ServerInterface;
import net.norvoto.ws.database.user.User;

import org.apache.derby.drda.NetworkServerControl;

public class DerbyServer implements ServerInterface {
	public final static String PASSWORD_CODING = "UTF8";
	
	/**
	 * The default name binds to all interfaces.
	 */
	private String name = "0.0.0.0";
	private int port = 0;
	private boolean running = false;
	
	@Override
	public void start() throws Exception {
		if (running) {
			return;
		}
		
		try {
			final NetworkServerControl networkServerControl = new NetworkServerControl(InetAddress.getByName(name), port);
			networkServerControl.start(null);
			running = true;
		} catch (UnknownHostException ex) {
			running = false;
			// A host name that cannot be resolved gets its own error code; every other failure is
			// wrapped with code 0.
			throw new DatabaseException(18, ex);
		} catch (Exception ex) {
			running = false;
			throw new DatabaseException(0, ex);
		}
	}
	
	@Override
	public void shutdown(final User user) throws Exception {
		if (!running) {
			return;
		}
		
		try {
			// The user's password bytes are decoded as UTF-8 to authenticate the shutdown.
			final NetworkServerControl networkServerControl = new NetworkServerControl(InetAddress.getByName(name), port, user.getName(), new String(user.getPassword(), PASSWORD_CODING));
			networkServerControl.shutdown();
			running = false;
		} catch (Exception ex) {
			throw new DatabaseException(0, ex);
		}
	}
	
	@Override
	public void setName(final String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setPort(final int port) {
		this.port = port;
	}
	
	@Override
	public int getPort() {
		return port;
	}
	
	@Override
	public boolean isRunning() {
		try {
			final NetworkServerControl networkServerControl = new NetworkServerControl (InetAddress.getByName(name), port);
			// This call succeeds only if a server answers at name:port, and the flag is updated
			// either way.
			networkServerControl.getCurrentProperties();
			running = true;
		} catch (Exception ex) {
			running = false;
		}
		
		return running;
	}
}
