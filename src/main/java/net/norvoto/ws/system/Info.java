package net.norvoto.ws.system;

/**
 * Holds the product information of the running application. Until one is set, a plain
 * InfoAdapter answers.
 */
public final class Info {

    private static InfoInterface instance = new InfoAdapter();

    private Info() {
    }

    public static InfoInterface getInstance() {
        return instance;
    }

    public static void setInstance(InfoInterface info) {
        instance = info;
    }
}
