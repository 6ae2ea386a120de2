/*
 * Declares no fields or methods, so its instances carry no state.
 */
package renlavik.remotecontrol.client.structure;

public class Settings {
}
