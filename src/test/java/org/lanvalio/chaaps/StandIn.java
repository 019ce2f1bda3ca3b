package org.lanvalio.chaaps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.function.BooleanSupplier;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.robolectric.Robolectric;
import server.Backend;

/** Starts the stand-in backend, points pref "server" at it, and logs in through LoginActivity. */
public final class StandIn {
    public static final String USER = "jane.doe";
    public static final String PASSWORD = "Patient#2026";

    public final Backend backend;

    public StandIn() throws Exception {
        backend = new Backend().start(0);
        DocToMeApplication.prefs.setBaseUrl(backend.url());
    }

    /** Lets the main looper run until the condition holds (Volley answers on other threads). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the credentials into LoginActivity and signs in; returns the intent it starts next. */
    public static Intent signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginSignInButton).performClick();
        idleUntil(() -> login.isFinishing() || ((EditText) login.findViewById(R.id.loginPassword)).length() == 0);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in as the seeded patient and opens MainActivity the way LoginActivity starts it. */
    public MainActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = signIn(login, USER, PASSWORD);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Logs in as the seeded patient who has accepted the terms and set PIN 1234. */
    public MainActivity logInReady() {
        backend.patient().addProperty("tos_accepted", "1");
        backend.patient().addProperty("pincode", "1234");
        backend.patient().addProperty("pincode_set", "1");
        return logIn();
    }

    /** Taps the drawer row with this title. */
    public static void openDrawerItem(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.navDrawerRecyclerView);
        int position = 0;
        while (!title.equals(NavItemModel.getInstance().navDataList.get(position).getItemName())) position++;
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment in MainActivity's container once the looper settles. */
    public static Fragment current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void stop() {
        backend.stop();
    }
}
