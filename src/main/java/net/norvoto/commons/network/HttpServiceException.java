package net.norvoto.commons.network;

/**
 * An HTTP answer with an error status (400 or above), with the status code and the response body.
 */
public class HttpServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int code;
    public final String response;

    public HttpServiceException(int code, String response) {
        super("HTTP error " + code);
        this.code = code;
        this.response = response;
    }
}
