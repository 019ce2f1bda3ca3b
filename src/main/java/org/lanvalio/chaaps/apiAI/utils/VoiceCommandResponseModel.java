/*
 * Holds one parsed voice-command reply about vital readings and turns it into a spoken notice and
 * an HTML-styled chat line. A lazily created shared instance owns a Response, whose VitalsData
 * fields are filled from JSON keys through Gson annotations. setList swaps in a parsed instance,
 * and onClearData drops it so the next getInstance builds an empty one. Each isValid* check needs
 * ServiceUtil to accept the response code and a non-null data block before it tests a single
 * vital, and both message builders run those checks in a fixed order.
 */
package org.lanvalio.chaaps.apiAI.utils;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.math.NumberUtils;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TrackerUtils;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class VoiceCommandResponseModel implements ClearAllModelsListener
{

	public Response									response;
	/**
	 * Shared instance: setList replaces it and onClearData sets it to null, so callers should
	 * always go through getInstance.
	 */
	public static VoiceCommandResponseModel			_instance;
	private static final String						LOGGING							= "Logging ";
	/**
	 * Public, static and not final, so other code can reassign it; both message builders return it
	 * when no vital is present.
	 */
	public static String							INVALID_INPUT_MSG				= "I didn't get what you said. Can you please try again?";



	public static VoiceCommandResponseModel getInstance()
	{
		if (_instance == null)
		{
			_instance = new VoiceCommandResponseModel();
		}
		return _instance;
	}

	public void setList(VoiceCommandResponseModel value)
	{
		_instance = value;
	}

	public boolean onClearData()
	{
		// The next getInstance call then creates a fresh model whose Response holds no vitals; the
		// method always reports success.
		_instance = null;
		return true;
	}

	private VoiceCommandResponseModel()
	{
		// A fresh model has non-null data but every vital is null, so each per-vital check returns
		// false.
		response = new Response();
	}

	//Speech to write notice to user
	public String getSpeachMessage()
	{
		// Each match overwrites message rather than appending, and count records how many vitals
		// matched. With only weight "70" and "kg" the result is "Logging Weight 70 kg"; with two
		// or more the generic tracker text replaces it, and with none the invalid-input text does.
		int count = 0;
		String message = "";
		if (isValidMedicationTrack())
		{
			message = LOGGING + "Medications";
			count++;
		}

		if (isValidWeightTrack())
		{
			message = LOGGING + "Weight " + response.data.weight.value + " " + response.data.weight.unit;
			count++;
		}

		if (isValidBPTrack())
		{
			message = LOGGING + "Blood pressure " + response.data.bp.value + " mmHg";
			count++;
		}

		if (isValidOxygen())
		{
			message = LOGGING + "Blood Oxygen " + response.data.oxygen.value + " %";
			count++;
		}

		if (isValidPulse())
		{
			message = LOGGING + "Heart Rate " + response.data.pulse.value + " bpm";
			count++;
		}

		if (isValidResp())
		{
			message = LOGGING + "Respiratory Rate " + response.data.resp.value + " bpm";
			count++;
		}

		if (isValidSleep())
		{
			// The sleep value is divided by 60 and then formatted, so "450" becomes 7.5 hours; a
			// non-numeric value makes createFloat throw NumberFormatException.
			message = LOGGING + "Sleep " + TextUtils.formatDecimalNumber((NumberUtils.createFloat(response.data.sleep.value) / 60.0f)) + " hours";
			count++;
		}

		if (isValidWater())
		{
			message = LOGGING + "Water " + response.data.water.value + " " + response.data.water.unit;
			count++;
		}

		if (isValidGlucose())
		{
			message = LOGGING + "Glucose " + response.data.glucose.value + " mg/dl";
			count++;
		}

		if (isValidTemperature())
		{
			message = LOGGING + "Body Temperature " + response.data.bodyTemp.value + " " + response.data.bodyTemp.unit;
			count++;
		}

		if (count > 1)
		{
			message = LOGGING + "Trackers";
		}

		if (count == 0)
		{
			message = INVALID_INPUT_MSG;
		}
		return message;
	}



	public boolean isMultipleTrackers()
	{
		return true;
	}


	//Text to show in Chat
	public String getLogMessage()
	{
		// Builds HTML for the chat. Every entry after the medication one is prefixed with "<br>",
		// and the order differs from getSpeachMessage: temperature comes before water and glucose
		// here.
		int count = 0;
		String message = "";

		if (isValidMedicationTrack())
		{
			// The medication line shows the target that TrackerUtils resolves from the medication
			// item's value, not the raw value.
			message += TextUtils.getDifferentColorTextColon(LOGGING + "Medications For", TrackerUtils.getInstance().getMedicationTarget(response.data.medTrack.value));
			count++;
		}

		if (isValidWeightTrack())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Weight ", response.data.weight.value + " " + response.data.weight.unit);
			count++;
		}

		if (isValidBPTrack())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Blood pressure ", response.data.bp.value + " mmHg");
			count++;
		}
		if (isValidOxygen())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Blood Oxygen ", response.data.oxygen.value + " %");
			count++;
		}
		if (isValidPulse())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Heart Rate ", response.data.pulse.value + " bpm");
			count++;
		}

		if (isValidResp())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Respiratory Rate ", response.data.resp.value + " bpm");
			count++;
		}

		if (isValidSleep())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Sleep ", TextUtils.formatDecimalNumber((NumberUtils.createFloat(response.data.sleep.value) / 60.0f)) + " hours");
			count++;
		}

		if (isValidTemperature())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Body Temperature ", response.data.bodyTemp.value + " " + response.data.bodyTemp.unit);
			count++;
		}

		if (isValidWater())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Water ", response.data.water.value + " " + response.data.water.unit);
			count++;
		}

		if (isValidGlucose())
		{
			message += "<br>" + TextUtils.getDifferentColorTextColon("Glucose ", response.data.glucose.value + " mg/dl");
			count++;
		}

		if (count == 0)
		{
			message = INVALID_INPUT_MSG;
		}

		// When there is no medication entry, the first vital still carries its "<br>" prefix, so
		// that one leading break is removed; "<br>" has no regex metacharacters, so replaceFirst
		// matches it literally.
		if (message.startsWith("<br>"))
		{
			message = message.replaceFirst("<br>", "");
		}

		return message;
	}


	public boolean isValidMedicationTrack()
	{
		return isValidData() && (response.data.medTrack != null);
	}



	public boolean isValidWeightTrack()
	{
		return isValidData() && (response.data.weight != null);
	}



	public boolean isValidBPTrack()
	{
		return isValidData() && (response.data.bp != null);
	}


	/**
	 * Tests the same bodyTemp field as isValidTemperature.
	 */
	public boolean isValidWeightTempTrack()
	{
		return isValidData() && (response.data.bodyTemp != null);
	}


	public boolean isValidGlucose()
	{
		return isValidData() && (response.data.glucose != null);
	}


	public boolean isValidTemperature()
	{
		return isValidData() && (response.data.bodyTemp != null);
	}


	public boolean isValidOxygen()
	{
		return isValidData() && (response.data.oxygen != null);
	}


	public boolean isValidResp()
	{
		return isValidData() && (response.data.resp != null);
	}


	public boolean isValidSleep()
	{
		return isValidData() && (response.data.sleep != null);
	}


	public boolean isValidPulse()
	{
		return isValidData() && (response.data.pulse != null);
	}


	public boolean isValidWater()
	{
		return isValidData() && (response.data.water != null);
	}


	/**
	 * Tests the same bp field as isValidBPTrack.
	 */
	public boolean isValidBP()
	{
		return isValidData() && (response.data.bp != null);
	}


	public boolean isValidData()
	{
		// Gate for every per-vital check; whether a code counts as success is left to
		// ServiceUtil.isValidCode.
		return ServiceUtil.isValidCode(response.code) && response.data != null;
	}

	/**
	 * code and msg come from the JSON keys "code" and "msg"; data has no annotation, so Gson
	 * matches it by its field name.
	 */
	public class Response
	{
		@SerializedName("code")
		public String			code;

		@SerializedName("msg")
		public String			message;

		public VitalsData		data;



		public Response()
		{
			data = new VitalsData();
		}

	}

	public class VitalsData
	{
		@SerializedName("WEIGHT")
		public VitalItem	weight;

		@SerializedName("BP")
		public VitalItem	bp;

		@SerializedName("GLUCOSE")
		public VitalItem	glucose;

		@SerializedName("WATER")
		public VitalItem	water;

		@SerializedName("BODY_TEMP")
		public VitalItem	bodyTemp;

		@SerializedName("PULSE")
		public VitalItem	pulse;

		@SerializedName("SLEEP")
		public VitalItem	sleep;

		@SerializedName("RESP")
		public VitalItem	resp;

		@SerializedName("OXYGEN")
		public VitalItem	oxygen;

		@SerializedName("MED_TRACK")
		public VitalItem	medTrack;

	}

	/**
	 * The message builders read only value and unit; blood pressure prints its single value, not
	 * the systolic and diastolic fields.
	 */
	public class VitalItem
	{
		@SerializedName("DIASTOLIC")
		public String	diastolic;

		@SerializedName("SYSTOLIC")
		public String	systolic;

		@SerializedName("VALUE")
		public String	value;

		@SerializedName("UNIT")
		public String	unit;
	}
}
