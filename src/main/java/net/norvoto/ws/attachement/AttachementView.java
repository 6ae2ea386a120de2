/*
 * A contract for components that display a set of attachments. They take and return the full set
 * and the selection, step or set the selection, and expose dropped files and an ActionListenerSet
 * for commands. They also accept editor settings and function settings.
 */
package net.norvoto.ws.attachement;

import java.io.File;
import java.util.Set;

import net.norvoto.swings.ActionListenerSet;

public interface AttachementView {

    public ActionListenerSet getActionListenerSet();

    public void setAttachements(Set<Attachement> attachements);

    public Set<Attachement> getSelectedAttachements();

    public Set<Attachement> getAttachements();

    public int getAttachementCount();

    public Set<File> getDroppedFiles();

    public boolean selectNext();

    public boolean selectPrevious();

    public void setSelected(Attachement a);

    public void setSettings(AttachementEditorSettings settings);

    public void setFunctionSettings(AttachementFunctionSettings functionSettings);

    public void setEnabled(boolean enabled);
    
}
