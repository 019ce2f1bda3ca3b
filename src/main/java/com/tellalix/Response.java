package com.tellalix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Transaction response data returned from the CardEaseXML gateway
 */
public class Response implements Serializable {
	/**
	 * Instances are filled field by field by parseResponseXML. Every getter returns the stored
	 * field itself, so the lists handed out are the live internal lists, not copies.
	 */
	private static final long serialVersionUID = 1L;

	private String m_addressResponseData = null;
	/**
	 * Verification, result and entity fields start as Empty, and each is replaced only when its
	 * matching element appears.
	 */
	private VerificationResult m_addressResult = VerificationResult.Empty;
	private String m_amountOnlineApproved = null;
	private String m_acquirerResponseCode = null;
	private String m_authCode = null;
	private AuthorisationEntity m_authorisationEntity = AuthorisationEntity.Empty;
	private String m_cardEaseReference = null;
	private String m_cardHash = null;
	private String m_cardReference = null;
	private String m_cardScheme = null;
	private String m_cardSchemeId = null;
	private String m_cardSchemeAccountType = null;
	/**
	 * Stays null unless a CardTokens element is present in CardDetails, unlike the list fields
	 * below that start empty.
	 */
	private ArrayList<CardToken> m_cardTokens = null;
	/**
	 * Always non-null. Its parts are set only from a Contact/Name block.
	 */
	private Name m_cardHolderName = new Name();
	private String m_cscResponseData = null;
	private VerificationResult m_cscResult = VerificationResult.Empty;
	private CurrencyData m_currencyData = null;
	private boolean m_doNotReauthorize = false;
	private String m_doNotReauthorizeReason = null;
	private boolean m_duplicate = false;
	/**
	 * Empty lists rather than null, so callers can iterate them even when the gateway sent no such
	 * block.
	 */
	private List<Error> m_errors = new ArrayList<Error>();
	private String m_expiryDate = null;
	private String m_expiryDateFormat = null;
	private List<ExtendedProperty> m_extendedProperties = new ArrayList<ExtendedProperty>();
	/**
	 * The boxed flags start as false, so their getters return false rather than null when the
	 * element is absent or has no text.
	 */
	private Boolean m_fallforwardToContact = false;
	private List<CertificationAuthority> m_iccCertificationAuthorities = new ArrayList<CertificationAuthority>();
	private boolean m_iccPublicKeyClearExisting = false;
	private String m_iccPublicKeyContent = null;
	private boolean m_iccPublicKeyReplaceExisting = false;
	private String m_iccPublicKeyType = null;
	private List<ICCTag> m_iccTags = new ArrayList<ICCTag>();
	private String m_iccType = null;
	private String m_issueNumber = null;
	private String m_localDateTimeFormat;
	private String m_localDateTime = null;
	private String m_transactionId = null;
	private Boolean m_onlinePinRequired = false;
	private String m_originatingIPAddressCity = null;
	private String m_originatingIPAddressContinentAlpha2 = null;
	private String m_originatingIPAddressContinent = null;
	private String m_originatingIPAddressCountryAlpha2 = null;
	private String m_originatingIPAddressCountry = null;
	private String m_originatingIPAddressCountryCode = null;
	private boolean m_originatingIPAddressIsBlackListed = false;
	private boolean m_originatingIPAddressIsKnownProxy = false;
	private String m_originatingIPAddressRegion = null;
	private String m_originatingIPAddressRegionCode = null;
	private String m_originatingIPAddressZipCode = null;
	private String m_par = null;
	private String m_pan = null;
	private FundingCard m_fundingCard = null;
	private ResultCode m_resultCode = ResultCode.Empty;
	private String m_startDate = null;
	private String m_startDateFormat = null;
	private Boolean m_3DSecureRequired = false;
	private String m_userReference = null;
	private String m_utcFormat;
	private String m_utc = null;
	private String m_voiceReferralTelephoneNumber = null;
	private String m_zipCodeResponseData = null;
	private VerificationResult m_zipCodeResult = VerificationResult.Empty;
	private String m_customerVaultId = null;

	/** Payment provider error code (see payment provider's documentation) */
	private String m_paymentProviderErrorCode;
	/** Payment provider error description text (see payment provider's documentation) */
	private String m_paymentProviderErrorDescription;

	/**
	 * Application package constructor The object instantiated is populated by a call to
	 * parseResponseXML(String xml)
	 */
	protected Response()
	{
	}

	/**
	 * Address verification data
	 * 
	 * @return String
	 */
	public String getAddressResponseData() {
		// Null unless the Address element carried a raw attribute.
		return m_addressResponseData;
	}

	/**
	 * Address verification result (if processed)
	 * 
	 * @return VerificationResult
	 */
	public VerificationResult getAddressResult() {
		return m_addressResult;
	}

	/**
	 * Utility method for the extraction of an attribute from a Node
	 * 
	 * @param node
	 *            The xml node
	 * @param name
	 *            The attribute name
	 * @return string containing value of attribute
	 */
	private static String getAttribute(Node node, String name) {
		// Text and comment nodes have no attribute map, so any non-element node yields null here
		// instead of throwing. An attribute that is present but empty returns "".
		NamedNodeMap atts = node.getAttributes();
		if (atts == null || atts.getLength() == 0) {
			return null;
		}

		Node attNode = atts.getNamedItem(name);
		if (attNode == null) {
			return null;
		}

		String res = attNode.getNodeValue();
		return res;
	}

	/**
	 * The approved amount from the gateway
	 * 
	 * @return String The text containing the approved amount
	 */
	public String getAmountOnlineApproved() {
		return m_amountOnlineApproved;
	}

	/**
	 * The response code from the acquirer
	 * 
	 * @return String
	 */
	public String getAcquirerResponseCode() {
		return m_acquirerResponseCode;
	}

	/**
	 * The issuer authorisation code (if approved)
	 * 
	 * @return String
	 */
	public String getAuthCode() {
		return m_authCode;
	}

	/**
	 * The entity approving the transaction
	 * 
	 * @return AuthorisationEntity
	 */
	public AuthorisationEntity getAuthorisationEntity() {
		return m_authorisationEntity;
	}

	/**
	 * The cardease reference ID.
	 * @return The cardease reference ID.
	 */
	public String getCardEaseReference() {
		return m_cardEaseReference;
	}

	/**
	 * The unique hash of the card returned in the response.
	 * @return The unique hash of the card
	 */
	public String getCardHash() {
		return m_cardHash;
	}

	/**
	 * The reference of the card used for the transaction
	 * 
	 * @return String
	 */
	public String getCardReference() {
		return m_cardReference;
	}

	/**
	 * The card scheme returned in the gateway response
	 * 
	 * @return String card scheme details returned by the gateway in the response XML
	 */
	public String getCardScheme() {
		return m_cardScheme;
	}

	/**
	 * Card scheme ID is an identifier indicating the type of card scheme.
	 * 
	 * @return The card scheme id
	 * 
	 */
	public String getCardSchemeId() {
		return m_cardSchemeId;
	}

	/**
	 * Card scheme account type.
	 * 
	 * @return The card scheme account type
	 */
	public String getCardSchemeAccountType() {
		return m_cardSchemeAccountType;
	}
	
	/**
	 * Gets a list of card tokens returned from the response.
	 * 
	 * @return a list containing card tokens, or null if none were returned.
	 */
	public ArrayList<CardToken> getCardTokens() {
		// Null rather than empty when the response had no CardTokens element.
		return m_cardTokens;
	}

	/**
	 * The name of the cardholder
	 * 
	 * @return Name object containing cardholder's name
	 */
	public Name getCardHolderName() {
		return m_cardHolderName;
	}

	/**
	 * The response data from the CSC verification, if requested
	 * 
	 * @return String
	 */
	public String getCSCResponseData() {
		return m_cscResponseData;
	}

	/**
	 * The result of the CSC verification, if requested
	 * 
	 * @return VerificationResult
	 */
	public VerificationResult getCSCResult() {
		return m_cscResult;
	}

	/**
	 * The currency data of the payment
	 * 
	 * @return currency data of the payment
	 */
	public CurrencyData getCurrencyData() {
		// Null when the response carried no CurrencyData element.
		return m_currencyData;
	}

	/**
	 * Is the transaction eligible for reauthorisation?
	 * 
	 * @return boolean
	 */
	public boolean getDoNotReauthorize() {
		return m_doNotReauthorize;
	}

	/**
	 * The reason the transaction is not eligible for reauthorisation
	 * 
	 * @return String
	 */
	public String getDoNotReauthorizeReason() {
		return m_doNotReauthorizeReason;
	}

	/**
	 * Is the response a duplicate of a previous transaction?
	 * 
	 * @return boolean
	 */
	public boolean getDuplicate() {
		return m_duplicate;
	}

	/**
	 * Any errors returned from the gateway
	 * 
	 * @return List<Error>
	 */
	public List<Error> getErrors() {
		return m_errors;
	}

	/**
	 * The card expiry date
	 * 
	 * @return String
	 */
	public String getExpiryDate() {
		return m_expiryDate;
	}

	/**
	 * The format of the expiry date
	 * 
	 * @return String
	 */
	public String getExpiryDateFormat() {
		return m_expiryDateFormat;
	}

	/**
	 * Extended properties returned from the gateway
	 * 
	 * @return List<ExtendedProperty>
	 */
	public List<ExtendedProperty> getExtendedProperties() {
		return m_extendedProperties;
	}

	/**
	 * Denotes this transaction is able to fall forward to contact.
	 * 
	 * @return Boolean
	 */
	public Boolean getFallfowardToContact() {
		return m_fallforwardToContact;
	}

	/**
	 * The ICC certification authorities returned from the gateway
	 * 
	 * @return List<CertificationAuthority>
	 */
	public List<CertificationAuthority> getICCCertificationAuthorities() {
		return m_iccCertificationAuthorities;
	}

	/**
	 * The clear existing flag of the ICC public keys
	 * 
	 * @return boolean
	 */
	public boolean getICCPublicKeyClearExisting() {
		return m_iccPublicKeyClearExisting;
	}

	/**
	 * The content of the ICC public keys
	 * 
	 * @return String
	 */
	public String getICCPublicKeyContent() {
		return m_iccPublicKeyContent;
	}

	/**
	 * The replace existing flag of the ICC public keys
	 * 
	 * @return boolean
	 */
	public boolean getICCPublicKeyReplaceExisting() {
		return m_iccPublicKeyReplaceExisting;
	}

	/**
	 * The type of the ICC public keys
	 * 
	 * @return String
	 */
	public String getICCPublicKeyType() {
		return m_iccPublicKeyType;
	}

	/**
	 * ICC tags returned from the gateway
	 * 
	 * @return List<ICCTag>
	 */
	public List<ICCTag> getICCTags() {
		return m_iccTags;
	}

	/**
	 * ICC type returned from the gateway
	 * 
	 * @return String
	 */
	public String getICCType() {
		return m_iccType;
	}

	/**
	 * The card issue number (if any)
	 * 
	 * @return String
	 */
	public String getIssueNumber() {
		return m_issueNumber;
	}

	/**
	 * The date/time in the local time zone of the merchant
	 * 
	 * @return String
	 */
	public String getLocalDateTime() {
		return m_localDateTime;
	}

	/**
	 * The format of the local date time, if relevant
	 * 
	 * @return String
	 */
	public String getLocalDateTimeFormat() {
		return m_localDateTimeFormat;
	}

	/**
	 * The unique CardEase identifier for this transaction
	 * 
	 * @return String
	 */
	public String getTransactionId() {
		return m_transactionId;
	}

	/**
	 * Indicates whether the gateway requires this transaction to be PIN
	 * authenticated
	 * 
	 * @return Boolean
	 */
	public Boolean getOnlinePinRequired() {
		return m_onlinePinRequired;
	}

	/**
	 * City of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressCity() {
		return m_originatingIPAddressCity;
	}

	/**
	 * Continent of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressContinent() {
		return m_originatingIPAddressContinent;
	}

	/**
	 * Alpha-2 continent code of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressContinentAlpha2() {
		return m_originatingIPAddressContinentAlpha2;
	}

	/**
	 * Country of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressCountry() {
		return m_originatingIPAddressCountry;
	}

	/**
	 * Alpha-2 country code of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressCountryAlpha2() {
		return m_originatingIPAddressCountryAlpha2;
	}

	/**
	 * Country code of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressCountryCode() {
		return m_originatingIPAddressCountryCode;
	}

	/**
	 * Whether the originating IP address is blacklisted
	 * 
	 * @return boolean
	 */
	public boolean getOriginatingIPAddressIsBlackListed() {
		return m_originatingIPAddressIsBlackListed;
	}

	/**
	 * Whether the originating IP address is a known proxy
	 * 
	 * @return boolean
	 */
	public boolean getOriginatingIPAddressIsKnownProxy() {
		return m_originatingIPAddressIsKnownProxy;
	}

	/**
	 * Region of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressRegion() {
		return m_originatingIPAddressRegion;
	}

	/**
	 * Region code of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressRegionCode() {
		return m_originatingIPAddressRegionCode;
	}

	/**
	 * Zip code of the originating IP address geolocation
	 * 
	 * @return String
	 */
	public String getOriginatingIPAddressZipCode() {
		return m_originatingIPAddressZipCode;
	}

	/**
	 * The Payment Account Reference (PAR) of the card
	 * 
	 * @return String
	 */
	public String getPAR() {
		return m_par;
	}

	/**
	 * PAN (Primary Account Number) is the card number
	 * 
	 * @return String
	 */
	public String getPAN() {
		return m_pan;
	}

	/**
	 * The funding card used for the transaction
	 * 
	 * @return FundingCard
	 */
	public FundingCard getFundingCard() {
		// Null unless all five funding card values were present and non-empty.
		return m_fundingCard;
	}

	/**
	 * The overall result code from the gateway.
	 * 
	 * @return ResultCode
	 */
	public ResultCode getResultCode() {
		return m_resultCode;
	}

	/**
	 * The start date from the card, if present
	 * 
	 * @return String
	 */
	public String getStartDate() {
		return m_startDate;
	}

	/**
	 * The format of the start date, if present
	 * 
	 * @return String
	 */
	public String getStartDateFormat() {
		return m_startDateFormat;
	}

	/**
	 * Extracts the value of the first text child of a node.
	 * 
	 * @return The text content of the node. Null if not present.
	 */
	private static String getTextContent(Node node) {
		// Must have child nodes
		NodeList kids = node.getChildNodes();
		// Elements with no children, such as <Pan/>, give null rather than "".
		if (kids == null || kids.getLength() == 0) {
			return null;
		}

		// Find the text kid
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			// Only the first TEXT_NODE child is returned. CDATA sections are a different node type
			// and are passed over, and text interrupted by a comment yields only its first piece.
			// For an attribute node, whose child is its value text, this returns the attribute
			// value.
			if (kid.getNodeType() == Node.TEXT_NODE) {
				return kid.getNodeValue();
			}
		}

		return null;
	}

	/**
	 * Indicates whether 3-D Secure is required for this transaction
	 * 
	 * @return Boolean
	 */
	public Boolean getThreeDSecureRequired() {
		return m_3DSecureRequired;
	}

	/**
	 * The user reference as passed to the gateway
	 * 
	 * @return String
	 */
	public String getUserReference() {
		return m_userReference;
	}

	/**
	 * The date/time as the UTC standard
	 * 
	 * @return String
	 */
	public String getUTC() {
		return m_utc;
	}

	/**
	 * The date/time format as defined by the UTC standard
	 * 
	 * @return String
	 */
	public String getUTCFormat() {
		return m_utcFormat;
	}

	/**
	 * The telephone number to be used for reference based processing
	 * 
	 * @return String
	 */
	public String getVoiceReferralTelephoneNumber() {
		return m_voiceReferralTelephoneNumber;
	}

	/**
	 * Zip code verification data
	 * 
	 * @return String
	 */
	public String getZipCodeResponseData() {
		return m_zipCodeResponseData;
	}

	/**
	 * Zip/Postal code verification result (if processed)
	 * 
	 * @return VerificationResult
	 */
	public VerificationResult getZipCodeResult() {
		return m_zipCodeResult;
	}

	/**
	 * The payment provider error code. Please refer to payment provider's documentation.
	 * @return Error code
	 */
	public String getPaymentProviderErrorCode() {
		return m_paymentProviderErrorCode;
	}
	
	/**
	 * The payment provider error description. Please refer to payment provider's documentation.
	 * @return Error description text
	 */
	public String getPaymentProviderErrorDescription() {
		return m_paymentProviderErrorDescription;
	}
	
	/**
	 * The unique vault id for the customer data
	 * @return Customer vault id
	 */
	public String getCustomerVaultId() {
		return m_customerVaultId;
	}
	
	private void parseAdditionalVerfication(Element root) {
		// Additional verification block
		NodeList roots = root.getElementsByTagName("AdditionalVerification");
		// getElementsByTagName searches every descendant in document order and matches names
		// case-sensitively, so item(0) is the first AdditionalVerification element at any depth.
		// Child names below are upper-cased, which makes those matches case-insensitive.
		if (roots == null || roots.getLength() == 0) {
			return;
		}

		// Additional verification kids
		NodeList actualKids = roots.item(0).getChildNodes();
		if (actualKids == null || actualKids.getLength() == 0) {
			return;
		}

		// Additional verification nodes
		for (int i = 0; i < actualKids.getLength(); i++) {
			Node kid = actualKids.item(i);

			// Text nodes are named "#text" and so fall through every branch.
			String name = kid.getNodeName().toUpperCase();

			// Address verification
			if (name.equals("ADDRESS")) {
				// A repeated Address, Zip or CSC child overwrites the earlier one, so the last one
				// wins.
				this.m_addressResult = VerificationResult
						.parse(getTextContent(kid));
				this.m_addressResponseData = getAttribute(kid, "raw");
			}

			// Zip-Postal verification
			else if (name.equals("ZIP")) {
				this.m_zipCodeResult = VerificationResult
						.parse(getTextContent(kid));
				this.m_zipCodeResponseData = getAttribute(kid, "raw");
			}

			// CSC verification
			else if (name.equals("CSC")) {
				this.m_cscResult = VerificationResult
						.parse(getTextContent(kid));
				this.m_cscResponseData = getAttribute(kid, "raw");
			}
		}
	}

	/**
	 * Parses card details block
	 * 
	 * @param root
	 *            The response root element
	 */
	private void parseCardDetails(Element root) {
		// Card details block
		NodeList roots = root.getElementsByTagName("CardDetails");
		if (roots == null || roots.getLength() == 0) {
			return;
		}

		// Card details kids
		NodeList kids = roots.item(0).getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Card details nodes
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();

			// Card reference
			if (name.equals("CARDREFERENCE")) {
				this.m_cardReference = getTextContent(kid);
				
			} 
			// Card hash
			else if (name.equals("CARDHASH")) {
				this.m_cardHash = getTextContent(kid);

			} 
			// Card number
			else if (name.equals("PAN")) {
				this.m_pan = getTextContent(kid);

			} 
			// Card PAR
			else if (name.equals("PAR")) {
				this.m_par = getTextContent(kid);
			} 
			// Expiry date
			else if (name.equals("EXPIRYDATE")) {
				this.m_expiryDateFormat = getAttribute(kid, "format");
				this.m_expiryDate = getTextContent(kid);

			} 
			// Start date
			else if (name.equals("STARTDATE")) {
				this.m_startDateFormat = getAttribute(kid, "format");
				this.m_startDate = getTextContent(kid);

			} 
			// Issue no
			else if (name.equals("ISSUENUMBER")) {
				this.m_issueNumber = getTextContent(kid);

			} 
			// Card scheme
			else if (name.equals("CARDSCHEME")) {
				NodeList schemeKids = kid.getChildNodes();
				// An empty CardScheme element is passed over before its attributes are read, so id
				// and accountType are only taken from an element with content.
				if (schemeKids == null || schemeKids.getLength() == 0) {
					continue;
				}

				// The xml element may have an id value associated with the 
				// scheme which is populated if the data can be found
				String schemeId = getAttribute(kid, "id");
				// An absent or empty id leaves any value from an earlier CardScheme element in
				// place.
				if (schemeId != null && !schemeId.isEmpty()) {
					this.m_cardSchemeId = schemeId;
				}
				
				// Try and retrieve the account type attribute
				String accountType = getAttribute(kid, "accountType");
				if (accountType != null && !accountType.isEmpty()) {
					this.m_cardSchemeAccountType = accountType;
				}

				// Read the text content of the description node
				for (int j = 0; j < schemeKids.getLength(); j++) {
					Node schemeKid = schemeKids.item(j);

					// Read the description node if present 
					String schemeKidName = schemeKid.getNodeName()
							.toUpperCase();
					// Each Description child overwrites the last, so the final one is kept.
					if (schemeKidName.equals("DESCRIPTION")) {
						this.m_cardScheme = getTextContent(schemeKid);
					}
				}
			} 
			// Contact
			else if (name.equals("CONTACT")) {
				parseContactFields(kid);
			} 
			// ICC details
			else if (name.equals("ICC")) {
				parseICCTags(kid);
			} 
			// Funding card
			else if (name.equals("FUNDINGCARD")) {
				parseFundingCard(kid);
			}
			// Card tokens
			else if (name.equals("CARDTOKENS")) {
				NodeList cardTokenkids = kid.getChildNodes();
				// The list is created only when a CardTokens element appears. A null from
				// getCardTokens therefore means no element was present, while an empty list means
				// an element with no tokens. A second CardTokens element replaces the list.
				m_cardTokens = new ArrayList<CardToken>();
				for (int j = 0; j < cardTokenkids.getLength(); j++) {
					Node cardTokenKid = cardTokenkids.item(j);
					CardToken cardToken = parseCardToken(cardTokenKid);
					if (cardToken != null) {
						m_cardTokens.add(cardToken);
					}
				}
			}
		}
	}
	
	/**
	 * Parses a single card token.
	 * 
	 * @param cardTokenkid
	 *  the XML data to parse
	 * @return The parsed card token.
	 */
	private CardToken parseCardToken(Node cardTokenkid) {
		// A null node yields no token, and the caller skips nulls when filling the list.
		if (cardTokenkid == null) {
			return null;
		}
		String alg = getAttribute(cardTokenkid, "alg");
		String kid = getAttribute(cardTokenkid, "kid");
		String value = getTextContent(cardTokenkid);
		return new CardToken(alg, kid, value);
	}

	/**
	 * Parses funding card block
	 * 
	 * @param root
	 *            The funding card node
	 */
	private void parseFundingCard(Node root) {
		// Check we're not empty
		NodeList kids = root.getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Get the values
		String cardRef = "";
		String cardHash = "";
		String pan = "";
		String expiryDate = "";
		String expiryDateFormat = "";
		ArrayList<CardToken> cardTokens = null;
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();

			// Card reference
			if (name.equals("CARDREFERENCE")) {
				cardRef = getTextContent(kid);
			} 
			// Card hash
			else if (name.equals("CARDHASH")) {
				cardHash = getTextContent(kid);
			} 
			// Card pan
			else if (name.equals("PAN")) {
				pan = getTextContent(kid);
			}
			// Expiry date
			else if (name.equals("EXPIRYDATE")) {
				expiryDateFormat = getAttribute(kid, "format");
				expiryDate = getTextContent(kid);
			}
			else if (name.equals("CARDTOKENS")) {
				NodeList cardTokenkids = kid.getChildNodes();
				cardTokens = new ArrayList<CardToken>();
				for (int j = 0; j < cardTokenkids.getLength(); j++) {
					Node cardTokenKid = cardTokenkids.item(j);
					CardToken cardToken = parseCardToken(cardTokenKid);
					if (cardToken != null) {
						cardTokens.add(cardToken);
					}
				}
			}
		}

		// Make the object
		if (cardRef != null && !cardRef.isEmpty() && cardHash != null && !cardHash.isEmpty()
				&& pan != null && !pan.isEmpty() && expiryDate != null && !expiryDate.isEmpty()
				&& expiryDateFormat != null && !expiryDateFormat.isEmpty()) {
			// A FundingCard is built only when reference, hash, PAN, expiry date and expiry format
			// are all non-empty; otherwise m_fundingCard stays null. cardTokens is null when the
			// block had no CardTokens element.
			m_fundingCard = new FundingCard(cardRef, cardHash, pan, expiryDate,
					expiryDateFormat, cardTokens);
		}
	}

	/**
	 * Parses a certification authority and its public keys
	 * 
	 * @param root
	 *            The certification authority node
	 */
	private void parseCertificationAuthority(Node root) {
		String description = getAttribute(root, "description");
		String caIndex = getAttribute(root, "rid");
		CertificationAuthority auth = new CertificationAuthority(description,
				caIndex);
		// The authority is added to the list before its keys are read. parsePublicKey then
		// attaches each key to this same object.
		this.m_iccCertificationAuthorities.add(auth);

		NodeList kids = root.getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Public keys
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();
			if (name.equals("PUBLICKEY")) {
				parsePublicKey(kid, auth);
			}
		}
	}

	/**
	 * Parses the extended property block
	 * 
	 * @param root
	 *            The extended property list node
	 */
	private void parseExtendedPropertyList(Node root) {
		// Must have child nodes
		NodeList kids = root.getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Extended property nodes
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);

			// Get the values
			String name = getAttribute(kid, "id");
			String value = getTextContent(kid);

			// Make the object
			m_extendedProperties.add(new ExtendedProperty(name, value));
		}
	}

	/**
	 * Parses the ICC public keys
	 * 
	 * @param root
	 *            The response root element
	 */
	private void parseICCPublicKeys(Element root) {
		// Ensure we have a block
		NodeList roots = root.getElementsByTagName("ICCPublicKeys");
		if (roots == null || roots.getLength() == 0) {
			return;
		}

		// Populate group attribute properties
		this.m_iccPublicKeyType = getAttribute(roots.item(0), "type");
		this.m_iccPublicKeyContent = getAttribute(roots.item(0), "content");
		// Boolean.valueOf(null) is false, so a missing clearexisting or replaceexisting attribute
		// reads as false. Only "true", in any case, gives true.
		this.m_iccPublicKeyClearExisting = Boolean.valueOf(getAttribute(roots.item(0), "clearexisting"));
		this.m_iccPublicKeyReplaceExisting = Boolean.valueOf(getAttribute(roots.item(0), "replaceexisting"));

		// Certification Authority kids
		NodeList kids = roots.item(0).getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Certification Authority nodes
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();

			// Certification Authority
			if (name.equals("CERTIFICATIONAUTHORITY")) {
				parseCertificationAuthority(kid);
			}
		}
	}

	/**
	 * Parses the contact fields
	 * 
	 * @param root
	 *            The contact node
	 */
	private void parseContactFields(Node root) {
		// Loop through contact children
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			// Get child
			Node contactNode = root.getChildNodes().item(i);

			// Check for name
			if (contactNode.getNodeName().toUpperCase().equals("NAME")) {
				// Loop through name children
				for (int j = 0; j < contactNode.getChildNodes().getLength(); j++) {
					// Get child
					Node nameNode = contactNode.getChildNodes().item(j);

					// Get child name
					String name = nameNode.getNodeName().toUpperCase();

					// Populate title, first name, initials and last name
					if (name.equals("TITLE")) {
						// Node.getTextContent concatenates all descendant text, unlike the private
						// getTextContent helper that returns only the first text child. Nested
						// markup inside a name part is therefore flattened into one string.
						m_cardHolderName.setTitle(nameNode.getTextContent());
					} else if (name.equals("FIRSTNAME")) {
						m_cardHolderName
								.setFirstName(nameNode.getTextContent());
					} else if (name.equals("INITIALS")) {
						m_cardHolderName.setInitials(nameNode.getTextContent());
					} else if (name.equals("LASTNAME")) {
						m_cardHolderName.setLastName(nameNode.getTextContent());
					}
				}
			}
		}
	}

	/**
	 * Parses the ICC tags block
	 * 
	 * @param root
	 *            The ICC node
	 */
	private void parseICCTags(Node root) {
		// ICC type
		this.m_iccType = getAttribute(root, "type");

		NodeList kids = root.getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// ICC Tags
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String tagId = getAttribute(kid, "tagid");
			String type = getAttribute(kid, "type");
			String text = getTextContent(kid);

			// Add to list
			if (type == null) {
				// Without a type attribute the two-argument ICCTag constructor is used, so
				// ICCTagValueType.parse is only ever called with a non-null string.
				this.m_iccTags.add(new ICCTag(tagId, text));
			} else {
				this.m_iccTags.add(new ICCTag(tagId, ICCTagValueType
						.parse(type), text));
			}
		}
	}

	/**
	 * Parses the public key block of a certification authority
	 * 
	 * @param root
	 *            The public key node
	 */
	private static void parsePublicKey(Node root,
			CertificationAuthority certAuthority) {
		String index = getAttribute(root, "index");
		String hash = getAttribute(root, "hash");
		String hashAlgo = getAttribute(root, "hashalgorithm");

		// Populate the attributes for this public key
		PublicKey key = new PublicKey(index, hash, hashAlgo);
		// The key is attached first and then completed through setters from its child elements.
		certAuthority.addPublicKey(key);

		// Parse the children
		NodeList kids = root.getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Public key nodes
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();

			// Algorithm
			if (name.equals("ALGORITHM")) {
				key.setAlgorithm(getTextContent(kid));
				// Issuer modulus
			} else if (name.equals("MODULUS")) {
				key.setModulus(getTextContent(kid));
				// Issuer exponent
			} else if (name.equals("EXPONENT")) {
				key.setExponent(getTextContent(kid));
				// Valid from
			} else if (name.equals("VALIDFROM")) {
				key.setValidFromDate(getTextContent(kid));
				key.setValidFromDateFormat(getAttribute(kid, "format"));
				// Valid to
			} else if (name.equals("VALIDTO")) {
				key.setValidToDate(getTextContent(kid));
				key.setValidToDateFormat(getAttribute(kid, "format"));
			}
		}
	}

	/**
	 * Parses raw XML into the response, called internally
	 * 
	 * @param xml
	 *            Raw response XML
	 */
	protected void parseResponseXML(String xml)
			throws CardEaseXMLResponseException {
		// Populates this instance from gateway XML, one block at a time. The list fields are only
		// ever appended to and never cleared, so a second call on the same instance accumulates
		// entries on top of the first. Any block missing from the XML leaves its fields at their
		// declared defaults.
		ByteArrayInputStream inputStream;

		// Extract the specified encoding from the xml
		Pattern p = Pattern.compile(
				"<[?]xml version=\"1.0\" encoding=\"(.*?)\".*[?]>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = p.matcher(xml);
		// lookingAt() needs the declaration at the very start of the string; only then is the
		// declared encoding used. For a declaration with encoding="UTF-8", group 1 is "UTF-8".
		// Without a match the bytes come from the platform default charset.
		if (m.lookingAt()) {
			String encoding = m.group(1);
			try {
				// The string is encoded in the charset its own declaration names. When the parser
				// decodes the bytes by that same declaration, it gets back the original
				// characters, which any other charset would garble.
				inputStream = new ByteArrayInputStream(xml.getBytes(encoding));
			} catch (UnsupportedEncodingException ex) {
				// An encoding name the JVM does not recognise is reported before any parsing is
				// attempted.
				throw new CardEaseXMLResponseException(
						"Unsupported encoding found in XML", ex);
			}
		} else {
			inputStream = new ByteArrayInputStream(xml.getBytes());
		}

		// Parse the xml
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Do not resolve external entities in the response
		try {
			// These features stop the parser from fetching external general and parameter entities
			// named in the response.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// Features not supported by this parser
		}

		DocumentBuilder parser;

		try {
			// The factory is left non-namespace-aware, so getElementsByTagName and getNodeName
			// work on literal qualified names, prefix included.
			parser = factory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			throw new CardEaseXMLResponseException(
					"Unable to parse XML due to configuration problem", ex);
		}

		Document doc;
		try {
			// Malformed XML and read failures are both wrapped with the original exception as the
			// cause.
			doc = parser.parse(inputStream);
		} catch (SAXException ex) {
			throw new CardEaseXMLResponseException("Unable to parse XML", ex);
		} catch (IOException ex) {
			throw new CardEaseXMLResponseException("Unable to read XML", ex);
		}

		// Check there is a response
		Element root = doc.getDocumentElement();
		if (root == null) {
			throw new CardEaseXMLResponseException("Response not found");
		}

		// Transaction details
		parseTransactionDetails(root);

		// Result block
		parseResult(root);

		// Card details block
		parseCardDetails(root);

		// Additional verification block
		parseAdditionalVerfication(root);

		// ICC public keys
		parseICCPublicKeys(root);
	}

	/**
	 * Parses the result element
	 * 
	 * @param root
	 *            The response root element
	 */
	private void parseResult(Element root) {
		// Result block
		NodeList roots = root.getElementsByTagName("Result");
		if (roots == null || roots.getLength() == 0) {
			return;
		}

		// An absent attribute leaves m_duplicate false. Any value other than "true" in some case,
		// for example "1", also gives false.
		String duplicateVal = getAttribute(roots.item(0), "duplicate");
		if (duplicateVal != null) {
			this.m_duplicate = Boolean.valueOf(duplicateVal);
		}

		// Result kids
		NodeList kids = roots.item(0).getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Result nodes
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();

			// Overall result code
			if (name.equals("LOCALRESULT")) {
				// ResultCode remains Empty when the Result block has no LocalResult child.
				this.m_resultCode = ResultCode.parse(getTextContent(kid));

				// Authorisation entity
			} else if (name.equals("AUTHORISATIONENTITY")) {
				this.m_authorisationEntity = AuthorisationEntity
						.parse(getTextContent(kid));

			}
			// Amount online approved
			else if (name.equals("AMOUNTONLINEAPPROVED")) {
				this.m_amountOnlineApproved = getTextContent(kid);

				// Auth code
			} else if (name.equals("AUTHCODE")) {
				this.m_authCode = getTextContent(kid);

				// Fall forward to contact
			} else if (name.equals("FALLFORWARDTOCONTACT")) {
				String text = getTextContent(kid);
				// An element with no text node keeps the previous value, which is false by
				// default.
				if (text != null) {
					this.m_fallforwardToContact = Boolean.valueOf(text);
				}

				// Online PIN
			} else if (name.equals("ONLINEPINREQUIRED")) {
				String text = getTextContent(kid);
				if (text != null) {
					this.m_onlinePinRequired = Boolean.valueOf(text);
				}

				// Three secure required flag
			} else if (name.equals("THREEDSECUREREQUIRED")) {
				String text = getTextContent(kid);
				if (text != null) {
					this.m_3DSecureRequired = Boolean.valueOf(text);
				}

				// Do not reauthorize
			} else if (name.equals("DONOTREAUTHORIZE")) {
				String text = getTextContent(kid);
				if (text != null) {
					// Do not reauthorize
					this.m_doNotReauthorize = Boolean.parseBoolean(text);

					// Reason code
					Node reasonNode = kid.getAttributes().getNamedItem("reason");
					String reason = reasonNode == null ? null : getTextContent(reasonNode);
					if (reason != null) {
						this.m_doNotReauthorizeReason = reason;
					}
				}

				// Voice referral number
			} else if (name.equals("REFERRALTELEPHONENUMBER")) {
				this.m_voiceReferralTelephoneNumber = getTextContent(kid);

				// Errors
			} else if (name.equals("ERRORS")) {
				NodeList errorKids = kid.getChildNodes();
				if (errorKids == null || errorKids.getLength() == 0) {
					continue;
				}

				// Error nodes
				for (int j = 0; j < errorKids.getLength(); j++) {
					Node errorKid = errorKids.item(j);

					// Get the values
					String code = getAttribute(errorKid, "code");
					String text = getTextContent(errorKid);

					// Make the error
					m_errors.add(new Error(ErrorCode.parse(code), text));
				}
				
				// Acquirer response code
			} else if (name.equals("ACQUIRERRESPONSECODE")) {
				this.m_acquirerResponseCode = getTextContent(kid);
				
				// Payment provider error code and description
			} else if (name.equals("PAYMENTPROVIDERERROR")) {
				// The code attribute and the text are read independently, so either can be null.
				this.m_paymentProviderErrorCode = getAttribute(kid, "code");
				this.m_paymentProviderErrorDescription = getTextContent(kid);
			}
		}
	}

	/**
	 * Parses the transaction details element
	 * 
	 * @param root
	 *            The response root element
	 */
	private void parseTransactionDetails(Element root) {
		// Find transaction details
		NodeList roots = root.getElementsByTagName("TransactionDetails");
		if (roots == null || roots.getLength() == 0) {
			return;
		}

		NodeList kids = roots.item(0).getChildNodes();
		if (kids == null || kids.getLength() == 0) {
			return;
		}

		// Transaction details nodes
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			String name = kid.getNodeName().toUpperCase();

			// Reference
			if (name.equals("REFERENCE")) {
				this.m_userReference = getTextContent(kid);

				// CardEase reference
			} else if (name.equals("CARDEASEREFERENCE")) {
				this.m_cardEaseReference = getTextContent(kid);
				
				// Transaction ID
			} else if (name.equals("GWTRANSACTIONID")) {
				this.m_transactionId = getTextContent(kid);

				// Local date time
			} else if (name.equals("LOCALDATETIME")) {
				// Each date field takes its text content plus a separate format attribute, which
				// is null when absent.
				this.m_localDateTimeFormat = getAttribute(kid, "format");
				this.m_localDateTime = getTextContent(kid);

				// UTC date time
			} else if (name.equals("UTC")) {
				this.m_utcFormat = getAttribute(kid, "format");
				this.m_utc = getTextContent(kid);

				// Extended properties
			} else if (name.equals("EXTENDEDPROPERTYLIST")) {
				parseExtendedPropertyList(kid);

				// Originating IP address geolocation
			} else if (name.equals("GEOIP")) {
				NodeList geoKids = kid.getChildNodes();

				// Get attribute of GEOIP node
				m_originatingIPAddressIsBlackListed = Boolean
						.valueOf(getAttribute(kid, "IsBlackListed"));
				m_originatingIPAddressIsKnownProxy = Boolean
						.valueOf(getAttribute(kid, "IsKnownProxy"));

				for (int j = 0; j < geoKids.getLength(); j++) {
					Node geoKid = geoKids.item(j);
					String geoName = geoKid.getNodeName().toUpperCase();

					if (geoName.equals("CITY")) {
						m_originatingIPAddressCity = getTextContent(geoKid);
					} else if (geoName.equals("CONTINENT")) {
						m_originatingIPAddressContinent = getTextContent(geoKid);
						// Continent, country and region take their text content and their code
						// attributes from the same element.
						m_originatingIPAddressContinentAlpha2 = getAttribute(
								geoKid, "alpha2");
					} else if (geoName.equals("COUNTRY")) {
						m_originatingIPAddressCountry = getTextContent(geoKid);
						m_originatingIPAddressCountryAlpha2 = getAttribute(
								geoKid, "alpha2");
						m_originatingIPAddressCountryCode = getAttribute(
								geoKid, "code");
					} else if (geoName.equals("REGION")) {
						m_originatingIPAddressRegion = getTextContent(geoKid);
						m_originatingIPAddressRegionCode = getAttribute(geoKid,
								"code");
					} else if (geoName.equals("ZIPCODE")) {
						m_originatingIPAddressZipCode = getTextContent(geoKid);
					}
				}
			} 
			// Currency data
			else if (name.equals("CURRENCYDATA")) {

				// Get values 
				String currencyCode = getAttribute(kid, "currencyCode");
				String currencySymbol = getAttribute(kid, "currencySymbol");
				String currencyAlpha = getAttribute(kid, "currencyAlpha");
				// If currencyExponent is absent or not a decimal integer, Integer.valueOf throws
				// an unchecked NumberFormatException, which propagates out of parseResponseXML.
				int currencyExponent = Integer.valueOf(getAttribute(kid,
						"currencyExponent"));

				// Create currency data instance
				m_currencyData = new CurrencyData(currencyCode, currencySymbol,
						currencyAlpha, currencyExponent);

			} else if (name.equals("GWCUSTOMERVAULTID")) {
				this.m_customerVaultId = getTextContent(kid);
			}
		}
	}

	/**
	 * Human readable string of the entire state of the response object, useful
	 * for debugging
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// Line endings follow the platform's line.separator property.
		String newline = System.getProperty("line.separator");

		StringBuilder builder = new StringBuilder();
		// The output includes the PAN, PAR and card hash exactly as stored. Null fields print as
		// "null".
		builder.append("RESPONSE:").append(newline);
		builder.append("AddressResponseData").append(": ").append(
				m_addressResponseData).append(newline);
		builder.append("AddressResult").append(": ")
				.append(m_addressResult).append(newline);
		builder.append("AmountOnlineApproved").append(": ").append(
				m_amountOnlineApproved).append(newline);
		builder.append("AuthCode").append(": ").append(m_authCode).append(
				newline);
		builder.append("AuthorisationEntity").append(": ").append(
				m_authorisationEntity).append(newline);
		builder.append("CardEaseReference").append(": ").append(
				m_cardEaseReference).append(newline);
		builder.append("CardHash").append(": ").append(m_cardHash).append(
				newline);
		builder.append("CardReference").append(": ").append(m_cardReference)
				.append(newline);
		builder.append("CardScheme").append(": ").append(m_cardScheme).append(
				newline);
		builder.append("CardSchemeId").append(": ").append(m_cardSchemeId).append(
				newline);
		builder.append("CardSchemeAccountType").append(": ").append(m_cardSchemeAccountType).append(
				newline);
		builder.append("CSCResponseData").append(": ").append(
				m_cscResponseData).append(newline);
		builder.append("CSCResult").append(": ").append(m_cscResult)
				.append(newline);
		// CurrencyData is the only field left out entirely when it is null.
		if (m_currencyData != null) {
			builder.append("CurrencyData").append(": ").append(m_currencyData)
					.append(newline);
		}
		builder.append("DoNotReauthorize").append(": ").append(
				m_doNotReauthorize).append(newline);
		builder.append("DoNotReauthorizeReason").append(": ").append(
				m_doNotReauthorizeReason).append(newline);
		builder.append("Duplicate").append(": ").append(m_duplicate).append(
				newline);
		builder.append("Errors").append(": ").append(m_errors).append(newline);
		builder.append("ExpiryDate").append(": ").append(m_expiryDate).append(
				newline);
		builder.append("ExpiryDateFormat").append(": ")
				.append(m_expiryDateFormat).append(newline);
		builder.append("ExtendedProperties").append(": ").append(
				m_extendedProperties).append(newline);
		builder.append("FallforwardToContact").append(": ").append(
				m_fallforwardToContact).append(newline);
		builder.append("ICCCertificationAuthorities").append(": ").append(
				m_iccCertificationAuthorities).append(newline);
		builder.append("ICCPublicKeyClearExisting").append(": ").append(
				m_iccPublicKeyClearExisting).append(newline);
		builder.append("ICCPublicKeyContent").append(": ").append(
				m_iccPublicKeyContent).append(newline);
		builder.append("ICCPublicKeyReplaceExisting").append(": ").append(
				m_iccPublicKeyReplaceExisting).append(newline);
		builder.append("ICCPublicKeyType").append(": ").append(
				m_iccPublicKeyType).append(newline);
		builder.append("ICCTags").append(": ").append(m_iccTags).append(
				newline);
		builder.append("ICCType").append(": ").append(m_iccType).append(newline);
		builder.append("IssueNumber").append(": ").append(m_issueNumber)
				.append(newline);
		builder.append("LocalDateTime").append(": ").append(m_localDateTime)
				.append(newline);
		builder.append("LocalDateTimeFormat").append(": ").append(
				m_localDateTimeFormat).append(newline);
		builder.append("OriginatingIPAddressCity").append(": ").append(
				m_originatingIPAddressCity).append(newline);
		builder.append("OnlinePinRequired").append(": ").append(
				m_onlinePinRequired).append(newline);
		builder.append("OriginatingIPAddressContinent").append(": ").append(
				m_originatingIPAddressContinent).append(newline);
		builder.append("OriginatingIPAddressContinentAlpha2").append(": ")
				.append(m_originatingIPAddressContinentAlpha2).append(newline);
		builder.append("OriginatingIPAddressCountry").append(": ").append(
				m_originatingIPAddressCountry).append(newline);
		builder.append("OriginatingIPAddressCountryAlpha2").append(": ")
				.append(m_originatingIPAddressCountryAlpha2).append(newline);
		builder.append("OriginatingIPAddressCountryCode").append(": ").append(
				m_originatingIPAddressCountryCode).append(newline);
		builder.append("OriginatingIPAddressIsBlackListed").append(": ")
				.append(m_originatingIPAddressIsBlackListed).append(newline);
		builder.append("OriginatingIPAddressIsKnownProxy").append(": ").append(
				m_originatingIPAddressIsKnownProxy).append(newline);
		builder.append("OriginatingIPAddressRegion").append(": ").append(
				m_originatingIPAddressRegion).append(newline);
		builder.append("OriginatingIPAddressRegionCode").append(": ").append(
				m_originatingIPAddressRegionCode).append(newline);
		builder.append("OriginatingIPAddressZipCode").append(": ").append(
				m_originatingIPAddressZipCode).append(newline);
		builder.append("PAR").append(": ").append(m_par).append(newline);
		builder.append("PAN").append(": ").append(m_pan).append(newline);
		builder.append("Funding Card").append(": ").append(m_fundingCard)
				.append(newline);
		builder.append("ResultCode").append(": ").append(m_resultCode).append(
				newline);
		builder.append("StartDate").append(": ").append(m_startDate).append(
				newline);
		builder.append("StartDateFormat").append(": ").append(m_startDateFormat)
				.append(newline);
		builder.append("UserReference").append(": ").append(m_userReference)
				.append(newline);
		builder.append("UTC").append(": ").append(m_utc).append(newline);
		builder.append("UTCFormat").append(": ").append(m_utcFormat).append(
				newline);
		builder.append("VoiceReferralTelephoneNumber").append(": ").append(
				m_voiceReferralTelephoneNumber).append(newline);
		builder.append("ZipCodeResponseData").append(": ").append(
				m_zipCodeResponseData).append(newline);
		builder.append("ZipCodeResult").append(": ").append(m_zipCodeResult)
				.append(newline);

		return builder.toString();
	}

}
