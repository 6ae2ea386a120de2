/*
 * Declares one no-argument callback, newInstanceCreated, for implementers to supply.
 */
package net.norvoto.commons;

public interface AppInstanceListener {

    public void newInstanceCreated();
}
