/*
 * Package-private, immutable pairing of a server URL with its own timeout value.
 */
package com.tellalix;

import java.net.URL;

class ServerURL {
    private final URL m_url;
    private final int m_timeout;

    ServerURL(URL url, int timeout) {
        m_url = url;
        m_timeout = timeout;
    }

    URL getURL() {
        return m_url;
    }

    int getTimeout() {
        return m_timeout;
    }
}
