/*
 * Gathers key strings as public static final constants under feature headings, with no methods or
 * state. Because each value is a compile-time constant, the compiler copies it into every class
 * that reads it, so a changed value only reaches callers after they are recompiled. Names and
 * values do not always match, and one value appears under two names, so check the string itself
 * before relying on a constant's name.
 */
package org.lanvalio.chaaps.util;

/**
 * This class stores server request param key
 */
public class ParamKeys {

    //COMMON KEYS
    public static final String UUID = "uuid";
    /**
     * TYPE is the bare "type"; the feature-specific variants further down, such as payment_type,
     * referral_type and type_title, are separate keys.
     */
    public static final String TYPE = "type";
    /**
     * LOC_ID and LOCATION_ID hold the same string "location_id", so either name produces an
     * identical key, and changing one value without the other would make them differ.
     */
    public static final String LOC_ID = "location_id";
    public static final String LOCATION_ID = "location_id";
    public static final String LOC_NAME = "location_name";
    public static final String FILE = "file";
    public static final String FILES = "files";
    public static final String IS_ACTIVE = "is_active";
    public static final String AMOUNT = "amount";
    public static final String PATIENT_ID = "patient_id";
    public static final String PROVIDER_ID = "provider_id";
    /**
     * The values "lastname" and "firstname" have no underscore, unlike most multi-word keys here,
     * so they cannot be rebuilt from the constant names.
     */
    public static final String LAST_NAME = "lastname";
    public static final String FIRST_NAME = "firstname";
    /**
     * The constant is spelled SPECIALITY but its value is "specialty"; renaming the constant
     * leaves the key unchanged.
     */
    public static final String SPECIALITY = "specialty";
    public static final String FROM_DATE = "from_date";
    public static final String TO_DATE = "to_date";
    /**
     * END_DATE's value is "enddate" with no underscore, while FROM_DATE and TO_DATE above use
     * "from_date" and "to_date".
     */
    public static final String END_DATE = "enddate";
    public static final String METHOD = "method";
    public static final String REVIEW = "review";
    public static final String COMMENTS = "comments";
    public static final String ETHIZO_USER_ID = "ethizo_user_id";
    public static final String EMAIL = "email";
    public static final String REGISTER = "register";
    public static final String INVITE_ID = "invite_id";
    public static final String RESOURCE_TYPE = "resource_type";
    public static final String RESOURCE_ID = "resource_id";
    public static final String IS_CCM = "is_ccm";
    public static final String IS_RPM = "is_rpm";
    public static final String NON_CCM = "non_ccm";
    public static final String MESSAGE = "message";
    public static final String PRACTICE_ID = "practice_id";
    public static final String PROBLEMS = "problems";
    public static final String IMMUNITIES = "immunities";
    public static final String REFERENCE = "reference";
    public static final String NAME = "name";
    public static final String CCD = "ccd";
    public static final String STATUS_TITLE = "status_title";
    public static final String OTHER_STATUS = "other_status";
    public static final String TITLE = "title";
    public static final String SEVERITY = "severity";
    public static final String VALUE = "value";
    public static final String ONSET = "onset";
    public static final String OCCURRENCE = "occurrence";
    public static final String DESCRIPTION = "description";
    public static final String OBJECT = "object";
    public static final String ENTITY = "entity";
    public static final String ENTITY_ACTION = "entity_action";
    public static final String ID = "id";
    public static final String ENTITY_ID = "entity_id";
    public static final String BANK = "bank";
    public static final String CARD_NUMBER = "card_number";
    public static final String CARD_EXPIRY_DATE = "card_expiry_date";
    /**
     * The PAT_ prefix is abbreviated only in the names; both values spell out
     * "patient_insurance_".
     */
    public static final String PAT_INSURANCE_NAME = "patient_insurance_name";
    public static final String PAT_INSURANCE_ID = "patient_insurance_id";
    public static final String SUBJECT = "subject";
    public static final String TRANSACTION_TYPE = "transaction_type";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String AMOUNT_PAID_CREDIT = "amount_paid_credit";
    public static final String BALANCE = "balance";
    public static final String AMOUNT_PAID_DEBIT = "amount_paid_debit";
    public static final String PAYMENT_TYPE_ID = "payment_type_id";
    public static final String PAYMENT_DATE = "payment_date";
    public static final String CHECK_NUMBER = "check_number";
    public static final String CHECK_DATE = "check_date";
    public static final String BILLING_CHARGE = "billing_charge";
    public static final String UNIT = "unit";
    public static final String TOTAL = "total";
    public static final String CARD_TYPE_ID = "card_type_id";
    public static final String PATIENT_ADVANCE_PAYMENT_ID = "patient_advance_payment_id";
    public static final String OMNI_PAID = "omni_paid";
    public static final String DEVICE_MAC = "device_mac";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_TYPE = "device_type";
    public static final String PAID = "paid";
    public static final String INVOICE_NUMBER = "invoice_number";
    public static final String RPM_DEVICES = "rpm_devices";
    public static final String OUTGOING = "outgoing";
    public static final String CPT_CODES = "associated_cpt_codes"; // Associated CPT Codes
    public static final String ICD_CODES = "associated_icd_codes"; // Associated ICD Codes

    //LOGIN
    public static final String IS_CONFIRMED = "is_confirmed";
    public static final String SECS = "secs";
    public static final String POINTS = "points";
    /**
     * TRUE holds the lowercase string "true", not a Java boolean, so equals matches it only
     * against that exact text.
     */
    public static final String TRUE = "true";
    public static final String CCD_ACTION = "ccd_action";
    public static final String DESTINATION = "destination";

    //Referral
    public static final String REFERRING_BY_NAME = "referring_by_name";
    public static final String REFERRING_TO_FAX = "referring_to_fax";
    public static final String REFERRING_TO_PHONE = "referring_to_phone";
    public static final String REFERRING_TO_NAME = "referring_to_name";
    public static final String PRV_AUTH_NO = "provider_auth_no";
    public static final String REJECT_REASON = "reject_reason";
    public static final String MINUTES = "minutes";
    public static final String CLINICAL_NOTES = "clinical_notes";
    public static final String REF_TYPE = "referral_type";
    public static final String REF_NO = "referral_no";
    public static final String REFERRAL_ID = "referral_id";
    public static final String ASSIGNED_TO = "assigned_to";
    public static final String REASON = "reason";
    /**
     * Here REF in the name becomes "referring" in the value, whereas REF_TYPE and REF_NO above
     * become "referral"; read the value rather than the prefix.
     */
    public static final String REF_TO_ID = "referring_to_id";
    public static final String REF_BY_ID = "referring_by_id";
    public static final String OUTCOME = "outcome";
    /**
     * "outgoing_referral_type" is its own key, distinct from both OUTGOING ("outgoing") and
     * REF_TYPE ("referral_type").
     */
    public static final String OUTGOING_REF_TYPE = "outgoing_referral_type";
    public static final String CREATED_BY = "created_by";
    public static final String IS_PAT_EDUCATED = "is_patient_educated";

    //ASSESSMENT
    public static final String CONTROL_TYPE = "control_type";
    /**
     * This value spells "speciality", while SPECIALITY's value is "specialty", so the two words
     * are not interchangeable across keys.
     */
    public static final String REF_PRV_SPECIALITY = "referral_provider_speciality";

    // PATIENT PAYMENT
    public static final String IS_PAID = "is_paid";
    public static final String RECEIPT_TITLE = "receipt_title";
    public static final String PAYMENT_INFO = "payment_info";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String BILL_DATE = "bill_date";
    public static final String BILLING_CHARGE_ID = "billing_charge_id";
    public static final String SUBTOTAL = "subtotal";
    public static final String RECEIPT_ID = "receipt_id";
    /**
     * CARD_TYPE ("card_type") and CARD_TYPE_ID ("card_type_id") are separate keys.
     */
    public static final String CARD_TYPE = "card_type";

    //PATIENT'S ADDRESS INFO
    public static final String ADDRESS_1 = "address_1";
    public static final String ADDRESS_2 = "address_2";
    public static final String ADDRESS_STATE = "address_state";
    public static final String ADDRESS_CITY = "address_city";
    public static final String ADDRESS_COUNTRY = "address_country";
    public static final String ADDRESS_ZIP = "address_zip";
    /**
     * Unlike the address keys above, PHONE's value has no "address_" prefix.
     */
    public static final String PHONE = "phone";

    //CONSENT CHECK LIST TIME TEST
    public static final String REQUEST_ID = "request_id";
    public static final String PAT_INSTRUCTIONS_GIVEN = "is_patient_instruction_given";
    public static final String PRECAUTION_DATA = "precaution_data";
    public static final String IS_INTERNAL = "is_internal";
    public static final String SERVICE_REQ_GRP_ONE = "service_request_group1";
    public static final String SERVICE_REQ_GRP_TWO = "service_request_group2";
    public static final String SUMMARY_CARE_SENT = "is_summary_of_care_sent";
    public static final String URGENCY = "urgency";
    public static final String PATIENT_NAME = "patient_name";
    public static final String URGENCY_TITLE = "urgency_title";
    public static final String TYPE_TITLE = "type_title";
    /**
     * The value "icd10_id" carries digits that the constant name ICD_ID does not.
     */
    public static final String ICD_ID = "icd10_id";
    public static final String VISITS_ALLOWED = "visits_allowed";
    public static final String VISITS_USED = "visits_used";

    // DEVICE CONNECT
    public static final String PID = "pid";
    public static final String META = "meta";
    public static final String ENROLL_TYPE = "enroll_type";
}
