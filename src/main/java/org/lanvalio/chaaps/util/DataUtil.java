/*
 * Resets cached app data by calling the clear method on singleton model instances, with one method
 * per feature area. clearAllData runs the summary, appointment, screening, demographic and
 * care-plan groups, then clears a further list of singletons and runs the device and hospital
 * groups. The iHealth group is separate: clearAllData does not call it, so signing out completely
 * needs both calls. Each method does nothing but clear, so calling any of them twice is no
 * different from calling it once, provided the model clear methods behave that way.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.PatientSavedDevicesModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthDeviceSearchDataModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthLinkedPatToDeviceModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthSelectDeviceModel;
import org.lanvalio.chaaps.fragments.ImportData.models.DevicesDetailModel;
import org.lanvalio.chaaps.fragments.ImportData.models.DevicesListModel;
import org.lanvalio.chaaps.fragments.ImportData.models.HospitalListModel;
import org.lanvalio.chaaps.fragments.appointments.model.DoctorModel;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentHistoryModel;
import org.lanvalio.chaaps.fragments.demographics.models.ConsentModel;
import org.lanvalio.chaaps.fragments.demographics.models.ContactModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.demographics.models.InsuranceModel;
import org.lanvalio.chaaps.fragments.homeModel.PatientSummaryModel;
import org.lanvalio.chaaps.fragments.patAlerts.models.PatAlertModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeLocListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeSpecialityListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SpecialityListModel;
import org.lanvalio.chaaps.fragments.screening.ScreeningDetailModel;
import org.lanvalio.chaaps.fragments.screening.ScreeningHistoryModel;
import org.lanvalio.chaaps.fragments.screening.ScreeningListModel;
import org.lanvalio.chaaps.fragments.screening.ScreeningTypeModel;
import org.lanvalio.chaaps.fragments.screening.ScreeningViewModel;
import org.lanvalio.chaaps.fragments.visits.models.EncountersListModel;
import org.lanvalio.chaaps.models.CareGiverListModel;
import org.lanvalio.chaaps.models.CareGiverPatientModel;
import org.lanvalio.chaaps.models.ERXMedicationModel;
import org.lanvalio.chaaps.models.NotificationBadge;
import org.lanvalio.chaaps.models.NotificationModel;
import org.lanvalio.chaaps.models.PatientAppointmentModel;
import org.lanvalio.chaaps.models.PatientEncounterModel;
import org.lanvalio.chaaps.models.TrackingModel;
import org.lanvalio.chaaps.models.carestream.CareStreamModel;
import org.lanvalio.chaaps.models.ccm.CCMEventModel;
import org.lanvalio.chaaps.models.ccm.CCMGoalsModel;
import org.lanvalio.chaaps.models.ccm.CCMGuidelinesModel;
import org.lanvalio.chaaps.models.ccm.CCMTrackerModel;
import org.lanvalio.chaaps.models.ccm.CarePlanModel;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.models.ccm.HealthConditionsModel;

public class DataUtil {


  //region clearViewScreeningData()
  public static void clearViewScreeningData() {
    // Clears only the screening view model; clearScreeningData clears this same model along with
    // the other screening models.
    ScreeningViewModel.getInstance().onClearData();
  }
  //endregion

  //region clearAppointmentsData()
  public static void clearAppointmentsData() {
    PatientAppointmentModel.getInstance().onClearData();

    DoctorModel.getInstance().onClearData();

    SlotDetailModel.getInstance().onClearData();
  }
  //endregion

  //region clearCarePlanData()
  public static void clearCarePlanData() {
    CCMEventModel.getInstance().onClearData();

    CCMGoalsModel.getInstance().onClearData();

    CCMGuidelinesModel.getInstance().onClearData();

    HealthConditionsModel.getInstance().onClearData();

    // CarePlanModel keeps separate medication and tracker instances besides getInstance(); any
    // one onClearData call clears all of them.
    CarePlanModel.getMedicationInstance().onClearData();

    CarePlanModel.getTrackerInstance().onClearData();

    CCMTrackerModel.getInstance().onClearData();

    CarePlanModel.getInstance().onClearData();
  }
  //endregion

  //region clearDemographicsData()
  public static void clearDemographicsData() {
    DemographicModel.getInstance().onClearData();

    ConsentModel.getInstance().onClearData();

    ContactModel.getInstance().onClearData();


    // The five demographic-area models are cleared independently of one another.
    InsuranceModel.getInstance().onClearData();

    AmendmentHistoryModel.getInstance().onClearData();

  }
  //endregion

  //region clearScreeningData()
  public static void clearScreeningData() {
    ScreeningListModel.getInstance().onClearData();

    ScreeningDetailModel.getInstance().onClearData();

    ScreeningHistoryModel.getInstance().onClearData();

    ScreeningTypeModel.getInstance().onClearData();
    ScreeningTypeModel.getInstance().onClearData();

    ScreeningViewModel.getInstance().onClearData();
  }
  //endregion

  //region clearAllData()
  public static void clearAllData() {
    // clearPatientSummaryData is private, so this is the only route to clearing the patient
    // summary.
    clearPatientSummaryData();
    clearAppointmentsData();
    clearScreeningData();
    clearDemographicsData();
    clearCarePlanData();

    // These singletons belong to no feature group, so only clearAllData resets them.
    CareGiverListModel.getInstance().onClearData();

    CareGiverPatientModel.getInstance().onClearData();

    CareStreamModel.getInstance().onClearData();

    TrackingModel.getInstance().onClearData();

    CareTeamModel.getInstance().onClearData();

    // clearHospitalsData below clears HospitalListModel again, so removing either line alone still
    // leaves it cleared.
    HospitalListModel.getInstance().onClearData();

    ERXMedicationModel.getInstance().onClearData();

    // NotificationModel is reached through getallInstance rather than getInstance, and only that
    // instance is cleared here.
    NotificationModel.getallInstance().onClearData();

    PatientEncounterModel.getInstance().onClearData();

    // Delegates to the public group clearers, which can also be called on their own.
    clearDevicesData();
    clearHospitalsData();

    EncountersListModel.getInstance().onClearData();

    PatAlertModel.getInstance().onClearData();

    // Clearing the badge model alongside the notification lists keeps the badge and the list state
    // reset together.
    NotificationBadge.getInstance().onClearData();

    // The three provider-search list models are cleared last.
    PracticeLocListModel.getInstance().onClearData();

    PracticeSpecialityListModel.getInstance().onClearData();

    SpecialityListModel.getInstance().onClearData();

  }
  //endregion

  //region clearDevicesData()
  public static void clearDevicesData() {
    // Clears both the device list model and the device detail model.
    DevicesListModel.getInstance().onClearData();
    DevicesDetailModel.getInstance().onClearData();
  }
  //endregion

  //region clearHospitalsData()
  public static void clearHospitalsData() {
    HospitalListModel.getInstance().onClearData();
  }
  //endregion

  //region clearPatientSummaryData()
  private static void clearPatientSummaryData() {
    // Private helper; its only caller is clearAllData.
    PatientSummaryModel.getInstance().onClearData();
  }
  //endregion

  //region clearIhealthData()
  public static void clearIhealthData() {
    // The iHealth models mix onClear and onClearData method names, so check each model's name when
    // adding one here.
    iHealthDeviceSearchDataModel.getInstance().onClear();
    iHealthLinkedPatToDeviceModel.getInstance().onClearData();

    iHealthSelectDeviceModel.getInstance().onClear();

    PatientSavedDevicesModel.getInstance().onClearData();

  }
  //endregion
}
