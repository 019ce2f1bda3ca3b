/*
 * Builds CardEase XML gateway requests from transaction data, posts them over HTTP and turns the
 * replies into AuthResponse or RequestResponse objects. Every request starts in newRequest, which
 * fills in terminal, key, software and currency fields from the properties. A build method then
 * adds its own fields, and toXml checks any XML encryption certificate before serialising. The
 * send paths catch build, parse and network failures and return a response carrying error codes
 * instead of throwing. The static rewrite methods re-parse an already built request, change one
 * child of TransactionDetails and serialise it again.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.AmountType;
import com.tellalix.CardEaseXMLRequestException;
import com.tellalix.CardEaseXMLResponseException;
import com.tellalix.CredentialOnFile;
import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;
import com.tellalix.PurchaseLevel2Data;
import com.tellalix.Request;
import com.tellalix.RequestType;
import com.tellalix.Response;
import com.tellalix.TerminalCapabilities;
import com.tellalix.VoiceReferralResult;
import com.tellalix.internal.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import timber.log.Timber;

/**
 * Builds the gateway requests of PIN pad transactions as XML and posts them to the server URL of
 * the properties. Requests are only built while any configured XML encryption certificate is
 * valid.
 */
class RequestBuilder {
    /**
     * Read on every build and send; the no-argument constructor takes them from
     * ChipDnaMobileProperties.copyInstance.
     */
    private final ChipDnaMobileProperties properties;

    /**
     * Exposes Request's generateRequestXml as a String by writing through an XMLWriter created
     * with "UTF-8" into a StringWriter.
     */
    private static class GatewayRequest extends Request {
        String toXml() throws CardEaseXMLRequestException, IOException {
            StringWriter writer = new StringWriter();
            generateRequestXml(new XMLWriter(writer, "UTF-8"));
            return writer.toString();
        }
    }

    /**
     * Parsing happens in the constructor. A reply that parseResponseXML rejects therefore surfaces
     * as CardEaseXMLResponseException from the constructor, which send and sendAuthRequest map to
     * ServerRequestError.
     */
    private static class GatewayResponse extends Response {
        GatewayResponse(String xml) throws CardEaseXMLResponseException {
            parseResponseXML(xml);
        }
    }

    RequestBuilder() {
        this(ChipDnaMobileProperties.copyInstance());
    }

    RequestBuilder(ChipDnaMobileProperties properties) {
        this.properties = properties;
    }

    /**
     * The API key is only set when non-empty, and the currency code only when the properties have
     * a currency. Null tag or property lists leave those parts of the request unset.
     */
    private GatewayRequest newRequest(RequestType type, ArrayList<ICCTag> iccTags, ArrayList<ExtendedProperty> extendedProperties) {
        GatewayRequest request = new GatewayRequest();
        request.setRequestType(type);
        request.setTerminalID(properties.getCardEaseTerminalId());
        request.setTransactionKey(properties.getTransactionKey());
        if (properties.getApiKey() != null && !properties.getApiKey().isEmpty()) {
            request.setApiKey(properties.getApiKey());
        }
        request.setSoftwareName(ChipDnaMobileProperties.getAppName());
        request.setSoftwareVersion(ChipDnaMobileProperties.getVersion());
        request.setPointOfInteraction(properties.getPointOfInteraction());
        if (properties.getCurrency() != null) {
            request.setCurrencyCode(properties.getCurrency().getNumericCode());
        }
        if (iccTags != null) {
            request.setICCTags(iccTags);
        }
        if (extendedProperties != null) {
            request.setExtendedProperties(extendedProperties);
        }
        return request;
    }

    /**
     * Outside the certificate's validity window, checkValidity throws a CertificateException
     * subtype and no XML is produced. Without a configured certificate the request is serialised
     * with no check.
     */
    private String toXml(GatewayRequest request) throws CardEaseXMLRequestException, CertificateException, IOException {
        java.security.cert.X509Certificate certificate = properties.getXmlEncryptionCertificate();
        if (certificate != null) {
            certificate.checkValidity();
        }
        return request.toXml();
    }

    /**
     * The tip is skipped when null or exactly the string "0". The test is string equality, so "00"
     * would still be set as a tip.
     */
    private static void setAmounts(Request request, String amount, String tipAmount) {
        request.setAmount(amount);
        if (tipAmount != null && !tipAmount.equals("0")) {
            request.setAmountTip(tipAmount);
        }
    }

    /**
     * Only REFUND maps to a Refund message; every other transaction type becomes Auth. Only
     * Estimate maps to AmountType.Estimate, and anything else, null included, becomes Actual.
     * Contactless is true only for a non-null interface type that reports contactless.
     */
    private GatewayRequest authRequest(AuthRequest auth) {
        GatewayRequest request = newRequest(auth.transactionType == TransactionTypeEnum.REFUND ? RequestType.Refund : RequestType.Auth,
                auth.iccTags, auth.extendedProperties);
        setAmounts(request, auth.amount, auth.tipAmount);
        request.setAmountType(auth.amountType == ChipDnaMobileAmountTypeEnum.Estimate ? AmountType.Estimate : AmountType.Actual);
        request.setUserReference(auth.userReference);
        request.setAutoConfirm(auth.autoConfirm);
        request.setContactless(auth.interfaceType != null && auth.interfaceType.isContactless());
        if (auth.merchantDefinedFields != null) {
            request.setMerchantDefinedFields(ChipDnaUtils.mapMerchantDefinedFields(auth.merchantDefinedFields));
        }
        request.setBillingInformation(auth.billingInformation);
        request.setPurchaseLevel2Data(auth.purchaseLevel2Data);
        request.setTerminalCapabilities(auth.terminalCapabilities);
        request.setTransactionLinks(auth.transactionLinks);
        request.setCredentialOnFile(auth.credentialOnFile);
        return request;
    }

    /**
     * The authorisation request, encoded to be sent later.
     */
    String buildDelayedOnline(AuthRequest auth) throws CardEaseXMLRequestException, CertificateException, IOException {
        return toXml(authRequest(auth));
    }

    String buildConfirmation(String guid, String schemeReference, String amount, String tipAmount, ArrayList<ICCTag> iccTags,
                             ArrayList<ExtendedProperty> extendedProperties, String transactionId, boolean allowMultiple,
                             TransactionTypeEnum transactionType) throws CardEaseXMLRequestException, CertificateException, IOException {
        // A Conf message is addressed by guid and transactionId, and its amounts follow the same
        // tip rule as setAmounts.
        GatewayRequest request = newRequest(RequestType.Conf, iccTags, extendedProperties);
        request.setCardEaseReference(guid);
        request.setTransactionId(transactionId);
        request.setConfirmAllowMultiple(allowMultiple);
        setAmounts(request, amount, tipAmount);
        return toXml(request);
    }

    String buildVoid(String guid, String schemeReference, ArrayList<ICCTag> iccTags, ArrayList<ExtendedProperty> extendedProperties,
                     String transactionId) throws CardEaseXMLRequestException, CertificateException, IOException {
        // A Void carries only the reference fields, plus any tags and properties, with no amount.
        GatewayRequest request = newRequest(RequestType.Void, iccTags, extendedProperties);
        request.setCardEaseReference(guid);
        request.setTransactionId(transactionId);
        return toXml(request);
    }

    String buildVoiceReferral(AuthResponse authResponse, VoiceReferralResult result, ArrayList<ExtendedProperty> extendedProperties)
            throws CardEaseXMLRequestException, CertificateException, IOException {
        GatewayRequest request = newRequest(RequestType.VoiceReferralNotification, null, extendedProperties);
        request.setCardEaseReference(authResponse.getGuid());
        request.setTransactionId(authResponse.getTransactionId());
        request.setVoiceReferralResult(result);
        // The auth code from the earlier response is only sent when the referral was approved; for
        // any other result it is left unset.
        if (result == VoiceReferralResult.Approved) {
            request.setAuthCode(authResponse.getAuthCode());
        }
        return toXml(request);
    }

    /**
     * An offline, deferred or refund request for a transaction the PIN pad has already decided,
     * carrying the time it took place.
     */
    String buildCompletion(RequestType type, String amount, ChipDnaMobileAmountTypeEnum amountType, String tipAmount, String userReference,
                           String transactionId, String cardScheme, PinPad.InterfaceType interfaceType, ArrayList<ICCTag> iccTags,
                           ArrayList<ExtendedProperty> extendedProperties, boolean contactlessPinBypass, boolean autoConfirm,
                           PurchaseLevel2Data purchaseLevel2Data, Currency currency, Date transactionDate, String offlineAuthCode,
                           TerminalCapabilities terminalCapabilities, CredentialOnFile credentialOnFile)
            throws CardEaseXMLRequestException, CertificateException, IOException {
        GatewayRequest request = newRequest(type, iccTags, extendedProperties);
        setAmounts(request, amount, tipAmount);
        request.setAmountType(amountType == ChipDnaMobileAmountTypeEnum.Estimate ? AmountType.Estimate : AmountType.Actual);
        request.setUserReference(userReference);
        request.setTransactionId(transactionId);
        request.setContactless(interfaceType != null && interfaceType.isContactless());
        request.setAutoConfirm(autoConfirm);
        request.setPurchaseLevel2Data(purchaseLevel2Data);
        // A non-null currency here overrides the currency code that newRequest took from the
        // properties.
        if (currency != null) {
            request.setCurrencyCode(currency.getNumericCode());
        }
        // The time is written in the default time zone as 14 digits: a four-digit year, then two
        // digits each for month, day, 24-hour hour, minute and second. The same pattern is sent as
        // the format so the two agree. transactionDate must be non-null for format to succeed.
        request.setOfflineDateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(transactionDate));
        request.setOfflineDateTimeFormat("yyyyMMddHHmmss");
        request.setAuthCode(offlineAuthCode);
        request.setTerminalCapabilities(terminalCapabilities);
        request.setCredentialOnFile(credentialOnFile);
        return toXml(request);
    }

    /**
     * Never throws: a request that cannot be built or sent gives an Empty result with errors.
     */
    AuthResponse sendAuthRequest(AuthRequest auth) {
        String xml;
        try {
            xml = toXml(authRequest(auth));
        } catch (CardEaseXMLRequestException | CertificateException | IOException e) {
            Timber.w(e, "Failed to build authorisation request");
            AuthResponse response = new AuthResponse();
            response.errors.add(e instanceof CardEaseXMLRequestException ? TransactionErrorCode.RequestEncodingFailed : TransactionErrorCode.RequestEncryptionFailed);
            return response;
        }
        try {
            // The request's own amount is passed along with the parsed reply.
            return new AuthResponse(new GatewayResponse(post(xml, properties.getServerUrl(), properties.getServerTimeout())), auth.amount);
        } catch (CardEaseXMLResponseException e) {
            Timber.w(e, "Invalid authorisation response");
            AuthResponse response = new AuthResponse();
            response.errors.add(TransactionErrorCode.ServerRequestError);
            return response;
        } catch (IOException e) {
            Timber.w(e, "Authorisation request failed");
            // A SocketTimeoutException from the connect or read timeout gives TimedOut. Every
            // other IOException gives ConnectionFailed, including a non-200 status or the missing
            // URL or request rejected in post.
            AuthResponse response = new AuthResponse(e instanceof SocketTimeoutException
                    ? DeferredAuthorizationReason.TimedOut : DeferredAuthorizationReason.ConnectionFailed);
            response.errors.add(TransactionErrorCode.ServerCommunicationError);
            return response;
        }
    }

    RequestResponse sendRequest(String xml) {
        return send(xml, properties.getServerUrl(), properties.getServerTimeout());
    }

    /**
     * Sends a queued request to the server it was taken for.
     */
    RequestResponse processRequest(OfflineQueueEntry entry) {
        // The entry's own URL and positive timeout take precedence. A null URL, or a timeout of 0
        // or less, falls back to the properties: entry timeout 0 with a properties timeout of 30
        // sends with 30 seconds.
        String url = entry.getServerUrl() != null ? entry.getServerUrl() : properties.getServerUrl();
        return send(entry.getRequest(), url, entry.getServerTimeout() > 0 ? entry.getServerTimeout() : properties.getServerTimeout());
    }

    RequestResponse processDeviceEvent(OfflineQueueEntry entry) {
        // Device events take exactly the same path as queued requests.
        return processRequest(entry);
    }

    /**
     * Unlike sendAuthRequest, no deferred reason is recorded here; each failure kind only adds an
     * error code to an Empty response.
     */
    private RequestResponse send(String xml, String url, int timeoutSeconds) {
        try {
            return new RequestResponse(new GatewayResponse(post(xml, url, timeoutSeconds)));
        } catch (CardEaseXMLResponseException e) {
            Timber.w(e, "Invalid response");
            RequestResponse response = new RequestResponse();
            response.errors.add(TransactionErrorCode.ServerRequestError);
            return response;
        } catch (IOException e) {
            Timber.w(e, "Request failed");
            RequestResponse response = new RequestResponse();
            response.errors.add(TransactionErrorCode.ServerCommunicationError);
            return response;
        }
    }

    /**
     * Null url or xml fails before any connection is opened. The timeout is in seconds and becomes
     * milliseconds for both connect and read, so 30 gives 30000; 0 means no timeout for
     * HttpURLConnection. Only status 200 counts as success, and any other code, other 2xx
     * included, throws IOException. disconnect runs in finally on every path.
     */
    private static String post(String xml, String url, int timeoutSeconds) throws IOException {
        if (url == null || xml == null) {
            throw new IOException("No server URL or request");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The whole body is collected in 4096-byte reads before decoding as UTF-8, so a
            // multi-byte character split across reads is decoded intact.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    // Rewriting queued requests: each changes one part of TransactionDetails.

    static String setAmount(String xml, String amount) throws TransactionException {
        return rewrite(xml, "Amount", null, amount);
    }

    /**
     * The tip goes into a "tip" attribute of the same Amount element whose text setAmount
     * replaces, so each can change without touching the other.
     */
    static String setTipAmount(String xml, String tipAmount) throws TransactionException {
        return rewrite(xml, "Amount", "tip", tipAmount);
    }

    static String setRequestType(String xml, RequestType requestType) throws TransactionException {
        // MessageType text becomes requestType's toString value.
        return rewrite(xml, "MessageType", null, requestType.toString());
    }

    static String setTransactionReference(String xml, String reference) throws TransactionException {
        return rewrite(xml, "CardEaseReference", null, reference);
    }

    /**
     * Sets the text, or with an attribute name that attribute, of the named child of
     * TransactionDetails, adding the child when it is missing.
     */
    private static String rewrite(String xml, String element, String attribute, String value) throws TransactionException {
        // A null request fails with the same code as an unparsable one.
        if (xml == null) {
            throw new TransactionException(TransactionErrorCode.RequestEncodingFailed);
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Only the first TransactionDetails element in document order is changed. If there is
            // none, details is null and the NullPointerException below is caught as
            // RequestEncodingFailed.
            Element details = (Element) document.getElementsByTagName("TransactionDetails").item(0);
            Element target = null;
            // Only direct children are searched and the first match wins; deeper elements with the
            // same name are ignored.
            for (Node child = details.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element && child.getNodeName().equals(element)) {
                    target = (Element) child;
                    break;
                }
            }
            if (target == null) {
                // A missing child is created and appended as the last child of TransactionDetails.
                target = document.createElement(element);
                details.appendChild(target);
            }
            if (attribute != null) {
                target.setAttribute(attribute, value);
            } else {
                // setTextContent replaces all existing content of the element with the single text
                // value.
                target.setTextContent(value);
            }
            StringWriter writer = new StringWriter();
            // An identity Transformer writes the whole changed document back out as a string.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Timber.w(e, "Failed to rewrite request");
            throw new TransactionException(TransactionErrorCode.RequestEncodingFailed);
        }
    }
}
