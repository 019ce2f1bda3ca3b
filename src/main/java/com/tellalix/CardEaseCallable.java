/*
 * Base for tasks that each send one request to the gateway and return its Response. Because they
 * run through Callable, an executor can run, time or cancel them. Subclasses supply call(). The
 * shared getHttpsURLConnection opens the link and applies one timeout to both connecting and
 * reading. When asked, it also sets the body headers from the chosen XML encoding and the SDK name
 * and version.
 */
package com.tellalix;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

abstract class CardEaseCallable implements Callable<Response> {
    protected XMLEncoding m_xmlEncoding;
    protected RequestInfo m_requestInfo;
    /**
     * The constructor does not set this, so it stays null until a subclass assigns it.
     */
    protected KevlarState m_kevlarState;

    CardEaseCallable(XMLEncoding xmlEncoding, RequestInfo requestInfo) {
        m_xmlEncoding = xmlEncoding;
        m_requestInfo = requestInfo;
    }

    @Override
    public abstract Response call() throws CardEaseXMLCommunicationException, CardEaseXMLRequestException,
            CardEaseXMLResponseException;

    /**
     * Opens an HTTPS connection with the given connect and read timeout. With setRequestProperties
     * the connection is made ready for posting the request XML.
     */
    protected HttpsURLConnection getHttpsURLConnection(URL url, int timeout, Boolean setRequestProperties)
            throws CardEaseXMLCommunicationException {
        URLConnection connection;
        try {
            connection = url.openConnection();
        } catch (IOException e) {
            throw new CardEaseXMLCommunicationException("Unable to connect to host", e);
        }
        if (!(connection instanceof HttpsURLConnection)) {
            throw new CardEaseXMLCommunicationException("Only HTTPS server URLs are supported");
        }
        HttpsURLConnection conn = (HttpsURLConnection) connection;
        // The same value, in milliseconds, bounds the connect and every read.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        if (setRequestProperties) {
            // UTF_16 gives "UTF-16" and US_ASCII gives "US-ASCII". UTF_8 and a null encoding both
            // fall through to "UTF-8".
            String charset = m_xmlEncoding == XMLEncoding.UTF_16 ? "UTF-16"
                    : m_xmlEncoding == XMLEncoding.US_ASCII ? "US-ASCII" : "UTF-8";
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
            conn.setRequestProperty("User-Agent",
                    Client.getCardEaseXMLSDKName() + "/" + Client.getCardEaseXMLSDKVersion());
        }
        return conn;
    }
}
