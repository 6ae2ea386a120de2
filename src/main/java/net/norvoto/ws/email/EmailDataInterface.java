package net.norvoto.ws.email;

/**
 * A record that gives the subject of the e-mail it is sent in.
 */
public interface EmailDataInterface {

    String getEmailSubject();
}
