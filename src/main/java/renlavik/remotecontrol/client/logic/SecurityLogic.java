package renlavik.remotecontrol.client.logic;

import net.norvoto.ws.system.Settings;

/**
 * Access rules of the local desktop: whether a partner must be accepted by the local user or
 * must know the password. The rules and the password hash are kept in the settings.
 */
public class SecurityLogic {

    private static final String NEED_ACCEPT = "remoteControl.needAccept";
    private static final String NEED_PASSWORD = "remoteControl.needPassword";
    private static final String PASSWORD = "remoteControl.password";

    private SecurityLogic() {
    }

    public static boolean isNeedAccept() {
        return Settings.getInstance().get(NEED_ACCEPT, true);
    }

    public static void setNeedAccept(boolean needAccept) {
        Settings.getInstance().set(NEED_ACCEPT, needAccept);
    }

    public static boolean isNeedPassword() {
        return Settings.getInstance().get(NEED_PASSWORD, false);
    }

    public static void setNeedPassword(boolean needPassword) {
        Settings.getInstance().set(NEED_PASSWORD, needPassword);
    }

    /**
     * @param password hash of the password characters
     */
    public static void setPassword(int password) {
        Settings.getInstance().set(PASSWORD, password);
    }

    /**
     * @param password hash of the password typed by the partner
     * @return true if a password is set and the hash matches it
     */
    public static boolean isPasswordCorrect(int password) {
        Integer stored = Settings.getInstance().get(PASSWORD, (Integer) null);
        return stored != null && stored == password;
    }
}
