/*
 * Sends a string body by HTTPS POST to one fixed URL and returns the whole response body decoded
 * with the configured encoding. request() writes the body, reads the response or error stream, and
 * throws HttpServiceException with the status and body for codes of 400 and above. For lower codes
 * it stores the status code and message. The getters return these stored values, so they hold zero
 * and null until a request succeeds and keep the last success after a failed call.
 */
package net.norvoto.commons.network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

public class HttpsService
{
    private final URL url;
    private final String contentType;
    private final String encoding;
    /**
     * Applied only as the connect timeout, in milliseconds; reads are left to the connection's
     * default.
     */
    private final int timeout;
    
    private int responseCode;
    private String responseMessage;

    public HttpsService(String url, String contentType, String encoding, int timeout) throws MalformedURLException
    {
        this.url = new URL(url);
        this.contentType = contentType;
        this.encoding = encoding;
        this.timeout = timeout;
    }
    
    public String request(String request) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, IOException, FileNotFoundException, KeyStoreException, NoSuchAlgorithmException ,CertificateException, KeyManagementException, HttpServiceException
    {
        // Establish connection
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        
        // Set req conn params
        con.setConnectTimeout(timeout);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-length", String.valueOf(request.length()));
        con.setRequestProperty("Content-Type", contentType);
        con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0;Windows98;DigExt)");
        // Both directions are enabled so that the body can be written before the response is read.
        con.setDoOutput(true);
        con.setDoInput(true);

        // Send request
        try (OutputStreamWriter output = new OutputStreamWriter(new DataOutputStream(con.getOutputStream()), encoding))
        {
            output.append(request);
        }

        // Read response
        StringBuilder response = new StringBuilder();
        // Success codes are read from the input stream and error codes from the error stream.
        // getErrorStream can return null when there is no body, so an empty stream stands in,
        // giving an empty response text.
        InputStream stream = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        if (stream == null)
        {
            stream = new ByteArrayInputStream(new byte[0]);
        }
        try (InputStreamReader input = new InputStreamReader(new DataInputStream(stream), encoding))
        {
            // Reads one decoded char at a time until -1 and appends each, so multibyte characters
            // are joined by the reader.
            for (int c = input.read(); c != -1; c = input.read())
            {
                response.append((char) c);
            }
        }

        // Throw exception in case of error
        if (con.getResponseCode() >= 400)
        {
            // The error body read above travels with the status code, so callers can inspect the
            // server's message.
            throw new HttpServiceException(con.getResponseCode(), response.toString());
        }
        
        // Important HTTP responsei objects
        responseCode = con.getResponseCode();
        responseMessage = con.getResponseMessage();

        return response.toString();
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public String getResponseMessage()
    {
        return responseMessage;
    }
}
