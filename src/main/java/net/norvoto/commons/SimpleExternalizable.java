package net.norvoto.commons;

import java.io.IOException;

/**
 * An object that writes and reads its own compact binary form, without the overhead of Java
 * serialization. readExternal must read the fields in the order writeExternal writes them.
 */
public interface SimpleExternalizable {

    public void writeExternal(SimpleOutput out) throws IOException;

    public void readExternal(SimpleInput in) throws IOException, ClassNotFoundException;
}
