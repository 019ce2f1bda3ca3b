/*
 * Builds the address strings the app uses to reach its server API, one static method per endpoint.
 * Nearly every builder prefixes a path with getBaseUrl(), which reads DocToMeApplication.prefs at
 * each call, so a changed base address applies to the next call with no restart. Many results are
 * String.format templates whose %s slots the caller fills in the order they appear, and that order
 * is not the same from one endpoint to the next. Others end at "?", "/" or "keyword=" so that the
 * caller appends the rest. Shared prefixes come from getBaseUrl and from small helpers for the
 * users, patients, caregivers, vitals and immunizations paths.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class Urls {
    /**
     * Suffix template with one slot; String.format(JSON_TOKEN, "abc") gives ".json?token=abc".
     */
    private static final String JSON_TOKEN = ".json?token=%s";
    /**
     * Public two-slot suffix, token first and pid second; String.format(JSON_TOKEN_PID, "t1",
     * "42") gives ".json?token=t1&pid=42", ready to follow an endpoint path.
     */
    public static final String JSON_TOKEN_PID = ".json?token=%s&pid=%s";
    /**
     * Same pair of slots but opening with "&", for appending to a query string that already holds
     * a parameter.
     */
    public static final String TOKEN_PID = "&token=%s&pid=%s";
    /**
     * One-slot token parameter with a leading "&"; addPatientTracker appends it right after a "?".
     */
    private static final String TOKEN_S = "&token=%s";
    private static final String PID_S = "&pid=%s";
    /**
     * Slashes on both sides let an endpoint file name follow directly, e.g. base + "/users/" +
     * "login.json?".
     */
    private static final String USERS = "/users/";

    /**
     * Has no placeholders and ends at "?", so the result needs no formatting; whatever follows the
     * "?" is up to the caller.
     */
    public static String loginUrl() {
        return getBaseUrl() + USERS + "login.json?";
    }

    public static String logoutUrl() {
        return getBaseUrl() + USERS + "logout.json?";
    }

    /**
     * Two slots in the order token, pid: String.format(getProfileUrl(), token, pid).
     */
    public static String getProfileUrl() {
		return getBaseUrl() + "/patients/patient_profile.json?token=%s&pid=%s";
    }

    public static String saveProfileUrl() {
        return getBaseUrl() + "/patients/edit_patient_data.json?";
    }

    public static String changePasswordUrl() {
        return getBaseUrl() + USERS + "change_password.json?";
    }

    public static String changePinUrl() {
        return getBaseUrl() + USERS + "change_pincode.json?";
    }

    public static String verifyPin() {
        return getBaseUrl() + USERS + "verify_pincode.json?";
    }

    /**
     * Three slots, in order token, pid and the thumbnail value.
     */
    public static String providerProfileImageUrl() {
        return getBaseUrl() + "/messages/get_attachment/provider?token=%s&pid=%s&thumbnail=%s";
    }

    public static String usersSessionsUrl() {
		return getBaseUrl() + USERS + "list_all_sessions.json?token=%s";
    }

    /**
     * Only token and pid are slots; the ordering, flat listing and portal-sharing parameters are
     * fixed in the string.
     */
    public static String getDocumentFromProvider() {
		return getBaseUrl() + "/documents/index.json?flat_docs=true&by_date_order=desc&token=%s&pid=%s&portal=patient&shared_to_patient_portal=1";
    }

    /**
     * Same path as logoutUrl, but with three slots filled in order: token, the all flag, then
     * session_token.
     */
    public static String usersSessionsLogoutUrl() {
		return getBaseUrl() + USERS + "logout.json?token=%s&all=%s&session_token=%s";
    }

    public static String medicationListUrl() {
		return getBaseUrl() + "/patient/medications.json?token=%s&pid=%s";
    }

    public static String patientEncountersUrl() {
        return getBaseUrl() + "/patients/encounters.json?token=%s&pid=%s";
    }

    /**
     * Four slots in order: token, pid, type, encounter.
     */
    public static String carePlanService() {
		return getBaseUrl() + "/ccm/careplan.json?token=%s&pid=%s&type=%s&encounter=%s";
    }

    public static String supportProUrl() {
		// Three slots: token, pid, encounter; supportSupUrl and careTeam below take the same
		// three.
		return getBaseUrl() + "/support_providers/index.json?token=%s&pid=%s&encounter=%s";
    }

    public static String supportSupUrl() {
        return getBaseUrl() + "/suppliers.json?token=%s&pid=%s&encounter=%s";
    }

    public static String careTeam() {
        return getBaseUrl() + "/careteam.json?token=%s&pid=%s&encounter=%s";
    }

    public static String chronicStatusUrl() {
		return getBaseUrl() + "/patients/change_cdm_status.json?";
    }


    public static String getAllTrackers() {
        return getBaseUrl() + "/trackers.json?token=%s";
    }

    public static String getAllHealthConditions() {
		return getBaseUrl() + "/ccm/get_health_conditions.json?token=%s&pid=%s";
    }


    public static String ccmBillingMonthUrl() {
        return getBaseUrl() + "/billing/ccm_month_list.json?token=%s&pid=%s";
    }

    public static String ccmBillingUrl() {
        // Three slots; the month value goes third, after token and pid.
        return getBaseUrl() + "/billing/ccm_billing_list.json?token=%s&pid=%s&month=%s";
    }

    public static String getCcmTypes() {
        return getBaseUrl() + "/ccm/get_ccm_types.json?token=%s";
    }

    public static String getPatientCareGivers() {
        return getBaseUrl() + "/patient/caregivers.json?token=%s&pid=%s";
    }

    /**
     * Returns exactly the same address as createMessageUrl.
     */
    public static String message() {
		return getBaseUrl() + "/messages/create.json?";
    }

    public static String createMessageUrl() {
		return getBaseUrl() + "/messages/create.json?";
    }

    public static String uploadFile() {
		return getBaseUrl() + "/messages/upload.json?";
    }

    public static String getPatientTrackers() {
		return getBaseUrl() + "/trackers/index.json?token=%s&pid=%s";
    }

    public static String getTrackerHistory() {
		// Four slots in order: token, pid, tracker_id, limit.
		return getBaseUrl() + "/trackers/tracker_values.json?token=%s&pid=%s&tracker_id=%s&limit=%s";
    }

    public static String addPatientTracker() {
        // The "?" plus TOKEN_S concatenation yields ".../trackers/log_tracker.json?&token=%s",
        // which takes one argument.
        return getBaseUrl() + "/trackers/log_tracker.json?" + TOKEN_S;
    }

    public static String careGiverListUrl() {
		return getBaseUrl() + "/users/get_caregiver.json?token=%s&pid=%s";
    }

    public static String accessListUrl() {
		// Three slots in the order token, caregiver_id, pid, with pid last.
		return getBaseUrl() + "/acl/getCareGiverAclList.json?token=%s&caregiver_id=%s&pid=%s";
    }

    public static String addCareGiverUrl() {
		return getBaseUrl() + "/users/add_care_giver.json?";
    }

    public static String getCareGiverPatientsUrl() {
        return getBaseUrl() + "/caregivers/list_patient.json?token=%s&user_id=%s";
    }

    public static String getDemographicsUrl() {
		// Here pid comes before token, so the call is String.format(url, pid, token); swapping
		// them would send the token as the pid. The same order holds for the insurance, consent
		// and contacts lists below.
		return getBaseUrl() + "/demographics/get_demographics.json?pid=%s&token=%s&is_patient=1";
    }

    public static String insuranceDetailUrl() {
		return getBaseUrl() + "/demographics/insurance_data.json?token=%s&id=%s";
    }

    public static String patientInsurancesUrl() {
		return getBaseUrl() + "/demographics/patient_insurances.json?pid=%s&token=%s";
    }

    public static String patientConsentUrl() {
		return getBaseUrl() + "/patients/get_consents.json?pid=%s&token=%s";
    }

    public static String patientContactsUrl() {
		return getBaseUrl() + "/demographics/get_contacts.json?pid=%s&token=%s";
    }

    public static String attachmentsUrl() {
        // Ends with a slash so the caller can append an attachment path segment; attachments()
        // returns the same string.
        return getBaseUrl() + "/messages/get_attachment/";
    }

    public static String saveUpdateDemographicUrl() {
		return getBaseUrl() + "/amendments/request.json?token=%s";
    }

    public static String saveFamilyHistoryUrl() {
		return getBaseUrl() + "/demographics/save_family_history.json?";
    }

    public static String saveSocialHistoryUrl() {
		// Returns the same family-history save path as saveFamilyHistoryUrl.
		return getBaseUrl() + "/demographics/save_family_history.json?";
    }

    public static String saveInsuranceUrl() {
		return getBaseUrl() + "/demographics/save_insurrance.json?";
    }

    public static String getDemographicsMetadata() {
		return getBaseUrl() + "/demographics/listing.json?token=%s";
    }


    public static String getCareTracking() {
        // Four slots: token, pid, date, encounter.
        return getBaseUrl() + "/caretracking.json?token=%s&pid=%s&date=%s&encounter=%s";
    }

    public static String saveTracking() {
		return getBaseUrl() + "/tracking.json?";
    }

    public static String getCareStream() {
		// Four slots: token, pid, page, type; getMessages fixes the last two as 1 and message.
		return getBaseUrl() + "/care_stream.json?token=%s&pid=%s&page=%s&type=%s";
    }

    public static String attachments() {
		return getBaseUrl() + "/messages/get_attachment/";
    }
    public static String getNoteUrl() {
        return getBaseUrl() + "/notes/getNoteById.json?token=%s&note_id=%s";
    }

    public static String notifications() {
		// Six slots in this exact order: token, page, status, pid, user_id, encounter.
		return getBaseUrl() + "/appointments/getNotificationList.json?token=%s&page=%s&status=%s&pid=%s&user_id=%s&encounter=%s";
    }

    public static String notificationRead() {
		return getBaseUrl() + "/appointments/markNotificationChanged.json?";
    }

    public static String appointmentsUrl() {
		// Three slots: token, pid, encounter.
		return getBaseUrl() + "/patient/appointments.json?token=%s&pid=%s&encounter=%s";
    }

    public static String surveyUrl() {
		return getBaseUrl() + "/appointments/get_appointment_survey_questions.json?token=%s&id=%s";
    }

    public static String saveSurveyUrl() {
		return getBaseUrl()+ "/appointments/save_appointment_survey.json?";
    }

    public static String searchProviderDoctorUrl() {
		// Three slots (token, role, subrole) and an open keyword= at the end. Append the search
		// text after String.format, because a '%' in it would otherwise be read as a format
		// specifier.
		return getBaseUrl() + "/providers.json?token=%s&role=%s&subrole=%s&keyword=";
    }

    public static String searchOnlyProviderUrl() {
		return getBaseUrl() + "/providers.json?token=%s&pid=%s&role=1";
    }

    public static String calProviderUrl() {
		// Slot order is keyword, practice id, token, so here the token goes last.
		return getBaseUrl() + "/providers/index.json?has_calendar=1&keyword=%s&cldrPracticeId=%s&role=1&token=%s";
    }


    public static String getProvidersUrl() {
		// Token and pid are slots; the keyword is appended after the trailing "keyword=".
		return getBaseUrl() + "/patients/get_providers_location.json?token=%s&pid=%s&keyword=";
    }

    public static String getDayAppointmentUrl() {
		// Four slots: token, start_date, provider, location_id.
		return getBaseUrl() + "/calendars/get_day_detail.json?token=%s&start_date=%s&provider=%s&location_id=%s";
    }

    public static String addAppointmentUrl() {
		return getBaseUrl() + "/appointments/add_appointment.json?";
    }
    /**
     * Private prefix ending in "/" that getAWVOfficeTestMeta builds on; getVitalsList writes the
     * same prefix out in full.
     */
    private static String getVital() {
        return getBaseUrl() + "/vitals/";
    }

    public static String getVitalsList() {
		return getBaseUrl() + "/vitals/index_mobile.json?token=%s&pid=%s";
    }

    public static String getAWVOfficeTestMeta() {
		// Yields base + "/vitals/meta.json?token=%s&pid=%s".
		return getVital() + "meta.json?token=%s&pid=%s";
    }


    public static String getCampaignList() {
		return getBaseUrl() + "/campaign/get_patient_campaign_messages.json?token=%s&pid=%s";
    }


    public static String getTelemedList() {
		// Four slots: token, pid, date_to and the id parameter after it. The limit of 1000 and the
		// comma-separated status list are fixed text.
		return getBaseUrl() + "/telemeds/listingPatientPortal.json?token=%s&pid=%s&date_to=%s&vezo_id=%s&limit=1000&status=scheduled,in-progress,on-hold";
    }

    public static String saveCallActivityUrl() {
        // Ends at "token=" with no %s, so the token is concatenated onto the string rather than
        // formatted in; notificationBadgeUrl works the same way.
        return getBaseUrl() + "/appointments/save_call_activity.json?token=";
    }

    public static String notificationBadgeUrl() {
        return getBaseUrl() + "/users/notification_badges.json?token=";
    }

    public static String getScreeningListUrl() {
		// Five slots: token, pid, encounter, screening_type_id, type.
		return getBaseUrl() + "/screening/get_patient_screening.json?token=%s&pid=%s&encounter=%s&screening_type_id=%s&type=%s";
    }


    public static String getScreeningTypesUrl() {
        return getBaseUrl() + "/screening/get_screening_types.json?token=%s";
    }

    public static String getScreeningDetailsUrl() {
		// Five slots: token, pid, encounter, screening_type_id, screening_id.
		return getBaseUrl() + "/screening/get_screening.json?token=%s&pid=%s&encounter=%s&screening_type_id=%s&screening_id=%s";
    }

    public static String getScreeningFormUrl() {
		// Three slots: token, encounter, form_id; no pid.
		return getBaseUrl() + "/screening/get_form.json?token=%s&encounter=%s&form_id=%s";
    }

    public static String saveScreeningFormUrl() {
		return getBaseUrl() + "/screening/add.json?";
    }

    public static String getTermsAndConditions() {
        // Carries no token, only the type slot.
        return getBaseUrl() + "/users/terms_and_conditions.json?type=%s";
    }

    public static String acceptTermsAndConditions() {
        return getBaseUrl() + "/users/accept_terms_and_conditions.json?";
    }

    public static String saveLogUrl() {
		return getBaseUrl() + "/patients/save_android_log.json?";
    }
    public static String getLogUrl() {
		// Two slots: token, then user_id.
		return getBaseUrl() + "/patients/get_android_log.json?token=%s&user_id=%s";
    }

    public static String patientProfileImageUrl() {
		// Same layout as providerProfileImageUrl with the patient segment: token, pid, thumbnail.
		return getBaseUrl() + "/messages/get_attachment/patient?token=%s&pid=%s&thumbnail=%s";
    }

    public static String updatePatientImageUrl() {
		return getBaseUrl() + "/efax/upload_attachment.json?";
    }

    public static String revokeCCMUlr() {
        return getBaseUrl() + "/ccm/revoke_ccm.json?token=%s&pid=%s";
    }

    public static String uploadMessageAttachment(){
        return getBaseUrl() + "/messages/attachment.json?token=%s&pid=%s";
    }

    public static String attachImageUrl() {
		return getBaseUrl() + "/patients/edit_patient_data.json?";
    }

    public static String getForgetPasswordUrl() {
		// Takes its prefix from getForgetPasswordBaseUrl instead of getBaseUrl, so it can point at
		// a different host than the other endpoints.
		return DocToMeApplication.prefs.getForgetPasswordBaseUrl() + "/forgotPassword.php?";
    }

    public static String getHumanApiConstantUrl() {
        return getBaseUrl() + "/HumanApi/HumanApiConstant.json?token=%s";
    }

    public static String getHumanApiAuthUrl() {
        return getBaseUrl() + "/HumanApi/authenticate_human_api.json?token=%s&humanId=%s";
    }

    public static String getDevicesUrl() {
        return getBaseUrl() + "/HumanApi/get_user_devices.json?token=%s&pid=%s";
    }

    public static String getDeviceDetails() {
        // Four slots in order: token, source, pid, pgid.
        return getBaseUrl() + "/HumanApi/get_device_source_data.json?token=%s&source=%s&pid=%s&pgid=%s";
    }

    public static String getHospitalsUrl() {
        // Three slots: token, pid, type.
        return getBaseUrl() + "/mecos_connect/get_sources.json?token=%s&pid=%s&type=%s";

    }

    public static String syncDeviceDataUrl() {
        return getBaseUrl() + "/HumanApi/sync_endpoints_5mint.json?token=%s&pid=%s";
    }

    public static String getPatientSummaryUrl() {
        return getBaseUrl() + "/patients/summary.json?token=%s&pid=%s";
    }

    public static String sendApiAiDataUrl() {
        return getBaseUrl() + "/mecos_ai.json?token=%s";
    }

    public static String logMedFromSpeechUrl() {
        return getBaseUrl() + "/plan/log_day_medication.json?token=%s";
    }

    public static String logMedMultipleDaysUrl() {
        return getBaseUrl() + "/plan/log_multiple_day_medication.json?token=%s";
    }

    public static String getActiveDialogUrl() {
        return getBaseUrl() + "/confrence_call/get_active_dialogs.json?token=%s&user_id=%s";
    }

    public static String getPcpAvailableUrl() {
        return getBaseUrl() + "/providers/get_pcp_available.json?token=%s&pid=%s";
    }

    /**
     * Reads the base address from the static prefs object on every call and caches nothing.
     * Because of that, prefs must be assigned before any builder runs, or this line throws a
     * NullPointerException. Every builder except getForgetPasswordUrl, getXluCommandUrl and
     * getMessages goes through here, directly or through a prefix helper.
     */
    private static String getBaseUrl() {
        return DocToMeApplication.prefs.getBaseUrl();
    }

    public static String getChatPushUrl() {
        return getBaseUrl() + "/push/chat_notification.json?token=%s";
    }

    /**
     * url for sending an xlu vitals command
     * @return
     */
    public static String xluCommand(){
        // One slot, the token.
        return getBaseUrl()+"/utilities/process_xlu_vitals.json?token=%s";
    }
    public static String getPatEncUrl(){
        // Token and pid are slots; status=signed and patient_portal=1 are fixed.
        return getBaseUrl() + "/encounters.json?token=%s&pid=%s&status=signed&patient_portal=1";
    }
    public static String getEncSummaryUrl(){
        // Four slots: token, practice_id, pid, encounter_id; preview_html=1 is fixed.
        return getBaseUrl() + "/notes/print_summary.json?token=%s&practice_id=%s&pid=%s&encounter_id=%s&preview_html=1";
    }
    public static String getCCMSummaryUrl(){
        // Three slots: token, pid, encounter; type is fixed as careplan.
        return getBaseUrl()+ "/ccm/ccm_pdf_summary.json?token=%s&pid=%s&type=careplan&encounter=%s";
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info.
     * NameNotFoundException and any other exception are both logged and give false, so a caller
     * cannot tell a missing package from a failed lookup.
     */
    private boolean isPackageInstalled(String packagename, Context context)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            // The returned info is discarded; all that matters is whether the call throws.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.logException(ex);
            return false;
        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }

    public static String educationListUrl() {
		return getBaseUrl() + "/intervention/educations.json?token=%s&pid=%s&shared_to_patient_portal=1";
    }

    public static String getPatientRelatedProviderUrl() {
        // Unlike the open keyword= endpoints, the keyword here is a slot: token, then keyword.
        return getBaseUrl() + "/providers/patient_related.json?token=%s&role=1&keyword=%s";
    }

    public static String getAttachmentUrl() {
        // A path without ".json"; its slots put uuid before token.
        return getBaseUrl() + "/messages/read_attachment?uuid=%s&token=%s";
    }

    public static String getAttachmentUrls() {
        // Two slots: token, then the attachment value.
        return getBaseUrl() + "/utilities/get_attachment?token=%s&attachment=%s";
    }

    public static String getProviderSearchUrl() {
        // Six slots in order: token, pid, lat, long, radius, speciality.
        return getBaseUrl() + "/providers/by_locations.json?token=%s&pid=%s&lat=%s&long=%s&radius=%s&speciality=%s";
    }

    public static String getPatientRewardsPointUrl() {
        return getBaseUrl() + "/rewards/get_patient_point.json?token=%s&pid=%s";
    }

    public static String getPatientRewardsHistoryUrl() {
        // Three slots: token, pid, filter.
        return getBaseUrl() + "/rewards/get_patient_reward.json?token=%s&pid=%s&filter=%s";
    }
    public static String getXluCommandUrl(){
        // Ignores the configured base address and returns a fixed host with "/clu" appended, so
        // changing preferences does not move it.
        return "https://clu-dev.vendor.example"+"/clu";
    }

    public static String getRedeemRewardUrl() {
        return getBaseUrl() + "/rewards/claim_patient_reward.json?token=%s";
    }

    public static String getAvailableRewardsUrl() {
        return getBaseUrl() + "/rewards/list.json?token=%s";
    }

    public static String getRecentProviderUrl() {
        return getBaseUrl() + "/providers/recent_providers.json?token=%s&pid=%s";
    }

    public static String getShareViaEmailUrl() {
        return getBaseUrl() + "/patients/patient_share_notes.json?token=%s";
    }

    public static String getSendFaxUrl() {
        return getBaseUrl() + "/efax/efax_request.json?token=%s";
    }

    public static String getProviderSpecialityUrl() {
        return getBaseUrl() + "/utilities/listing/specialty.json?token=%s";
    }

    public static String getPatientPointsHistoryUrl() {
        return getBaseUrl() + "/rewards/patient_points_list.json?token=%s&pid=%s";
    }

    public static String getRecentProviderPostUrl() {
        return getBaseUrl() + "/providers/save_recent_provider.json?token=%s";
    }

    public static String getDashboardTutorialsMetaUrl() {
        return getBaseUrl() + "/utilities/pp_toturial_url.json?token=%s";
    }

    public static String getMessages() {
        // Returns only a relative path with no base prefix, so the caller must prepend the host.
        // It is the care_stream endpoint with page fixed at 1 and type at message; the slots are
        // token and pid.
        return "/care_stream.json?token=%s&pid=%s&page=1&type=message";
    }

    public static String getLanguageSearchUrl() {
        // One slot for the token; the search text goes after "keyword=" once formatting is done.
        return getBaseUrl() + "/utilities/listing/language.json?token=%s&keyword=";
    }

    public static String getAmendmentCancelRequestUrl() {
        return getBaseUrl() + "/amendments/cancel_request.json?token=%s&id=%s";
    }

    public static String getAmendmentHistoryRequestUrl() {
        // Two slots, token and pid; object_type and the limit of 200 are fixed.
        return getBaseUrl() + "/amendments/list_requests.json?token=%s&object_type=demographics&limit=200&pid=%s";
    }

    public static String getPatCaregiversListUrl() {
        // Through getCareGiverBaseUrl this yields base +
        // "/caregivers/list.json?&token=%s&pid=%s&approved_only=1", with two slots.
        return getCareGiverBaseUrl() + "list.json?&token=%s&pid=%s&approved_only=1";
    }

    public static String getPatCaregiversDeleteUrl() {
        return getCareGiverBaseUrl() + "delete.json?&token=%s";
    }

    public static String getLetterOrderUrl() {
        return getBaseUrl() + "/ClinicalTemplate/get_letters.json?&token=%s&pid=%s&shared_to_patient_portal=1";
    }

    public static String getLetterOrderPreviewUrl() {
        // Three slots: token, pid, id.
        return getBaseUrl() + "/ClinicalTemplate/preview_template.json?&token=%s&pid=%s&id=%s";
    }

    public static String getCaregiversAccessListUrl() {
        return getBaseUrl() + "/acl/getCareGiverAclList.json?&token=%s&pid=%s";
    }

    public static String getCaregiversMetaListUrl() {
        return getCareGiverBaseUrl() + "meta_list.json?token=%s";
    }

    public static String getSelectedPatientDataUrl() {
        // Three slots: token, pid, patient_user_id.
        return getCareGiverBaseUrl() + "select_patient.json?token=%s&pid=%s&patient_user_id=%s";
    }

    public static String getAddCaregiversAccessListUrl() {
        return getCareGiverBaseUrl() + "add.json?token=%s";
    }

    public static String getCheckExistingCaregiversUrl() {
        // Five slots: token, fname, lname, email, username. String.format does no URL encoding, so
        // names with spaces, '&' or '#' must be encoded before they are passed in.
        return getUsersUrl() + "search_existing_user.json?token=%s&fname=%s&lname=%s&email=%s&username=%s";
    }

    public static String getPendingCareGiverRequestUrl() {
        return getCareGiverBaseUrl() + "pending_request.json?token=%s";
    }

    /**
     * Public prefix with a trailing slash, which lets each caregiver builder append its file name
     * directly.
     */
    public static String getCareGiverBaseUrl() {
        return getBaseUrl() + "/caregivers/";
    }

    public static String getApprovedCareGiverUrl() {
        return getCareGiverBaseUrl() + "approve.json?token=%s";
    }

    public static String getRejectCareGiverUrl() {
        return getCareGiverBaseUrl() + "reject.json?token=%s";
    }

    public static String getCancelCaregInviteUrl() {
        return getUsersUrl() + "cancel_patient_portal_invite.json?token=%s";
    }

    /**
     * Produces the same prefix as getBaseUrl() + USERS.
     */
    private static String getUsersUrl() {
        return getBaseUrl() + "/users/";
    }

    public static String getLinkedPatientToMacUrl() {
        // Two slots: token, then the device MAC address.
        return getPatientBaseUrl() + "patient_by_ihealth_device.json?token=%s&device_mac=%s";
    }

    public static String getUpdateDeviceLinkToPatientUrl() {
        return getPatientBaseUrl() + "link_ihealth_device.json?token=%s";
    }

    /**
     * Public prefix with a trailing slash, used by the device-link builders.
     */
    public static String getPatientBaseUrl() {
        return getBaseUrl() + "/patients/";
    }

    public static String loadPatientDevicesUrl() {
        return getPatientBaseUrl() + "ihealth_devices_by_patient.json?token=%s&pid=%s";
    }

    public static String logTrackers() {
        return getBaseUrl() + "/trackers/log_trackers.json?token=%s";
    }

    public static String clinicalSummary() {
		// Four slots: token, pid, from, to.
		return getBaseUrl() + "/PatientClinicals/view.json?token=%s&pid=%s&from=%s&to=%s";
    }

    public static String getImmunizationsSettingUrl() {
        // The type slot comes before the token here.
        return getBaseUrl() + "/utilities/immunization_metadata.json?type=%s&token=%s";
    }

    public static String getImmunizationsListUrl() {
        // Four slots: token, pid, page, keyword.
        return getBaseUrl() + "/immunizations.json?token=%s&pid=%s&page=%s&keyword=%s";
    }

    /**
     * Private prefix for the immunization builders that follow; each appends its file name after
     * the slash.
     */
    private static String getImmunization() {
        return getBaseUrl() + "/immunizations/";
    }

    public static String getImmunizationsVaccineSearchUrl() {
        // Two slots (token, category id); the search text is appended after the trailing
        // "keyword=".
        return getImmunization() +"vaccines_search.json?token=%s&immunization_category_id=%s&active=1&keyword=";
    }

    public static String getSaveVaccineLotUrl() {
        return getImmunization() +"lot_save.json?token=%s";
    }

    public static String getVaccineLotListUrl() {
        // Four slots: token, immunization_vaccine_id, page, keyword.
        return getImmunization() +"lots.json?token=%s&immunization_vaccine_id=%s&page=%s&keyword=%s";
    }

    public static String getAdministerVaccineUrl() {
        return getImmunization() +"administer_vaccine.json?token=%s";
    }

    public static String getOrderVaccineUrl() {
        return getImmunization() +"order_vaccine.json?token=%s";
    }

    public static String getRecordVaccineUrl() {
        return getImmunization() +"record_vaccine.json?token=%s";
    }

    public static String getRefuseVaccineUrl() {
        return getImmunization() +"refuse_vaccine.json?token=%s";
    }

    public static String getScheduleVaccineUrl() {
        return getImmunization() +"schedule_vaccine.json?token=%s";
    }

    public static String getImmunizationChartsUrl() {
        return getImmunization() +"charts_combined.json?token=%s&pid=%s";
    }

    public static String getDeleteImmunizationUrl() {
        return getImmunization() +"vaccine_delete.json?token=%s";
    }

    public static String getImmunizationReportUrl() {
        return getImmunization() +"generate_list_pdf.json?token=%s&pid=%s";
    }

    public static String getImmunitiesListUrl() {
        return getImmunization() +"immunities.json?token=%s&pid=%s";
    }

    public static String getSaveImmunityUrl() {
        return getImmunization() +"add_immunity.json?token=%s";
    }

    public static String getDeleteImmunityUrl() {
        return getImmunization() +"delete_immunity.json?token=%s";
    }

    public static String getContraindicationListUrl() {
        return getImmunization() +"precautions.json?token=%s&pid=%s";
    }

    public static String getDeleteContraindicationUrl() {
        return getImmunization() +"delete_precaution.json?token=%s";
    }

    public static String getSaveContraindicationUrl() {
        return getImmunization() +"add_precaution.json?token=%s";
    }

    public static String getEvalAndForecastHistUrl() {
        return getImmunization() +"evaluation_history_forecast.json?token=%s&pid=%s";
    }

    public static String getImmunizationHistAndForecastUrl() {
        // Two slots, token and pid; downloaded and message_type are fixed.
        return getImmunization() +"view_hl7.json?&downloaded=1&message_type=Z42&token=%s&pid=%s";
    }

    public static String getProviderLocationsUrl() {
        return getBaseUrl() + "/providers/locations.json?token=%s&user_id=%s";
    }

    public static String getLabListingUrl() {
        // Four slots: token, pid, encounter, has_result.
        return getBaseUrl() + "/labs/search_orders.json?token=%s&pid=%s&encounter=%s&has_result=%s";
    }

    public static String getLabSettingsUrl() {
        return getBaseUrl() + "/labs/settings.json?token=%s";
    }

    public static String getLabResultUrl() {
        // Two slots: token, then lab_order_id.
        return getBaseUrl() + "/labs/print_result.json?token=%s&lab_order_id=%s";
    }

    public static String getPatAlertUrl() {
        // keyword is sent empty; the slots are token and pid.
        return getBaseUrl() + "/patient_alert/listing.json?keyword=&token=%s&pid=%s";
    }

    public static String getPatReferralUrl() {
        // Paging, sorting and sharing parameters are fixed; only token and pid are slots.
        return getBaseUrl() +
                "/referrals/search_list.json?&page=1&ignore_count=true&created_date_sort=desc&shared_to_patient_portal=1&token=%s&pid=%s";
    }

    public static String getPatReferralPrintUrl() {
        // Width is fixed at 600; the slots put id before token.
        return getBaseUrl() + "/referrals/print_pdf.json?width=600&id=%s&token=%s";
    }

    public static String getPatPracticeLocUrl() {
        // pid comes before token here and in getPatPracticeSpecialityUrl.
        return getBaseUrl() + "/practices/patient_portal_locations.json?pid=%s&token=%s";
    }

    public static String getPatPracticeSpecialityUrl() {
        return getBaseUrl() + "/practices/practice_specialities.json?pid=%s&token=%s";
    }

    public static String getSecurePaymentConfigUrl() {
        return getBaseUrl() + "/secure_payments/ethizo_gateway_configs.json?token=%s";
    }

    public static String getIsDuplicateUrl() {
        return getBaseUrl() + "/secure_payments/is_duplicated.json?token=%s";
    }

    public static String getSaveTerminalUrl() {
        return getBaseUrl() + "/secure_payments/terminal_save.json?token=%s";
    }

    public static String getTransactionUrl() {
        return getBaseUrl() + "/secure_payments/get_transaction.json?token=%s";
    }

    public static String getFattPaymentSaveUrl() {
        return getBaseUrl() + "/secure_payments/save.json?token=%s";
    }

    public static String getFattPaymentChargeUrl() {
        return getBaseUrl() + "/secure_payments/mobile_save.json?token=%s";
    }

    public static String getChargeSettingUrl() {
        // Two slots, token and pid; the mobile and grouping flags are fixed.
        return getBaseUrl() + "/utilities/charge_procedure_settings.json?token=%s&pid=%s&from_mobile=1&group_plans=false";
    }

    public static String getPatPaymentsListUrl() {
        // Two slots: token, pid.
        return getBaseUrl() + "/patient_advance_payments/search_list.json?token=%s&pid=%s";
    }

    public static String getPaySavePrintUrl() {
        return getBaseUrl() + "/patient_payments/save_print.json?token=%s";
    }

    public static String getPaymentInvoiceUrl() {
        // One slot, the token.
        return getBaseUrl() + "/secure_payments/manual_invoice.json?token=%s";
    }

}
