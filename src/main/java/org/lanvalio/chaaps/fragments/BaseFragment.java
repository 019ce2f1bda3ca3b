/*
 * Shared base for the app's fragments, with lifecycle wiring, toolbar setup, toast helpers, view
 * lookups through mAQuery and accessors for fragment arguments. onCreate turns on the options menu
 * and builds the ViewScaler and validation Form. onStart and onResume register the fragment as
 * BaseActivity's static custom back-press listener, and onPause clears it, so back presses reach
 * whichever fragment registered last. onViewCreated requests Human API constants, and
 * humanApiConstantsCallBack saves them to preferences. Subclasses must assign mAQuery in their own
 * onViewCreated before using the id-based helpers, which dereference it directly.
 */
package org.lanvalio.chaaps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.io.Serializable;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.ImportData.models.HumanApiConstantsModel;
import org.lanvalio.chaaps.fragments.ImportData.models.ImportDataService;
import org.lanvalio.chaaps.listeners.CustomBackPressListener;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.ColorUtil;
import org.lanvalio.chaaps.util.FragmentUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.keyboard.KeyBoardCallBackListener;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.validator.Form;

public class BaseFragment extends Fragment implements KeyBoardCallBackListener, CustomBackPressListener {
    /**
     * Created in onCreate, so it is null before that point.
     */
    protected Form mValidationForm;
    protected View mVuiController;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected static final long DELAY_F_TIME = 450;
    protected static final long DELAY_TIME = 300;
    protected static final long DELAY_TIME_S = 200;

    protected ViewScaler mViewScaler;

    protected AQuery mAQuery;

    /**
     * Bound to the main looper, so Runnables posted here run on the UI thread whichever thread
     * posts them; the AQuery overloads of showView and goneView rely on this.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty fallback text returned by getArgDirStr when there are no arguments and by getStr when
     * the fragment is detached.
     */
    public String NONE = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, Android does not call the subclasses' onCreateOptionsMenu and
        // onOptionsItemSelected overrides.
        setHasOptionsMenu(true);
        mViewScaler = new ViewScaler(getActivity());
        // Runs after mViewScaler is assigned on the previous line, because it reads that scaler.
        TextUtils.setTabLabelPadding(mViewScaler);
        mValidationForm = new Form();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is a single static slot in BaseActivity, so registering here replaces
        // whatever fragment was registered before.
        BaseActivity.setOnCustomBackPressListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, no fragment receives custom back presses until the next one starts or
        // resumes and registers itself.
        BaseActivity.setOnCustomBackPressListener(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each subclass that calls super.onViewCreated starts this load. The CallBack is given the
        // handler's name as a string, so it has to match humanApiConstantsCallBack exactly.
        new ImportDataService(getActivity()).loadHumanApiConstants(new CallBack(this, "humanApiConstantsCallBack"));
    }

    public void showToast(String msg) {
        // When the activity is missing, finishing or destroyed, the message is silently dropped
        // instead of being shown on a dead window.
        if (isActValidForToast()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), msg);
        }
    }

    private boolean isActValidForToast() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing();
    }

    protected void showLongToast(String msg) {
        if (isActValidForToast()) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), msg);
        }
    }

    /**
     * Stores the response in the singleton, then reads its code. The code is turned into a string
     * with "" +, so a null code becomes "null" and fails the "0" check. Constants are saved to
     * preferences only when the code is 0 and data is non-null.
     */
    public void humanApiConstantsCallBack(Object object, Object retObj) {
        HumanApiConstantsModel.getInstance().setList((HumanApiConstantsModel) retObj);
        String code = "" + HumanApiConstantsModel.getInstance().response.code;

        if (code.equalsIgnoreCase("0")) {
            if (HumanApiConstantsModel.getInstance().response.data != null) {
                DocToMeApplication.prefs.setHumanApiConstant(HumanApiConstantsModel.getInstance().response.data);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setOnCustomBackPressListener(this);
        // Registers this fragment for keyboard show and hide callbacks; the base handler below
        // does nothing, and subclasses override it to react.
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    @Override
    public void showHideKeyboard(boolean bVal) {

    }

    // Stuff related to Action Bar >> Title & Icon
    protected void setActionBarTitle(String title, boolean isMainTab) {
        // The title is set first, and then the navigation icon and its click action are chosen
        // from the title and isMainTab.
        NavToolBar.getInstance().setToolBarTitle(title);

        // The side drawer icon is only shown for the "Patient Portal" main tab
        if (!title.equalsIgnoreCase("Patient Portal") || !isMainTab) {
            NavToolBar.getInstance().setNavigationIcon(R.drawable.back_arrow, (v) -> {
                // Before going back, the click dismisses any progress dialog and closes the
                // drawer. MainActivity's static listener gets the press first, with popping the
                // back stack as the fallback; exceptions are caught so a failing handler cannot
                // crash the click.
                BaseService.dismissProgressDialog();
                NavToolBar.getInstance().closeDrawers();
                try {
                    if (MainActivity.sCustomBackPressListener != null) {
                        MainActivity.sCustomBackPressListener.onCustomBackPress();
                    } else popupBack();
                } catch (Exception ignore) {
                }
            });
        } else {
            // Drawer icon action: it also dismisses any progress dialog, then opens the side
            // drawer.
            NavToolBar.getInstance().setNavigationIcon(R.drawable.side_drawer, (v) -> {
                BaseService.dismissProgressDialog();
                NavToolBar.getInstance().openDrawers();
            });
        }
    }

    protected void setTitleBarBelowText(String text) {
        NavToolBar.getInstance().setBelowTitle(text);
    }

    protected void hideTitleBarBelowTv() {
        NavToolBar.getInstance().hideBelowTitleTv();
    }

    private void someDelay() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected boolean isValidAct() {
        return getAct() != null;
    }

    protected boolean isNotValidAct() {
        return getAct() == null;
    }

    /**
     * Returns getActivity(), which is null while the fragment is detached; isValidAct and
     * isNotValidAct are null checks on this.
     */
    public FragmentActivity getAct() {
        return getActivity();
    }

    @Override
    public void onCustomBackPress() {
        popupBack();
    }

    /**
     * Pops the top entry of the activity's back stack, and does nothing when the fragment is
     * detached.
     */
    protected void popupBack() {
        if (isNotValidAct()) return;
        if (getAct().getSupportFragmentManager() == null) return;
        getAct().getSupportFragmentManager().popBackStack();
    }

    /**
     * Static variant that works with any activity. It formats the message through TextUtils, skips
     * it if the formatted text is empty, and posts the toast to the UI thread, so background
     * callbacks can call it. The toast appears at the top of the screen with a 120-pixel vertical
     * offset.
     */
    public static void showToast(final Activity activity, final String msg) {
        if (activity == null) return;
        final String toastMsg = TextUtils.getFormatText(msg);
        if (!toastMsg.isEmpty()) {
            activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 120);
                toast.show();
            });
        }
    }

    /**
     * Ids are resolved inside the view that mAQuery is bound to, so this needs mAQuery to be set
     * first.
     */
    protected void goneView(int... id) {
        for (int i : id) {
            mAQuery.id(i).gone();
        }
    }

    protected void showView(int... id) {
        for (int i : id) mAQuery.id(i).visible();
    }

    protected void goneViews(View... views) {
        updateVisibility(views, true);
    }

    /**
     * true sets each view to GONE and false to VISIBLE; a null element throws
     * NullPointerException.
     */
    private void updateVisibility(View[] views, boolean isToGone) {
        for (View view : views) {
            view.setVisibility(isToGone ? View.GONE : View.VISIBLE);
        }
    }

    protected void showViews(View... views) {
        updateVisibility(views, false);
    }

    protected void handleKeyboard(boolean isFocused, int buttonID) {
        FragmentUtil.handleKeyboard(mAQuery, isFocused, buttonID);
    }

    protected void setKeyBoardListener() {
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    protected boolean isValidArgs() {
        return getArguments() != null;
    }

    /**
     * Like getArgStr, getArgInt and getArgBool, this calls getArguments() directly and throws when
     * no arguments were set, so callers check isValidArgs first.
     */
    protected Serializable getSerialize(String key) {
        return getArguments().getSerializable(key);
    }

    protected String getArgStr(String key) {
        return getArguments().getString(key);
    }

    protected int getArgInt(String key) {
        return getArguments().getInt(key);
    }

    protected TextView getTV(int id) {
        return mAQuery.id(id).getTextView();
    }

    protected Button getBtn(int id) {
        return mAQuery.id(id).getButton();
    }

    protected void disableSpeechView(EditText... editTextList) {
    }

    protected void enableSpeechView(final EditText... editTextList) {
    }

    protected EditText getET(int id) {
        return mAQuery.id(id).getEditText();
    }

    protected CheckBox getCheckBox(int id) {
        return mAQuery.id(id).getCheckBox();
    }

    protected View getView(int id) {
        return mAQuery.id(id).getView();
    }

    protected ImageView getImgView(int id) {
        return mAQuery.id(id).getImageView();
    }

    protected ImageView getImgView(AQuery aQuery, int id) {
        return aQuery.id(id).getImageView();
    }

    protected Switch getSwitch(int id) {
        // The cast throws ClassCastException if the id belongs to a view of another type; the same
        // applies to the layout getters below.
        return (Switch) getView(id);
    }

    protected LinearLayout getLinearLayout(int id) {
        return (LinearLayout) getView(id);
    }

    protected RelativeLayout getRelativeLayout(int id) {
        return (RelativeLayout) getView(id);
    }

    protected FrameLayout getFrameLayout(int id) {
        return (FrameLayout) getView(id);
    }

    protected String getArgDirStr() {
        // Reads the value that putArgDirStr stores under "direction_key".
        if (isValidArgs()) return getArguments().getString("direction_key");
        else return NONE;
    }

    protected boolean getArgBool(String key) {
        return getArguments().getBoolean(key);
    }

    protected static Bundle putArgDirStr(Bundle b, String direction) {
        // A new Bundle is created when null is passed, so callers can pass null and use the
        // returned bundle.
        if (b == null) b = new Bundle();
        b.putString("direction_key", direction);
        return b;
    }

    public String getPatPid() {
        return DocToMeApplication.prefs.getPid();
    }

    protected String getStr(int id) {
        if (isValidAct()) return getAct().getString(id);
        else return NONE;
    }

    protected boolean isEqualStr(String a, String b) {
        return TextUtils.areTwoStringEqualIgnoreCase(a, b);
    }

    protected int getColor(int resId) {
        if (isValidAct()) return ColorUtil.getColor(BaseFragment.this.getAct(), resId);
        // When detached, this returns 0, which as a color int is fully transparent.
        return 0;
    }

    protected boolean appNotInBg() {
        return !DocToMeApplication.prefs.isAppInBackground();
    }

    protected LinearLayout getLinearLayout(AQuery aQuery, int id) {
        return (LinearLayout) getView(aQuery, id);
    }

    protected View getView(AQuery aQuery, int id) {
        return aQuery.id(id).getView();
    }

    protected EditText getDisabledInputReq(String hint, int id) {
        return Util.getDisableFloatingInput(mAQuery, hint, id, true, null, false);
    }

    protected void showView(final AQuery aQuery, final int... id) {
        if (aQuery == null) return;
        // The null check runs at call time, but the visibility change happens later on the main
        // thread, so it is safe to call from background threads.
        mUiHandler.post(() -> {
            for (int i : id) {
                aQuery.id(i).visible();
            }
        });
    }

    protected void goneView(final AQuery aQuery, final int... id) {
        if (aQuery == null) return;

        mUiHandler.post(() -> {
            for (int i : id) {
                // Ids of 0 or below are skipped, unlike the showView overload above, which applies
                // every id.
                if (i > 0) aQuery.id(i).gone();
            }
        });
    }


    protected String getFieldText(EditText editText) {
        return TextUtils.getFieldText(editText);
    }


    protected TextView getTV(AQuery aQuery, int id) {
        return aQuery.id(id).getTextView();
    }
}
