/*
 * Locks the app behind the 4-digit PIN stored in preferences. The PIN can be entered in a plain
 * EditText (via the text watcher, the editor action or the button) or on a BlurLockView keypad
 * that is given the same stored PIN. Every path shares `counter` of wrong attempts: below three a
 * failure shows how many attempts are left, and at three the local and keypad paths set
 * UserService.WRONG_PIN and log out. A match clears the screen-locked flag, finishes the activity
 * and cancels then starts LockScreen. Pressing back sends the task to the background and marks the
 * screen locked.
 */
package org.lanvalio.chaaps.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Password;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.LogoutUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.appBackground.LockScreen;

public class PinCodeActivity extends FragmentActivity {

	private static final String ARG_CURRENT_PIN = "current_pin";
	protected UserService service;

	private AQuery aq;
	/**
	 * Wrong attempts so far, shared by the EditText, keypad and onVerifyPinCode paths; the value 3
	 * ends the attempts.
	 */
	private int counter = 0;

	private EditText pincodeEditText;
	private Button enterPin_button;
	private Intent intent;
	private View.OnClickListener mClickListener = view -> {
        verifyPincode();
    };
	private TextView tvCallerName, tvCalling;
	private BlurLockView blurLockView;

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Verifies as soon as exactly four characters are present; any other length disables
			// the button, so a click only reaches verifyPincode with four characters.
			if(s.length()==4)
			{
				enterPin_button.setEnabled(true);
				verifyPincode();

			} else
			{
				enterPin_button.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Reads the field through AQuery; with fewer than three wrong attempts and non-empty text it
	 * compares locally, otherwise it only reports the count and schedules a reset.
	 */
	private void verifyPincode() {
		String pin = aq.id(R.id.pincode).getText().toString();
		if (counter < 3)
        {
			if (pin != null && pin.length() > 0)
            {
				verifyPinCodeLocally(pin);
                Util.hideKeyboard(aq.id(R.id.pincode).getEditText());
			}
			else
            {
				Toast.makeText(getApplicationContext(), "Enter pin code.", Toast.LENGTH_LONG).show();
			}

		}
        else
        {
			// Too many attempts: report the count, then reset the counter after a short delay
			aq.id(R.id.entry_counter).text("You already enter " + counter + " time");
			// Runs on the UI thread after 5000 ms; every blocked attempt schedules one more reset.
			pincodeEditText.postDelayed(() -> counter = 0, 5000);
		}
	}

	/**
	 * Compares ignoring case against the stored PIN, so lowercasing either side changes nothing
	 * for digits.
	 */
	private void verifyPinCodeLocally(String pin) {
		if (pin.equalsIgnoreCase(DocToMeApplication.prefs.getPinCode().toLowerCase()))
        {
			DocToMeApplication.prefs.setScreenLocked(false);
			finish();
			LockScreen.getInstance(PinCodeActivity.this).cancel();
			LockScreen.getInstance(PinCodeActivity.this).start();

		}
        else
        {
			// Example: first miss gives counter 1 and "2 attempts left", second gives "1 attempts
			// left", third reaches 3 and logs out.
			counter++;
			if (counter < 3)
            {
				(blurLockView).setTitle("Wrong PIN !! " + ( 3 - counter) + " attempts left");
				// Clearing the text fires the TextWatcher with length 0, which disables the button
				// again.
				pincodeEditText.setText("");

            } else
            {
				Util.hideKeyboardOfEditText(pincodeEditText, PinCodeActivity.this);
				UserService.WRONG_PIN = true;
				LogoutUtil.getInstance().doLogout(PinCodeActivity.this);

			}
		}
	}

	/**
	 * Handles DONE, GO and UNSPECIFIED actions; returning true consumes the action, false lets the
	 * default IME handling continue.
	 */
	private TextView.OnEditorActionListener mTextViewEditor = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
					|| (actionId == EditorInfo.IME_ACTION_GO)) {
				// An empty field leaves the action unconsumed.
				if (aq.id(R.id.pincode).getText().length() == 0)
					return false;

				String pin = aq.id(R.id.pincode).getText().toString();
				if (counter < 3) {
                    if (pin != null && pin.length() > 0)
                    {
                        // After verification control falls through to return false, so the action
                        // is not consumed.
                        verifyPinCodeLocally(pin.toLowerCase());
                        Util.hideKeyboard(aq.id(R.id.pincode).getEditText());
                    }
					else {
                        Toast.makeText(getApplicationContext(), "Enter pin code.", Toast.LENGTH_LONG).show();
                        return true;
                    }

				}
                else {
					aq.id(R.id.entry_counter).text("You already enter " + counter + " time");
					pincodeEditText.postDelayed(() -> counter = 0, 5000);
					return true;
				}
			}

		return false;
		}
	};

	/**
	 * Callback with the (sender, result) shape: copies the server result into the GeneralModel
	 * singleton and treats response code 0 as success. At three failures this path sets WRONG_PIN
	 * but does not log out itself.
	 */
	public void onVerifyPinCode(Object sender, Object result) {
		tvCallerName.setVisibility(View.INVISIBLE);
		tvCalling.setVisibility(View.INVISIBLE);
		GeneralModel.getInstance().setList((GeneralModel) result);

		// Concatenating with "" turns the code into text whatever its type, so only a code that
		// reads exactly 0 counts as success.
		if(("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
			Util.hideKeyboard(aq.id(R.id.pincode).getEditText(), PinCodeActivity.this);
			DocToMeApplication.prefs.setScreenLocked(false);
			finish();
			LockScreen.getInstance(PinCodeActivity.this).cancel();
			LockScreen.getInstance(PinCodeActivity.this).start();
			return;
		}

		counter++;
		if (counter < 3) {
			aq.id(R.id.entry_counter).text("Wrong PIN !! " + ( 3 - counter) + " attempts left");
			pincodeEditText.setText("");

		} else {
			Util.hideKeyboardOfEditText(pincodeEditText, PinCodeActivity.this);
			UserService.WRONG_PIN = true;
		}

	}

    /**
     * Set in onCreate, so it points to the latest created instance.
     */
    public static PinCodeActivity mPinCodeActivity;
	@Override
	public void onBackPressed()
	{
		try
		{
			// Sends the whole task to the background rather than revealing the screen behind the
			// lock; finish() below runs even if this throws.
			moveTaskToBack(true);
			DocToMeApplication.prefs.setScreenLocked(true);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        LayoutUtil.setStatusBarColor(PinCodeActivity.this);
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_pincode);

		// finish() does not return from onCreate, so the setup below still runs.
		if (Util.isPinCodeSet() == false)
        {
			finish();
		}

		service = new UserService(PinCodeActivity.this);
        aq = new AQuery(PinCodeActivity.this);
		mPinCodeActivity = PinCodeActivity.this;
		pincodeEditText = aq.id(R.id.pincode).getEditText();
		pincodeEditText.setHint("Enter 4 digit PIN.");

		tvCallerName = (TextView) findViewById(R.id.tvCallerName);
        tvCalling = (TextView) findViewById(R.id.tvCalling);

		enterPin_button = (Button) findViewById(R.id.entry_button);
		// Stays disabled until the TextWatcher sees four characters.
		enterPin_button.setEnabled(false);

		pincodeEditText.addTextChangedListener(mTextWatcher);
		pincodeEditText.setOnEditorActionListener(mTextViewEditor);
		enterPin_button.setOnClickListener(mClickListener);

		Util.setRightReserve(aq);

		initializePinLockView();

	}

	/**
	 * Sets up the keypad: number input, the stored PIN as the correct password, and the left and
	 * right buttons turned into logout and backspace icons. Both buttons sit at the bottom
	 * corners, with a bottom margin of 12% of screen height and side padding of 9% of width.
	 */
	private void initializePinLockView()
	{
		blurLockView = (BlurLockView)(aq.id(R.id.pinLockView).getView());
		blurLockView.setTitle("Enter 4 digit PIN");
		String pinCode = DocToMeApplication.prefs.getPinCode().toLowerCase();
		// BlurLockView compares the input itself and reports through correct or incorrect below.
		blurLockView.setCorrectPassword(pinCode);

		// Empty labels leave the buttons showing only the drawables set further down.
		blurLockView.setLeftButton("");
		blurLockView.setRightButton("");

		blurLockView.setType(Password.NUMBER, false);
        blurLockView.getRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.backspace_key, 0);
        blurLockView.getRightButton().setPadding(0, 0, new ViewScaler(PinCodeActivity.this).getPixelsFromPercentageOfWidth(9), 0);
        int bottomMarginPx = new ViewScaler(PinCodeActivity.this).getPixelsFromPercentageOfHeight(12);
        new ViewScaler(PinCodeActivity.this).getPixelsFromPercentageOfWidth(9);

        // Copying the existing params keeps the button's width and height; the FrameLayout params
        // add the bottom margin and the bottom-right gravity.
        ViewGroup.MarginLayoutParams rightMargins = new ViewGroup.MarginLayoutParams(blurLockView.getRightButton().getLayoutParams());
        rightMargins.setMargins(0, 0, 0, bottomMarginPx);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(rightMargins);
        buttonParams.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
        blurLockView.getRightButton().setLayoutParams(buttonParams);



        ViewGroup.MarginLayoutParams leftMargins = new ViewGroup.MarginLayoutParams(blurLockView.getLeftButton().getLayoutParams());
        leftMargins.setMargins(0, 0, 0, bottomMarginPx);
        buttonParams = new FrameLayout.LayoutParams(leftMargins);
        buttonParams.gravity = (Gravity.LEFT | Gravity.BOTTOM);
        blurLockView.getLeftButton().setLayoutParams(buttonParams);
        blurLockView.getLeftButton().setCompoundDrawablesWithIntrinsicBounds(R.drawable.logout_icon, 0, 0, 0);
        blurLockView.getLeftButton().setPadding(new ViewScaler(PinCodeActivity.this).getPixelsFromPercentageOfWidth(9), 0, 0, 0);


		// Logs out only if the confirmation dialog returns CONFIRM_YES.
		blurLockView.setOnLeftButtonClickListener(new BlurLockView.OnLeftButtonClickListener() {
			@Override
			public void onClick()
			{
				DialogUtil.showConformationDialog(PinCodeActivity.this, "Logout", "Are you sure you want to logout?",
						new DialogOptionCallBack() {
					@Override
					public void passClickedPosition(int position) {
						if (position == DialogUtil.CONFIRM_YES) {
							LogoutUtil.getInstance().doLogout(PinCodeActivity.this);
						}
					}
				});
			}
		});

		blurLockView.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
			@Override
			public void correct(String inputPassword)
			{
				DocToMeApplication.prefs.setScreenLocked(false);
				PinCodeActivity.this.finish();
				LockScreen.getInstance(PinCodeActivity.this).cancel();
				LockScreen.getInstance(PinCodeActivity.this).start();
			}

			@Override
			public void incorrect(String inputPassword)
			{
				// Same counter as the EditText paths, so misses from both inputs add up toward the
				// same three.
				PinCodeActivity.this.counter++;

				if (PinCodeActivity.this.counter < 3)
				{
					int attemptsLeft = 3 - PinCodeActivity.this.counter;
					PinCodeActivity.this.blurLockView.setTitle("Wrong PIN !! " + (attemptsLeft) + " attempts left");
				}
				else
				{
					UserService.WRONG_PIN = true;
					LogoutUtil.getInstance().doLogout(PinCodeActivity.this);
				}

				// Vibrates for 500 ms on every miss, the third one included; a null service is
				// skipped.
				Vibrator vibe = (Vibrator) PinCodeActivity.this.getSystemService(Context.VIBRATOR_SERVICE) ;
				if (vibe != null)
				{
					vibe.vibrate(500);
				}
			}

			@Override
			public void input(String inputPassword)
			{
			}
		});
	}

	public void setCallingText()
    {
	}

	/**
	 * Only the persistable-bundle overload is overridden and it saves nothing; the one-argument
	 * overload keeps its default behaviour.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setCallingText();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setCallingText();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
