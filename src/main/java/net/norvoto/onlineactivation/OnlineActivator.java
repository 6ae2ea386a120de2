/*
 * Wraps a remote activation service that is reached with form-encoded requests to the static url
 * through HttpsService. Every public command except create first calls createKey. createKey
 * fetches a seed for this instance's random id and hashes it with the salt, and that hash is then
 * sent as key, along with the password, identifier and command, in a second request. execute
 * performs each request and turns "ERROR #0nn" markers in the reply into OnlineActivationException
 * codes, wrapping any other failure as IO. The public commands are synchronized, so on one
 * instance the seed request and the command that uses its hash run back to back.
 */
package net.norvoto.onlineactivation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.commons.network.HttpsService;
import net.norvoto.ws.system.Info;

public class OnlineActivator {

    /**
     * Static, so setUrl changes the endpoint for every instance at once; it is read only when
     * execute builds an HttpsService, so it can be set after an activator is constructed.
     */
    private static String url;
    /**
     * Sent without encoding as the p parameter of every request, including create.
     */
    private String password = "";
    /**
     * Combined with each seed by the core hash in createKey; it is never sent itself.
     */
    private String salt = "";
    /**
     * Drawn once per instance: Math.random() returns a value in [0, 1), so the id is a
     * non-negative long below the multiplier, and it stays the same for the seed request and every
     * command this instance sends.
     */
    private final long id = (long) (Math.random() * 4.611686018427388E18);

    /**
     * Checks markers in order from #001 to #010 and throws for the first one found; contains
     * matches anywhere in the reply, and a reply with none of the markers returns normally and is
     * passed on as data.
     */
    private void checkForError(String message) throws OnlineActivationException {
        if (message.contains("ERROR #001")) {
            throw new OnlineActivationException(OnlineActivationException.GENERAL_SCRIPT);
        }
        if (message.contains("ERROR #002")) {
            throw new OnlineActivationException(OnlineActivationException.ALREADY_ACTIVATED);
        }
        if (message.contains("ERROR #003")) {
            throw new OnlineActivationException(OnlineActivationException.WRONG_PUBLIC_PASSWORD);
        }
        if (message.contains("ERROR #004")) {
            throw new OnlineActivationException(OnlineActivationException.WRONG_PRIVATE_PASSWORD);
        }
        if (message.contains("ERROR #005")) {
            throw new OnlineActivationException(OnlineActivationException.NO_IDENTIFIER_FOR_KEY);
        }
        if (message.contains("ERROR #006")) {
            throw new OnlineActivationException(OnlineActivationException.NO_IDENTIFIER_FOR_SEED);
        }
        if (message.contains("ERROR #007")) {
            throw new OnlineActivationException(OnlineActivationException.NO_KEY);
        }
        if (message.contains("ERROR #008")) {
            throw new OnlineActivationException(OnlineActivationException.QUERY);
        }
        if (message.contains("ERROR #009")) {
            throw new OnlineActivationException(OnlineActivationException.WRONG_COMMAND);
        }
        if (message.contains("ERROR #010")) {
            throw new OnlineActivationException(OnlineActivationException.INVALID_ACTIVATION_CODE);
        }
    }

    /**
     * Sends one form-encoded request to the static url with a timeout of 10000 and returns the raw
     * reply once checkForError finds no marker.
     */
    private String execute(String urlParameters) throws OnlineActivationException {
        String response = "";
        try {
            HttpsService service = new HttpsService(url, "application/x-www-form-urlencoded", "UTF-8", 10000);
            response = service.request(urlParameters);
            checkForError(response);
            return response;
        } catch (OnlineActivationException e) {
            throw e;
        } catch (Exception e) {
            throw new OnlineActivationException(OnlineActivationException.IO, e);
        }
    }

    /**
     * Makes an extra round trip: it asks the server for a seed bound to this id, then hashes the
     * seed with the salt; a failed seed request aborts the calling command before that command's
     * own request is sent.
     */
    private String createKey() throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=authentication");
        builder.append("&command=seed");
        builder.append("&p=").append(password);
        builder.append("&identifier=").append(id);
        String seed = execute(builder.toString());
        String hashed = OnlineActivationModule.getCore().hash(seed, salt);
        if (Info.getInstance().isDebug()) {
            System.out.println(seed + " >> hash >> " + hashed);
        }
        return hashed;
    }

    /**
     * Returns the server's reply for the activation code unchanged; the code is appended as given,
     * without URL encoding.
     */
    public synchronized String getKey(String code) throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=activation");
        builder.append("&p=").append(password);
        // createKey runs here, in the middle of building the query, so the seed request goes out
        // before the getKey request itself.
        builder.append("&key=").append(createKey());
        builder.append("&identifier=").append(id);
        builder.append("&command=getKey");
        builder.append("&activationCode=").append(code);
        String response = execute(builder.toString());
        if (Info.getInstance().isDebug()) {
            System.out.println(OnlineActivator.class.getSimpleName() + ".getKey() => " + response);
        }
        return response;
    }

    /**
     * Asks for the application ids the server knows and parses the comma-separated reply into a
     * set.
     */
    public synchronized Set<Integer> getAppIdSet() throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=activation");
        builder.append("&p=").append(password);
        builder.append("&key=").append(createKey());
        builder.append("&identifier=").append(id);
        builder.append("&command=getAppIds");
        String response = execute(builder.toString());
        if (Info.getInstance().isDebug()) {
            System.out.println(OnlineActivator.class.getSimpleName() + ".getKey() => " + response);
        }
        String ids[] = response.split(",");
        Set<Integer> set = new HashSet<>();
        for (String idText : ids) {
            try {
                // Example: a reply of "3,7,,x,3" splits into 3, 7, an empty piece, x and 3. The
                // empty piece is skipped, x fails Integer.valueOf and is dropped, and the
                // duplicate 3 collapses, giving {3, 7}. An empty reply yields an empty set.
                if (idText.length() > 0) {
                    set.add(Integer.valueOf(idText));
                }
            } catch (Exception e) {
            }
        }
        return set;
    }

    /**
     * Stores an activation key under a code, optionally for an app id; key must be non-null
     * because URLEncoder.encode rejects null.
     */
    public synchronized String setKey(Integer appId, String code, String key) throws OnlineActivationException {
        try {
            final StringBuilder builder = new StringBuilder();
            builder.append("object=activation");
            builder.append("&p=").append(password);
            builder.append("&key=").append(createKey());
            builder.append("&identifier=").append(id);
            builder.append("&command=setKey");
            // A null appId is sent as an empty appId value rather than left out.
            builder.append("&appId=").append(appId == null ? "" : appId);
            // Only the key is URL-encoded, so characters such as & or = inside it do not split the
            // form body.
            builder.append("&activationKey=").append(URLEncoder.encode(key, "UTF-8"));
            builder.append("&activationCode=").append(code);
            String response = execute(builder.toString());
            if (Info.getInstance().isDebug()) {
                System.out.println(OnlineActivator.class.getSimpleName() + ".setKey() => " + response);
            }
            return response;
        } catch (UnsupportedEncodingException e) {
            throw new OnlineActivationException(OnlineActivationException.GENERAL_PROGRAM_ERROR, e);
        }
    }

    public synchronized boolean hasKey(String code) throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=activation");
        builder.append("&p=").append(password);
        builder.append("&key=").append(createKey());
        builder.append("&identifier=").append(id);
        builder.append("&command=hasKey");
        builder.append("&activationCode=").append(code);
        String response = execute(builder.toString());
        if (Info.getInstance().isDebug()) {
            System.out.println(OnlineActivator.class.getSimpleName() + ".hasKey() => " + response);
        }
        // Only an exact "true" counts; "TRUE", " true" or any other reply yields false.
        return "true".equals(response);
    }

    /**
     * Same request shape as hasKey but with the isKeyActivated command, and the same exact "true"
     * test on the reply.
     */
    public synchronized boolean isKeyActivated(String code) throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=activation");
        builder.append("&p=").append(password);
        builder.append("&key=").append(createKey());
        builder.append("&identifier=").append(id);
        builder.append("&command=isKeyActivated");
        builder.append("&activationCode=").append(code);
        String response = execute(builder.toString());
        if (Info.getInstance().isDebug()) {
            System.out.println(OnlineActivator.class.getSimpleName() + ".isKeyActivated() => " + response);
        }
        return "true".equals(response);
    }

    /**
     * Deletes by activation code; the reply is only printed in debug mode, so success shows only
     * as the absence of an exception.
     */
    public synchronized void deleteKeyByCode(String code) throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=activation");
        builder.append("&p=").append(password);
        builder.append("&key=").append(createKey());
        builder.append("&identifier=").append(id);
        builder.append("&command=deleteKey");
        builder.append("&activationCode=").append(code);
        String response = execute(builder.toString());
        if (Info.getInstance().isDebug()) {
            System.out.println(OnlineActivator.class.getSimpleName() + ".removeKey() => " + response);
        }
    }

    /**
     * Same deleteKey command, keyed by appId instead of code.
     */
    public synchronized void deleteKeyByAppId(Integer appId) throws OnlineActivationException {
        // A null appId returns without any network call, not even the seed request.
        if (appId != null) {
            final StringBuilder builder = new StringBuilder();
            builder.append("object=activation");
            builder.append("&p=").append(password);
            builder.append("&key=").append(createKey());
            builder.append("&identifier=").append(id);
            builder.append("&command=deleteKey");
            builder.append("&appId=").append(appId);
            String response = execute(builder.toString());
            if (Info.getInstance().isDebug()) {
                System.out.println(OnlineActivator.class.getSimpleName() + ".removeKey() => " + response);
            }
        }
    }

    /**
     * Sends only the password and the command, with no identifier or hashed key, so it needs one
     * request and no salt; the raw reply is returned.
     */
    public synchronized String create() throws OnlineActivationException {
        final StringBuilder builder = new StringBuilder();
        builder.append("object=tables");
        builder.append("&p=").append(password);
        builder.append("&command=create");
        return execute(builder.toString());
    }

    public static String getUrl() {
        return url;
    }

    /**
     * Affects every OnlineActivator, including those already constructed.
     */
    public static void setUrl(String url) {
        OnlineActivator.url = url;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
