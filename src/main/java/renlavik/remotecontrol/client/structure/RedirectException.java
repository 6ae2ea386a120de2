/*
 * Chat exception with the fixed message "Redirect." that carries the redirect target address.
 */
package renlavik.remotecontrol.client.structure;

public class RedirectException extends ChatException {
    public final String address;
    
    public RedirectException(String address) {
        super("Redirect.");
        this.address = address;
    }
    
}
