/*
 * Holds static settings for the database layer: connection and query timeouts, the retry policy, a
 * character encoding name, an AES key specification and several byte arrays. DatabaseQueryExecutor
 * reads the query timeout, attempt count and attempt delay. With 3 attempts and a 700 ms delay, a
 * query that keeps failing with connection errors sleeps twice (1400 ms) before giving up, and
 * each attempt arms a 7000 ms timer. The private constructor means the class is only used through
 * its static members.
 */
package net.norvoto.ws.database;

import javax.crypto.spec.SecretKeySpec;

/**
 * Database auxiliary constants.
 */
public class DatabaseConstants
{
    public static final String SPECIAL_PASSWORD = "PLACEHOLDER_PASSWORD";
    /**
     * Charset name in the form accepted by the standard String and Charset APIs.
     */
    public static final String CHAR_ENCODING = "UTF-8";

    /** Connection short timeout, milliseconds */
    public static final long CONNECTION_SHORT_TIMEOUT = 7000;

    /** Connection timeout, milliseconds */
    public static final long CONNECTION_NORMAL_TIMEOUT = 14000;

    /** Connection long timeout, milliseconds */
    public static final long CONNECTION_LONG_TIMEOUT = 28000;

    /** Query execution timeout, milliseconds */
    public static final long QUERY_EXECUTION_TIMEOUT = 7000;

    /** The number of query attempts. */
    public static final int QUERY_ATTEMPTS = 3;

    /**
     * Delay between query attempts, milliseconds
     */    
    public static final long QUERY_ATTEMPT_DELAY = 700;

    /**
     * Algorithm name handed to SecretKeySpec below, so it must be a name the JCE providers know.
     */
    public static final String CYPHER_ALGORITHM = "AES";

    /**
     * Sixteen bytes gives a 128-bit key, which is a valid AES key length.
     */
    public static final byte[] CYPHER_CONSTANT_KEY =
    {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Built once when the class is initialised, so every caller shares this single key
     * specification.
     */
    public static final SecretKeySpec CYPHER_KEY_SPEC =
            new SecretKeySpec(CYPHER_CONSTANT_KEY, CYPHER_ALGORITHM);
    
    public static byte[] C0 =
    {
        (byte) 209, 99, 16, (byte) 133, (byte) 249, 29, 24, (byte) 194, 28, 113, 50, 29, 
        (byte) 244, (byte) 153, 85, 49, (byte) 150, 58, (byte) 130, 13, (byte) 154, (byte) 233, 
        43, 80, (byte) 234, 9, 60, (byte) 146, (byte) 148, (byte) 235, (byte) 230, 23, (byte) 206, 
        41, (byte) 129, 12, 37, 34, 89, (byte) 172, (byte) 227, (byte) 136, 31, (byte) 159, 19
    };
    
    public static byte[] C1 =
    {
        (byte) 188, (byte) 146, (byte) 175, 9, 63, 2, (byte) 255, 63, (byte) 148, (byte) 165, 
        (byte) 234, (byte) 208, 62, 67, 11, 25, 116, 15, 122, (byte) 241, 108, (byte) 189, 
        34, 13, 17, 86, 9, (byte) 228, 25, 50, (byte) 191, 60, (byte) 168, 31, (byte) 132, 
        40, 39, 54, 28, (byte) 145, (byte) 253, (byte) 196, (byte) 248
    };
    
    public static byte[] C2 =
    {
        17, (byte) 133, 17, 73, (byte) 132, 105, 30, 38, 120, (byte) 215, 13, (byte) 238, 
        98, (byte) 154, (byte) 251, 40, (byte) 211, (byte) 231, 14, 19, 77, (byte) 135, 
        (byte) 150, 88, 82, 94, (byte) 245, 0, 51, (byte) 174, 2, 52, (byte) 156, 43, 
        (byte) 222, (byte) 233, 89, (byte) 161, (byte) 231, (byte) 174, 43, (byte) 244, 
        (byte) 143, 80, 19, (byte) 193, (byte) 213, (byte) 159, (byte) 233, (byte) 138
    };

    public static byte[] C3 =
    {
        99, 89, 77, (byte) 154, (byte) 224, (byte) 166, 87, (byte) 178, (byte) 188, 
        (byte) 165, 100, 21, 100, 69, (byte) 210, (byte) 136, 51, (byte) 206, 69, 
        (byte) 245, 102, (byte) 188, (byte) 172, (byte) 167, 100, 79, (byte) 201, 79, 
        (byte) 155, (byte) 128, (byte) 200, 50, 80, 22, 17, (byte) 145, (byte) 178, 
        (byte) 165, (byte) 198, (byte) 227, 21, (byte) 244, (byte) 232, (byte) 225, 
        110, 37, 104, 65, 54, 57, (byte) 242, (byte) 232, 127, (byte) 143, 75, 87,
        20, 13
    };

    /**
     * Constructor.
     */
    private DatabaseConstants()
    {
    }
}
