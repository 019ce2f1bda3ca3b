/*
 * Logs in with the tutorial marked as played and microphone permission granted, taps the dashboard
 * mic, and checks that VoiceCommandFragment opens. Tests then feed recognizer results or errors
 * through Robolectric's speech recognizer shadow. They check the parsed fields in the ApiAIModel
 * and BotVoiceModel singletons and the backend's appointment list. These singletons outlive a
 * single test, so values a test waits on are reset first.
 */
package org.lanvalio.chaaps.apiAI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;
import com.google.gson.JsonElement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.apiAI.models.ApiAIModel;
import org.lanvalio.chaaps.apiAI.models.BotVoiceModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandFragmentTest {
    private StandIn standIn;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        // Both the tutorial flag and the permission are set before login so that the mic tap below
        // reaches VoiceCommandFragment, which the assert checks.
        DocToMeApplication.prefs.setTutotialPlayed(true);
        shadowOf(DocToMeApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = standIn.logInReady();
        main.findViewById(R.id.dashboardMicImageView).performClick();
        assertTrue(StandIn.current(main) instanceof VoiceCommandFragment);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Hands the recognizer's words to the fragment the way SpeechRecognizer delivers them. */
    private static void say(String words) {
        Bundle results = new Bundle();
        // The phrase is the top-ranked guess, followed by a lower-ranked alternative; the fragment
        // is expected to act on the first, as the shown command text confirms.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words, "other guess")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void trackerReadingIsFilledAndSentByMainActivity() {
        // The response code is cleared so the later wait notices only the reply to this phrase,
        // not one left over from another test.
        BotVoiceModel.getInstance().response.code = null;
        say("Log my blood pressure 120 over 80");
        ApiAIModel model = ApiAIModel.getInstance();
        assertEquals("log", model.command);
        assertEquals("blood_pressure", model.navModule);
        // "120 over 80" becomes the value "120/80", split into systolic and diastolic, with the
        // unit mmHg.
        assertEquals("120/80", model.trackerValue);
        assertEquals("120", model.systolic);
        assertEquals("80", model.diastolic);
        assertEquals("mmHg", model.trackerUnit);
        assertEquals("Log my blood pressure 120 over 80", ((TextView) main.findViewById(R.id.tvVoiceCommand)).getText().toString());
        StandIn.idleUntil(() -> BotVoiceModel.getInstance().response.code != null);
        assertEquals("0", BotVoiceModel.getInstance().response.code);
        // The reply from MainActivity's request names the tracker-logging service by its URL path.
        assertEquals("/trackers/log_tracker.json", BotVoiceModel.getInstance().response.data.serviceObject.url);
    }

    @Test
    public void appointmentPhraseBooksWithTheNamedProviderNextWeekday() throws Exception {
        int before = standIn.backend.state.getAsJsonArray("appointments").size();
        say("Make an appointment with Dr. Adams next Tuesday at 10:30 am");
        // The loop adds a day before checking, so "next Tuesday" is the first Tuesday after today.
        // On a Tuesday it therefore gives the date seven days ahead.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        JSONObject form = new JSONObject(ApiAIModel.getInstance().formData);
        // The provider name in the form is lowercased, so "Dr. Adams" becomes "adams".
        assertEquals("adams", form.getString("provider-name"));
        assertEquals(date, form.getString("date"));
        assertEquals("10:30", form.getString("time"));
        // The booking lands at index before, the first slot past the count taken before speaking.
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("appointments").size() > before);
        JsonElement booked = standIn.backend.state.getAsJsonArray("appointments").get(before);
        assertEquals(date + " 10:30:00", booked.getAsJsonObject().get("start_time").getAsString());
        // The form's "adams" must resolve to the backend's provider id 301.
        assertEquals("301", booked.getAsJsonObject().get("provider_id").getAsString());
    }

    @Test
    public void phraseWithoutACommandFillsNoFormAndMissedSpeechAsksAgain() {
        say("what is the weather");
        // With no command recognised, formData is left as an empty string.
        assertEquals("", ApiAIModel.getInstance().formData);
        // A no-match error makes the status text start with an apology rather than acting on
        // anything.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(((TextView) main.findViewById(R.id.tvVoiceStatus)).getText().toString().startsWith("Sorry"));
    }
}
