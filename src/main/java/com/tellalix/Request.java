package com.tellalix;

import com.tellalix.internal.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contains all information surrounding a transaction request to be processed by the payment gateway
 * 
 * <p>
 * This object provides setter methods for all of the data items that can be sent to the payment gateway.<br>
 * Most are optional and only applicable when processing certain transaction types.
 * </p>
 */
public class Request {
  
  //Private members
  private List<TransactionLink> m_transactionLinks;
  /**
   * Enum fields default to a member such as Empty rather than null. The XML code compares against
   * those members to decide whether to write an element.
   */
  private ThreeDSecureCardHolderEnrolled m_3DSecureCardHolderEnrolled = ThreeDSecureCardHolderEnrolled.Empty;
  private String m_3DSecureECI = null;
  private String m_3DSecureIAV = null;
  private String m_3DSecureIAVAlgorithm = null;
  private IAVFormat m_3DSecureIAVFormat = IAVFormat.Base64;
  private ThreeDSecureTransactionStatus m_3DSecureTransactionStatus = ThreeDSecureTransactionStatus.Empty;
  private String m_3DSecureVersion;
  private String m_3DSecureDirectoryServerTransactionId;
  private String m_3DSecureServerTransactionId;
  private String m_3DSecureXID = null;
  private XIDFormat m_3DSecureXIDFormat = XIDFormat.Ascii;
  private String m_address = null;
  private String m_amount = null;
  private String m_amountOther = null;
  private String m_amountOtherTransactionFee = null;
  private String m_amountTip = null;
  private AmountUnit m_amountUnit = AmountUnit.Minor;
  private AmountType m_amountType = AmountType.Unknown;
  private String m_authCode = null;
  private boolean m_autoConfirm = false;
  private boolean m_allowMultipleConfirms = true;
  private String m_batchReference = null;
  private String m_cardEaseReference = null;
  private String m_transactionId = null;
  private HashMap<String,String> m_merchantDefinedFields = null;
  private PurchaseLevel2Data m_purchaseLevel2Data = null;
  private BillingInformation m_billingInformation = null;
  /**
   * Written as the version attribute of Request. A null value drops the attribute.
   */
  private String m_cardEaseXMLVersion = "1.5.0";
  private String m_cardHash = null;
  /**
   * Address and Name members start as empty objects, but the XML code treats null and isEmpty()
   * alike, so callers may also set them to null.
   */
  private Address m_cardHolderAddress = new Address();
  /**
   * Lists start empty, but setters may store null or a caller's own list. The add methods below
   * handle both cases.
   */
  private List<EmailAddress> m_cardHolderEmailAddresses = new ArrayList<EmailAddress>();
  private Name m_cardHolderName = new Name();
  private List<PhoneNumber> m_cardHolderPhoneNumbers = new ArrayList<PhoneNumber>();
  private String m_cardReference = null;
  private boolean m_contactless = false;
  private String m_csc = null;
  private String m_currencyCode = null;
  private boolean m_debtRepayment = false;
  private DCC m_dcc = new DCC();
  private CredentialOnFile m_credentialOnFile;
  private Address m_deliveryAddress = new Address();
  private List<EmailAddress> m_deliveryEmailAddresses = new ArrayList<EmailAddress>();
  private Name m_deliveryName = new Name();
  private List<PhoneNumber> m_deliveryPhoneNumbers = new ArrayList<PhoneNumber>();
  private String m_expiryDate = null;
  private String m_expiryDateFormat = "yyMM";
  private List<ExtendedProperty> m_extendedProperties = new ArrayList<ExtendedProperty>();
  private List<FeatureToken> m_featureTokens = new ArrayList<FeatureToken>();
  private boolean m_iccFallback = false;
  private List<ICCTag> m_iccTags = new ArrayList<ICCTag>();
  private String m_iccType = "EMV";
  private Address m_invoiceAddress = new Address();
  private List<EmailAddress> m_invoiceEmailAddresses = new ArrayList<EmailAddress>();
  private Name m_invoiceName = new Name();
  private List<PhoneNumber> m_invoicePhoneNumbers = new ArrayList<PhoneNumber>();
  private String m_issueNumber = null;
  private String m_machineReference = null;
  /**
   * The default type attribute for Manual entry. It is not used by the encrypted key-entry branch.
   */
  private String m_manualType = "cnp";
  private String m_offlineDateTime = null;
  private String m_offlineDateTimeFormat = "ddMMyy HHmmss";
  private String m_originatingIPAddress = null;
  private String m_pan = null;
  private List<Product> m_products = new ArrayList<Product>();
  /**
   * Requests are Auth unless set otherwise.
   */
  private RequestType m_requestType = RequestType.Auth;
  private String m_softwareName = null;
  private String m_softwareVersion = null;
  private String m_startDate = null;
  private String m_startDateFormat = "yyMM";
  private String m_subType = null;
  private String m_terminalID = null;
  private TerminalCapabilities m_terminalCapabilities = null;
  private String m_track1 = null;
  private String m_track2 = null;
  private String m_track3 = null;
  private String m_transactionKey = null;
  private String m_userReference = null;
  private VoiceReferralResult m_voiceReferralResult = VoiceReferralResult.Empty;
  private VoidReason m_voidReason = VoidReason.Empty;
  private String m_zipCode = null;  
  private PointOfInteraction m_pointOfInteraction = null;
  private String m_apiKey = null;
  private String m_posGuid = null;
  private String m_applicationId = null;
  private String m_encryptedPanKeyEntryData = null;
  private String m_laneId = null;
  private String m_merchantProcessorId = null;
  private String m_customerVaultCommand  = null;
  private String m_customerVaultId = null;
  /**
   * Boxed, unlike the other flags, and unboxed in generateRequestXml, so it must never be null
   * there.
   */
  private Boolean m_omniSale = false;
  
  public CredentialOnFile getCredentialOnFile() {
    return m_credentialOnFile;
  }

  public void setCredentialOnFile(CredentialOnFile credentialOnFile) {
    // Once set, the CredentialOnFile element is always written, so its initiatedBy must be
    // non-null.
    m_credentialOnFile = credentialOnFile;
  }
  
  /**
   * Add an email address to the request's CardHolder
   * @param emailAddress An instance of the EmailAddress object.
   */
  public void addCardHolderEmailAddress(EmailAddress emailAddress)
  {
    //Lazy initialise
    if(m_cardHolderEmailAddresses == null)
    {
      // The list is null only after a setter stored null, and re-creating it keeps the item from
      // being lost. If the list came from a caller, that caller's list is changed too.
      m_cardHolderEmailAddresses = new ArrayList<EmailAddress>();
    }
    
    m_cardHolderEmailAddresses.add(emailAddress);
  }
  
  /**
   * Add a phone number to the request's CardHolder
   * @param phoneNumber An instance of the PhoneNumber object.
   */
  public void addCardHolderPhoneNumber(PhoneNumber phoneNumber)
  {
    //Lazy initialise
    if(m_cardHolderPhoneNumbers == null)
    {
      // Same null handling as the email list. Each phone number needs a non-null type when the XML
      // is written.
      m_cardHolderPhoneNumbers = new ArrayList<PhoneNumber>();
    }
    
    m_cardHolderPhoneNumbers.add(phoneNumber);
  }
  
  /**
   * Add an email address to the request's Delivery Address
   * @param emailAddress An instance of the EmailAddress object.
   */
  public void addDeliveryEmailAddress(EmailAddress emailAddress)
  {
    //Lazy initialise
    if(m_deliveryEmailAddresses == null)
    {
      m_deliveryEmailAddresses = new ArrayList<EmailAddress>();
    }
    
    m_deliveryEmailAddresses.add(emailAddress);
  }
  
  /**
   * Add a phone number to the request's Delivery Address
   * @param phoneNumber An instance of the PhoneNumber object.
   */
  public void addDeliveryPhoneNumber(PhoneNumber phoneNumber)
  {
    //Lazy initialise
    if(m_deliveryPhoneNumbers == null)
    {
      m_deliveryPhoneNumbers = new ArrayList<PhoneNumber>();
    }
    
    m_deliveryPhoneNumbers.add(phoneNumber);
  }
  
  /**
   * Add an extended property to the request
   * @param extendedProperty An instance of the ExtendedProperty object.
   */
  public void addExtendedProperty(ExtendedProperty extendedProperty)
  {
    //Lazy initialise
    if(m_extendedProperties == null)
    {
      m_extendedProperties = new ArrayList<ExtendedProperty>();
    }
    
    m_extendedProperties.add(extendedProperty);
  }
  
  /**
   * Add a feature token to the request.
   * @param featureToken An instance of the FeatureToken object.
   */
  public void addFeatureToken(FeatureToken featureToken)
  {
    //Lazy initialise
    if(m_featureTokens == null)
    {
      m_featureTokens = new ArrayList<FeatureToken>();
    }
    
    m_featureTokens.add(featureToken);
  }

  /**
   * Add an ICC tag to the request
   * @param iccTag An instance of the ICCTag object.
   */
  public void addICCTag(ICCTag iccTag)
  {
    //Lazy initialise
    if(m_iccTags == null)
    {
      m_iccTags = new ArrayList<ICCTag>();
    }
    
    // Null tags are accepted here and skipped when the XML is written.
    m_iccTags.add(iccTag);
  }
  
  /**
   * Add an email address to the request's Invoice
   * @param emailAddress An instance of the EmailAddress object.
   */
  public void addInvoiceEmailAddress(EmailAddress emailAddress)
  {
    //Lazy initialise
    if(m_invoiceEmailAddresses == null)
    {
      m_invoiceEmailAddresses = new ArrayList<EmailAddress>();
    }
    
    m_invoiceEmailAddresses.add(emailAddress);
  }
  
  /**
   * Add a phone number to the request's Invoice
   * @param phoneNumber An instance of the PhoneNumber object.
   */
  public void addInvoicePhoneNumber(PhoneNumber phoneNumber)
  {
    //Lazy initialise
    if(m_invoicePhoneNumbers == null)
    {
      m_invoicePhoneNumbers = new ArrayList<PhoneNumber>();
    }
    
    m_invoicePhoneNumbers.add(phoneNumber);
  }
  
  /**
   * Add a product to the list of products in the request
   * @param product An instance of the Product object.
   */
  public void addProduct(Product product)
  {
    //Lazy initialise
    if(m_products == null)
    {
      m_products = new ArrayList<Product>();
    }
    
    // A product's XML id is its list position, so insertion order sets the ids.
    m_products.add(product);
  }

  /**
   * Generate the XML document representing this request
   * @param xml XMLWriter object to write the request doc to.
   * @throws CardEaseXMLRequestException If a problem occurred when generating the payload
   */
  protected void generateRequestXml(XMLWriter xml) throws CardEaseXMLRequestException
  {
    // Elements are written in a fixed order: TransactionDetails, TerminalDetails, CardDetails,
    // then CredentialOnFile. Every start call must be matched by an end call in the same branch,
    // or every later element ends up nested in the wrong parent.
    try
    {
      xml.writeStartDocument(true);
      xml.writeStartElement("Request");
      xml.writeAttributeString("type", "CardEaseXML");
      
      //Only write the version attribute if a version is set
      if(m_cardEaseXMLVersion != null)
      {
        xml.writeAttributeString("version", m_cardEaseXMLVersion);
      }
      
      //Write TransactionDetails
      xml.writeStartElement("TransactionDetails");
      xml.writeStartElement("MessageType");
      
      if(m_autoConfirm)
      {
        // Only true is written. False stays implicit except for the deferred auth and offline case
        // below.
        xml.writeAttributeString("autoconfirm", "true");
      }
      
      // m_omniSale is a boxed Boolean unboxed here, so it must be non-null when the XML is
      // generated.
      if(m_omniSale)
      {
        xml.writeAttributeString("omniSale", "true");
      }
      
      //If deferred auth or offline and autoconfirm not set then explicitly set the attribute to false.
      if((m_requestType == RequestType.DeferredAuth || m_requestType == RequestType.Offline) && m_autoConfirm == false)
      {
        // Cannot duplicate the attribute written above, since that branch needs m_autoConfirm to
        // be true.
        xml.writeAttributeString("autoconfirm", "false");
      }
  
      //Add allowMultipleConfirm only if confirming and allowMultipleConfirm is set to false.
      if(m_requestType == RequestType.Conf && m_allowMultipleConfirms == false)
      {
        // The default true is never written. Only an explicit false on a Conf request reaches the
        // XML, so setConfirmAllowMultiple has no effect on other request types.
        xml.writeAttributeString("allowMultipleConfirm", "false");
      }
  
      if(m_subType != null)
      {
        xml.writeAttributeString("subtype", m_subType);
      }
  
      // The request type's toString() becomes the MessageType text, so changing it changes what
      // the gateway receives.
      xml.writeString(m_requestType.toString());
      xml.writeEndElement();
  
      if(m_offlineDateTime != null)
      {
        // Written for any request type once an offline time is set. A null format drops the format
        // attribute.
        xml.writeStartElement("OfflineDateTime");
  
        if(m_offlineDateTimeFormat != null)
        {
          xml.writeAttributeString("format", m_offlineDateTimeFormat);
        }
  
        xml.writeString(m_offlineDateTime);
        xml.writeEndElement();
  
      }
  
      if(m_originatingIPAddress != null)
      {
        xml.writeElementString("OriginatingIP", m_originatingIPAddress);
      }
  
      if(m_userReference != null)
      {
        xml.writeElementString("Reference", m_userReference);
      }
      
      
      //Transaction links
      if(m_transactionLinks != null) {
        // A non-null but empty list still writes an empty TransactionLinks element. Only null
        // leaves it out.
        xml.writeStartElement("TransactionLinks");
        if(m_transactionLinks.size() > 0) {
          
          for(int i = 0; i < m_transactionLinks.size(); i++) {
            if(m_transactionLinks.get(i).getGuid() != null && m_transactionLinks.get(i).getTransactionLinkType() != null) {
              // Links missing either the GUID or the type are skipped rather than written
              // half-filled.
              xml.writeStartElement("Link");
              xml.writeAttributeString("type", m_transactionLinks.get(i).getTransactionLinkType().toString());
              xml.writeString(m_transactionLinks.get(i).getGuid());
              xml.writeEndElement(); 
            }
          }
        }
        // Closes TransactionLinks whether or not any Link was written.
        xml.writeEndElement();
      }
      
  
      //Delivery information
      if(!(
          (m_deliveryAddress == null || m_deliveryAddress.isEmpty())
          && (m_deliveryEmailAddresses == null || m_deliveryEmailAddresses.size() == 0)
          && (m_deliveryName == null || m_deliveryName.isEmpty())
          && (m_deliveryPhoneNumbers == null || m_deliveryPhoneNumbers.size() == 0)
          )
      )
      {
        // The outer test is the union of the Address test and the Contact test below, so Delivery
        // is never written empty. The three tests must change together.
        xml.writeStartElement("Delivery"); 
  
        //Address only valid if it is not empty
        if(m_deliveryAddress != null && !m_deliveryAddress.isEmpty())
        {
          xml.writeStartElement("Address");
          xml.writeAttributeString("format","standard");
  
          if(m_deliveryAddress.getRecipient() != null)
          {
            List<String> recipient = m_deliveryAddress.getRecipient();
  
            for(int x = 0; x < recipient.size(); x++)
            {
              xml.writeStartElement("Recipient");
              // Ids are 1-based list positions: the third recipient gets id 3.
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeString(recipient.get(x).toString());
              xml.writeEndElement();
            }
          }
  
          if(m_deliveryAddress.getLines() != null)
          {
            List<String> lines = m_deliveryAddress.getLines();
  
            for(int x = 0; x < lines.size(); x++)
            {
              xml.writeStartElement("Line");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeString(lines.get(x).toString());
              xml.writeEndElement();
            }
          }
  
          if(m_deliveryAddress.getCity() != null)
          {
            xml.writeElementString("City",m_deliveryAddress.getCity());
          }
  
          if(m_deliveryAddress.getState() != null)
          {
            xml.writeElementString("State",m_deliveryAddress.getState());
          }
  
          if(m_deliveryAddress.getZipCode() != null)
          {
            xml.writeElementString("ZipCode",m_deliveryAddress.getZipCode());
          }
  
          if(m_deliveryAddress.getCountry() != null)
          {
            xml.writeElementString("Country",m_deliveryAddress.getCountry());
          }
  
          xml.writeEndElement(); //End Address
        }
  
        //Contact only valid if one of the following are specified
        if(!(
            (m_deliveryEmailAddresses == null || m_deliveryEmailAddresses.size() == 0)
            && (m_deliveryName == null || m_deliveryName.isEmpty())
            && (m_deliveryPhoneNumbers == null || m_deliveryPhoneNumbers.size() == 0)
            )
        ) 
        {
          xml.writeStartElement("Contact");
  
          //Email addresses
          if(m_deliveryEmailAddresses != null && m_deliveryEmailAddresses.size() != 0)
          {
            xml.writeStartElement("EmailAddressList");
    
            for(int x = 0; x < m_deliveryEmailAddresses.size(); x++)
            {
              EmailAddress email = m_deliveryEmailAddresses.get(x);
              xml.writeStartElement("EmailAddress");
              xml.writeAttributeString("id",Integer.toString(x+1));
              // The email type must be non-null, because its toString() is written without a
              // check.
              xml.writeAttributeString("type",email.getType().toString());
              xml.writeString(email.getAddress());
              xml.writeEndElement();
            }
    
            xml.writeEndElement();
          }
   
          //Name
          if(m_deliveryName != null && !m_deliveryName.isEmpty())
          {
            xml.writeStartElement("Name");
  
            if(m_deliveryName.getTitle() != null)
            {
              xml.writeElementString("Title",m_deliveryName.getTitle());
            }
  
            if(m_deliveryName.getFirstName() != null)
            {
              xml.writeElementString("FirstName",m_deliveryName.getFirstName());
            }
  
            if(m_deliveryName.getInitials() != null)
            {
              xml.writeElementString("Initials",m_deliveryName.getInitials());
            }
            
            if(m_deliveryName.getLastName() != null)
            {
              xml.writeElementString("LastName",m_deliveryName.getLastName());
            }
            
            xml.writeEndElement();	
          }
          
          //Phone number list
          if(m_deliveryPhoneNumbers != null && m_deliveryPhoneNumbers.size() != 0)
          {
            xml.writeStartElement("PhoneNumberList");
    
            for(int x = 0; x < m_deliveryPhoneNumbers.size(); x++)
            {
              PhoneNumber phone = m_deliveryPhoneNumbers.get(x);
              xml.writeStartElement("PhoneNumber");
              xml.writeAttributeString("id",Integer.toString(x+1));
              // The phone type must be non-null, because its toString() is written without a
              // check.
              xml.writeAttributeString("type",phone.getType().toString());
              xml.writeString(phone.getNumber());
              xml.writeEndElement();
  
            }
    
            xml.writeEndElement();
          }
  
          //Closing Contact
          xml.writeEndElement();
        } //End Contact
        
        //Closing Delivery
        xml.writeEndElement();
  
      } //End building Delivery
  
  
  
      //Extended property list
      if(m_extendedProperties != null && m_extendedProperties.size() != 0)
      {
        // Each property's name becomes its id attribute. Duplicate names are written as they are.
        xml.writeStartElement("ExtendedPropertyList");
        for(ExtendedProperty ep:m_extendedProperties)
        {
          xml.writeStartElement("ExtendedProperty");
          xml.writeAttributeString("id",ep.getName());
          xml.writeString(ep.getValue());
          xml.writeEndElement();
        }
        
        xml.writeEndElement();
      }
  
      //Merchant defined fields
      if(m_merchantDefinedFields != null && m_merchantDefinedFields.size() > 0)
      {
        xml.writeStartElement("MerchantDefinedFields");
        
        // HashMap iteration order is unspecified, so the Field order can differ between runs.
        for(String key:m_merchantDefinedFields.keySet())
        {
          // Entries with a null value are skipped. A map holding only null values still writes an
          // empty MerchantDefinedFields element.
          if(m_merchantDefinedFields.get(key) != null)
          {
            xml.writeStartElement("Field");
            // Map keys are translated to XML ids here, so a key must be one that
            // MerchantDefinedFieldsKeys.getXmlId accepts.
            xml.writeAttributeString("id", MerchantDefinedFieldsKeys.getXmlId(key));
            xml.writeString(m_merchantDefinedFields.get(key));
            xml.writeEndElement();
          }
        }
        
        xml.writeEndElement();
      }
      
      //Invoice information
      if(!(
          (m_invoiceAddress == null || m_invoiceAddress.isEmpty())
          && (m_invoiceEmailAddresses == null || m_invoiceEmailAddresses.size() == 0)
          && (m_invoiceName == null || m_invoiceName.isEmpty())
          && (m_invoicePhoneNumbers == null || m_invoicePhoneNumbers.size() == 0)
          )
      )
      {
        // Same layout and rules as Delivery. Keep the two blocks in step.
        xml.writeStartElement("Invoice");
  
        //Address only valid if it is not empty
        if(m_invoiceAddress != null && !m_invoiceAddress.isEmpty())
        {
          xml.writeStartElement("Address");
          xml.writeAttributeString("format","standard");
  
          if(m_invoiceAddress.getRecipient() != null)
          {
            List<String> recipient = m_invoiceAddress.getRecipient();
  
            for(int x = 0; x < recipient.size(); x++)
            {
              xml.writeStartElement("Recipient");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeString(recipient.get(x).toString());
              xml.writeEndElement();
            }
          }
  
          if(m_invoiceAddress.getLines() != null)
          {
            List<String> lines = m_invoiceAddress.getLines();
  
            for(int x = 0; x < lines.size(); x++)
            {
              xml.writeStartElement("Line");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeString(lines.get(x).toString());
              xml.writeEndElement();
            }
          }
  
          if(m_invoiceAddress.getCity() != null)
          {
            xml.writeElementString("City",m_invoiceAddress.getCity());
          }
  
          if(m_invoiceAddress.getState() != null)
          {
            xml.writeElementString("State",m_invoiceAddress.getState());
          }
  
          if(m_invoiceAddress.getZipCode() != null)
          {
            xml.writeElementString("ZipCode",m_invoiceAddress.getZipCode());
          }
  
          if(m_invoiceAddress.getCountry() != null)
          {
            xml.writeElementString("Country",m_invoiceAddress.getCountry());
          }
  
          xml.writeEndElement(); //End Address
        }
  
        //Contact only valid if one of the following are specified
        if(!(
            (m_invoiceEmailAddresses == null || m_invoiceEmailAddresses.size() == 0)
            && (m_invoiceName == null || m_invoiceName.isEmpty())
            && (m_invoicePhoneNumbers == null || m_invoicePhoneNumbers.size() == 0)
            )
        ) 
        {
          xml.writeStartElement("Contact");
  
          //Email addresses
          if(m_invoiceEmailAddresses != null && m_invoiceEmailAddresses.size() != 0)
          {
            xml.writeStartElement("EmailAddressList");
    
            for(int x = 0; x < m_invoiceEmailAddresses.size(); x++)
            {
              EmailAddress email = m_invoiceEmailAddresses.get(x);
              xml.writeStartElement("EmailAddress");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeAttributeString("type",email.getType().toString());
              xml.writeString(email.getAddress());
              xml.writeEndElement();
            }
    
            xml.writeEndElement();
          }
   
          //Name
          if(m_invoiceName != null && !m_invoiceName.isEmpty())
          {
            xml.writeStartElement("Name");
  
            if(m_invoiceName.getTitle() != null)
            {
              xml.writeElementString("Title",m_invoiceName.getTitle());
            }
  
            if(m_invoiceName.getFirstName() != null)
            {
              xml.writeElementString("FirstName",m_invoiceName.getFirstName());
            }
  
            if(m_invoiceName.getInitials() != null)
            {
              xml.writeElementString("Initials",m_invoiceName.getInitials());
            }
            
            if(m_invoiceName.getLastName() != null)
            {
              xml.writeElementString("LastName",m_invoiceName.getLastName());
            }
            
            xml.writeEndElement();	
          }
          
          //Phone number list
          if(m_invoicePhoneNumbers != null && m_invoicePhoneNumbers.size() != 0)
          {
            xml.writeStartElement("PhoneNumberList");
    
            for(int x = 0; x < m_invoicePhoneNumbers.size(); x++)
            {
              PhoneNumber phone = m_invoicePhoneNumbers.get(x);
              xml.writeStartElement("PhoneNumber");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeAttributeString("type",phone.getType().toString());
              xml.writeString(phone.getNumber());
              xml.writeEndElement();
  
            }
    
            xml.writeEndElement();
          }
  
          //Closing Contact
          xml.writeEndElement();
        } //End Contact
        
        //Closing Invoice
        xml.writeEndElement();
  
      } //End building Invoice
  
  
      //Products
      if(m_products != null && m_products.size() != 0)
      {
        xml.writeStartElement("ProductList");
  
        for(int x = 0; x < m_products.size(); x++)
        {
          xml.writeStartElement("Product");
          xml.writeAttributeString("id",Integer.toString(x+1)); //ID is simple list position
  
          Product product = m_products.get(x);
  
          //Mandatory
          if(product.getAmount() != null)
          {
            // A product whose amount is null gets no Amount element, and nothing here rejects it.
            xml.writeStartElement("Amount");
  
            // Minor is the unit when no attribute is present, so only Major is marked.
            if(product.getAmountUnit() == AmountUnit.Major)
            {
              xml.writeAttributeString("unit","major");
            }
            
            xml.writeString(product.getAmount());
            xml.writeEndElement();  
          }
          
          if(product.getCategory() != null)
          {
            xml.writeElementString("Category",product.getCategory());
          }
  
          if(product.getCode() != null)
          {
            xml.writeElementString("Code",product.getCode());
          }
  
          if(product.getDescription() != null)
          {
            xml.writeElementString("Description",product.getDescription());
          }
  
          if(product.getCurrencyCode() != null)
          {
            xml.writeElementString("CurrencyCode",product.getCurrencyCode());
          }
  
          if(product.getName() != null)
          {
            xml.writeElementString("Name",product.getName());
          }
  
          if(product.getQuantity() != null)
          {
            xml.writeElementString("Quantity",product.getQuantity());
          }
  
          if(product.getRisk() != null)
          {
            xml.writeElementString("Risk",product.getRisk().toString());
          }
  
          if(product.getType() != null)
          {
            xml.writeElementString("Type",product.getType());
          }
  
  
          //Closing Product
          xml.writeEndElement();
  
        }
  
        //Closing ProductList
        xml.writeEndElement();
  
      } //End building ProductList
  
  
  
      //Reference
      if(m_batchReference != null)
      {
        xml.writeElementString("BatchReference", m_batchReference);
      }
  
      if(m_cardEaseReference != null)
      {
        xml.writeElementString("CardEaseReference",m_cardEaseReference);
      }
  
      //Amount
      if(m_amount != null)
      {
        // The other, fee and tip amounts are attributes of this element, so all of them are
        // dropped when m_amount is null.
        xml.writeStartElement("Amount");
  
        // This one unit attribute covers the main amount and its other, fee and tip attributes.
        if(m_amountUnit == AmountUnit.Major)
        {
          xml.writeAttributeString("unit","major");
        }
  
        if(m_amountType != AmountType.Unknown)
        {
          // Unknown is the default and is never sent.
          xml.writeAttributeString("type",m_amountType.toString());
        }
  
        if(m_amountOther != null)
        {
          xml.writeAttributeString("other", m_amountOther);
        }
  
        if(m_amountOtherTransactionFee != null)
        {
          xml.writeAttributeString("otherTransactionFee", m_amountOtherTransactionFee);
        }
  
        if(m_amountTip != null)
        {
          xml.writeAttributeString("tip", m_amountTip);
        }
  
        xml.writeString(m_amount);
        xml.writeEndElement();
      }
      
  
      //Level2Data
      if(m_purchaseLevel2Data != null)
      {
        // Written whenever the object is set, even when both PONumber and TaxAmount are null or
        // empty, which gives an empty Level2Data element.
        xml.writeStartElement("Level2Data");    
          if(m_purchaseLevel2Data.getPONumber() != null && !m_purchaseLevel2Data.getPONumber().isEmpty()) {
              xml.writeElementString("PONumber", m_purchaseLevel2Data.getPONumber());
          }    
          if(m_purchaseLevel2Data.getTaxAmount() != null && !m_purchaseLevel2Data.getTaxAmount().isEmpty()) {
              xml.writeElementString("TaxAmount", m_purchaseLevel2Data.getTaxAmount());
          }
        xml.writeEndElement();
    }
  
      //CurrencyCode
      if(m_currencyCode != null)
      {
        xml.writeElementString("CurrencyCode",m_currencyCode);
      }
      
      //GwCustomerVault
      if(m_customerVaultCommand != null)
      {
        xml.writeElementString("GwCustomerVault",m_customerVaultCommand);
      }
      
      //GwCustomerVaultId
      if(m_customerVaultId != null)
      {
        xml.writeElementString("GwCustomerVaultId",m_customerVaultId);
      }
      
      //MerchantProcessorId
      if(m_merchantProcessorId != null)
      {
        xml.writeElementString("MerchantProcessorId",m_merchantProcessorId);
      }
  
      //DebtRepayment
      if(m_debtRepayment)
      {
        // Reached only when the flag is true, so the text is always "true".
        xml.writeStartElement("DebtRepayment");
        xml.writeString(Boolean.toString(getDebtRepayment()));
        xml.writeEndElement();
      }
  
      //BillingInformation
      if(m_billingInformation != null)
  {
  // Written whenever billing information is set. Email and TelephoneNumber are written whether or
  // not the Address is.
  xml.writeStartElement("BillingDetails"); //Open Billing Info    
    
      //Address
      if(	(m_billingInformation.getLine1() != null && !m_billingInformation.getLine1().isEmpty()) 		||
        (m_billingInformation.getLine2() != null && !m_billingInformation.getLine2().isEmpty()) 		||
        (m_billingInformation.getCity() != null && !m_billingInformation.getCity().isEmpty()) 		||
        (m_billingInformation.getState() != null && !m_billingInformation.getState().isEmpty()) 		||
        (m_billingInformation.getZipCode() != null && !m_billingInformation.getZipCode().isEmpty()) 	||
        (m_billingInformation.getCountry() != null && !m_billingInformation.getCountry().isEmpty())		)
      {
        // The guard above treats empty strings as absent, but the writes below check only for
        // null. Once any field is non-empty, empty siblings are written as empty elements.
        xml.writeStartElement("Address"); //Open Address
        
          if(m_billingInformation.getLine1() != null)
          {
            xml.writeStartElement("Line"); //Open Line
            // Line ids are fixed, so Line2 keeps id 2 even when Line1 is null.
            xml.writeAttributeString("id", Integer.toString(1));
            xml.writeString(m_billingInformation.getLine1());
            xml.writeEndElement(); //Close Line
          }
          
          if(m_billingInformation.getLine2() != null)
          {
            xml.writeStartElement("Line"); //Open Line
            xml.writeAttributeString("id", Integer.toString(2));
            xml.writeString(m_billingInformation.getLine2());
            xml.writeEndElement(); //Close Line
          }
          
          if(m_billingInformation.getCity() != null)
          {
            xml.writeElementString("City", m_billingInformation.getCity());
          }
          
          if(m_billingInformation.getState() != null)
          {
            xml.writeElementString("State", m_billingInformation.getState());
          }
          
          if(m_billingInformation.getZipCode() != null)
          {
            xml.writeElementString("ZipCode", m_billingInformation.getZipCode());
          }
          
          if(m_billingInformation.getCountry() != null)
          {
            xml.writeElementString("Country", m_billingInformation.getCountry());
          }
          
        xml.writeEndElement(); //Close Address
      }
      
      //Email
      if(m_billingInformation.getEmailAddress() != null)
      {
        xml.writeElementString("Email", m_billingInformation.getEmailAddress());
      }
      
      //Telephone
      if(m_billingInformation.getTelephoneNumber() != null)
      {
        xml.writeElementString("TelephoneNumber", m_billingInformation.getTelephoneNumber());
      }
  
  xml.writeEndElement(); //Close Billing Info
  }
           
      //DCC
      if((m_dcc != null) && (m_dcc.getAmount() != null)) //Neccessary to have dcc amount
      {
        // The whole DCC element depends only on the DCC amount. Once it is set, currency code,
        // exchange rate and margin rate are written without a null check.
        xml.writeStartElement("DCC");  //Open DCC
  
          xml.writeElementString("CurrencyCode",m_dcc.getCurrencyCode()); //Mandatory
  
          xml.writeStartElement("Amount"); //Open Amount
          if(m_dcc.getAmountUnit() == AmountUnit.Major) //Optional
          {
            xml.writeAttributeString("unit","major");
          }
          
          if(m_dcc.getAmountOther() != null) //Optional
          {
            xml.writeAttributeString("other",m_dcc.getAmountOther());
          }
          
          if(m_dcc.getAmountOtherTransactionFee() != null) //Optional
          {
            xml.writeAttributeString("otherTransactionFee", m_dcc.getAmountOtherTransactionFee());
          }
  
          if(m_dcc.getAmountTip() != null) //Optional
          {
            xml.writeAttributeString("tip", m_dcc.getAmountTip());
          }
          xml.writeString(m_dcc.getAmount());
          xml.writeEndElement();  //Close Amount
  
          // Exchange rate and margin rate are written unconditionally inside DCC, so both must be
          // set along with the amount.
          xml.writeElementString("ExchangeRate",m_dcc.getExchangeRate());
          xml.writeElementString("MarginRate",m_dcc.getMarginRate());
  
          if(m_dcc.getCommissionAmount() != null)
          {
            xml.writeStartElement("CommissionAmount");
            // The commission has its own unit flag, separate from the DCC amount unit.
            if(m_dcc.getCommisssionAmountUnit() == AmountUnit.Major)
            {
              xml.writeAttributeString("unit", "major");
            }
            //Otherwise by default unit = minor
            
            xml.writeString(m_dcc.getCommissionAmount());
            xml.writeEndElement();
          }
  
        xml.writeEndElement(); //Close DCC
      }
  
      //VoiceReferralResult (voice referral notification only)
      if(m_requestType == RequestType.VoiceReferralNotification)
      {
        // Sent for every voice referral notification, including the Empty default, which goes out
        // as its toString().
        xml.writeElementString("VoiceReferralResult", m_voiceReferralResult.toString());
      }
  
      //AuthCode (voice referral notification, offline & deferred auth only)
      if	(m_requestType == RequestType.VoiceReferralNotification ||
            m_requestType == RequestType.Offline ||
            m_requestType == RequestType.DeferredAuth)
      {
          // Auth codes set on other request types are not sent.
          if(m_authCode != null)
          {
              xml.writeElementString("AuthCode", m_authCode);
          }
      }
  
      //VoidReason (void only)
      if(m_voidReason != VoidReason.Empty)
      {
        // Not limited to void requests: any non-Empty reason is sent whatever the request type.
        xml.writeElementString("VoidReason", m_voidReason.toString());
      }
  
      if(m_transactionId != null)
      {
        xml.writeElementString("GwTransactionId", m_transactionId);
      }
  
      xml.writeEndElement();
  
      //Terminal details
      xml.writeStartElement("TerminalDetails");
  
      if(m_terminalID != null)
      {
        xml.writeElementString("TerminalID",m_terminalID);
      }
  
      if(m_transactionKey != null)
      {
        xml.writeElementString("TransactionKey",m_transactionKey);
      }
  
      if(m_machineReference != null)
      {
        xml.writeElementString("MachineReference",m_machineReference);
      }
  
      if(m_softwareName != null)
      {
        // The version is an attribute of Software, so a version without a name is not sent.
        xml.writeStartElement("Software");
  
        if(m_softwareVersion != null)
        {
          xml.writeAttributeString("version",m_softwareVersion);
        }
  
        xml.writeString(m_softwareName);
  
        xml.writeEndElement();
      }
  
      if(m_featureTokens != null && m_featureTokens.size() != 0)
      {
        xml.writeStartElement("FeatureTokens");
        
        for(FeatureToken token:m_featureTokens)
        {
          xml.writeElementString("Token",token.getValue());
        }
        
        xml.writeEndElement();
      }
  
      if(m_pointOfInteraction != null)
      {
        // Written whenever a POI is set, even if every attribute is null.
        xml.writeStartElement("POI");
        
        if(m_pointOfInteraction.getMake() != null)
        {
          xml.writeAttributeString("make", m_pointOfInteraction.getMake());
        }
        
        if(m_pointOfInteraction.getModel() != null)
        {
          xml.writeAttributeString("model", m_pointOfInteraction.getModel());
        }
        
        if(m_pointOfInteraction.getSerialNumber() != null)
        {
          xml.writeAttributeString("serialNumber", m_pointOfInteraction.getSerialNumber());
        }
        
        if(m_pointOfInteraction.getFirmwareName() != null)
        {
          xml.writeAttributeString("firmwareName", m_pointOfInteraction.getFirmwareName());
        }
        
        if(m_pointOfInteraction.getFirmwareVersion() != null)
        {
          xml.writeAttributeString("firmwareVersion", m_pointOfInteraction.getFirmwareVersion());
        }
        
        xml.writeEndElement();
      }
      
      if(m_apiKey != null) {
          xml.writeElementString("ApiKey",m_apiKey);
      }
      
      if(m_laneId != null) {
          xml.writeElementString("LaneId",m_laneId);
      }
      
      if(m_posGuid != null) {
          xml.writeElementString("PosGuid",m_posGuid);
      }
      
      if(m_applicationId != null) {
          xml.writeElementString("ApplicationId",m_applicationId);
      }

      //SDK component details
      xml.writeStartElement("Component");
      // Always written, so TerminalDetails is never empty.
      xml.writeAttributeString("version", Client.getCardEaseXMLSDKVersion());
      xml.writeString(Client.getCardEaseXMLSDKName());
      xml.writeEndElement();
  
      // Capabilities belong inside TerminalDetails, so this call must stay before the end element
      // that closes it.
      writeTerminalCapabilities(xml);
  
      xml.writeEndElement();
  
      //Card Details (only inlcuded if relevant info provided)
      if(isCardDetailsNodeNeeded())
      {
        // Only one card source is written, in this order of precedence: ICC tags, then track 2,
        // then encrypted key-entry data, then PAN or card reference. Data set for a lower source
        // is dropped when a higher one is present.
        xml.writeStartElement("CardDetails");
  
        //ICC
        if(m_iccTags != null && m_iccTags.size() != 0)
        {
          xml.writeStartElement("ICC");
  
          if(m_contactless)
          {
            xml.writeAttributeString("contactless","true");
          }
  
          // Always written, defaulting to EMV.
          xml.writeAttributeString("type",m_iccType);
  
          for(ICCTag tag:m_iccTags)
          {
            // Null entries, which addICCTag accepts, are skipped here.
            if(tag == null)
            {
              continue;
            }
  
            xml.writeStartElement("ICCTag");
            xml.writeAttributeString("tagid",tag.getID());
            
            //By default the type is binary
            if(tag.getType() == ICCTagValueType.String)
            {
              // The binary type is implied when the attribute is absent.
              xml.writeAttributeString("type", "string");
            }
            
            xml.writeString(tag.getValue());
            xml.writeEndElement();
          }
          
          xml.writeEndElement();
        }
  
        //MSR or ContactlessMSR
        else if(m_track2 != null)
        {
          // Tracks 1 and 3 reach the XML only through this branch. They are dropped when track 2
          // is null or ICC tags are present.
          xml.writeStartElement("CAT");
  
          if(m_contactless)
          {
            xml.writeAttributeString("contactless","true");
          }
  
          if(m_iccFallback)
          {
            xml.writeAttributeString("fallback","true");
          }
          
          if(m_track1 != null)
          {
            xml.writeElementString("Track1", m_track1);
          }
          
          // Always true inside this branch, which requires track 2.
          if(m_track2 != null)
          {
            xml.writeElementString("Track2", m_track2);
          }
          
          if(m_track3 != null)
          {
            xml.writeElementString("Track3", m_track3);
          }
          
          xml.writeEndElement();
        }
        //Key entered
        else if(m_encryptedPanKeyEntryData != null) {
          // The type attribute is fixed to cnp here, ignoring m_manualType. PAN, card reference,
          // card hash and dates are not sent with the encrypted data.
          xml.writeStartElement("Manual");
          xml.writeAttributeString("type","cnp");
          xml.writeElementString("EncryptedData", m_encryptedPanKeyEntryData);
          xml.writeEndElement();
        }
        //Manual entry
        else if((m_pan != null) || (m_cardReference != null))
        {
          // Entered when either PAN or card reference is set. Card hash, expiry date, start date
          // and issue number are sent only from this branch.
          xml.writeStartElement("Manual");
          
          if(m_manualType != null)
          {
            xml.writeAttributeString("type", m_manualType);
          }
          
          if(m_cardReference != null)
          {
            xml.writeElementString("CardReference", m_cardReference);
          }
          
          if (m_cardHash != null)
          {
            xml.writeElementString("CardHash", m_cardHash);
          }
          
          if(m_pan != null)
          {
            xml.writeElementString("PAN", m_pan);
          }
          
          if(m_expiryDate != null)
          {
            xml.writeStartElement("ExpiryDate");
            
            if(m_expiryDateFormat != null)
            {
              xml.writeAttributeString("format", m_expiryDateFormat);
            }
            
            xml.writeString(m_expiryDate);
            xml.writeEndElement();
          }
          
          if(m_startDate != null)
          {
            xml.writeStartElement("StartDate");
            
            if(m_startDateFormat != null)
            {
              xml.writeAttributeString("format", m_startDateFormat);
            }
            
            xml.writeString(m_startDate);
            xml.writeEndElement();
          }
  
          if(m_issueNumber != null)
          {
            xml.writeElementString("IssueNumber",m_issueNumber);
          }
          
          xml.writeEndElement();
        }
        
        //AdditionalVerification
        if((m_address != null) || (m_csc != null) || (m_zipCode != null))
        {
          // Written whichever card source branch ran, or none.
          xml.writeStartElement("AdditionalVerification");
  
          if(m_address != null)
          {
            xml.writeElementString("Address",m_address);
          }
  
          if(m_csc != null)
          {
            xml.writeElementString("CSC",m_csc);
          }
  
          if(m_zipCode != null)
          {
            xml.writeElementString("Zip",m_zipCode);
          }
          
          xml.writeEndElement();
        }
        
        //Cardholder details
        if(m_cardHolderAddress != null && !m_cardHolderAddress.isEmpty())
        {
          // Cardholder Address and Contact sit directly inside CardDetails, with no Cardholder
          // wrapper like the Delivery and Invoice elements have.
          xml.writeStartElement("Address");
          xml.writeAttributeString("format","standard");
  
          if(m_cardHolderAddress.getRecipient() != null)
          {
            List<String> recipient = m_cardHolderAddress.getRecipient();
  
            for(int x = 0; x < recipient.size(); x++)
            {
              xml.writeStartElement("Recipient");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeString(recipient.get(x).toString());
              xml.writeEndElement();
            }
          }
  
          if(m_cardHolderAddress.getLines() != null)
          {
            List<String> lines = m_cardHolderAddress.getLines();
  
            for(int x = 0; x < lines.size(); x++)
            {
              xml.writeStartElement("Line");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeString(lines.get(x).toString());
              xml.writeEndElement();
            }
          }
  
          if(m_cardHolderAddress.getCity() != null)
          {
            xml.writeElementString("City",m_cardHolderAddress.getCity());
          }
  
          if(m_cardHolderAddress.getState() != null)
          {
            xml.writeElementString("State",m_cardHolderAddress.getState());
          }
  
          if(m_cardHolderAddress.getZipCode() != null)
          {
            xml.writeElementString("ZipCode",m_cardHolderAddress.getZipCode());
          }
  
          if(m_cardHolderAddress.getCountry() != null)
          {
            xml.writeElementString("Country",m_cardHolderAddress.getCountry());
          }
  
          xml.writeEndElement(); //End Address
        }
  
        //Contact only valid if one of the following are specified
        if(!(
            (m_cardHolderEmailAddresses == null || m_cardHolderEmailAddresses.size() == 0)
            && (m_cardHolderName == null || m_cardHolderName.isEmpty())
            && (m_cardHolderPhoneNumbers == null || m_cardHolderPhoneNumbers.size() == 0)
            )
        ) 
        {
          xml.writeStartElement("Contact");
  
          //Email addresses
          if(m_cardHolderEmailAddresses != null && m_cardHolderEmailAddresses.size() != 0)
          {
            xml.writeStartElement("EmailAddressList");
    
            for(int x = 0; x < m_cardHolderEmailAddresses.size(); x++)
            {
              EmailAddress email = m_cardHolderEmailAddresses.get(x);
              xml.writeStartElement("EmailAddress");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeAttributeString("type",email.getType().toString());
              xml.writeString(email.getAddress());
              xml.writeEndElement();
            }
    
            xml.writeEndElement();
          }
   
          //Name
          if(m_cardHolderName != null && !m_cardHolderName.isEmpty())
          {
            xml.writeStartElement("Name");
  
            if(m_cardHolderName.getTitle() != null)
            {
              xml.writeElementString("Title",m_cardHolderName.getTitle());
            }
  
            if(m_cardHolderName.getFirstName() != null)
            {
              xml.writeElementString("FirstName",m_cardHolderName.getFirstName());
            }
  
            if(m_cardHolderName.getInitials() != null)
            {
              xml.writeElementString("Initials",m_cardHolderName.getInitials());
            }
            
            if(m_cardHolderName.getLastName() != null)
            {
              xml.writeElementString("LastName",m_cardHolderName.getLastName());
            }
            
            xml.writeEndElement();	
          }
          
          //Phone number list
          if(m_cardHolderPhoneNumbers != null && m_cardHolderPhoneNumbers.size() != 0)
          {
            xml.writeStartElement("PhoneNumberList");
    
            for(int x = 0; x < m_cardHolderPhoneNumbers.size(); x++)
            {
              PhoneNumber phone = m_cardHolderPhoneNumbers.get(x);
              xml.writeStartElement("PhoneNumber");
              xml.writeAttributeString("id",Integer.toString(x+1));
              xml.writeAttributeString("type",phone.getType().toString());
              xml.writeString(phone.getNumber());
              xml.writeEndElement();
  
            }
    
            xml.writeEndElement();
          }
  
          //Closing Contact
          xml.writeEndElement();
        } //End Contact
        
        //ThreeDSecure
        if( (m_3DSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty) || 
            (m_3DSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty) )	{
          // Only a non-Empty enrolled value or transaction status opens ThreeDSecure. A version,
          // ECI, IAV, XID or server transaction ID on its own still makes CardDetails appear,
          // through isCardDetailsNodeNeeded, but is not sent.
          xml.writeStartElement("ThreeDSecure");
  
          if(!(m_3DSecureVersion == null || m_3DSecureVersion.isEmpty() ))	{
            xml.writeAttributeString("version", m_3DSecureVersion);
          }
  
          if(m_3DSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty) {
            xml.writeElementString("CardHolderEnrolled",m_3DSecureCardHolderEnrolled.toString());
          }
  
          if(!(m_3DSecureDirectoryServerTransactionId == null || m_3DSecureDirectoryServerTransactionId.isEmpty() ))	{
            xml.writeElementString("DirectoryServerTransactionID", m_3DSecureDirectoryServerTransactionId);
          }
  
          if(!(m_3DSecureServerTransactionId == null || m_3DSecureServerTransactionId.isEmpty() ))		{
            xml.writeElementString("ThreeDSecureServerTransactionID", m_3DSecureServerTransactionId);
          }
  
          if(m_3DSecureECI != null) {
            xml.writeElementString("ECI",m_3DSecureECI);
          }
  
          if(m_3DSecureIAV != null) {
            xml.writeStartElement("IAV");
  
            if(m_3DSecureIAVAlgorithm != null) {
              xml.writeAttributeString("algorithm", m_3DSecureIAVAlgorithm);
            }
  
           // The format is always sent with an IAV, defaulting to Base64.
           xml.writeAttributeString("format", m_3DSecureIAVFormat.toString());
  
           xml.writeString(m_3DSecureIAV);
           xml.writeEndElement();
          }
  
          //ThreeDSecureTransactionStatus
          if(m_3DSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty) {
            xml.writeElementString("TransactionStatus", m_3DSecureTransactionStatus.toString());
          }
  
          //ThreeDSecureXID
          if(m_3DSecureXID != null) {
            xml.writeStartElement("XID");
            // The format is always sent with an XID, defaulting to Ascii.
            xml.writeAttributeString("format", m_3DSecureXIDFormat.toString());
            xml.writeString(m_3DSecureXID);
            xml.writeEndElement();
          }
          xml.writeEndElement();
        }
  
        xml.writeEndElement(); //End CardDetails
      }
      
      // Credential on file
      if(m_credentialOnFile != null) {
          // Written outside CardDetails, so it is sent even when no card data is present.
          // initiatedBy must be non-null, because its toString() is written without a check.
          xml.writeStartElement("CredentialOnFile");
          xml.writeAttributeString("initiatedBy", m_credentialOnFile.getInitiatedBy().toString());
          if ( m_credentialOnFile.getInitiatedBy() == TransactionInitiatedBy.Merchant
                  || m_credentialOnFile.getInitiatedBy() == TransactionInitiatedBy.CardHolder ) {
              // For merchant- or cardholder-initiated transactions an Empty reason is sent as NA
              // rather than left out. For other initiators no reason attribute is sent at all.
              if ( m_credentialOnFile.getReason() == TransactionReason.Empty ) {
                  xml.writeAttributeString("reason", "NA");
              } else {
                  xml.writeAttributeString("reason", m_credentialOnFile.getReason().toString());
              }
          }
          if (m_credentialOnFile.getCardEaseReference() != null && m_credentialOnFile.getCardEaseReference().length() > 0) {
              // An empty reference is treated like null and left out.
              xml.writeAttributeString("cardEaseReference", m_credentialOnFile.getCardEaseReference());
          }
          // Any firstStore value other than True or False leaves the attribute out.
          if (m_credentialOnFile.getFirstStore() == TransactionFirstStore.True) {
              xml.writeAttributeString("firstStore", "True");
          } else if (m_credentialOnFile.getFirstStore() == TransactionFirstStore.False) {
              xml.writeAttributeString("firstStore", "False");
          }
          xml.writeEndElement();
      }
  
      // Closes Request.
      xml.writeEndElement();
      xml.writeEndDocument();
      // The writer is closed here, so one XMLWriter serves a single request document.
      xml.close(); 
    }
    catch(IOException ioEx)
    {
      // Any write failure is rethrown as CardEaseXMLRequestException, so callers handle only that
      // type.
      throw new CardEaseXMLRequestException("Unable to generate XML for request", ioEx);
    }
  }
    
  /**
   * Writes TerminalProperties/TerminalCapabilities into the TerminalDetails element that is still
   * open. Nothing is written when no capabilities are set. The string values are written verbatim.
   */
  void writeTerminalCapabilities(XMLWriter xmlWriter) throws CardEaseXMLRequestException
  {
    
    try
    {
      if(m_terminalCapabilities != null) {
        xmlWriter.writeStartElement("TerminalProperties");    
        xmlWriter.writeStartElement("TerminalCapabilities");
        
        if(m_terminalCapabilities.terminalCapabilitiesGeneric != null) {
          if(m_terminalCapabilities.terminalCapabilitiesGeneric.attendedType!= null) {
            xmlWriter.writeStartElement("AttendedType");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.attendedType);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesGeneric.deviceType != null) {
            xmlWriter.writeStartElement("DeviceType");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.deviceType);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesGeneric.mobilePos != null) {
            xmlWriter.writeStartElement("MobilePos");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.mobilePos);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesGeneric.premises != null) {
            xmlWriter.writeStartElement("Premises");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.premises);
            xmlWriter.writeEndElement();
          }
        }
        if(m_terminalCapabilities.terminalCapabilitiesCatLevel != null)
        {
          addCatLevelsToXML(xmlWriter);
        }
        
        if(m_terminalCapabilities.terminalCapabilitiesCardInput != null) {
          xmlWriter.writeStartElement("CardInput");
  
          if(m_terminalCapabilities.terminalCapabilitiesCardInput.keyed != null) {
            xmlWriter.writeStartElement("Keyed");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.keyed);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesCardInput.magstripe != null) {
            xmlWriter.writeStartElement("Magstripe");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.magstripe);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesCardInput.contactEMV != null) {
            xmlWriter.writeStartElement("ContactEMV");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.contactEMV);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesCardInput.contactlessEMV != null) {
            xmlWriter.writeStartElement("ContactlessEMV");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.contactlessEMV);
            xmlWriter.writeEndElement();
          }
          
          xmlWriter.writeEndElement();
        }
        
        if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication != null) {
          xmlWriter.writeStartElement("CardholderAuthentication");
  
          if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.signature != null) {
            xmlWriter.writeStartElement("Signature");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.signature);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.onlinePin != null) {
            xmlWriter.writeStartElement("OnlinePin");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.onlinePin);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinRetry != null) {
            xmlWriter.writeStartElement("PinRetry");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinRetry);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.offlinePin != null) {
            xmlWriter.writeStartElement("OfflinePin");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.offlinePin);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinBypass != null) {
            xmlWriter.writeStartElement("PinBypass");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinBypass);
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.cdcvm != null) {
            xmlWriter.writeStartElement("Cdcvm");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.cdcvm);
            xmlWriter.writeEndElement();
          }
  
          xmlWriter.writeEndElement();
        }
        
        if(m_terminalCapabilities.terminalCapabilitiesContactEmv != null) {
          xmlWriter.writeStartElement("ContactEmv");
  
          if(m_terminalCapabilities.terminalCapabilitiesContactEmv.fallBack != null) {
            xmlWriter.writeStartElement("FallBack");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesContactEmv.fallBack);
            xmlWriter.writeEndElement();
          }
  
          xmlWriter.writeEndElement();
        }
        
        if(m_terminalCapabilities.terminalCapabilitiesContactless != null) {
          xmlWriter.writeStartElement("Contactless");
  
          if(m_terminalCapabilities.terminalCapabilitiesContactless.fallForward != null) {
            xmlWriter.writeStartElement("FallForward");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesContactless.fallForward);
            xmlWriter.writeEndElement();
          }
  
          if(m_terminalCapabilities.terminalCapabilitiesContactless.singleTap!= null) {
            xmlWriter.writeStartElement("SingleTap");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesContactless.singleTap);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesContactless.magstripe != null) {
            xmlWriter.writeStartElement("Magstripe");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesContactless.magstripe);
            xmlWriter.writeEndElement();
          }
  
          xmlWriter.writeEndElement();
        }
        
        // EcomCnp opens for its own fields or for 3-D Secure support alone. In the second case it
        // holds only ThreeDSecure.
        if(m_terminalCapabilities.terminalCapabilitiesEcomCnp != null || isThreeDSecureNodeNeeded())
        {
          xmlWriter.writeStartElement("EcomCnp");
          
          if(isThreeDSecureNodeNeeded())
          {
            xmlWriter.writeStartElement("ThreeDSecure");
            if(isVersionSupportedNodeNeeded())
            {
              xmlWriter.writeStartElement("VersionsSupported");
  
              // Only the exact string "true" counts. "True" or "1" leave that version out.
              if(m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1 != null
                      && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1.equals("true"))
              {
                xmlWriter.writeStartElement("Version");
                xmlWriter.writeString("1");
                xmlWriter.writeEndElement();
              }
              if(m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2 != null
                      && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2.equals("true"))
              {
                xmlWriter.writeStartElement("Version");
                xmlWriter.writeString("2");
                xmlWriter.writeEndElement();
              }
  
              xmlWriter.writeEndElement();
            }
            
            if (isSchemeSupportedNodeNeeded())
            {
              xmlWriter.writeStartElement("SchemeSupported");
  
              if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa != null
                      && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa.equals("true"))
              {
                xmlWriter.writeStartElement("Scheme");
                xmlWriter.writeString("Visa");
                xmlWriter.writeEndElement();
              }
              if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard != null
                      && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard.equals("true"))
              {
                xmlWriter.writeStartElement("Scheme");
                xmlWriter.writeString("Mastercard");
                xmlWriter.writeEndElement();
              }
              if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex != null
                      && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex.equals("true"))
              {
                xmlWriter.writeStartElement("Scheme");
                xmlWriter.writeString("Amex");
                xmlWriter.writeEndElement();
              }
  
              xmlWriter.writeEndElement();
            }
  
  
            xmlWriter.writeEndElement();
          }
          
          if(m_terminalCapabilities.terminalCapabilitiesEcomCnp != null)
          {
            if(m_terminalCapabilities.terminalCapabilitiesEcomCnp.avs != null) {
              xmlWriter.writeStartElement("Avs");
              xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesEcomCnp.avs);
              xmlWriter.writeEndElement();
            }
            if(m_terminalCapabilities.terminalCapabilitiesEcomCnp.csc != null) {
              xmlWriter.writeStartElement("Csc");
              xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesEcomCnp.csc);
              xmlWriter.writeEndElement();
            }
            if(m_terminalCapabilities.terminalCapabilitiesEcomCnp.ecomUrl != null) {
              xmlWriter.writeStartElement("EcomUrl");
              xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesEcomCnp.ecomUrl);
              xmlWriter.writeEndElement();
            }
          }
          
          xmlWriter.writeEndElement();
        }
        
        if(m_terminalCapabilities.terminalCapabilitiesFeatures != null) {
          xmlWriter.writeStartElement("Features");
  
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.cardCapture != null) {
            xmlWriter.writeStartElement("CardCapture");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.cardCapture);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.dcc != null) {
            xmlWriter.writeStartElement("Dcc");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.dcc);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.multiCurrency != null) {
            xmlWriter.writeStartElement("MultiCurrency");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.multiCurrency);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.partialAuth != null) {
            xmlWriter.writeStartElement("PartialAuth");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.partialAuth);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.partialReversal != null) {
            xmlWriter.writeStartElement("PartialReversal");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.partialReversal);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.voiceReferral != null) {
            xmlWriter.writeStartElement("VoiceReferral");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.voiceReferral);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.onDeviceTipping != null) {
            xmlWriter.writeStartElement("OnDeviceTipping");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.onDeviceTipping);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.endOfDayTipping != null) {
            xmlWriter.writeStartElement("EndOfDayTipping");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.endOfDayTipping);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.digitalSignature != null) {
            xmlWriter.writeStartElement("DigitalSignature");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.digitalSignature);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.screen != null) {
            xmlWriter.writeStartElement("Screen");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.screen);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.printer != null) {
            xmlWriter.writeStartElement("Printer");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.printer);
            xmlWriter.writeEndElement();
          }
          if(m_terminalCapabilities.terminalCapabilitiesFeatures.receipt != null) {
            xmlWriter.writeStartElement("Receipt");
            xmlWriter.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.receipt);
            xmlWriter.writeEndElement();
          }
  
          xmlWriter.writeEndElement();
        }
        
        // Closes TerminalCapabilities, then TerminalProperties.
        xmlWriter.writeEndElement();
        xmlWriter.writeEndElement();
      }
    }
    catch(IOException ioEx)
    {
      throw new CardEaseXMLRequestException("Unable to generate XML for request", ioEx);
    }
  }
  
  /**
  * Get the customer vault command that is included in the request
  * @return customer vault command
  */
  public String getCustomerVaultCommand()
  {
      return m_customerVaultCommand;
  }
  
  /**
  * Get the customer vault id that is included in the request
  * @return customer vault id
  */
  public String getCustomerVaultId()
  {
      return m_customerVaultId;
  }
  
  /**
  * Get the lane id that is included in the request
  * @return lane id
  */
  public String getLaneId()
  {
	return m_laneId;
  }
  
  /**
  * Get the merchant processor id that is included in the request
  * @return merchant processor id
  */
  public String getMerchantProcessorId()
  {
      return m_merchantProcessorId;
  }
  
  /**
  * Get whether or not the request contains the omni sale command
  * @return true if including omni sale
  */
  public Boolean getOmniSale()
  {
      // May return null if null was set.
      return m_omniSale;
  }
           
  /**
   * Get the cardholder enrolled value that is included in the request 
   * @return CardHolderEnrolled Whatever value was provided - default is Empty
   */
  public ThreeDSecureCardHolderEnrolled getThreeDSecureCardHolderEnrolled() {
    return m_3DSecureCardHolderEnrolled;
  }

  /**
   * Get the 3-D Secure Directory Server Transaction ID from the request
   * @return Directory Server Transaction ID
   */
  public String getThreeDSecureDirectoryServerTransactionId() {
      return m_3DSecureDirectoryServerTransactionId;
  }

  /**
   * Get the 3-D secure electronic commerce identifier that is included in the request
   * @return ECI (Electronic Commerce Indicator)
   */
  public String getThreeDSecureECI() {
    return m_3DSecureECI;
  }
  
  /**
   * Get the 3-D secure internal authentication value that is included in the request
   * @return internal authentication value
   */
  public String getThreeDSecureIAV() {
    return m_3DSecureIAV; 
  }
  
  /**
   * Get the 3-D secure calculation algorithm used to create the IAV
   * @return IAVAlgorithm
   */
  public String getThreeDSecureIAVAlgorithm() {
    return m_3DSecureIAVAlgorithm;
  }
  
  /**
   * Get the 3-D secure format of the IAV that is included in the request
   * @return IAVFormat
   */
  public IAVFormat getThreeDSecureIAVFormat() {
    return m_3DSecureIAVFormat;
  }
  
  /**
   * Get the 3-D Secure Server Transaction ID from the request
   * @return Server Transaction ID
   */
  public String getThreeDSecureServerTransactionId() {
      return m_3DSecureServerTransactionId;
  }

  /**
   * Get the 3-D Secure Transaction status that is included in the request
   * @return TransactionStatus Whatever value was provided - default is Empty 
   */
  public ThreeDSecureTransactionStatus getThreeDSecureTransactionStatus() {
    return m_3DSecureTransactionStatus;
  }
  
  /**
   * Get the 3-D Secure Version that is included in the request
   * @return Version Whatever value was provided - default is null 
   */
  public String getThreeDSecureVersion() {
      return m_3DSecureVersion;
  }

  /**
   * Get the 3-D secure transaction identifier that is included in the request
   * @return XID
   */
  public String getThreeDSecureXID() {
    return m_3DSecureXID;
  }
  
  /**
   * Get the 3-D secure XID format that is included in the request
   * @return XIDFormat
   */
  public XIDFormat getThreeDSecureXIDFormat() {
    return m_3DSecureXIDFormat;
  }

  /**
   * Get the AVS address value that is included in the request
   * @return Address
   */
  public String getAddress()
  {
    return m_address;
  }

  /**
   * Get the amount that is included in the request
   * @return Amount
   */
  public String getAmount()
  {
    return m_amount; 
  }
  
  /**
   * Get the second amount that is included in the request
   * @return the second amount 
   */
  public String getAmountOther()
  {
    return m_amountOther; 
  }
  
  /**
   * Get the other transaction fee amount that is included in the request
   * @return the other transaction fee amount 
   */
  public String getAmountOtherTransactionFee()
  {
    return m_amountOtherTransactionFee; 
  }
  
  /**
   * Get the amount tip that is included in the request
   * @return Amount
   */
  public String getAmountTip()
  {
    return m_amountTip; 
  }
  
  /**
   * Get the unit of the amount that is included in the request
   * @return AmountUnit
   */
  public AmountUnit getAmountUnit()
  {
      return m_amountUnit;
  }
  
  /**
   * Get the type of the amount that is included in the request
   * @return AmountType
   */
  public AmountType getAmountType()
  {
      return m_amountType;
  }

  /**
   * Get the authorization code that is included in the request
   * @return AuthCode
   */
  public String getAuthCode()
  {
    return m_authCode;
  }

  /**
   * Get the autoconfirm flag that is included in the request
   * @return True is autoconfirm is true. False otherwise.
   */
  public boolean getAutoConfirm() {
    return m_autoConfirm;
  }

  /**
   * Get the batch reference that is included in the request
   * @return Batch Reference
   */
  public String getBatchReference()
  {
    return m_batchReference;
  }
  
  /**
   * Get the CardEase reference that is included in the request
   * @return CardEase Reference
   */
  public String getCardEaseReference()
  {
    return m_cardEaseReference;
  }
  
  /**
   * Get the transaction Id that is included in the request
   * @return Transaction Id
   */
  public String getTransactionId()
  {
    return m_transactionId;
  }
  
  /**
   * Get the merchant defined fields that are included in the request
   * @return MerchantDefinedFields
   */
  public HashMap<String,String> getMerchantDefinedFields()
  {
    // Returns the map held by the request, so changes to it change what is sent.
    return m_merchantDefinedFields;
  }
  
  /**
   * Get the purchase level 2 data that is included in the request
   * @return PurchaseLevel2Data
   */
  public PurchaseLevel2Data getPurchaseLevel2Data()
  {
    return m_purchaseLevel2Data;
  }
  
  /**
   * Get the purchase billing information that is included in the request
   * @return BillingInformation
   */
  public BillingInformation getBillingInformation()
  {
    return m_billingInformation;
  }

  /**
   * Get the terminal capabilities that are included in the request
   * @return TerminalCapabilities
   */
    public TerminalCapabilities getTerminalCapabilities()
    {
      return m_terminalCapabilities;
    }

  /** 
   * Get the version of CardEaseXML that is included in the request
   * @return XML version
   */
  public String getCardEaseXMLVersion()
  {
    return m_cardEaseXMLVersion;
  }
  
  /**
   * Get the card hash that is included in the request
   * @return the CardHash in base64 format
   */
  public String getCardHash()
  {
    return m_cardHash;
  }
  
  /**
   * Get the CardHolder address that is included in the request
   * @return CardHolderAddress
   */
  public Address getCardHolderAddress()
  {
    return m_cardHolderAddress;
  }

  /**
   * Get the CardHolder Email address that is included in the request
   * @return List&lt;EmailAddress&gt; of the EmailAddress objects
   */
  public List<EmailAddress> getCardHolderEmailAddresses()
  {
    // Returns the list held by the request, so changes to it change the request.
    return m_cardHolderEmailAddresses;
  }

  /**
   * Get the CardHolder Name that is included in the request
   * @return CardHolderName
   */
  public Name getCardHolderName()
  {
    return m_cardHolderName;
  }

  /**
   * Gets the cardholder's Phone Number list that is included in the request
   * @return List&lt;PhoneNumber&gt; of the phone nuber objects
   */
  public List<PhoneNumber> getCardHolderPhoneNumbers()
  {
    return m_cardHolderPhoneNumbers;
  }

  /**
   * Get the card reference that is included in the request
   * @return CardReference
   */
  public String getCardReference()
  {
    return m_cardReference;
  }

  /**
   * Get the contactless method to be used in this transaction
   * @return true if this transaction is a contactless transaction or false if not.
   */
  public boolean getContactless()
  {
      return m_contactless;
  }
  
  /**
   * Get the card security code that is included in the request
   * @return CSC
   */
  public String getCSC()
  {
    return m_csc; 
  }

  /**
   * Get the ISO currency code to be used in the request
   * @return ISO currency code
   */
  public String getCurrencyCode() {
      return m_currencyCode;
  }
  
  /**
   * Get the debt repayment flag that is included in the request
   * @return True is debt repayment is true. False otherwise.
   */
  public boolean getDebtRepayment() {
    return m_debtRepayment;
  }

  /**
   * Get the DCC object that is included in the request
   * @return DCC
   */
  public DCC getDCC()
  {
    return m_dcc;
  }

  /**
   * Get the Delivery Address that is included in the request
   * @return DeliveryAddress
   */
  public Address getDeliveryAddress()
  {
    return m_deliveryAddress;
  }

  /**
   * Get the Delivery Email address that is included in the request
   * @return List&lt;EmailAddress&gt; of the EmailAddress objects
   */
  public List<EmailAddress> getDeliveryEmailAddresses()
  {
    return m_deliveryEmailAddresses;
  }

  /**
   * Get the CardHolder Delivery Name that is included in the request
   * @return DeliveryName
   */
  public Name getDeliveryName()
  {
    return m_deliveryName;
  }

  /**
   * Gets the Delivery Phone Number list that is included in the request
   * @return List&lt;PhoneNumber&gt; of the phone nuber objects
   */
  public List<PhoneNumber> getDeliveryPhoneNumbers()
  {
    return m_deliveryPhoneNumbers;
  }

  /**
   * Get the expiry date that is included in the request
   * @return ExpiryDate
   */
  public String getExpiryDate()
  {
    return m_expiryDate;
  }
  
  /**
   * Get the expiry date format that is included in the request
   * @return ExpiryDateFormat
   */
  public String getExpiryDateFormat()
  {
    return m_expiryDateFormat;
  }

  /**
   * Get the ExtendedProperties that are included in the request
   * @return ExtendedProperties
   */
  public List<ExtendedProperty> getExtendedProperties()
  {
    return m_extendedProperties;
  }

  /**
   * Get the FeatureTokens that are included in the request
   * @return FeatureTokens
   */
  public List<FeatureToken> getFeatureTokens()
  {
    return m_featureTokens;
  }
  
  /**
   * Get whether fallback is indicated for the transaction
   * @return true if fallback applies for the transaction (transaction was fallback
   * from a chip card transaction)
   */
  public boolean getICCFallback()
  {
      return m_iccFallback;
  }
  
  /**
   * Get the ICC tags that are included in the request
   * @return List of ICCTag objects
   */
  public List<ICCTag> getICCTags()
  {
    return m_iccTags;
  }

  /**
   * Get the ICC type in this request
   * @return type
   */
  public String getICCType()
  {
    return m_iccType;
  }

  /**
   * Get the Invoice Address that is included in the request
   * @return InvoiceAddress
   */
  public Address getInvoiceAddress()
  {
    return m_invoiceAddress;
  }

  /**
  * Get the Invoice Email address that is included in the request
  * @return List&lt;EmailAddress&gt; of the EmailAddress objects
  */
  public List<EmailAddress> getInvoiceEmailAddresses()
  {
    return m_invoiceEmailAddresses;
  }

  /**
   * Get the CardHolder Invoice Name that is included in the request
   * @return InvoiceName
   */
  public Name getInvoiceName()
  {
    return m_invoiceName;
  }

  /**
   * Gets the Invoice Phone Number list that is included in the request
   * @return List&lt;PhoneNumber&gt; of the phone number objects
   */
  public List<PhoneNumber> getInvoicePhoneNumbers()
  {
    return m_invoicePhoneNumbers;
  }

  /**
   * Get the issue number that is included in the request
   * @return IssueNumber
   */
  public String getIssueNumber()
  {
    return m_issueNumber;
  }

  /**
   * Get the machine reference that is included in the request
   * @return MachineReference
   */
  public String getMachineReference()
  {
    return m_machineReference;
  }

  /**
   * Get the manual type that is included in the request
   * @return ManualType
   */
  public String getManualType()
  {
    return m_manualType;
  }

  /**
   * Get the offline date time that is included in the request
   * @return OfflineDateTime or null
   */
  public String getOfflineDateTime()
  {
    return m_offlineDateTime;
  }

  /**
   * Get the offline date time format that is included in the request
   * @return OfflineDateTimeFormat
   */
  public String getOfflineDateTimeFormat()
  {
    return m_offlineDateTimeFormat;
  }

  /**
   * Get the originating IP address that is included in the request
   * @return OriginatingIPAddress
   */
  public String getOriginatingIPAddress()
  {
    return m_originatingIPAddress;
  }

  /**
   * Get the PAN that is included in the request
   * @return PAN
   */
  public String getPAN()
  {
    return m_pan;
  }

  /**
   * Get the Products that are included in the request
   * @return Products
   */
  public List<Product> getProducts()
  {
    return m_products;
  }

  /**
   * Get the request type 
   * @return RequestType
   */
  public RequestType getRequestType()
  {
    return m_requestType;
  }	

  /**
   * Get the software name that is included in the request
   * @return SoftwareName
   */
  public String getSoftwareName()
  {
    return m_softwareName;
  }
  
  /**
   * Get the software version that is included in the request
   * @return SoftwareVersion
   */
  public String getSoftwareVersion()
  {
    return m_softwareVersion;
  }

  /**
   * Get the start date that is included in the request
   * If no start date was provided this will just return null.
   * @return StartDate
   */
  public String getStartDate()
  {
    return m_startDate;
  }
  
  /**
   * Get the start date format that is included in the request
   * @return StartDateFormat
   */
  public String getStartDateFormat()
  {
    return m_startDateFormat;
  }

  /**
   * Get the RequestSubType property.  Valid values depend on RequestType.
   * @return RequestSubType
   */
  public String getSubType()
  {
    return m_subType;
  }

  /**
   * Get the terminal Id that is included in the request
   * @return TerminalId
   */
  public String getTerminalID()
  {
    return m_terminalID;
  }

  /**
  * Get the track 1 data that is included in the request
  * Only one type of data can be used: ICC or Track2 (T1, T2 &amp; T3)
  * @return Track 1 data
  */
  public String getTrack1()
  {
    return m_track1;
  }
  
  /**
   * Get the track 2 data that is included in the request
   * Only one type of data can be used: ICC or Track2 (T1, T2 &amp; T3)
   * @return Track 2 data
   */

  public String getTrack2()
  {
    return m_track2;
  }
  
  /**
   * Get the track 3 data that is included in the request
   * Only one type of data can be used: ICC or Track2 (T1, T2 &amp; T3)
   * @return Track 3 data
   */
  public String getTrack3()
  {
    return m_track3;
  }

  /**
  * Get the transaction key that is included in the request
  * @return TransactionKey
  */
  public String getTransactionKey()
  {
    return m_transactionKey;
  }
  
  /**
   * Get the transaction links that are included in the request
   * @return TransactionLinks
   */
  public List<TransactionLink> getTransactionLinks()
  {
    return m_transactionLinks;
  }

  /**
   * Get the user reference that is included in the request
   * @return UserReference
   */
  public String getUserReference()
  {
    return m_userReference;
  }
  
  /**
   * Get the voice referral result that is included in the request 
   * @return VoiceReferralResult Whatever value was provided - default is Empty 
   */
  public VoiceReferralResult getVoiceReferralResult() {
    return m_voiceReferralResult;
  }
  
  /**
   * Get the void reason that is included in the request
   * @return VoidReason
   */
  public VoidReason getVoidReason()
  {
    return m_voidReason;
  }

  /**
   * Get the ZipCode that is included in the request
   * @return ZipCode
   */
  public String getZipCode()
  {
    return m_zipCode;
  }
  
  /**
   * Get the POI in the request
   * @return POI
   */
  public PointOfInteraction getPointOfInteraction()
  {
    return m_pointOfInteraction;
  }

  /**
  * Get the API key that is included in the request
  * @return ApiKey
  */
  public String getApiKey()
  {
    return m_apiKey;
  }

  /**
  * Get the terminal GUID that is included in this request
  * @return POS GUID
  */
  public String getPosGuid()
  {
    return m_posGuid;
  }
  
  /**
  * Get the application Id that is included in the request
  * @return Application ID
  */
  public String getApplicationId()
  {
    return m_applicationId;
  }
  
   /**
    * Gets the encrypted PAN key entry data that is included in the request.
    * @return encrypted PAN key entry data
    */
  public String getEncryptedPANKeyEntryData() {
      return m_encryptedPanKeyEntryData; 
  } 

  /**
   * Set the customer vault command to include in the request
   * @param command Customer vault command
   */
  public void setCustomerVaultCommand(String command)
  {
      m_customerVaultCommand = command;
  }
  
  /**
  * Set the customer vault Id to include in the request
  * @param id Customer vault Id
  */
  public void setCustomerVaultId(String id)
  {
    m_customerVaultId = id;
  }
  
  /**
  * Set the merchant processor id to include in the request
  * @param id merchant processor id
  */
  public void setMerchantProcessorId(String id)
  {
	m_merchantProcessorId = id;
  }
  
  /**
  * Set the laneId to include in the request
  * @param id lane id
  */
  public void setLaneId(String id)
  {
	m_laneId = id;
  }
  
  /**
  * Set whether an omni sale should be performed
  * @param omniSale Should omniSale be performed.
  */
  public void setOmniSale(Boolean omniSale)
  {
      // Must not be null, because the value is unboxed when the XML is generated.
      m_omniSale = omniSale;
  }
  
  /**
   * Set the cardholder enrolled value to include in the request
   * @param value enrolled value
   */
  public void setThreeDSecureCardHolderEnrolled(ThreeDSecureCardHolderEnrolled value) {
    // A non-Empty value, like a non-Empty transaction status, is what opens the ThreeDSecure
    // element.
    m_3DSecureCardHolderEnrolled = value;
  }

  /**
   * Sets the 3-D secure Directory Server Transaction ID to include in the request
   * @param id Directory Server Transaction ID
   */
  public void setThreeDSecureDirectoryServerTransactionId(String id) {
      m_3DSecureDirectoryServerTransactionId = id;
  }

  /**
   * Sets the 3-D secure electronic commerce indicator to include in the request
   * @param eci Electronic Commerce Indicator
   */
  public void setThreeDSecureECI(String eci) {
    // Sent only when an enrolled value or transaction status is also set.
    m_3DSecureECI = eci;
  }
  
  /**
   * Sets the 3-D secure internal authentication value to include in the request
   * @param iav internal authentication value
   */
  public void setThreeDSecureIAV(String iav) {
    // Sent only when an enrolled value or transaction status is also set.
    m_3DSecureIAV = iav;
  }
  
  /**
   * Sets the 3-D secure calculation algorithm used to create the IAV
   * @param algorithm 
   */
  public void setThreeDSecureIAVAlgorithm(String algorithm) {
    m_3DSecureIAVAlgorithm = algorithm;
  }
  
  /**
   * Sets the 3-D secure format of the IAV that is included in the request
   * @param format
   */
  public void setThreeDSecureIAVFormat(IAVFormat format) {
    // Always sent alongside the IAV, so it should not be null once an IAV is set.
    m_3DSecureIAVFormat = format;
  }
  
  /**
   * Sets the 3-D Secure Server Transaction ID to include in the request
   * @param id ServerTransactionID
   */
  public void setThreeDSecureServerTransactionId(String id) {
      m_3DSecureServerTransactionId = id;
  }

   /**
    * Sets the 3-D Secure transaction status to include in the request
    * @param status transaction status
    */
  public void setThreeDSecureTransactionStatus(ThreeDSecureTransactionStatus status) {
    m_3DSecureTransactionStatus = status;
  }
  
  /**
   * Sets the 3-D Secure Version to include in the request
   * @param version ThreeDSecureVersion
   */
 public void setThreeDSecureVersion(String version) {
     // Sent as an attribute only when an enrolled value or transaction status is also set. Empty
     // strings are left out.
     m_3DSecureVersion = version;
 }
  
  /**
   * Sets the 3-D secure transaction identifier to include in the request
   * @param xid transaction identifier
   */
  public void setThreeDSecureXID(String xid) {
    m_3DSecureXID = xid;
  }
  
  /**
   * Sets the 3-D secure format of the XID that is included in the request
   * @param format
   */
  public void setThreeDSecureXIDFormat(XIDFormat format) {
    // Always sent alongside the XID, so it should not be null once an XID is set.
    m_3DSecureXIDFormat = format;
  }

  /**
   * Set the AVS Address to include in the request
   * @param address Address
   */
  public void setAddress(String address)
  {
    m_address = address;
  }

  /**
   * Set the amount to include in the request.
   * The unit and type of the amount must also be set.
   * By default unit = minor.
   * @param amount Amount
   */
  public void setAmount(String amount)
  {
    // Null drops the Amount element together with its other, fee and tip attributes.
    m_amount = amount;
  }
  
  /**
   * Set the second amount to include in the request.
   * The unit of the second amount must also be set.
   * By default unit = minor.
   * @param amountOther second amount
   */
  public void setAmountOther(String amountOther)
  {
    // Sent only as an attribute of Amount, so setAmount must also be called.
    m_amountOther = amountOther;
  }
  
  /**
   * Set the other transaction fee amount to include in the request.
   * The unit of the other transaction fee amount must also be set.
   * By default unit = minor.
   * @param amountOtherTransactionFee amount for other transaction fee
   */
  public void setAmountOtherTransactionFee(String amountOtherTransactionFee)
  {
    // Sent only as an attribute of Amount, so setAmount must also be called.
    m_amountOtherTransactionFee = amountOtherTransactionFee;
  }
  
  /**
   * Set the tip amount to include in the request.
   * The unit of the tip amount must also be set.
   * By default unit = minor.
   * @param amountTip amount
   */
  public void setAmountTip(String amountTip)
  {
    // Sent only as an attribute of Amount, so setAmount must also be called.
    m_amountTip = amountTip;
  }
  
  /**
   * Set the unit of the amount
   * By default unit = minor.
   * @param amountUnit AmountUnit
   */
  public void setAmountUnit(AmountUnit amountUnit)
  {
    // One unit covers the main amount and its other, fee and tip attributes.
    m_amountUnit = amountUnit;
  }
  
  /**
   * Set the type of the amount
   * DEFAULT IS <b>AmountType.Unknown</b>
   * @param amountType AmountType
   */
  public void setAmountType(AmountType amountType)
  {
    // Unknown leaves the type attribute out.
    m_amountType = amountType;
  }
  
  /**
   * Set the authorization code to include in the request
   * @param authCode Auth Code
   */
  public void setAuthCode(String authCode)
  {
    // Sent only for voice referral notification, offline and deferred auth requests.
    m_authCode = authCode;
  }

  /**
   * Set the autoconfirm flag to include in the request.
   * For deferred auth and offline requests the attribute is sent as false when this is not set.
   * @param autoConfirm Boolean representation for AutoConfirm
   */
  public void setAutoConfirm(boolean autoConfirm)
  {
    m_autoConfirm = autoConfirm;
  }

  /**
   * Set the batch reference to include in the request
   * @param batchReference Batch Reference
   */
  public void setBatchReference(String batchReference)
  {
    m_batchReference = batchReference;
  }
  
  /**
   * Set the CardEase reference to include in the request
   * @param reference CardEase Reference
   */
  public void setCardEaseReference(String reference)
  {
    m_cardEaseReference = reference;
  }
  
  /**
   * Set the transaction Id to include in the request
   * @param transactionId Transaction Id
   */
  public void setTransactionId(String transactionId)
  {
    m_transactionId = transactionId;
  }

  /**
   * Set the Merchant Defined Fields to include in the request
   * <p>This should be a HashMap keyed by MerchantDefinedFieldsKeys values.</p>
   * @param merchantDefinedFields Merchant Defined Fields
   */
  public void setMerchantDefinedFields(HashMap<String,String> merchantDefinedFields)
  {
    // Stored by reference. Keys are translated through MerchantDefinedFieldsKeys.getXmlId when the
    // XML is written.
    m_merchantDefinedFields = merchantDefinedFields;
  }
  
  /**
   * Set the purchase level 2 data to include in the request
   * @param purchaseLevel2Data PurchaseLevel2Data
   */
  public void setPurchaseLevel2Data(PurchaseLevel2Data purchaseLevel2Data)
  {
    // Any non-null value writes a Level2Data element, even one with no data.
    m_purchaseLevel2Data = purchaseLevel2Data; 
  }
  
  /**
   * Set the purchase billing information to include in the request
   * @param billingInformation BillingInformation
   */
  public void setBillingInformation(BillingInformation billingInformation)
  {
    // Any non-null value writes a BillingDetails element.
    m_billingInformation = billingInformation; 
  }
  public void setTerminalCapabilities(TerminalCapabilities terminalCapabilities)
  {
    // Null leaves TerminalProperties out entirely.
    m_terminalCapabilities = terminalCapabilities;
  }
  
  /**
   * Set the cardhash to include in the request
   * @param cardHash CardHash in base64 format
   */
  public void setCardHash(String cardHash)
  {
    // Sent only inside Manual, which needs a PAN or a card reference.
    m_cardHash = cardHash;
  }

  /**
   * Set the CardHolder address to include in the request
   * @param cardHolderAddress CardHolderAddress
   */
  public void setCardHolderAddress(Address cardHolderAddress)
  {
    m_cardHolderAddress = cardHolderAddress;
  }

  /**
   * Set the CardHolder Email Addresses in the request
   * @param emailAddresses List&lt;EmailAddress&gt; of the EmailAddress objects
   */
  public void setCardHolderEmailAddresses(List<EmailAddress> emailAddresses)
  {
    m_cardHolderEmailAddresses = emailAddresses;
  }

  /**
   * Set the CardHolder Name to include in the request
   * @param cardHolderName CardHolderName
   */
  public void setCardHolderName(Name cardHolderName)
  {
    m_cardHolderName = cardHolderName;
  }

  /**
   * Set the CardHolder Phone Numers in the request
   * @param phoneNumbers List&lt;PhoneNumber&gt; of the Phone Number objects
   */
  public void setCardHolderPhoneNumbers(List<PhoneNumber> phoneNumbers)
  {
    m_cardHolderPhoneNumbers = phoneNumbers;
  }

  /**
   * Set the cardReference to include in the request
   * @param cardReference CardReference
   */
  public void setCardReference(String cardReference)
  {
    // A card reference alone is enough to send a Manual element, unless ICC, track 2 or encrypted
    // data takes precedence.
    m_cardReference = cardReference;
  }
  
  /**
   * Set the contactless method to use
   * @param contactless true if this transaction will be flagged as a contactless transaction or false if not.
   */
  public void setContactless(boolean contactless)
  {
      // True alone makes CardDetails appear, even with no card data.
      m_contactless = contactless;
  }
  
  /**
   * Set the CSC to include in the request
   * @param csc CSC
   */
  public void setCSC(String csc)
  {
    m_csc = csc;
  }

  /**
   * Set the ISO currency code to use for this request
   * @param currencyCode
   */
  public void setCurrencyCode(String currencyCode) {
      m_currencyCode = currencyCode;
  }
  
  /**
   * Set the debt repayment flag to include in the request
   * @param debtRepayment Boolean representation for DebtRepayment
   */
  public void setDebtRepayment(boolean debtRepayment)
  {
    // False sends nothing.
    m_debtRepayment = debtRepayment;
  }
  
  /**
   * Set the DCC details to use
   * @param dcc DCC object
   */
  public void setDCC(DCC dcc)
  {
    // Sent only when the DCC amount is set. Null is tolerated.
    m_dcc = dcc;
  }
  
  /**
   * Set the Delivery address to include in the request
   * @param deliveryAddress DeliveryAddress
   */
  public void setDeliveryAddress(Address deliveryAddress)
  {
    m_deliveryAddress = deliveryAddress;
  }

  /**
   * Set the Delivery Email Addresses in the request
   * @param emailAddresses List&lt;EmailAddress&gt; of the EmailAddress objects
   */
  public void setDeliveryEmailAddresses(List<EmailAddress> emailAddresses)
  {
    m_deliveryEmailAddresses = emailAddresses;
  }

  /**
   * Set the Delivery Name to include in the request
   * @param deliveryName DeliveryName
   */
  public void setDeliveryName(Name deliveryName)
  {
    m_deliveryName = deliveryName;
  }

  /**
   * Set the Delivery Phone Numers in the request
   * @param phoneNumbers List&lt;PhoneNumber&gt; of the Phone Number objects
   */
  public void setDeliveryPhoneNumbers(List<PhoneNumber> phoneNumbers)
  {
    m_deliveryPhoneNumbers = phoneNumbers;
  }

  /**
   * Set the expiry date to include in the request as a 4 digit string following the set expiry date format.
   * @param expiryDate ExpiryDate (default format is yyMM)
   */
  public void setExpiryDate(String expiryDate)
  {
    // Sent only in the Manual branch, which needs a PAN or a card reference.
    m_expiryDate = expiryDate;
  }
  
  /**
   * Set the expiry date format to include in the request
   * Setting this does not affect the format of the expiry date itself.
   * If not set the default yyMM is used.
   * @param format Expiry date format
   */
  public void setExpiryDateFormat(String format)
  {
    // Null drops the format attribute.
    m_expiryDateFormat = format;
  }
  
  /**
   * Set the extended properties to include in the request
   * @param extendedProperties {@link ExtendedProperty}
   */
  public void setExtendedProperties(List<ExtendedProperty> extendedProperties)
  {
    m_extendedProperties = extendedProperties;
  }

  /**
   * Set the feature tokens to include in the request
   * @param featureTokens FeatureTokens
   */
  public void setFeatureTokens(List<FeatureToken> featureTokens)
  {
    m_featureTokens = featureTokens;
  }
  
  /**
   * Set whether fallback is indicated for the transaction
   * @param fallback whether fallback is indicated for the transaction (last transaction was attempted 
   * but not performed using a chip card transaction)
   */
  public void setICCFallback(boolean fallback)
  {
      // The attribute is written only on the track branch, but true alone makes CardDetails
      // appear.
      m_iccFallback = fallback;
  }
  
  /**
   * Set the ICC tags to include in the request
   * Only one type of data can be used: ICC or Track2 (T1, T2 &amp; T3)
   * @param iccTags List of ICCTag objects
   */
  public void setICCTags(List<ICCTag> iccTags)
  {
    // ICC tags take precedence over every other card source. An empty list counts as unset.
    m_iccTags = iccTags;
  }
  
  /**
   * Set the ICC type for the request.
   * @param iccType ICCType
   */
  public void setICCType(String iccType)
  {
    // Sent as the ICC type attribute whenever ICC tags are written.
    m_iccType = iccType;
  }
  
  /**
   * Set the Invoice address to include in the request
   * @param invoiceAddress InvoiceAddress
   */
  public void setInvoiceAddress(Address invoiceAddress)
  {
    m_invoiceAddress = invoiceAddress;
  }

  /**
   * Set the Invoice Email Addresses in the request
   * @param emailAddresses List&lt;EmailAddress&gt; of the EmailAddress objects
   */
  public void setInvoiceEmailAddresses(List<EmailAddress> emailAddresses)
  {
    m_invoiceEmailAddresses = emailAddresses;
  }

  /**
   * Set the Invoice Name to include in the request
   * @param invoiceName InvoiceName
   */
  public void setInvoiceName(Name invoiceName)
  {
    m_invoiceName = invoiceName;
  }

  /**
   * Set the Invoice Phone Numbers in the request
   * @param phoneNumbers List&lt;PhoneNumber&gt; of the number objects
   */
  public void setInvoicePhoneNumbers(List<PhoneNumber> phoneNumbers)
  {
    m_invoicePhoneNumbers = phoneNumbers;
  }
  
  /**
   * Set the card issue number to include in the request
   * @param issueNumber Card issue number
   */
  public void setIssueNumber(String issueNumber)
  {
    // Sent only in the Manual branch.
    m_issueNumber = issueNumber;
  }

  /**
   * Set the machine reference to include in the request
   * @param machineReference Machine Reference
   */
  public void setMachineReference(String machineReference)
  {
    m_machineReference = machineReference;
  }
  
  /**
   * Set the manual type to include in the request.
   * @param manualType Manual Type
   */
  public void setManualType(String manualType) {
     // Ignored when encrypted key-entry data is sent, which always uses cnp. Null drops the
     // attribute.
     this.m_manualType = manualType;
  }
  
  /**
   * Set the offline date time to include in the request.
   * @param offlineDateTime Offline date time
   */
  public void setOfflineDateTime(String offlineDateTime)
  {
    // Sent for any request type once set.
    m_offlineDateTime = offlineDateTime;
  }
  
  /**
   * Set the offline date time format to include in the request.
   * @param offlineDateTimeFormat Offline date time format
   */
  public void setOfflineDateTimeFormat(String offlineDateTimeFormat)
  {
    // Null drops the format attribute.
    m_offlineDateTimeFormat = offlineDateTimeFormat;
  } 

  /**
   * Set the originating IP address to include in the request
   * @param originatingIPAddress OriginatingIPAddress
   */
  public void setOriginatingIPAddress(String originatingIPAddress)
  {
    m_originatingIPAddress = originatingIPAddress;
  }

  /**
   * Set the PAN to include in the request
   * @param pan PAN
   */
  public void setPAN(String pan)
  {
    // Sent only when no ICC tags, track 2 or encrypted data is present. A whitespace-only value
    // alone does not open CardDetails.
    m_pan = pan;
  }	

  /**
   * Set the Products to include in the request
   * @param products List&lt;Product&gt; of the Product objects
   */
  public void setProducts(List<Product> products)
  {
    // Stored by reference. A product's id is its position in this list.
    m_products = products;
  }

  /**
   * Set the RequestType
   * @param requestType RequestType
   */
  public void setRequestType(RequestType requestType)
  {
    // Controls the autoconfirm and allowMultipleConfirm attributes, and whether AuthCode and
    // VoiceReferralResult are sent.
    m_requestType = requestType;
  }

  /**
   * Set the software name to include in the request
   * @param softwareName SoftwareName
   */
  public void setSoftwareName(String softwareName)
  {
    m_softwareName = softwareName;
  }
  
  /**
   * Set the software version to include in the request.
   * SOFTWARE NAME MUST ALSO BE SET.
   * @param softwareVersion Software version
   */
  public void setSoftwareVersion(String softwareVersion)
  {
    m_softwareVersion = softwareVersion;
  }
  
  /**
   * Set the start date to include in the request.
   * If no format is specified using setStartDateFormat() the format is assumed to be yyMM.
   * @param startDate Start date
   */
  public void setStartDate(String startDate)
  {
    m_startDate = startDate;
  }
  
  /**
   * Set the format of the start date to include in the request.
   * If not set the default yyMM is used.
   * @param format Start date format
   */
  public void setStartDateFormat(String format)
  {
    m_startDateFormat = format;
  }
  
  /**
   * Set the SubType of the request. Valid values depend upon the RequestType.
   * @param subType String representing the subtype.
   */
  public void setSubType(String subType)
  {
    // Sent as the subtype attribute of MessageType.
    m_subType = subType;
  }

  /**
   * Set the terminal ID to include in the request
   * @param terminalID TerminalID
   */
  public void setTerminalID(String terminalID)
  {
    m_terminalID = terminalID;
  }
  
  /**
   * Set the track 1 data to include in the request. Only one type of data can be used: ICC or Track (T1, T2 &amp; T3)
   * @param track1 Track 1 data
   */
  
  public void setTrack1(String track1)
  {
    // Sent only when track 2 is set and no ICC tags are present.
    m_track1 = track1;
  }  
  
  /**
   * Set the track 2 data to include in the request. Only one type of data can be used: ICC or Track (T1, T2 &amp; T3)
   * @param track2 Track 2 data
   */
  public void setTrack2(String track2)
  {
    m_track2 = track2;
  }
  
  /**
   * Set the track 3 data to send
   * @param track3 Track 3 data to send
   */
  public void setTrack3(String track3)
  {
   // Sent only when track 2 is set and no ICC tags are present.
   m_track3 = track3;
  }

  /**
   * Set the transaction key to include in the request
   * @param transactionKey TransactionKey
   */
  public void setTransactionKey(String transactionKey)
  {
    m_transactionKey = transactionKey;
  }
  
  /**
   * Set the request to have a link to another transaction.
   * Multiple transactions can be added to link to a single transaction if desired.
   * @param transactionLinks One or more transaction links
   */
  public void setTransactionLinks(List<TransactionLink> transactionLinks)
  {
    // Null leaves the element out. An empty list writes an empty TransactionLinks element.
    m_transactionLinks = transactionLinks;
  }

  /**
   * Set the user reference to include in the request
   * @param userReference UserReference
   */
  public void setUserReference(String userReference)
  {
    m_userReference = userReference;
  }
  
  /**
   * Set the voice referral result to include in the request
   * @param result Voice referral result
   */
  public void setVoiceReferralResult(VoiceReferralResult result)
  {
    // Sent only for voice referral notification requests.
    m_voiceReferralResult = result;
  }
  
  /**
   * Set the void reason to include in the request
   * @param voidReason VoidReason
   */
  public void setVoidReason(VoidReason voidReason)
  {
    // Sent for any request type whenever the reason is not Empty.
    m_voidReason = voidReason;
  }

  /**
   * Set the ZipCode to include in the request
   * @param zipCode ZipCode
   */
  public void setZipCode(String zipCode)
  {
    m_zipCode = zipCode;
  }
  
  /**
   * Set the POI to include in the request.
   * @param poi poi as a PointOfInteraction
   */
  public void setPointOfInteraction(PointOfInteraction poi)
  {
    // Any non-null value writes a POI element, even with no attributes.
    m_pointOfInteraction = poi;
  }

  /**
   * Set the flag to allow or disallow multiple confirmation of the same transaction.
   * By default multiple confirmation is allowed <b>TRUE</b>.
   * @param confirmAllowMultiple Can the same transaction be confirmed more than once.
   */
  public void setConfirmAllowMultiple(boolean confirmAllowMultiple)
  {
    // Affects only Conf requests, and only false is sent.
    m_allowMultipleConfirms = confirmAllowMultiple;
  }
  
  /**
   * Set the API key to use to perform the transaction.
   * @param key The API key 
   */
  public void setApiKey(String key)
  {
      m_apiKey = key;
  }
  
  /**
     * Set the terminal GUID that is be used in this transaction
     * @param guid
     */
  public void setPosGuid(String guid)
  {
    m_posGuid = guid;
  }

  /**
    * Set the application Id to be used in this transaction
    * @param applicationId Application ID
    */
  public void setApplicationId(String applicationId)
  {
    m_applicationId = applicationId;
  }
  
  /**
   * Set the encrypted PAN key entry data to be used in this transaction
   *  
   * <b>Data passed here will not have validation performed on it!</b>
   * @param encryptedPanKeyEntryData encrypted PAN key entry data
   */
  public void setEncryptedPANKeyEntryData(String encryptedPanKeyEntryData) {
      // Takes precedence over PAN and card reference, but is ignored when ICC tags or track 2 are
      // set.
      m_encryptedPanKeyEntryData = encryptedPanKeyEntryData;
  }
  
  //Private utility methods
  
  private boolean isCardDetailsNodeNeeded() {
    //Conditions which make this node invalid
    if(
      ((m_iccTags == null || m_iccTags.size() == 0) &&
      !m_contactless)							&&
      !m_iccFallback								&&
      (m_track1 == null || m_track1.trim().isEmpty())		&&
      (m_track2 == null || m_track2.trim().isEmpty())		&&
      (m_track3 == null || m_track3.trim().isEmpty())		&&
      (m_pan == null || m_pan.trim().isEmpty())           && 
      (m_cardReference == null || m_cardReference.trim().isEmpty()) &&
      (m_cardHash == null || m_cardHash.trim().isEmpty()) &&
      (m_expiryDate == null || m_expiryDate.trim().isEmpty()) &&
      (m_startDate == null || m_startDate.trim().isEmpty()) &&
      (m_issueNumber == null || m_issueNumber.trim().isEmpty()) &&
      (m_address == null || m_address.trim().isEmpty())	&&
      (m_csc == null || m_csc.trim().isEmpty())				&&
      (m_zipCode == null || m_zipCode.trim().isEmpty())		&&
      (m_cardHolderAddress == null || m_cardHolderAddress.isEmpty()) &&
      ((m_cardHolderEmailAddresses == null || m_cardHolderEmailAddresses.size() == 0) &&
        (m_cardHolderName == null || m_cardHolderName.isEmpty()))			&&
      ((m_cardHolderPhoneNumbers == null || m_cardHolderPhoneNumbers.size() == 0) &&
       (m_cardHolderName == null || m_cardHolderName.isEmpty()))			&&
       (m_3DSecureCardHolderEnrolled == null || m_3DSecureCardHolderEnrolled == ThreeDSecureCardHolderEnrolled.Empty) &&
       (m_3DSecureTransactionStatus == null ||	m_3DSecureTransactionStatus == ThreeDSecureTransactionStatus.Empty) &&
       (m_3DSecureVersion == null || m_3DSecureVersion.trim().isEmpty()) &&
       (m_3DSecureDirectoryServerTransactionId == null || m_3DSecureDirectoryServerTransactionId.trim().isEmpty()) &&
       (m_3DSecureServerTransactionId == null || m_3DSecureServerTransactionId.trim().isEmpty()) &&
       (m_3DSecureECI == null || m_3DSecureECI.trim().isEmpty()) &&
       (m_3DSecureIAV == null || m_3DSecureIAV.trim().isEmpty()) &&
       (m_3DSecureXID == null || m_3DSecureXID.trim().isEmpty())&&
       (m_encryptedPanKeyEntryData == null || m_encryptedPanKeyEntryData.trim().isEmpty())
      )
    {
      // Reached only when no card, verification, cardholder or 3-D Secure data is set. Here blank
      // strings count as absent through trim(), but the writers in generateRequestXml test only
      // for null. So a whitespace-only PAN on its own leaves CardDetails out, yet it is written as
      // PAN once any other field brings the node in. Contactless or ICC fallback alone is enough
      // to bring the node in, even with no card data behind it.
      return false;
    }
  
    //All other cases valid
    return true;
  }
  
  /**
   * Dereferences m_terminalCapabilities without a check. Call it only once that field is known to
   * be non-null, as writeTerminalCapabilities does.
   */
  private boolean isThreeDSecureNodeNeeded()
  {
    if(m_terminalCapabilities.terminalCapabilitiesThreeDSecure == null)
    {
      return false;
    }
    // A ThreeDSecure capability object with no version or scheme set to "true" produces nothing.
    return isVersionSupportedNodeNeeded() || isSchemeSupportedNodeNeeded();
  }
  
  /**
   * Mirrors the version tests in writeTerminalCapabilities. The two must change together, or an
   * empty VersionsSupported element is written.
   */
  private boolean isVersionSupportedNodeNeeded()
  {
    return (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1 != null &&
             m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1.equals("true")) ||
           (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2 != null &&
             m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2.equals("true"));
  }
  
  /**
   * Mirrors the scheme tests in writeTerminalCapabilities. The two must change together, or an
   * empty SchemeSupported element is written.
   */
  private boolean isSchemeSupportedNodeNeeded()
  {
    return (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa != null &&
            m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa.equals("true")) ||
           (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard != null &&
            m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard.equals("true")) ||
           (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex != null &&
                   m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex.equals("true"));
  }
  
  /**
   * Writes a single CardholderActivatedTerminal/Level element whose text lists, space-separated,
   * every key whose value is "true". For example, a map holding 1→"true", 2→"false", 3→"true"
   * gives "1 3". The key order follows the map's own iteration order. Nothing is written when no
   * value is "true".
   */
  private void addCatLevelsToXML(XMLWriter xmlWriter) throws IOException
  {
    // This outer loop only detects whether any value is "true". The inner loop then collects all
    // such keys in one pass.
    for(String value : m_terminalCapabilities.terminalCapabilitiesCatLevel.catLevelMap.values())
    {
      if(value.equals("true"))
      {
        xmlWriter.writeStartElement("CardholderActivatedTerminal");
        xmlWriter.writeStartElement("Level");
        StringBuilder catString = new StringBuilder();
        for(String key : m_terminalCapabilities.terminalCapabilitiesCatLevel.catLevelMap.keySet())
        {
          if(m_terminalCapabilities.terminalCapabilitiesCatLevel.catLevelMap.get(key).equals("true"))
          {
            catString.append(key).append(" ");
          }
        }
        // The outer loop found a "true" value, so at least one key and its trailing space were
        // appended. That last space is the character removed here.
        catString.deleteCharAt(catString.length() - 1);
        xmlWriter.writeString(catString.toString());
        xmlWriter.writeEndElement();
        xmlWriter.writeEndElement();
        // Returning here keeps the element from being written once per true value.
        return;
      }
    }
  }
  
  /**
   * Keeps null as null, so unset fields still read "null" in toString(). Any other value, even an
   * empty one, becomes **** and its length is hidden.
   */
  private static String mask(String value)
  {
    if(value == null)
    {
      return null;
    }
    return "****";
  }
  
  /**
   * Keeps the last four characters: "1234567890123456" gives "****3456".
   */
  private static String maskPan(String pan)
  {
    // Values of four characters or fewer are fully masked, so a short value is never shown whole.
    if(pan == null || pan.length() <= 4)
    {
      return mask(pan);
    }
    return "****" + pan.substring(pan.length() - 4);
  }
  
  /**
   * Only PAN, CSC, the tracks, the transaction key and the API key are masked. Other fields,
   * including card hash, card reference, expiry date, 3-D Secure values and contact details, are
   * printed as held. Tip, other amounts, DCC and merchant defined fields are not listed.
   */
  @Override
  public String toString() {
    StringBuilder requestRepresentation = new StringBuilder();
    // The platform line separator is used, so the output differs between operating systems.
    final String LINE_ENDING = System.getProperty("line.separator");
    requestRepresentation.append("REQUEST:").append(LINE_ENDING);
    requestRepresentation.append("Address").append(": ").append(this.m_address).append(LINE_ENDING);
    requestRepresentation.append("Amount").append(": ").append(m_amount).append(LINE_ENDING);
    requestRepresentation.append("AmountUnit").append(": ").append(m_amountUnit).append(LINE_ENDING);
    requestRepresentation.append("AuthCode").append(": ").append(m_authCode).append(LINE_ENDING);
    requestRepresentation.append("AutoConfirm").append(": ").append(m_autoConfirm).append(LINE_ENDING);
    requestRepresentation.append("BatchReference").append(": ").append(m_batchReference).append(LINE_ENDING);
    requestRepresentation.append("CardEaseReference").append(": ").append(m_cardEaseReference).append(LINE_ENDING);
    requestRepresentation.append("GwTransactionId").append(": ").append(m_transactionId).append(LINE_ENDING);
    requestRepresentation.append("CardHash").append(": ").append(m_cardHash).append(LINE_ENDING);
    requestRepresentation.append("CardHolderAddress").append(": ").append(m_cardHolderAddress).append(LINE_ENDING);
    requestRepresentation.append("CardHolderEmailAddress").append(": ").append(m_cardHolderEmailAddresses).append(LINE_ENDING);
    requestRepresentation.append("CardHolderName").append(": ").append(m_cardHolderName).append(LINE_ENDING);
    requestRepresentation.append("CardHolderPhoneNumbers").append(": ").append(m_cardHolderPhoneNumbers).append(LINE_ENDING);
    requestRepresentation.append("CardReference").append(": ").append(m_cardReference).append(LINE_ENDING);
    requestRepresentation.append("Contacless").append(": ").append(m_contactless).append(LINE_ENDING);
    requestRepresentation.append("CSC").append(": ").append(mask(m_csc)).append(LINE_ENDING);
    requestRepresentation.append("CurrencyCode").append(": ").append(m_currencyCode).append(LINE_ENDING);
    requestRepresentation.append("DeliveryAddress").append(": ").append(m_deliveryAddress).append(LINE_ENDING);
    requestRepresentation.append("DeliveryEmailAddress").append(": ").append(m_deliveryEmailAddresses).append(LINE_ENDING);
    requestRepresentation.append("DeliveryName").append(": ").append(m_deliveryName).append(LINE_ENDING);
    requestRepresentation.append("DeliveryPhoneNumbers").append(": ").append(m_deliveryPhoneNumbers).append(LINE_ENDING);
    requestRepresentation.append("ExpiryDate").append(": ").append(m_expiryDate).append(LINE_ENDING);
    requestRepresentation.append("ExpiryDateFormat").append(": ").append(m_expiryDateFormat).append(LINE_ENDING);
    requestRepresentation.append("ExtendedProperties").append(": ").append(m_extendedProperties).append(LINE_ENDING);
    requestRepresentation.append("FeatureTokens").append(": ").append(m_featureTokens).append(LINE_ENDING);
    requestRepresentation.append("ICCFallback").append(": ").append(m_iccFallback).append(LINE_ENDING);
    requestRepresentation.append("ICCTags").append(": ").append(m_iccTags).append(LINE_ENDING);
    requestRepresentation.append("ICCType").append(": ").append(m_iccType).append(LINE_ENDING);
    requestRepresentation.append("InvoiceAddress").append(": ").append(m_invoiceAddress).append(LINE_ENDING);
    requestRepresentation.append("InvoiceEmailAddress").append(": ").append(m_invoiceEmailAddresses).append(LINE_ENDING);
    requestRepresentation.append("InvoiceName").append(": ").append(m_invoiceName).append(LINE_ENDING);
    requestRepresentation.append("InvoicePhoneNumbers").append(": ").append(m_invoicePhoneNumbers).append(LINE_ENDING);
    requestRepresentation.append("IssueNumber").append(": ").append(m_issueNumber).append(LINE_ENDING);
    requestRepresentation.append("MachineReference").append(": ").append(m_machineReference).append(LINE_ENDING);
    requestRepresentation.append("ManualType").append(": ").append(m_manualType).append(LINE_ENDING);
    requestRepresentation.append("OfflineDateTime").append(": ").append(m_offlineDateTime).append(LINE_ENDING);
    requestRepresentation.append("OfflineDateTimeFormat").append(": ").append(m_offlineDateTimeFormat).append(LINE_ENDING);
    requestRepresentation.append("OriginatingIPAddress").append(": ").append(m_originatingIPAddress).append(LINE_ENDING);
    requestRepresentation.append("PAN").append(": ").append(maskPan(m_pan)).append(LINE_ENDING);
    requestRepresentation.append("Products").append(": ").append(m_products).append(LINE_ENDING);
    requestRepresentation.append("RequestType").append(": ").append(m_requestType).append(LINE_ENDING);
    requestRepresentation.append("SoftwareName").append(": ").append(m_softwareName).append(LINE_ENDING);
    requestRepresentation.append("SoftwareVersion").append(": ").append(m_softwareVersion).append(LINE_ENDING);
    requestRepresentation.append("StartDate").append(": ").append(m_startDate).append(LINE_ENDING);
    requestRepresentation.append("StartDateFormat").append(": ").append(m_startDateFormat).append(LINE_ENDING);
    requestRepresentation.append("SubType").append(": ").append(m_subType).append(LINE_ENDING);
    requestRepresentation.append("TerminalID").append(": ").append(m_terminalID).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureCardHolderEnrolled").append(": ").append(m_3DSecureCardHolderEnrolled).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureECI").append(": ").append(m_3DSecureECI).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureIAV").append(": ").append(m_3DSecureIAV).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureIAVAlgorithm").append(": ").append(m_3DSecureIAVAlgorithm).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureIAVFormat").append(": ").append(m_3DSecureIAVFormat).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureTransactionStatus").append(": ").append(m_3DSecureTransactionStatus).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureXID").append(": ").append(m_3DSecureXID).append(LINE_ENDING);
    requestRepresentation.append("ThreeDSecureXIDFormat").append(": ").append(m_3DSecureXIDFormat).append(LINE_ENDING);
    requestRepresentation.append("Track1").append(": ").append(mask(m_track1)).append(LINE_ENDING);
    requestRepresentation.append("Track2").append(": ").append(mask(m_track2)).append(LINE_ENDING);
    requestRepresentation.append("Track3").append(": ").append(mask(m_track3)).append(LINE_ENDING);
    requestRepresentation.append("TransactionKey").append(": ").append(mask(m_transactionKey)).append(LINE_ENDING);
    requestRepresentation.append("UserReference").append(": ").append(m_userReference).append(LINE_ENDING);
    requestRepresentation.append("VoiceReferralResult").append(": ").append(m_voiceReferralResult).append(LINE_ENDING);
    requestRepresentation.append("VoidReason").append(": ").append(m_voidReason).append(LINE_ENDING);
    requestRepresentation.append("ZipCode").append(": ").append(m_zipCode).append(LINE_ENDING);
    requestRepresentation.append("ApiKey").append(": ").append(mask(m_apiKey)).append(LINE_ENDING);
    requestRepresentation.append("PosGuid").append(": ").append(m_posGuid).append(LINE_ENDING);
    requestRepresentation.append("CredentialOnFile").append(": ").append(m_credentialOnFile).append(LINE_ENDING);
    requestRepresentation.append("PointOfInteraction").append(": ").append(m_pointOfInteraction).append(LINE_ENDING);
    requestRepresentation.append("TerminalCapabilities").append(": ").append(m_terminalCapabilities).append(LINE_ENDING);
    return requestRepresentation.toString();
  }
}
