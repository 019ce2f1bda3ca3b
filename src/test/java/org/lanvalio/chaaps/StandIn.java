package org.lanvalio.chaaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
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
        long end = System.currentTimeMillis() + 60000;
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
        tapRow(list, position);
    }

    /** Lays out the list and taps the row at the position. */
    public static void tapRow(RecyclerView list, int position) {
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

    /** Lays out the activity's window and returns the text of each shown TextView, one per line. */
    public static String screenText(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        StringBuilder out = new StringBuilder();
        texts(root, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first shown TextView in the laid-out window whose text contains this, or null. */
    public static TextView findText(Activity activity, String text) {
        screenText(activity);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row or view showing this text: the nearest ancestor with a click listener. */
    public static void tapText(Activity activity, String text) {
        View view = findText(activity, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The bytes of a stored attachment (a file the stand-in serves by uuid). */
    public byte[] attachment(String uuid) {
        for (JsonElement e : backend.state.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("uuid").getAsString().equals(uuid)) return Base64.getDecoder().decode(a.get("content").getAsString());
        }
        throw new AssertionError("no attachment " + uuid);
    }

    /** Waits for the PDF viewer's download (the viewer draws nothing on the JVM) and returns its bytes. */
    public static byte[] pdfFile(Activity activity) throws IOException {
        File folder = new File(activity.getFilesDir(), "user_guide");
        idleUntil(() -> folder.listFiles() != null && folder.listFiles().length > 0 && folder.listFiles()[0].length() > 0);
        return Files.readAllBytes(folder.listFiles()[0].toPath());
    }

    /** Answers the date picker the app opened, as its Done button does. */
    public static void pickDate(MainActivity main, String day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("datePickerDialog");
        String[] ymd = day.split("-");
        picker.getOnDateSetListener().onDateSet(picker, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of a drop-down field, as a tap on its list does. */
    public static void pick(MainActivity main, int fieldId, int position) {
        AutoCompleteTextView field = main.findViewById(fieldId).findViewById(R.id.customMaterialSpinner);
        ListView list = new ListView(main);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    /** A day from tomorrow on whose weekday lies between the two given. */
    public static String futureWeekday(int first, int last) {
        Calendar c = Calendar.getInstance();
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) < first || c.get(Calendar.DAY_OF_WEEK) > last);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    public void stop() {
        backend.stop();
    }
}
