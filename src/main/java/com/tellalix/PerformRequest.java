/*
 * Sends one XML request to a server over HTTPS and returns the parsed Response. call() picks one
 * of two paths. When reliabilityMode and transferMode are both 1 and the request is a Kevlar
 * message type, it POSTs the request and then issues repeated GETs to pullUrl until a reply with
 * content arrives or the server timeout runs out. Otherwise it POSTs and reads the reply on the
 * same connection. getUrlConnection builds every connection with its headers, and getResponse
 * reads a reply body. The shared m_kevlarState field moves to TransactionRequestSent before
 * sending and to TranasctionResponseReceived only after a reply parses.
 */
package com.tellalix;

import android.util.Log;

import com.tellalix.internal.ByteList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

class PerformRequest extends CardEaseCallable {

    /**
     * Only the value 1 is tested for either mode; any other value, including the default 0,
     * selects direct behaviour.
     */
    private Integer transferMode = 0;
    private Integer reliabilityMode = 0;
    private ServerURL url;
    private String xmlRequest;
    private String operationToken;
    /**
     * pullUrl is only used by the GET requests that poll for a pending result.
     */
    private URL pullUrl;
    /**
     * pullIntervalTimeout is in milliseconds, since it goes to setReadTimeout; it sets the gap
     * between polls, each poll's timeout and a request header.
     */
    private int pullIntervalTimeout;

    PerformRequest(ServerURL url, String xmlRequest, XMLEncoding xmlEncoding, Integer reliabilityMode, 
    		Integer transferMode, KevlarState kevlarState, RequestInfo requestInfo, String operationToken,
            URL pullUrl, int pullIntervalTimeout) {
        super(xmlEncoding, requestInfo);
        this.url = url;
        this.xmlRequest = xmlRequest;
        this.reliabilityMode = reliabilityMode;
        this.m_kevlarState = kevlarState;
        this.operationToken = operationToken;
        this.transferMode = transferMode;
        this.pullIntervalTimeout = pullIntervalTimeout;
        this.pullUrl = pullUrl;
    }

    @Override
    public Response call() throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
        // A null request is rejected before any connection is opened.
        if (this.xmlRequest == null)
            throw new CardEaseXMLRequestException();

        String responseXML = null;
        // Passes true so the POST gets the extra request properties; the poll GETs pass false.
        HttpsURLConnection conn = this.getUrlConnection(this.url.getURL(), this.url.getTimeout(), true);
        try {
            conn.setRequestMethod("POST");
        }
        catch(ProtocolException e) {
            throw new CardEaseXMLCommunicationException("Unable to specify communication protocol", e);   
        }
        
        // Any encoding other than UTF_16 or US_ASCII falls back to UTF-8, and all three names are
        // charsets every Java platform must support.
        String requestEncoding = "UTF-8";
        if (this.m_xmlEncoding != XMLEncoding.UTF_8) {
        	if (this.m_xmlEncoding == XMLEncoding.UTF_16) {
        		requestEncoding = "UTF-16";
        	}
        	else if (this.m_xmlEncoding == XMLEncoding.US_ASCII) {
        		requestEncoding = "US-ASCII";
        	}
        }

        // Update kevlar state if reliability mode is enabled
        if (this.reliabilityMode == 1 && Client.isKevlarMessageType(m_requestInfo.requestType))
            m_kevlarState = KevlarState.TransactionRequestSent;
        
        // All three conditions must hold; otherwise the else branch posts and reads the reply on
        // the same connection.
        if (this.reliabilityMode == 1 && this.transferMode == 1 && Client.isKevlarMessageType(m_requestInfo.requestType)) {
        	// Polled mode
        	try {
        		conn.setReadTimeout(this.pullIntervalTimeout);
        		InputStream is = null;
        		int statusCode = -1;
        		
        		// Post the transaction request to the server
            	try {
                    OutputStream os = conn.getOutputStream();
                    
                    if (this.xmlRequest != null) {
                    	byte[] requestBytes = this.xmlRequest.getBytes(requestEncoding);
                    	os.write(requestBytes);
                    }
                    else {
                    	throw new CardEaseXMLRequestException();
                    }

                    is = conn.getInputStream();
                    
	                statusCode = conn.getResponseCode();
	               
	                // A non-200 status thrown here is caught just below, so a failed POST is only
	                // logged and polling still starts.
	                if (statusCode != HttpURLConnection.HTTP_OK) {
	                	throw new CardEaseXMLCommunicationException("Unexpected HTTP response: " + statusCode);  
	                }
            	}
            	catch(Exception e) {
            		// statusCode stays -1 when the failure came before getResponseCode was
            		// reached.
            		if (is != null)
            			Log.d("CardEaseXML", "Exception on post: " + statusCode + ", " + is.available());
            		else
            			Log.d("CardEaseXML", "Exception on post: " + statusCode);
            	}

            	// Poll the server for the result of the transaction request
            	long start  = System.currentTimeMillis();
            	// Polling is bounded by the server timeout; for example, a start of 1000 and a
            	// timeout of 30000 allow polls until 31000.
            	long end = start + this.url.getTimeout();
            	// Starting at 0 makes the wait check false on the first pass, so the first GET is
            	// sent at once.
            	long pullAttemptTime = 0;
            	// A positive content length means the POST already carried the reply, so the loop
            	// is skipped and is is read below; otherwise the POST connection is closed before
            	// polling.
            	int size = conn != null ? conn.getContentLength() : -1;
            	if (size < 1) {
            		try { if (is != null) is.close(); } catch (IOException e) {}
            		conn.disconnect();
            	}
            	Exception lastException = null;
            	
            	// Wait for a response from the server to read
            	// End polling if maximum time exceeded, data is ready to be read or an unexpected response is received
            	while ((System.currentTimeMillis() < end) && size < 1) {
            		// Wait till pull interval has exceeded
            		if (System.currentTimeMillis() < (pullAttemptTime + this.pullIntervalTimeout)) {
            			// Sleeps out the rest of the interval; for example, an interval of 2000, a
            			// last attempt at 5000 and a time now of 5600 give a 1400 ms sleep.
            			try { Thread.sleep((pullAttemptTime + this.pullIntervalTimeout) - System.currentTimeMillis()); } catch(InterruptedException e){}
            		}
            		
            		try {
            			// Poll server for result of transaction request
	            		conn = this.getUrlConnection(this.pullUrl, this.pullIntervalTimeout, false);
	            		conn.setRequestMethod("GET");
	            		statusCode = conn.getResponseCode();
	            		is = conn.getInputStream();
	            		
	            		if (is != null) {
	            			// size is only refreshed when a stream came back, so it keeps its old
	            			// value otherwise.
	            			size = conn.getContentLength();
	            		}
	            		
	            		// A 200 with no content means the result is not ready yet, so the attempt
	            		// time is recorded and polling goes on; any other outcome leaves the loop.
	            		if (statusCode == HttpURLConnection.HTTP_OK && is != null && size <= 0) {
	            			pullAttemptTime = System.currentTimeMillis();
	            			lastException = null;
	            		}
                    	else {
                    		lastException = null;
                			break;
                		}
            		}
            		catch(Exception e) {
            			// Failed attempts are retried after a short pause until end, and the last
            			// cause is kept for the final exception.
            			lastException = e;
            			
            			try {
            				Thread.sleep(10);
            			} catch (InterruptedException e1) {
                    		Log.d("CardEaseXML", "Interrupted when waiting to resending GET");
                    	}
            			
            			pullAttemptTime = System.currentTimeMillis();
            		}
            		finally {
            			// Stream and connection are released only while no content has been found,
            			// so the connection holding the reply stays open for getResponse.
            			if (size < 1) {
                			if (is != null) is.close();
                			 
                			conn.disconnect();
                		}
            		}
            	}
            	
                // Fails when time ran out with no content or when the last attempt threw.
                if (lastException != null || size < 1) 
                    throw new CardEaseXMLCommunicationException("Unable to read HTTP response", lastException);
                
                responseXML = this.getResponse(is);
                conn.disconnect();
            } 
            catch (IOException e) {
                // Also covers IOException from closing a poll stream in the finally block or from
                // reading the reply.
                throw new CardEaseXMLCommunicationException("Unable to retrieve HTTP response code", e);
            }
        }
        else {
        	// Direct mode, or not a Kevlar message type
        	try {
	            OutputStream os = conn.getOutputStream();
	            
	            if (this.xmlRequest != null) {
	            	byte[] requestBytes = this.xmlRequest.getBytes(requestEncoding);
	            	os.write(requestBytes);
	            }
	            else {
	            	throw new CardEaseXMLRequestException();
	            }
	        } 
	        catch (UnknownHostException e) {
	        	// Under reliability mode the UnknownHostException is kept as the cause; otherwise
	        	// a message-only exception is thrown.
	        	if(reliabilityMode == 1){
	        		throw new CardEaseXMLCommunicationException("Unable to send request", e);
	        	}
	        	else{
	        		throw new CardEaseXMLCommunicationException("Unable to connect to host");
	        	}           
	        }
	        catch (IOException e) {
	            throw new CardEaseXMLCommunicationException("Unable to send request", e);
	        }
	
	        try{
	            // getResponseCode waits for the server's reply after the body has been written.
	            int statusCode = conn.getResponseCode();
	           
	            if (statusCode != HttpURLConnection.HTTP_OK) {
	                conn.disconnect();
	                throw new CardEaseXMLCommunicationException("Unexpected HTTP response: " + statusCode);  
	            }
	        }
	        catch(IOException e) {
	            conn.disconnect();
	            throw new CardEaseXMLCommunicationException("Unable to retrieve HTTP response code", e);
	        }
	
	        try{
	            responseXML = this.getResponse(conn.getInputStream());
	        }
	        catch(IOException e) {
	            conn.disconnect();
	            throw new CardEaseXMLCommunicationException("Unable to read HTTP response", e);
	        }
	        
	        conn.disconnect();
        }
        
        // A missing or empty body counts as a communication failure, so the parser never receives
        // it.
        if (responseXML == null || responseXML.length() == 0) {
            throw new CardEaseXMLCommunicationException("Unable to retrieve server response");
        }

        Response response = new Response();

        try {
            // Parse failures reach the caller unchanged, and the Kevlar state then stays at
            // TransactionRequestSent.
            response.parseResponseXML(responseXML.toString());
        }
        catch (CardEaseXMLResponseException e) {
            throw e;
        } 
        
        // Update kevlar state if reliability mode is enabled
        if (this.reliabilityMode == 1 && Client.isKevlarMessageType(m_requestInfo.requestType))
            m_kevlarState = KevlarState.TranasctionResponseReceived;    
        
        return response;  
    }

    /**
     * Reads in 1024-byte chunks until read returns 0 or -1, closes the stream, and decodes the
     * bytes with the platform default charset, not the encoding used for the request.
     */
    private String getResponse(InputStream is) throws CardEaseXMLCommunicationException, IOException {
        ByteList bytes = new ByteList();
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        
        while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0) {
            bytes.add(buffer, 0, bytesRead);
        }
        is.close();
        
        return new String(bytes.toArray());  
    }
    
    /**
     * Builds each connection with its headers; the API key fills the terminal ID header only when
     * the terminal ID is null or empty.
     */
    private HttpsURLConnection getUrlConnection(URL url, int timeout, Boolean setRequestProperties) throws CardEaseXMLCommunicationException {
    	HttpsURLConnection conn = this.getHttpsURLConnection(url, timeout, setRequestProperties);
    	
    	// Set request headers if available
    	if (m_requestInfo != null) {
    		if (m_requestInfo.terminalId != null && m_requestInfo.terminalId.length() > 0) {
    			conn.setRequestProperty("CardEaseV2-TerminalID", m_requestInfo.terminalId);
    		}
    		else if (m_requestInfo.apiKey != null && m_requestInfo.apiKey.length() > 0) {
    			conn.setRequestProperty("CardEaseV2-TerminalID", m_requestInfo.apiKey);
    		}
    		
    		if (m_requestInfo.cardEaseReference != null && m_requestInfo.cardEaseReference.length() > 0) {
    			conn.setRequestProperty("CardEaseV2-TransactionGUID", m_requestInfo.cardEaseReference);
    		}
    	}
    	
    	// The operation token header is sent only when the token is non-empty.
    	if (this.operationToken != null && this.operationToken.length() > 0) {
    		conn.setRequestProperty("CardEaseV2-OperationToken", this.operationToken);
    	}
    	
    	// The polled-mode headers and read timeout are applied to the POST and to every poll GET.
    	// As in call(), this check also requires a Kevlar message type.
    	if (this.reliabilityMode == 1 && this.transferMode == 1 && Client.isKevlarMessageType(m_requestInfo.requestType)) {
        	// Polled mode
        	conn.setRequestProperty("CardEaseV2-TransferMode", "polled");
        	conn.setRequestProperty("CardEaseV2-TransferModePullIntervalTimeout", Integer.toString(this.pullIntervalTimeout));
        	// The read timeout becomes one pull interval, replacing any timeout set earlier.
        	conn.setReadTimeout(this.pullIntervalTimeout);
        }
    	
    	return conn;
    }
}
