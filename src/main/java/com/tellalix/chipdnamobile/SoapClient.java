/*
 * Sends SOAP request text to one configured URL as an HTTP POST and reports the outcome through
 * SoapCallback. The Apache HttpClient is built lazily on the first send and then reused, so
 * cookies and pooled connections carry across requests until reset() tears it down. Each client
 * gets fixed timeouts, the stored credentials for any host and port, and http/https schemes.
 * sendSoapRequest runs synchronously on the calling thread. On each path it calls the callback
 * once: either with the response body and a null error code, or with null and a
 * ChipDnaMobileErrorCode.
 */
package com.tellalix.chipdnamobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class SoapClient
{
    private static final boolean debugEnabled = false;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int SOCKET_TIMEOUT_MS = 45000;

    private String url;
    private String username;
    private String password;

    /**
     * Null until the first getHttpClient() call and again after reset(); isClientCreated() reports
     * which.
     */
    private DefaultHttpClient httpClient;

    SoapClient(String url, String username, String password)
    {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Drops cookies and closes every pooled connection, then forgets the client so the next
     * request builds a new one with fresh state; does nothing if no client exists yet.
     */
    void reset()
    {
        if (isClientCreated())
        {
            httpClient.getCookieStore().clear();
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    boolean isClientCreated()
    {
        return httpClient != null;
    }

    private DefaultHttpClient getHttpClient()
    {
        if (httpClient == null)
        {
            BasicHttpParams params = new BasicHttpParams();
            // Connecting gives up after 10 s and a stalled read after 45 s; both surface as an
            // IOException from execute, which sendSoapRequest maps to UnableToSendRequest.
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);

            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
            // AuthScope.ANY_HOST with port -1 matches any host and any port, so the same username
            // and password answer an authentication challenge from whichever server the URL points
            // to.
            provider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1), credentials);

            final SchemeRegistry supportedSchemes = new SchemeRegistry();
            supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // The thread-safe connection manager lets one client be shared by concurrent callers;
            // its pooled connections are what reset() shuts down.
            final ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
            httpClient = new DefaultHttpClient(ccm, params);
            httpClient.setCredentialsProvider(provider);
        }

        return httpClient;
    }

    /**
     * Maps each failure stage to its own error code: body encoding and content-access faults give
     * SOAPError, send and connection faults give UnableToSendRequest, a protocol fault gives
     * UnableToSpecifyCommunicationProtocol, and a body read fault gives UnableToReadResponse.
     */
    void sendSoapRequest(String message, SoapCallback soapCallback)
    {
        // Encode request into text entity
        StringEntity requestEntity;

        try
        {
            requestEntity = new StringEntity(message, "UTF-8");
        }
        catch (java.nio.charset.UnsupportedCharsetException e)
        {
            e.printStackTrace();
            soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.SOAPError);
            return;
        }

        // SOAP 1.1 endpoints expect the body to be labelled as XML.
        requestEntity.setContentType("text/xml");

        // Encode text entity in HTTP post
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(requestEntity);

        // Execute and return response as string
        HttpResponse httpResponse;

        try
        {
            // The first call here creates the client; timeouts and network failures are
            // IOExceptions and land in the second catch.
            httpResponse = getHttpClient().execute(httpPost);
        }
        catch (ClientProtocolException e)
        {
            soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.UnableToSpecifyCommunicationProtocol);
            return;
        }
        catch (IOException e)
        {
            soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.UnableToSendRequest);
            return;
        }

        // Only exactly 200 counts as success; for example 201, 302 or a 500 carrying a SOAP fault
        // all report UnsuccessfulHttpRequest with no body passed on.
        if (httpResponse.getStatusLine().getStatusCode() == 200)
        {
            // Retrieve response entity input stream
            InputStream responseStream;

            try
            {
                responseStream = httpResponse.getEntity().getContent();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.SOAPError);
                return;
            }
            catch (IOException e)
            {
                soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.UnableToSendRequest);
                return;
            }

            // Read in response from stream
            String responseString = "";
            StringBuilder sb = new StringBuilder();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8)))
            {
                String line;

                // readLine strips line terminators and the lines are joined with nothing between
                // them, so a body of "<a>\n<b/>" is delivered as "<a><b/>".
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
            }
            catch (IOException e)
            {
                soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.UnableToReadResponse);
                return;
            }
            finally
            {
                try
                {
                    responseStream.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }

            responseString = sb.toString();

            soapCallback.soapRequestComplete(responseString, null);
        }
        else
        {
            try
            {
                // Reading out the unused body of a failed response lets the connection manager
                // reuse or release that connection; a read error is ignored because the outcome is
                // already decided.
                if (httpResponse.getEntity() != null)
                {
                    httpResponse.getEntity().consumeContent();
                }
            }
            catch (IOException e)
            {
                // Ignore
            }

            soapCallback.soapRequestComplete(null, ChipDnaMobileErrorCode.UnsuccessfulHttpRequest);
        }
    }

    /**
     * Receives one completion per sendSoapRequest call: message is non-null only when errorCode is
     * null.
     */
    interface SoapCallback
    {
        void soapRequestComplete(String message, ChipDnaMobileErrorCode errorCode);
    }
}
