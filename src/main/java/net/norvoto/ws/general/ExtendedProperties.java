package net.norvoto.ws.general;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import net.norvoto.ws.system.Log;

/**
 * This class extends Properties class for loading and store from string, easy copying, encodings support and other helper functions.
 * 
 */
public class ExtendedProperties extends Properties implements ExtendedPropertiesInterface {
	/**
	 * This entry is left out of the checksum and rewritten on every store to file or bytes.
	 */
	private final String CHECKSUM_KEY = "checksum";
	
	public ExtendedProperties() {
		super();
	}

	public ExtendedProperties(Properties defaults) {
		super(defaults);
	}

	/**
	 * Get value by key or return default when value not found
	 * @param key - key
	 * @param defaultValue - default value
	 * @return - value or default value when value not found
	 */
	@Override
	public synchronized String get(String key, String defaultValue) {
		// getProperty checks the defaults chain before falling back to defaultValue.
		return getProperty(key, defaultValue);
	}
	
	/**
	 * Set value to properties file,<br>
	 * do nothing with null key,<br>
	 * remove key when value is null
	 * @param key - key
	 * @param value - value
	 */
	@Override
	public synchronized void set(String key, String value) {
		// Hashtable rejects null keys, so a null key is logged and ignored instead of throwing.
		if (key == null) {
			Log.error("Key is null: " + key);
			return;
		}
		// Hashtable also rejects null values, so a null value means delete.
		if (value == null) {
			remove(key);		
			return;
		}
		super.setProperty(key, value);
	}
	
	/**
	 * Remove key from properties file
	 * @param key - key
	 */
	@Override
	public synchronized void remove(String key) {
		super.remove(key);
	}		
	
	/**
	 * Return control checksum for check that there was stored or send successfully
	 * @return - sum of entry hash codes modulo 2, checksum entry excluded
	 */
	@Override
	public long getCheckSum() {
		// entry.hashCode() may be negative, so each term is -1, 0 or 1 and the sum can be
		// negative. For example, hashes 7, -3 and 4 give 1 - 1 + 0 = 0. Any exception is logged
		// and yields 0.
		try {
			long sum = 0;
			Set<Map.Entry<Object, Object>> set = super.entrySet();
			for (Map.Entry<Object, Object> entry : set) {
				if (!Objects.equals(entry.getKey(), CHECKSUM_KEY))
					sum += entry.hashCode() % 2;
			}
			return sum;
		} catch (Exception ex) {
			Log.error("Calculate properties checksum.", ex);
			return 0;
		}
	}
	
	/**
	 * Store properties to file with checksum support
	 * @param fileName - properties filename
	 * @param encoding - properties encoding
	 * @throws IOException - IOException
	 */
	@Override
	public void store(String fileName, String encoding, String comment) throws IOException {
		try (FileOutputStream fout = new FileOutputStream(fileName)) {
			try (OutputStreamWriter out = new OutputStreamWriter(fout, encoding)) {
				synchronized(this) {
					// The sum is computed and written under one lock, so no synchronized set can
					// slip in between. The checksum entry stays in the map afterwards.
					super.setProperty(CHECKSUM_KEY, String.valueOf(getCheckSum()));
					super.store(out, comment);
				}
			}
		} 
	}	
	
	/**
	 * Store properties to file with checksum support
	 * @param file - properties file
	 * @param encoding - properties encoding
	 * @throws IOException - IOException
	 */
	@Override
	public void store(File file, String encoding, String comment) throws IOException {
		try (FileOutputStream fout = new FileOutputStream(file)) {
			try (OutputStreamWriter out = new OutputStreamWriter(fout, encoding)) {
				synchronized(this) {
					super.setProperty(CHECKSUM_KEY, String.valueOf(getCheckSum()));
					super.store(out, comment);
				}
			}
		} 
	}

	/**
	 * Store properties to byte array with checksum support
	 * @param encoding - properties encoding
     * @return array of bytes
	 */
	@Override
	public byte[] getBytes(String encoding, String comment) {
		try {
			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				try (OutputStreamWriter stream = new OutputStreamWriter(out, encoding)) {
					synchronized(this) {
						// Properties.store flushes the writer, so out already holds the full text
						// before the writer is closed.
						super.setProperty(CHECKSUM_KEY, String.valueOf(getCheckSum()));
						try {
							super.store(stream, comment);
						} catch (IOException ex) {
							Log.error("Store properties to byte array.", ex);
						}
						return out.toByteArray();
					}
				} 
			}
		} catch (IOException ex) {
			Log.error("Get properties bytes.", ex);
		}
		return new byte[0];
	}
	
	/**
	 * Load properties from file
	 * @param fileName - properties filname
	 * @param encoding - properties encoding
	 * @return - true when loaded
	 * @throws IOException - IOException
	 */
	@Override
	public synchronized boolean load(String fileName, String encoding) throws IOException {
		// Entries are merged into the current ones, and keys absent from the file remain. A
		// missing file throws rather than returning false.
		try (FileInputStream fis = new FileInputStream(fileName)) {
			try (InputStreamReader in = new InputStreamReader(fis, encoding)) {
				synchronized(this) {
					super.load(in);
					return true;
				}
			}
		}
	}
	
    /**
     * Create copy of properties
     *
     * @return copy
     */
    public synchronized ExtendedProperties createCopy() {
        // Only this map's own entries are copied; the copy has no defaults.
        ExtendedProperties copy = new ExtendedProperties();
        copy.putAll(this);
        return copy;
    }

    public String storeToString() {
        return storeToString(null);
    }

    public String storeToString(String comments) {
        try (StringWriter writer = new StringWriter()) {
            // This plain Properties.store adds no checksum entry. Its output starts with a
            // timestamp comment, so equal contents can give different strings.
            store(writer, comments);
            return writer.toString();
        } catch (IOException ex) {
			Log.error("Error by saving to string.", ex);
            return "";
        }
    }

    public static ExtendedProperties createFromString(String s) {
        ExtendedProperties p = new ExtendedProperties();
        p.loadFromString(s);
        return p;
    }

    public void loadFromString(String s) {
        try (StringReader reader = new StringReader(s)) {
            // Loading merges into the existing entries and never clears them first.
            load(reader);
        } catch (IOException ex) {
			Log.error("Error by loading from string.", ex);
        }
    }	
	
}
