package net.norvoto.commons.structure;

/**
 * An object that tracks whether it was changed since it was last stored.
 */
public interface ModifiableObject {

    public void setModified(boolean modified);
}
