/*
 * Listens once per view start or mic tap and turns the top recognition hypothesis into values on
 * the shared ApiAIModel singleton before broadcasting. A SpeechRecognizer is created on first use,
 * reused, and destroyed with the view. fillModel resets the model, finds a verb and a module with
 * the word patterns, and only when both are present builds formData JSON with tracker readings or
 * appointment provider, date and time. Recognition errors and empty results show a retry message.
 */
package org.lanvalio.chaaps.apiAI;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.apiAI.models.ApiAIModel;
import org.lanvalio.chaaps.apiAI.models.Voice;
import org.lanvalio.chaaps.apiAI.utils.ApiAIDataUtils;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.listeners.ContinuousDictationFragmentResultsCallback;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;

/**
 * Takes a spoken command through Android's speech recognizer, fills ApiAIModel from its words and
 * broadcasts notifyCommandAction, which MainActivity hands to VoiceCommandUtil.
 */
public class VoiceCommandFragment extends BaseFragment implements ContinuousDictationFragmentResultsCallback {
    /**
     * The Voice verb constants become a whole-word alternation; find returns the earliest verb in
     * the text, so "show and add" gives "show".
     */
    private static final Pattern COMMAND = Pattern.compile("\\b(" + Voice.CREATE + "|" + Voice.ADD + "|" + Voice.MAKE + "|"
            + Voice.LOG + "|" + Voice.OPEN + "|" + Voice.SHOW + "|" + Voice.NAVIGATE + ")\\b");
    /**
     * Integers or decimals, so "98.6" is one reading and "120 over 80" gives two.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    /**
     * Hour, optional minutes and a lowercase a.m./p.m. in forms like "7pm", "10:30 pm" or "7 a.m";
     * group 3 is "a" or "p".
     */
    private static final Pattern TIME = Pattern.compile("\\b(\\d{1,2})(?::(\\d{2}))?\\s*([ap])\\.?\\s?m\\b");
    /**
     * Takes the words after "with", dropping a "dr" or "doctor" title, up to a day or time word, a
     * number or the end: "with dr. smith tomorrow at 5 pm" gives "smith".
     */
    private static final Pattern PROVIDER = Pattern.compile(
            "\\bwith\\s+(?:dr\\.?\\s+|doctor\\s+)?(.+?)(?=\\s+(?:on|at|today|tomorrow|next|this|for)\\b|\\s+\\d|$)");
    /**
     * Index i is Calendar.DAY_OF_WEEK minus one, since SUNDAY is 1; the weekday arithmetic relies
     * on this order.
     */
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    /**
     * Searched in this order, and the first match wins.
     */
    private static final String[] MODULES = {Voice.APPOINTMENT, Voice.MEDICATION, Voice.LAB, Voice.BLOOD_PRESSURE,
            Voice.HEART_RATE, Voice.GLUCOSE, Voice.BLOOD_OXYGEN, Voice.SLEEP, Voice.WATER, Voice.BODY_TEMPERATURE, Voice.WEIGHT};

    private SpeechRecognizer mRecognizer;
    private TextView mTvStatus, mTvCommand;

    public static VoiceCommandFragment newInstance() {
        return new VoiceCommandFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_command, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mTvStatus = mAQuery.id(R.id.tvVoiceStatus).getTextView();
        mTvCommand = mAQuery.id(R.id.tvVoiceCommand).getTextView();
        mAQuery.id(R.id.imgVoiceMic).clicked(v -> startListening());
        startListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Voice Command", true);
    }

    private void startListening() {
        if (isNotValidAct()) {
            return;
        }
        if (mRecognizer == null) {
            // Created once and reused by later taps; the listener is set only at creation.
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(getAct());
            mRecognizer.setRecognitionListener(mRecognitionListener);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString());
        mRecognizer.startListening(intent);
        onDictationStart();
    }

    private final RecognitionListener mRecognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            Logger.log("Speech recognition error: " + error);
            // Clears the status first and then sets the retry text, so the message stays shown.
            onDictationFinish();
            mTvStatus.setText("Sorry, I didn't get that. Tap the mic to try again.");
        }

        @Override
        public void onResults(Bundle results) {
            onDictationFinish();
            VoiceCommandFragment.this.onResults(VoiceCommandFragment.this,
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    @Override
    public void onDictationStart() {
        mTvStatus.setText("Listening...");
    }

    @Override
    public void onDictationFinish() {
        mTvStatus.setText("");
    }

    @Override
    public void onResults(VoiceCommandFragment voiceCommandFragment, ArrayList<String> results) {
        if (!ListUtil.isValidList(results)) {
            mTvStatus.setText("Sorry, I didn't get that. Tap the mic to try again.");
            return;
        }
        // Only the first hypothesis is used; the recognizer lists its most likely reading first.
        String text = results.get(0);
        mTvCommand.setText(text);
        fillModel(text);
        // Sent after fillModel whether or not it built formData, so the receiver may get a model
        // without formData.
        LocalBroadcastUtil.sendBroadcast(getAct(), Constants.APP_VOICE_COMMAND_ACTION);
    }

    /**
     * Reads the verb, the module and the values from the words: numbers for a tracker; provider,
     * day and time for an appointment. formData is set only when both verb and module were found.
     */
    private static void fillModel(String text) {
        ApiAIModel model = ApiAIModel.getInstance();
        // The model is a shared singleton, so resetFields runs before this command's values are
        // written.
        model.resetFields();
        model.message = text;
        // Lowercased with Locale.US so matching does not change with the device locale, e.g.
        // Turkish dotted and dotless i.
        String lower = text.toLowerCase(Locale.US);

        Matcher command = COMMAND.matcher(lower);
        if (command.find()) {
            model.command = command.group(1);
        }
        for (String module : MODULES) {
            // Word boundaries stop matches inside longer words; an underscore in a module name is
            // matched as a space.
            if (Pattern.compile("\\b" + module.replace('_', ' ') + "\\b").matcher(lower).find()) {
                model.navModule = module;
                break;
            }
        }
        // A plain substring check applied after the loop, so it overrides any module found: "log
        // weight and cholesterol" ends as CHOLESTEROL.
        if (lower.contains("cholesterol")) {
            model.navModule = Voice.CHOLESTEROL;
        }
        // Without both a verb and a module no formData is built; the message and whatever was
        // found stay on the model.
        if (model.command.isEmpty() || model.navModule.isEmpty()) {
            return;
        }

        try {
            JSONObject form = new JSONObject();
            form.put(Voice.COMMAND, model.command);
            form.put(Voice.NAV_MODULE, model.navModule);
            form.put(Voice.MESSAGE, text);
            if (ApiAIDataUtils.isTrackerModule()) {
                // Several readings are joined as the tracker expects them, e.g. "120 over 80" gives "120/80".
                ArrayList<String> numbers = new ArrayList<>();
                Matcher number = NUMBER.matcher(lower);
                while (number.find()) {
                    numbers.add(number.group());
                }
                // An utterance with no digits gives an empty trackerValue.
                model.trackerValue = android.text.TextUtils.join("/", numbers);
                model.trackerUnit = ApiAIDataUtils.getTrackerUnitByTracker(model.navModule);
                // Only blood pressure with two or more numbers gets systolic and diastolic, from
                // the first two: "120 80 pulse 70" gives 120 and 80 while trackerValue is
                // "120/80/70".
                if (model.navModule.equals(Voice.BLOOD_PRESSURE) && numbers.size() > 1) {
                    model.systolic = numbers.get(0);
                    model.diastolic = numbers.get(1);
                }
                form.put(Voice.TRACKER_VALUE, model.trackerValue);
                form.put(Voice.TRACKER_UNIT, model.trackerUnit);
            } else if (model.navModule.equals(Voice.APPOINTMENT)) {
                putAppointmentParams(form, lower);
            }
            // Set only after every put succeeded; an exception is logged and leaves formData as
            // reset.
            model.formData = form.toString();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Adds provider-name (the words after "with"), date (today, tomorrow or the next named weekday;
     * today when only a time is said) and time (24-hour, from e.g. "10:30 pm").
     */
    private static void putAppointmentParams(JSONObject form, String lower) throws Exception {
        Matcher provider = PROVIDER.matcher(lower);
        if (provider.find()) {
            form.put(Voice.PROVIDER_NAME, provider.group(1).trim());
        }
        Calendar day = Calendar.getInstance();
        boolean hasDay = lower.contains("today");
        // "tomorrow" wins over any weekday name; among weekday names the first in DAYS order that
        // is found is used.
        if (lower.contains("tomorrow")) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            hasDay = true;
        } else {
            for (int i = 0; i < DAYS.length; i++) {
                if (lower.contains(DAYS[i])) {
                    // Days forward to the named weekday: on a Wednesday (4), "friday" (i 5) gives
                    // (5+1-4+7)%7 = 2 and "monday" gives 5; the same weekday gives 0, turned into
                    // 7 for next week.
                    int ahead = (i + 1 - day.get(Calendar.DAY_OF_WEEK) + 7) % 7;
                    day.add(Calendar.DAY_OF_MONTH, ahead == 0 ? 7 : ahead);
                    hasDay = true;
                    break;
                }
            }
        }
        Matcher time = TIME.matcher(lower);
        boolean hasTime = time.find();
        if (hasTime) {
            // 12-hour to 24-hour: "12 am" gives 0, "12 pm" gives 12, and "10:30 pm" gives 22 and
            // then "22:30"; missing minutes become "00".
            int hour = Integer.parseInt(time.group(1)) % 12 + (time.group(3).equals("p") ? 12 : 0);
            form.put("time", String.format(Locale.US, "%02d:%s", hour, time.group(2) != null ? time.group(2) : "00"));
        }
        // A date is added with either a day or a time; with only a time the calendar was never
        // moved, so it is the current date.
        if (hasDay || hasTime) {
            form.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the recognizer and clears the field so startListening creates a new one for a
        // new view.
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
        super.onDestroyView();
    }
}
