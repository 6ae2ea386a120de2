package net.norvoto.ws.configuration;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

/**
 * The licensed configuration: a set of entries read from the configuration source, where an
 * activation key adds or replaces entries. A module key is activated while its entry exists and
 * its value, an expiry date "yyyy-MM-dd", has not passed; an empty value never expires. The
 * configuration is kept AES-encrypted, as a Base64 text.
 */
public final class Configuration implements ConfigurationCoreInterface, StartStop {

    private static final String APPLICATION_KEY = "application";
    private static final String FREE_KEY = "free";
    private static final String ALGORITHM = "AES";
    // Placeholder 16-byte AES key.
    private static final SecretKeySpec SECRET_KEY = new SecretKeySpec(new byte[16], ALGORITHM);
    private static final String NAME = ".name";
    private static final String VALUE = ".value";
    private static final String READ_ONLY = ".readOnly";

    private static final Configuration INSTANCE = new Configuration();
    private static ConfigurationSource source = new FileSource();

    private final Set<ConfigurationEntry> entries = new HashSet<>();
    private Class<? extends DialogPanel> activationDialogClass = ActivationDialog.class;

    private Configuration() {
    }

    public static Configuration getInstance() {
        return INSTANCE;
    }

    public static void setSource(ConfigurationSource configurationSource) {
        source = configurationSource;
    }

    @Override
    public void start() {
        load();
    }

    @Override
    public synchronized void stop() {
        entries.clear();
    }

    /**
     * Reads the configuration from the source. A configuration the source completes is stored
     * again; one that cannot be read leaves nothing activated.
     */
    public synchronized void load() {
        entries.clear();
        try {
            String text = source.readSerializedConfiguration(true);
            if (!text.isEmpty()) {
                entries.addAll(decryptEntries(text));
            }
            if (!source.validateConfiguration(this, entries)) {
                store();
            }
        } catch (Exception e) {
            Log.error("Load configuration.", e);
            entries.clear();
        }
    }

    /**
     * Reads the configuration again, e.g. after the source has become available.
     */
    public void update() {
        load();
    }

    private void store() throws Exception {
        source.writeSerializedConfiguration(encryptInternalObject(entries));
    }

    /**
     * Activates with a key: its entries replace the entries of the same key, except read-only
     * ones, which keep the installation's value.
     *
     * @throws ActivationException when the key is not an activation key of this application
     */
    public synchronized void activate(String key) throws ActivationException {
        Set<ConfigurationEntry> keyEntries;
        try {
            keyEntries = decryptEntries(key.trim());
        } catch (IOException e) {
            throw new ActivationException(WsBundle.getString("ACTIVATION_INVALID_KEY"), e);
        }
        if (find(keyEntries, APPLICATION_KEY) == null) {
            throw new ActivationException(WsBundle.getString("ACTIVATION_INVALID_KEY"));
        }
        for (ConfigurationEntry entry : keyEntries) {
            ConfigurationEntry old = find(entries, entry.getKey());
            if (old == null || !old.isReadOnly()) {
                entries.remove(entry);
                entries.add(entry);
            }
        }
        try {
            store();
        } catch (Exception e) {
            Log.error("Store configuration.", e);
            throw new ActivationException(WsBundle.getString("ACTIVATION_STORE_ERROR"), e);
        }
    }

    /**
     * Activates with the key in a file and tells the user the result.
     *
     * @return true when activated
     */
    public boolean activate(File file) {
        try {
            activate(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Io.showInfoMessage(WsBundle.getString("ACTIVATION_TITLE"), WsBundle.getString("ACTIVATION_SUCCESS"));
            return true;
        } catch (IOException e) {
            Log.error("Read activation key file.", e);
            Io.showErrorMessage(WsBundle.getString("ACTIVATION_TITLE"), WsBundle.getString("ACTIVATION_READ_ERROR"));
        } catch (ActivationException e) {
            Io.showErrorMessage(WsBundle.getString("ACTIVATION_TITLE"), e.getMessage());
        }
        return false;
    }

    /**
     * Shows the activation dialog.
     */
    public void activation() {
        try {
            DialogPanel dialog = activationDialogClass.getConstructor().newInstance();
            if (dialog instanceof Initializer) {
                ((Initializer) dialog).initialize();
            }
            new SuperDialog(dialog).showDialog();
            if (dialog instanceof Initializer) {
                ((Initializer) dialog).deinitialize();
            }
        } catch (ReflectiveOperationException e) {
            Log.error("Show activation dialog.", e);
        }
    }

    public Class<? extends DialogPanel> getActivationDialogClass() {
        return activationDialogClass;
    }

    public void setActivationDialogClass(Class<? extends DialogPanel> activationDialogClass) {
        this.activationDialogClass = activationDialogClass;
    }

    public String getApplicationKey() {
        return APPLICATION_KEY;
    }

    public synchronized boolean isActivated(String key) {
        ConfigurationEntry entry = find(entries, key);
        return entry != null && daysLeft(entry) > 0;
    }

    public boolean isApplicationActivated() {
        return isActivated(APPLICATION_KEY);
    }

    /**
     * A free licence: the application runs as the free edition without being activated.
     */
    public synchronized boolean isFree() {
        return find(entries, FREE_KEY) != null;
    }

    /**
     * @return days until the application licence expires, counting today; Integer.MAX_VALUE
     * for a licence without expiry and 0 when not activated
     */
    public synchronized int getActiveDaysLeft() {
        ConfigurationEntry entry = find(entries, APPLICATION_KEY);
        return entry == null ? 0 : Math.max(0, daysLeft(entry));
    }

    /**
     * @return the entry's value as a number, or the default when missing or not a number
     */
    public synchronized int get(String key, int defaultValue) {
        ConfigurationEntry entry = find(entries, key);
        try {
            return entry == null ? defaultValue : Integer.parseInt(entry.getActiveValue().trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    private static int daysLeft(ConfigurationEntry entry) {
        String value = entry.getActiveValue();
        if (value == null || value.trim().isEmpty()) {
            return Integer.MAX_VALUE;
        }
        try {
            return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(value.trim())) + 1;
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    private static ConfigurationEntry find(Collection<ConfigurationEntry> set, String key) {
        for (ConfigurationEntry entry : set) {
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    private Set<ConfigurationEntry> decryptEntries(String text) throws IOException {
        @SuppressWarnings("unchecked")
        Set<ConfigurationEntry> set = (Set<ConfigurationEntry>) decryptInternalObject(text);
        return set;
    }

    /**
     * @return the set of entries held in the text
     */
    @Override
    public Object decryptInternalObject(String text) throws IOException {
        Properties p = new Properties();
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY);
            p.load(new StringReader(new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Invalid configuration text.", e);
        }
        Set<ConfigurationEntry> set = new HashSet<>();
        for (String name : p.stringPropertyNames()) {
            if (name.endsWith(VALUE)) {
                String key = name.substring(0, name.length() - VALUE.length());
                set.add(new ConfigurationEntry(key, p.getProperty(key + NAME, key), p.getProperty(name),
                        Boolean.parseBoolean(p.getProperty(key + READ_ONLY))));
            }
        }
        return set;
    }

    /**
     * @param object a collection of configuration entries
     */
    @Override
    public String encryptInternalObject(Object object) {
        Properties p = new Properties();
        for (Object o : (Collection<?>) object) {
            ConfigurationEntry entry = (ConfigurationEntry) o;
            p.setProperty(entry.getKey() + NAME, entry.getName());
            p.setProperty(entry.getKey() + VALUE, entry.getActiveValue() == null ? "" : entry.getActiveValue());
            p.setProperty(entry.getKey() + READ_ONLY, String.valueOf(entry.isReadOnly()));
        }
        try {
            StringWriter text = new StringWriter();
            p.store(text, null);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Encrypt configuration.", e);
        }
    }
}
