/*
 * Shows one patient insurance record fetched from the server. newInstance stores the insurance id
 * in the arguments, and onCreate reads it back and creates a DemographicsService. onViewCreated
 * roots AQuery at the inflated layout, and initializeUI looks up every row view and then sends the
 * request. The service calls getInsuranceDetailCallBack by name. That method stores the response
 * in the shared InsuranceDetailModel singleton, and on code 0 populateInsuranceDetails reads the
 * singleton and fills each labelled row, hiding rows whose source value is null or empty. The
 * views must be bound before the request goes out, because the callback writes into them.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.InsuranceDetailModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

/**
 * This class is use for display patient insurance detail and action 
 * perform for patient insurance detail.
 */
public class InsuranceDetailFragment  extends BaseFragment {

    /**
     * Bundle key that newInstance writes the insurance id under and onCreate reads it back from,
     * so both must use this same constant.
     */
    private static final String KEY_INSURANCE_ID = "insuranceIdKey";

    /**
     * Row views filled from the response. They are assigned in initializeUI, so they stay null
     * until onViewCreated has run.
     */
    private TextView tvInsuranceTitle, tvInsPriority, tvInsRelationship, tvPatientPolicyNumber, tvGroupNumber,
                        tvGroupName, tvSignOnFileDate, tvEffectiveDate, tvExpiryDate, tvCopay, tvCopayAmount, tvInsuranceTypeCode,
    tvSubscriberName, tvSubGender, tvSubSSN, tvSubDOB, tvSubEmail, tvSubAddress, tvSubPhoneHome, tvSubPhoneWork,
    tvEmployerName, tvEmployerAddress, tvEmployerId;
/**
 * llParentView wraps the whole detail panel and is made visible once data arrives. llEmployerPanel
 * is shown or hidden as one block, depending on whether an employer name is present.
 */
private LinearLayout llEmployerPanel, llParentView;

/**
 * Created in onCreate and used by getInsuranceDetailAPI to request the record each time the view
 * is created.
 */
private DemographicsService mDemographicsService;

/**
 * Stays empty when the fragment has no arguments; otherwise it holds whatever newInstance stored
 * under KEY_INSURANCE_ID.
 */
private String mSelectedInsuranceId = "";

/**
 * The id travels in the arguments Bundle rather than a field because the framework keeps arguments
 * when it recreates the fragment, and onCreate reads the id from there.
 */
public static InsuranceDetailFragment newInstance(String insuranceId) {
InsuranceDetailFragment insuranceDetailFragment = new InsuranceDetailFragment();
Bundle bundle = new Bundle();
bundle.putString(KEY_INSURANCE_ID, insuranceId);
insuranceDetailFragment.setArguments(bundle);
return insuranceDetailFragment;
}

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

// The service is built with the hosting activity, which is attached by the time onCreate runs.
mDemographicsService = new DemographicsService(getActivity());

//Initialize bundle values on creation
if (getArguments()!=null){
  mSelectedInsuranceId = getArguments().getString(KEY_INSURANCE_ID);
}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
Bundle savedInstanceState) {
// attachToRoot is false because the framework adds the returned view to the container itself.
return inflater.inflate(R.layout.fragment_insurance_detail,
      container, false);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
super.onViewCreated(view, savedInstanceState);

//Initialize AQuery Object
this.mAQuery = new AQuery(getActivity(), view);

// Must come after the AQuery assignment, because initializeUI resolves every view through it
// before starting the request.
initializeUI();
}

@Override
public void onStart() {
super.onStart();
// These lifecycle overrides only log and defer to the base class.
Logger.log("InsuranceDetailFragment onStart");
}

@Override
public void onResume() {
super.onResume();
Logger.log("InsuranceDetailFragment onResume");
}

@Override
public void onPause() {
super.onPause();
Logger.log("InsuranceDetailFragment onPause");
}

/**
 * Initialize UI controls here
 */
private void initializeUI() {
// Each lookup returns the TextView with that id inside this layout. All lookups finish before the
// request at the end of this method, so the fields are set by the time the callback uses them.
tvInsuranceTitle = this.mAQuery.id(R.id.tvInsuranceTitle).getTextView();
tvInsPriority = this.mAQuery.id(R.id.tvInsPriority).getTextView();
tvInsRelationship = this.mAQuery.id(R.id.tvInsRelationship).getTextView();
tvPatientPolicyNumber = this.mAQuery.id(R.id.tvPatientPolicyNumber).getTextView();
tvGroupNumber = this.mAQuery.id(R.id.tvGroupNumber).getTextView();
tvGroupName = this.mAQuery.id(R.id.tvGroupName).getTextView();
tvSignOnFileDate = this.mAQuery.id(R.id.tvSignOnFileDate).getTextView();
tvEffectiveDate = this.mAQuery.id(R.id.tvEffectiveDate).getTextView();
tvExpiryDate = this.mAQuery.id(R.id.tvExpiryDate).getTextView();
// Copay type and amount are both written into this one view when the response arrives.
tvCopay = this.mAQuery.id(R.id.tvCopayType).getTextView();
tvCopayAmount = this.mAQuery.id(R.id.tvCopayAmount).getTextView();

tvInsuranceTypeCode = this.mAQuery.id(R.id.tvInsuranceTypeCode).getTextView();

tvSubscriberName = this.mAQuery.id(R.id.tvSubscriberName).getTextView();
tvSubGender = this.mAQuery.id(R.id.tvSubGender).getTextView();
tvSubSSN = this.mAQuery.id(R.id.tvSubSSN).getTextView();
tvSubDOB = this.mAQuery.id(R.id.tvSubDOB).getTextView();
tvSubEmail = this.mAQuery.id(R.id.tvSubEmail).getTextView();
tvSubAddress = this.mAQuery.id(R.id.tvSubAddress).getTextView();
tvSubPhoneHome = this.mAQuery.id(R.id.tvSubPhoneHome).getTextView();
tvSubPhoneWork = this.mAQuery.id(R.id.tvSubPhoneHome).getTextView();

tvEmployerName = this.mAQuery.id(R.id.tvEmployerName).getTextView();
tvEmployerId = this.mAQuery.id(R.id.tvEmployerId).getTextView();
tvEmployerAddress = this.mAQuery.id(R.id.tvEmployerAddress).getTextView();

// The casts are needed because getView returns a plain View. These ids must be LinearLayouts in
// the layout, or the cast throws ClassCastException.
llParentView = (LinearLayout) this.mAQuery.id(R.id.llParentView).getView();
llEmployerPanel = (LinearLayout) this.mAQuery.id(R.id.llEmployerPanel).getView();

// Runs on every view creation, so coming back to the fragment after its view was destroyed sends a
// fresh request.
getInsuranceDetailAPI();
}


/**
 * The CallBack names this object and the method by string, so the string must match the public
 * method getInsuranceDetailCallBack exactly or the response has nowhere to go.
 */
private void getInsuranceDetailAPI(){

//Get patient insurance detail from server
mDemographicsService.getInsuranceDetail(mSelectedInsuranceId, new CallBack(this, "getInsuranceDetailCallBack"), true);

}

/**
 * This method get called after getting Insurance Detail API response
 * @param sender
 * @param result
 */
public void getInsuranceDetailCallBack(Object sender, Object result) {

// The response is stored in the shared model before the code check, and populateInsuranceDetails
// reads from that model rather than from result. This step must therefore come first, and a later
// response replaces what an earlier one stored.
InsuranceDetailModel.getInstance().setList((InsuranceDetailModel) result);
// Response - Code 0
if (("" + InsuranceDetailModel.getInstance().response.code).equalsIgnoreCase("0")) {

// The code is turned into a string before comparing with "0", so this works whether the model
// holds it as a number or as text. Any other code returns without touching the views.
populateInsuranceDetails();

}
}

/**
 * This method use for manage UI as per response data
 */
private void populateInsuranceDetails(){

//Demographics List data display if model is contain data
if (InsuranceDetailModel.getInstance().response.data != null) {

  // Every value below is read from this singleton object, not from the callback argument.
  InsuranceDetailModel.InsuranceDetail insuranceDetailData = InsuranceDetailModel.getInstance().response.data;


  //Check if insurance data is valid
  if (insuranceDetailData != null) {

      // Show insurance detailed panel
      llParentView.setVisibility(View.VISIBLE);

        // The title row is only ever set, never hidden. An empty plan name leaves whatever text
        // the view already had.
        if (insuranceDetailData.planName!=null && !insuranceDetailData.planName.isEmpty()){
            tvInsuranceTitle.setText(insuranceDetailData.planName);
        }
        // This is the pattern for most rows: a non-null, non-empty value shows the row with its
        // label built by getDifferentFontText, and anything else sets it GONE so it takes no
        // space. Both branches set visibility explicitly, so a row hidden by one response
        // reappears when a later one has data.
        if (insuranceDetailData.priority!=null && !insuranceDetailData.priority.isEmpty()){
            tvInsPriority.setVisibility(View.VISIBLE);
            tvInsPriority.setText(TextUtils.getDifferentFontText("Priority: ", insuranceDetailData.priority));
        }else{
            tvInsPriority.setVisibility(View.GONE);
        }
      // Uses TextUtils.isValidValues instead of the inline null and empty test; what counts as
      // valid is decided there.
      if (TextUtils.isValidValues(insuranceDetailData.subscriberRelationshipTitle)){
         tvInsRelationship.setVisibility(View.VISIBLE);
         tvInsRelationship.setText(TextUtils.getDifferentFontText("Relationship: ", insuranceDetailData.subscriberRelationshipTitle));
      }else{
         tvInsRelationship.setVisibility(View.GONE);
      }


      // When the relationship is "self", in any letter case, the subscriber heading is hidden.
      // Nothing in this method makes it visible again.
      if(TextUtils.areTwoStringEqualIgnoreCase(insuranceDetailData.subscriberRelationshipTitle, "self")){
         goneView(R.id.tvSubscriberHeading);

      }

      if (insuranceDetailData.policyNumber!=null && !insuranceDetailData.policyNumber.isEmpty()){
          tvPatientPolicyNumber.setVisibility(View.VISIBLE);
          tvPatientPolicyNumber.setText(TextUtils.getDifferentFontText("Policy Number: ", insuranceDetailData.policyNumber));
      }else{
          tvPatientPolicyNumber.setVisibility(View.GONE);
      }

      if (insuranceDetailData.groupNumber!=null && !insuranceDetailData.groupNumber.isEmpty()){
          tvGroupNumber.setVisibility(View.VISIBLE);
          tvGroupNumber.setText(TextUtils.getDifferentFontText("Group Number: ", insuranceDetailData.groupNumber));
      }else{
          tvGroupNumber.setVisibility(View.GONE);
      }

      if (insuranceDetailData.groupName!=null && !insuranceDetailData.groupName.isEmpty()){
          tvGroupName.setVisibility(View.VISIBLE);
          tvGroupName.setText(TextUtils.getDifferentFontText("Group Name: ", insuranceDetailData.groupName));
      }else{
          tvGroupName.setVisibility(View.GONE);
      }

      if (insuranceDetailData.fileSignDate!=null && !insuranceDetailData.fileSignDate.isEmpty()){
          tvSignOnFileDate.setVisibility(View.VISIBLE);
          // Converts the stored year-month-day text to month/day/year for display. Input that does
          // not match the first pattern is handled inside Util.
          String signOnDate = Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", insuranceDetailData.fileSignDate);
          tvSignOnFileDate.setText(TextUtils.getDifferentFontText("Sign on File Date: ", signOnDate));
      }else{
          tvSignOnFileDate.setVisibility(View.GONE);
      }

      if (insuranceDetailData.date!=null && !insuranceDetailData.date.isEmpty()){
          tvEffectiveDate.setVisibility(View.VISIBLE);
          String effectiveDate = Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", insuranceDetailData.date);
          tvEffectiveDate.setText(TextUtils.getDifferentFontText("Effective Date: ", effectiveDate));
      }else{
          tvEffectiveDate.setVisibility(View.GONE);
      }

      if (insuranceDetailData.expiryDate!=null && !insuranceDetailData.expiryDate.isEmpty()){
          tvExpiryDate.setVisibility(View.VISIBLE);
          String expiryDate = Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", insuranceDetailData.expiryDate);
          tvExpiryDate.setText(TextUtils.getDifferentFontText("Expiry Date: ", expiryDate ));
      }else{
          tvExpiryDate.setVisibility(View.GONE);
      }

      //// Display Copay Related values after  checking for copay values.
      String copayType = "";
      // Both values start empty, so a missing or unrecognised copay code leaves copayType empty
      // and the copay row is hidden below.
      String copayAmount = "";

      // copay holds a code from "1" to "6" that chooses both the display name and which
      // copayValues field supplies the amount. For example, copay "3" gives type "Specialist" with
      // amount copayValues.Specialist.
      if (TextUtils.isTextValid(insuranceDetailData.copay)){
          //parsing value for copay
          if (TextUtils.areTwoStringEqual(insuranceDetailData.copay,"1")){
              copayType = "Primary Care";
              copayAmount = insuranceDetailData.copayValues.Primary_Care;
          } else if (TextUtils.areTwoStringEqual(insuranceDetailData.copay, "2")){
              copayType = "Urgent Care";
              copayAmount = insuranceDetailData.copayValues.Urgent_Care;
          } else if (TextUtils.areTwoStringEqual(insuranceDetailData.copay, "3")){
              copayType = "Specialist";
              copayAmount = insuranceDetailData.copayValues.Specialist;
          } else if (TextUtils.areTwoStringEqual(insuranceDetailData.copay, "4")){
              copayType = "Emergency Room";
              copayAmount = insuranceDetailData.copayValues.Emergency_Room;
          } else if (TextUtils.areTwoStringEqual(insuranceDetailData.copay,"5")){
              copayType = "Procedure";
              copayAmount = insuranceDetailData.copayValues.Procedure;
          } else if (TextUtils.areTwoStringEqual(insuranceDetailData.copay, "6")){
              copayType = "Other";
              copayAmount = insuranceDetailData.copayValues.Other;
          }
      }

      //Display copay type and copay amount
      if(TextUtils.isTextValid(copayType)){
          tvCopay.setVisibility(View.VISIBLE);
          tvCopay.setText(TextUtils.getDifferentFontText("Copay: ", copayType + " " + copayAmount));
      }else{
          tvCopay.setVisibility(View.GONE);
      }


      if (TextUtils.isTextValid(insuranceDetailData.employerId)) {
          // Written through AQuery by id rather than through the tvEmployerId field; both refer to
          // the same view because initializeUI bound the field to this id. goneView, from
          // BaseFragment, hides a view by id.
          this.mAQuery.id(R.id.tvEmployerId)
                  .text(TextUtils.getDifferentFontText("Employer ID: ",insuranceDetailData.employerId));
      }else {
          goneView(R.id.tvEmployerId);
      }

      if (insuranceDetailData.insuranceTypeCode!=null && !insuranceDetailData.insuranceTypeCode.isEmpty()){
          tvInsuranceTypeCode.setVisibility(View.VISIBLE);
          tvInsuranceTypeCode.setText(TextUtils.getDifferentFontText("Insurance Type Code: ", insuranceDetailData.insuranceTypeCode));
      }else{
          tvInsuranceTypeCode.setVisibility(View.GONE);
      }


      //Configure Subscriber Title, first name, middle name and last name
        String subscriberName = "";
        // Name parts are joined in title, first, middle, last order, and null or empty parts are
        // skipped so no doubled spaces appear. For example, title "Mr", no first, middle or last
        // "B" gives "Mr B".
        if (insuranceDetailData.subscriberTitle!=null && !insuranceDetailData.subscriberTitle.isEmpty()){
            subscriberName = insuranceDetailData.subscriberTitle;
        }
        if (insuranceDetailData.subscriberFirstName!=null && !insuranceDetailData.subscriberFirstName.isEmpty()){
            if (subscriberName.isEmpty()){
                subscriberName = insuranceDetailData.subscriberFirstName;
            }else{
                subscriberName = subscriberName + " " + insuranceDetailData.subscriberFirstName;
            }
        }
        if (insuranceDetailData.subscriberMiddleName!=null && !insuranceDetailData.subscriberMiddleName.isEmpty()){
            if (subscriberName.isEmpty()){
                subscriberName = insuranceDetailData.subscriberMiddleName;
            }else{
                subscriberName = subscriberName + " " + insuranceDetailData.subscriberMiddleName;
            }
        }
        if (insuranceDetailData.subscriberLastName!=null && !insuranceDetailData.subscriberLastName.isEmpty()){
            if (subscriberName.isEmpty()){
                subscriberName = insuranceDetailData.subscriberLastName;
            }else{
                subscriberName = subscriberName + " " + insuranceDetailData.subscriberLastName;
            }
        }

        // Unlike the other rows, the subscriber name is shown without a label prefix.
        if (!subscriberName.isEmpty()){
            tvSubscriberName.setVisibility(View.VISIBLE);
            tvSubscriberName.setText(subscriberName);
        }else{
            tvSubscriberName.setVisibility(View.GONE);
        }

        if (insuranceDetailData.subscriberGender!=null && !insuranceDetailData.subscriberGender.isEmpty()){
            tvSubGender.setVisibility(View.VISIBLE);
            tvSubGender.setText(TextUtils.getDifferentFontText("Gender: ", insuranceDetailData.subscriberGender));
        }else{
            tvSubGender.setVisibility(View.GONE);
        }

        // The value is shown exactly as received from the response.
        if (insuranceDetailData.subscriberSS!=null && !insuranceDetailData.subscriberSS.isEmpty()){
            tvSubSSN.setVisibility(View.VISIBLE);
            tvSubSSN.setText(TextUtils.getDifferentFontText("SSN: ", insuranceDetailData.subscriberSS));
        }else{
            tvSubSSN.setVisibility(View.GONE);
        }

        if (insuranceDetailData.subscriberDOB!=null && !insuranceDetailData.subscriberDOB.isEmpty()){
            tvSubDOB.setVisibility(View.VISIBLE);
            // Same conversion as the insurance dates above: year-month-day text becomes
            // month/day/year.
            String subscriberDOB = Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", insuranceDetailData.subscriberDOB);
            tvSubDOB.setText(TextUtils.getDifferentFontText("DOB: ", subscriberDOB));
        }else{
            tvSubDOB.setVisibility(View.GONE);
        }



        //Configure Subscriber Address from subscriber Street, Street2, City, State, Postal Code and Country
        //Address Configuration
        String subscriberAddress = "";

        // Address parts are joined in street, street2, city, state, postal code, country order,
        // with street2 after a space and each later part after ", ". Empty parts are skipped, so
        // street "S", street2 "T" and city "C" give "S T, C", while city "C" alone gives "C".
        if (insuranceDetailData.subscriberStreet!=null && !insuranceDetailData.subscriberStreet.isEmpty()){
            subscriberAddress = insuranceDetailData.subscriberStreet;
        }
        if (insuranceDetailData.subscriberStreet2!=null && !insuranceDetailData.subscriberStreet2.isEmpty()){
            if (subscriberAddress.isEmpty()){
                subscriberAddress = insuranceDetailData.subscriberStreet2;
            }else{
                subscriberAddress = subscriberAddress + " " + insuranceDetailData.subscriberStreet2;
            }
        }
        if (insuranceDetailData.subscriberCity!=null && !insuranceDetailData.subscriberCity.isEmpty()){
            if (subscriberAddress.isEmpty()){
                subscriberAddress = insuranceDetailData.subscriberCity;
            }else{
                subscriberAddress = subscriberAddress + ", " +insuranceDetailData.subscriberCity;
            }
        }
        if (insuranceDetailData.subscriberState!=null && !insuranceDetailData.subscriberState.isEmpty()){
            if (subscriberAddress.isEmpty()){
                subscriberAddress = insuranceDetailData.subscriberState;
            }else{
                subscriberAddress = subscriberAddress + ", " + insuranceDetailData.subscriberState;
            }
        }
        if (insuranceDetailData.subscriberPostalCode!=null && !insuranceDetailData.subscriberPostalCode.isEmpty()){
            if (subscriberAddress.isEmpty()){
                subscriberAddress = insuranceDetailData.subscriberPostalCode;
            }else{
                subscriberAddress = subscriberAddress + ", " + insuranceDetailData.subscriberPostalCode;
            }
        }
        if (insuranceDetailData.subscriberCountry!=null && !insuranceDetailData.subscriberCountry.isEmpty()){
            if (subscriberAddress.isEmpty()){
                subscriberAddress = insuranceDetailData.subscriberCountry;
            }else{
                subscriberAddress = subscriberAddress + ", " + insuranceDetailData.subscriberCountry;
            }
        }
        if (!subscriberAddress.isEmpty()){
            tvSubAddress.setVisibility(View.VISIBLE);
            tvSubAddress.setText(TextUtils.getDifferentFontText("Address: ",subscriberAddress));
        }else{
            tvSubAddress.setVisibility(View.GONE);
        }


        //Configure Subscriber Phone, set Home
        String subPhone = "";
        // Shows the first non-empty number from home, mobile and work, in that order. The result
        // always goes into tvSubPhoneHome with the label "Phone", whichever number was picked. If
        // subscriberPhone is null, subPhone stays empty and the row is hidden.
        if (insuranceDetailData.subscriberPhone!=null){
            if (insuranceDetailData.subscriberPhone.home!=null && !insuranceDetailData.subscriberPhone.home.isEmpty()){
                subPhone = insuranceDetailData.subscriberPhone.home;
            }
            if (subPhone.isEmpty() && insuranceDetailData.subscriberPhone.mobile!=null && !insuranceDetailData.subscriberPhone.mobile.isEmpty()){
                subPhone = insuranceDetailData.subscriberPhone.mobile;
            }
            if (subPhone.isEmpty() && insuranceDetailData.subscriberPhone.work!=null && !insuranceDetailData.subscriberPhone.work.isEmpty()){
                subPhone = insuranceDetailData.subscriberPhone.work;
            }
        }
        if (subPhone.isEmpty()){
            tvSubPhoneHome.setVisibility(View.GONE);
        }else{
            tvSubPhoneHome.setVisibility(View.VISIBLE);
            tvSubPhoneHome.setText(TextUtils.getDifferentFontText("Phone: ", subPhone));
        }


        ////// Display Employer Information
        if (insuranceDetailData.subscriberEmployer!=null && !insuranceDetailData.subscriberEmployer.isEmpty()){

            // The employer panel is shown only when an employer name is present, so the employer
            // address is built only in that case.
            llEmployerPanel.setVisibility(View.VISIBLE);
            tvEmployerName.setText(insuranceDetailData.subscriberEmployer);

            //Configure Employer Address
            String employerAddress = "";
            // Same joining rules as the subscriber address: street2 follows after a space, and
            // city, state, postal code and country follow after ", ".
            if (insuranceDetailData.subscriberEmployerStreet!=null && !insuranceDetailData.subscriberEmployerStreet.isEmpty()){
                employerAddress = insuranceDetailData.subscriberEmployerStreet;
            }
            if (insuranceDetailData.subscriberEmployerStreet2!=null && !insuranceDetailData.subscriberEmployerStreet2.isEmpty()){
                if (employerAddress.isEmpty()){
                    employerAddress = insuranceDetailData.subscriberEmployerStreet2;
                }else{
                    employerAddress = employerAddress + " " + insuranceDetailData.subscriberEmployerStreet2;
                }
            }
            if (insuranceDetailData.subscriberEmployerCity!=null && !insuranceDetailData.subscriberEmployerCity.isEmpty()){
                if (employerAddress.isEmpty()){
                    employerAddress = insuranceDetailData.subscriberEmployerCity;
                }else{
                    employerAddress = employerAddress + ", " +insuranceDetailData.subscriberEmployerCity;
                }
            }
            if (insuranceDetailData.subscriberEmployerState!=null && !insuranceDetailData.subscriberEmployerState.isEmpty()){
                if (employerAddress.isEmpty()){
                    employerAddress = insuranceDetailData.subscriberEmployerState;
                }else{
                    employerAddress = employerAddress + ", " + insuranceDetailData.subscriberEmployerState;
                }
            }
            if (insuranceDetailData.subscriberEmployerPostalCode!=null && !insuranceDetailData.subscriberEmployerPostalCode.isEmpty()){
                if (employerAddress.isEmpty()){
                    employerAddress = insuranceDetailData.subscriberEmployerPostalCode;
                }else{
                    employerAddress = employerAddress + ", " + insuranceDetailData.subscriberEmployerPostalCode;
                }
            }
            if (insuranceDetailData.subscriberEmployerCountry!=null && !insuranceDetailData.subscriberEmployerCountry.isEmpty()){
                if (employerAddress.isEmpty()){
                    employerAddress = insuranceDetailData.subscriberEmployerCountry;
                }else{
                    employerAddress = employerAddress + ", " + insuranceDetailData.subscriberEmployerCountry;
                }
            }
            // The address row is hidden on its own inside a visible panel, so an employer name can
            // appear without an address.
            if (employerAddress.isEmpty()) {
                tvEmployerAddress.setVisibility(View.GONE);
            }else{
                tvEmployerAddress.setVisibility(View.VISIBLE);
                tvEmployerAddress.setText(TextUtils.getDifferentFontText("Address: ", employerAddress));
            }

        }else{
            // Hiding the panel hides all its children at once, so their own visibility is not
            // reset on this path.
            llEmployerPanel.setVisibility(View.GONE);
        }

  }
}
}

}
