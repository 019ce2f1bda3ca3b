/*
 * Requests care-plan, care-team, tracker, health-condition, billing and type data for the current
 * patient and posts a status change. Each endpoint is built by formatting a Urls pattern with the
 * user token and, in most methods, the patient id, both read from DocToMeApplication.prefs at call
 * time. Every method hands that URL to the inherited get or post, along with the CallBack and the
 * model meant for the response, usually a shared getInstance singleton.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.ccm.CCMBillingModel;
import org.lanvalio.chaaps.models.ccm.CCMBillingMonthsModel;
import org.lanvalio.chaaps.models.ccm.CCMEventModel;
import org.lanvalio.chaaps.models.ccm.CCMGoalsModel;
import org.lanvalio.chaaps.models.ccm.CCMGuidelinesModel;
import org.lanvalio.chaaps.models.ccm.CCMTrackerModel;
import org.lanvalio.chaaps.models.ccm.CCMTypesModel;
import org.lanvalio.chaaps.models.ccm.CarePlanModel;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.models.ccm.HealthConditionsModel;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;

public class CCMService extends BaseService{
	
	/**
	 * Form field name under which changeStatus sends the new status value.
	 */
	private final String CMD_STATUS = "cdm_status";
	
	public CCMService(Activity activity) {
		super(activity);
	}
	
	/**
	 * The caller supplies the model here, unlike in the goals, guidelines and events methods, so
	 * one care-plan URL can fill different model objects; an empty string follows token, pid and
	 * type as the fourth format argument.
	 */
	public void getCarePlan(String type,CarePlanModel model,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.carePlanService(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),type,""),							
				callBack,model,isProgressNeeded);
	}
	
	/**
	 * For the same type this builds exactly the URL of getCarePlan, getCCMGuidelines, getCCMEvents
	 * and getCCMData; only the target model differs.
	 */
	public void getCCMGoals(String type,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.carePlanService(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),type,""),		
				callBack,CCMGoalsModel.getInstance(),isProgressNeeded);
	}
	
	public void getCCMGuidelines(String type,CallBack callBack,boolean isProgressNeeded){
		String guidelineUrl=String.format(Urls.carePlanService(),DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid(),type,"");
		Logger.log("Guidelines URL : "+guidelineUrl);
		get(guidelineUrl,callBack,CCMGuidelinesModel.getInstance(),isProgressNeeded);
	}
	
	public void getCCMEvents(String type,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.carePlanService(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),type,""),								
				callBack,CCMEventModel.getInstance(),isProgressNeeded);
	}
	
	public void getCCMData(String type,Object model,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.carePlanService(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),type,""),								
				callBack,model,isProgressNeeded);
	}
	
	/**
	 * The support endpoints take token and pid plus an empty third argument, and the caller picks
	 * the model.
	 */
	public void getSupportPro(Object model,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.supportProUrl(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),""),								
				callBack,model,isProgressNeeded);
	}
	
	public void getSupportSupplier(Object model,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.supportSupUrl(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),""),							
				callBack,model,isProgressNeeded);
	}
	
	/**
	 * Uses the care-team pattern with type as the third argument and no trailing empty string;
	 * fills the same CareTeamModel singleton as CareGiverService.getCareTeam.
	 */
	public void getCareGivers(String type,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.careTeam(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication
						.prefs.getPid(),type),							
				callBack,CareTeamModel.getInstance(),isProgressNeeded);
	}
	
	/**
	 * Sent as a form post, not a query string, and always with a progress indicator; the reply
	 * goes to GeneralModel.
	 */
	public void changeStatus(String status,CallBack callBack){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", DocToMeApplication.prefs.getUserToken());
		map.put("pid", DocToMeApplication.prefs.getPid());
		map.put(CMD_STATUS, status);
		
		post(Urls.chronicStatusUrl(), map, callBack, GeneralModel.getInstance(),true);
	}
	
	/**
	 * Only the token is formatted in, with no patient id, and progress is always shown.
	 */
	public void getAllTrackers(CallBack callBack){
		get(String.format(Urls.getAllTrackers(),
				DocToMeApplication.prefs.getUserToken()),								
				callBack,CCMTrackerModel.getInstance(), true);
	}
	
	public void getPatientHealthConditions(CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.getAllHealthConditions(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid()),								
				callBack,HealthConditionsModel.getInstance(), isProgressNeeded);
	}
	
	public void loadBillingMonths(CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.ccmBillingMonthUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid()),								
				callBack,CCMBillingMonthsModel.getInstance(), isProgressNeeded);
	}
	
	/**
	 * The billing code is URL-encoded because it goes inside the URL; for example "G 0181/1"
	 * becomes "G+0181%2F1". Java always supports UTF-8, but if encoding failed the exception would
	 * only be logged and the raw code used.
	 */
	public void loadBillingData(String BillingCode,CallBack callBack,boolean isProgressNeeded){
		try{
		BillingCode=URLEncoder.encode(BillingCode, "UTF-8");
		}catch(UnsupportedEncodingException exception){
			Logger.logException(exception);
		}
		get(String.format(Urls.ccmBillingUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid(),BillingCode),								
				callBack,CCMBillingModel.getInstance(), isProgressNeeded);
	}
	/**
	 * The request carries only the token, no patient id.
	 */
	public void loadCCMTypes(CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.getCcmTypes(),
				DocToMeApplication.prefs.getUserToken()), callBack,
				CCMTypesModel.getInstance(), isProgressNeeded);
	}
}
