package net.norvoto.ws.system;

import javax.swing.Icon;

/**
 * A module of the application: a toolbar button with a surface, or a background part.
 */
public interface ModuleInterface extends ExtendedStartStopStatus {

    Icon getIcon(int size);

    String getToolbarTitle();

    String getDescription();

    String getTooltipText();

    int getMnemonic();

    String getModuleKey();

    boolean isActivationNeeded();

    boolean isPublic();

    boolean isButtonVisible();

    void setButtonVisible(boolean buttonVisible);

    boolean isModuleActive();

    void setModuleActive(boolean moduleActive);

    boolean isPrivilegeNeeded();

    boolean isDemoTitleEnabledWhenApplicationActive();

    void storeSettings();

    void loadSettings();

    void updateModule();
}
