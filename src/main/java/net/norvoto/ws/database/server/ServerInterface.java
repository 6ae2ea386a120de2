/*
 * Contract for a server that can be started, shut down by a given User, named, given a port and
 * queried for running state.
 */
package net.norvoto.ws.database.server;

import net.norvoto.ws.database.user.User;

public interface ServerInterface {

    public void start() throws Exception;

    public void shutdown(User u) throws Exception;

    public void setName(String name);

    public String getName();

    public void setPort(int port);

    public int getPort();

    public boolean isRunning();
    
}
