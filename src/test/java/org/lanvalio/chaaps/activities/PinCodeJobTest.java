/*
 * Logs in the ready patient (terms accepted, PIN 1234) and advances the main looper past the saved
 * timeout so the lock timer starts PinCodeActivity. That activity is then built from the intent
 * the timer started. PIN digits are entered by tapping the keypad button whose text matches each
 * digit. The Config line makes Robolectric instrument the appBackground package's classes.
 */
package org.lanvalio.chaaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.services.UserService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The lock timer opens the PIN screen; the right PIN unlocks, three wrong ones log out. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.lanvalio.chaaps.util.appBackground")
public class PinCodeJobTest {
    @Test
    public void unlockAndThreeMisses() throws Exception {
        StandIn standIn = new StandIn();
        MainActivity main = standIn.logInReady();

        // The correct PIN finishes the lock screen and clears the locked flag in prefs.
        PinCodeActivity pin = lockAfterTimeout(main);
        enter(pin, "1234");
        assertTrue(pin.isFinishing());
        assertFalse(DocToMeApplication.prefs.getScreenLocked());

        pin = lockAfterTimeout(main);
        // Two misses leave the screen open; the third sets the static WRONG_PIN flag and starts
        // the logout.
        enter(pin, "0000");
        enter(pin, "1111");
        assertFalse(pin.isFinishing());
        enter(pin, "2222");
        assertTrue(UserService.WRONG_PIN);
        StandIn.idleUntil(() -> "0".equals(DocToMeApplication.prefs.getUserToken()));
        assertEquals("Logged out after 3 wrong PIN attempts.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, standIn.backend.state.getAsJsonArray("sessions").size());
        standIn.stop();
    }

    @Test
    public void entryAfterThreeMissesReportsCountWithoutBlocking() throws Exception {
        StandIn standIn = new StandIn();
        PinCodeActivity pin = lockAfterTimeout(standIn.logInReady());
        EditText field = pin.findViewById(R.id.pincode);
        // PINs are written straight into the field rather than tapped on the keypad; three wrong
        // values start the logout.
        field.setText("0000");
        field.setText("1111");
        field.setText("2222");

        // Typed again while the logout runs: the count is reported and the main thread is not put to sleep.
        long before = SystemClock.uptimeMillis();
        // A fourth value while the logout is still running only updates the counter text.
        field.setText("3333");
        assertEquals("You already enter 3 time", ((TextView) pin.findViewById(R.id.entry_counter)).getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Robolectric's clock moves only when something advances it, such as a sleep on the main
        // thread, so an unchanged uptime shows nothing slept.
        assertEquals(before, SystemClock.uptimeMillis());
        StandIn.idleUntil(() -> "0".equals(DocToMeApplication.prefs.getUserToken()));
        assertEquals(LoginActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        standIn.stop();
    }

    private static PinCodeActivity lockAfterTimeout(MainActivity main) {
        // The saved time is taken as seconds; one second is added so the timer has surely passed.
        // For example, a stored 300 advances the clock by 301 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DocToMeApplication.prefs.getLastSavedTime() + 1));
        assertTrue(DocToMeApplication.prefs.getScreenLocked());
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), lock.getComponent().getClassName());
        return Robolectric.buildActivity(PinCodeActivity.class, lock).setup().get();
    }

    private static void enter(PinCodeActivity pin, String digits) {
        // Each digit is tapped separately, in order, so "1234" is four clicks.
        for (char digit : digits.toCharArray()) key(pin.findViewById(R.id.pinLockView), String.valueOf(digit)).performClick();
    }

    /**
     * Searches depth-first and returns the first Button whose text equals the digit, or null when
     * the subtree has none.
     */
    private static View key(View view, String digit) {
        if (view instanceof Button && digit.equals(((Button) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), digit);
            if (found != null) return found;
        }
        return null;
    }
}
