/*
 * Voice-feature helpers built around a singleton that mutes the notification, alarm, music and
 * system streams and later restores their earlier mute states. Static helpers test whether
 * ApiAIModel.navModule names a tracker, map a tracker name to its unit, copy an Appointment into
 * an AddAppointmentModel, capitalize words, and spin or stop a loader view. muteSound must run
 * before unMuteSound on the same instance, because the saved states live in its fields. A fresh
 * instance, for example one created after onClearData, has no saved states, so unMuteSound then
 * unmutes all four streams.
 */
package org.lanvalio.chaaps.apiAI.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.FragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvalio.chaaps.apiAI.models.ApiAIModel;
import org.lanvalio.chaaps.apiAI.models.Voice;
import org.lanvalio.chaaps.fragments.appointments.model.AddAppointmentModel;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * A utility class
 */
public class ApiAIDataUtils implements ClearAllModelsListener {
    private static ApiAIDataUtils _instance;

    /**
     * Set by muteSound only when the four mute states were read; unMuteSound restores those states
     * when true and otherwise unmutes everything.
     */
    public boolean isOldValuesAvailable;
    public boolean oldRing;
    public boolean oldAlarm;
    public boolean oldMusic;
    public boolean oldSystem;
    public boolean oldNotification;

    /**
     * It will return the static and single instance of this class
     *
     * @return ApiAIDataUtils
     */
    public static ApiAIDataUtils getInstance() {
        if (_instance == null) {
            _instance = new ApiAIDataUtils();
        }
        return _instance;
    }

    /**
     * Matches ignoring case but otherwise exactly, so "Blood_Pressure" returns true while "blood
     * pressure" returns false; a null navModule would throw.
     */
    public static boolean isTrackerModule() {
        return ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.SLEEP) || ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.BODY_TEMPERATURE) ||
                ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.BLOOD_OXYGEN) || ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.BLOOD_PRESSURE) ||
                ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.GLUCOSE) || ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.HEART_RATE) ||
                ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.WATER) || ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.WEIGHT) ||
                ApiAIModel.getInstance().navModule.equalsIgnoreCase(Voice.CHOLESTEROL);
    }

    /**
     * Copies only non-null fields, so the model keeps its own defaults for missing ones; a null
     * appointment yields an untouched model with no patientId.
     */
    public static AddAppointmentModel getAddAppointmentModel(Appointment appointment) {
        AddAppointmentModel model = new AddAppointmentModel();

        if (appointment != null) {
            if (appointment.id != null) {
                model.id = appointment.id;
            }

            // Only the first provider becomes userId; an empty list leaves userId unset.
            if (appointment.providers != null && appointment.providers.size() > 0) {
                model.userId = appointment.providers.get(0).id;
            }

            // The pid in context: the patient's own, or the one a caregiver selected.
            model.patientId = AppData.getInstance().getPatPid();

            if (appointment.externalGuest != null) {
                model.externalUser = appointment.externalGuest;
            }

            if (appointment.title != null) {
                model.title = appointment.title;
            }

            if (appointment.comments != null) {
                model.comments = appointment.comments;
            }

            if (appointment.startTime != null) {
                model.startDateTime = appointment.startTime;
            }

            if (appointment.locationId != null) {
                model.locationId = appointment.locationId;
            }

            if (appointment.status != null) {
                model.status = appointment.status;
            }

            if (appointment.conCall != null) {
                model.conCall = appointment.conCall;
            }
        }

        return model;
    }

    /**
     * Capitalizes the first letter of each word in a sentence
     *
     * @param str - {@link String} Entire sentence
     * @return String - Captalized sentence
     */
    public static String capitalizeFirstLetterOfEachWord(String str) {
        StringBuffer result = new StringBuffer();
        // str must be non-null, or replaceAll throws; underscores become spaces before TextUtils
        // formats the text.
        String lowerStr = TextUtils.getFormatText(str.replaceAll("_", " "));

        if (lowerStr.isEmpty()) {
            return lowerStr;
        }

        // With CASE_INSENSITIVE, [a-z] also matches upper-case ASCII letters, so each whole letter
        // run is one match, for example "hEART" gives group 1 "h" and group 2 "EART", rewritten to
        // "Heart"; non-ASCII letters end a run.
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(lowerStr);

        while (m.find()) {
            String replace = m.group(1).toUpperCase() + m.group(2).toLowerCase();
            // replace holds only letters, so the special handling of $ and backslash in
            // appendReplacement never applies.
            m.appendReplacement(result, replace);
        }
        // Copies whatever follows the last match, such as trailing digits or punctuation.
        m.appendTail(result);
        return result.toString();
    }

    /**
     * It will mute all types of sounds
     */
    public void muteSound(FragmentActivity activity) {
        // Without an activity nothing is saved or muted, and isOldValuesAvailable keeps its
        // previous value.
        if (activity == null) {
            return;
        }

        // Cleared first, so a snapshot from an earlier call is not restored when this call cannot
        // read the states.
        isOldValuesAvailable = false;

        // isStreamMute exists only from API 23; on older versions no snapshot is taken, and
        // unMuteSound later unmutes every stream.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                oldNotification = am.isStreamMute(AudioManager.STREAM_NOTIFICATION);
                oldAlarm = am.isStreamMute(AudioManager.STREAM_ALARM);
                oldMusic = am.isStreamMute(AudioManager.STREAM_MUSIC);
                oldSystem = am.isStreamMute(AudioManager.STREAM_SYSTEM);

                isOldValuesAvailable = true;
            }
        }

        // Muting happens even when no snapshot was taken.
        updateStreamMute(activity, true);
    }

    /**
     * It will unmute all types of sounds
     */
    public void unMuteSound(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // Restores each stream to its state before muteSound, so a stream the user had muted
        // beforehand stays muted.
        if (isOldValuesAvailable) {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            if (am != null) {
                am.setStreamMute(AudioManager.STREAM_NOTIFICATION, oldNotification);
                am.setStreamMute(AudioManager.STREAM_ALARM, oldAlarm);
                am.setStreamMute(AudioManager.STREAM_MUSIC, oldMusic);
                am.setStreamMute(AudioManager.STREAM_SYSTEM, oldSystem);
            }
        } else {
            updateStreamMute(activity, false);
        }
    }

    /**
     * It will change the state of the audio stream types
     *
     * @param activity  The {@link FragmentActivity} object
     * @param isToMute  Provide true for mute the sound or false for unmute the sound
     */
    private static void updateStreamMute(FragmentActivity activity, boolean isToMute) {
        if (activity == null) {
            return;
        }

        // Exceptions, such as a NullPointerException when no AudioManager is returned, are logged
        // rather than thrown; streams changed before the failure stay changed.
        try {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamMute(AudioManager.STREAM_NOTIFICATION, isToMute);
            am.setStreamMute(AudioManager.STREAM_ALARM, isToMute);
            am.setStreamMute(AudioManager.STREAM_MUSIC, isToMute);
            am.setStreamMute(AudioManager.STREAM_SYSTEM, isToMute);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * It will start rotating image
     *
     * @param iv_show_loader - {@link View} - Loader image
     */
    public static void startRotatingImage(View iv_show_loader) {
        if (iv_show_loader != null) {
            iv_show_loader.setVisibility(View.VISIBLE);

            // One full turn around the view's centre, with the pivot at half its own width and
            // height.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // A linear interpolator with infinite repeats over 3000 ms gives a steady spin of 120
            // degrees per second.
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv_show_loader.setAnimation(anim);
            iv_show_loader.startAnimation(anim);
        }
    }

    /**
     * It will stop rotating image
     *
     * @param iv_show_loader - {@link View} - Loader image
     */
    public static void stopAnimation(View iv_show_loader) {
        if (iv_show_loader != null) {
            // clearAnimation stops the infinite rotation started by startRotatingImage.
            iv_show_loader.setVisibility(View.GONE);
            iv_show_loader.clearAnimation();
        }
    }

    /**
     * It will return the tracker unit based on tracker
     *
     * @param tracker - tracker - {@link String}
     * @return unit - {@link String}
     */
    public static String getTrackerUnitByTracker(String tracker) {
        // Unknown trackers return ""; tracker must be non-null. Glucose and cholesterol share
        // mg/dl.
        String unit = "";

        if (tracker.equalsIgnoreCase(Voice.BLOOD_PRESSURE)) {
            unit = "mmHg";
        } else if (tracker.equalsIgnoreCase(Voice.BLOOD_OXYGEN)) {
            unit = "%";
        } else if (tracker.equalsIgnoreCase(Voice.GLUCOSE) || tracker.equalsIgnoreCase(Voice.CHOLESTEROL)) {
            unit = "mg/dl";
        } else if (tracker.equalsIgnoreCase(Voice.HEART_RATE)) {
            unit = "bpm";
        } else if (tracker.equalsIgnoreCase(Voice.SLEEP)) {
            unit = "hours";
        } else if (tracker.equalsIgnoreCase(Voice.BODY_TEMPERATURE)) {
            unit = "F";
        } else if (tracker.equalsIgnoreCase(Voice.WATER)) {
            unit = "glass";
        } else if (tracker.equalsIgnoreCase(Voice.WEIGHT)) {
            unit = "lbs";
        }

        return unit;
    }

    @Override
    public boolean onClearData() {
        // Drops the singleton, so the next getInstance starts with no saved mute states.
        _instance = null;
        return false;
    }
}
