/*
 * Shows a spinning circular progress dialog through static methods, keeping the last dialog and
 * its progress view in static fields. showDialog builds a fresh dialog, stops any spinner still
 * held from before, starts a new spinner and shows the window. dismissDialog cancels and dismisses
 * the stored dialog and releases the spinner. Because showDialog overwrites the stored dialog,
 * dismissDialog only reaches the most recent one, so callers pair each show with one dismiss.
 */
package org.lanvalio.chaaps.util.customProgress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import at.grabner.circleprogress.CircleProgressView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.PinCodeActivity;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.ViewScaler;

public class CustomProgressDialog extends Dialog {

    /**
     * Spinner of the current dialog; it is held statically so resetProgressView can stop it on the
     * next show or on dismiss.
     */
    private static CircleProgressView mCircleProgressView;

    /**
     * Most recently shown dialog; dismissDialog acts on this reference only.
     */
    private static CustomProgressDialog mDialog;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Dialog showDialog(Context mContext) {
        mDialog = new CustomProgressDialog(mContext,
                R.style.customDialogStyle);
        mDialog.setContentView(R.layout.custom_progress_dialog);
        mDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Stops the spinner left over from an earlier dialog before the field is pointed at the
        // new dialog's view.
        resetProgressView();
        mCircleProgressView = (CircleProgressView) mDialog.findViewById(R.id.circleView);
        mCircleProgressView.setShowTextWhileSpinning(false);
        mCircleProgressView.spin();
        mCircleProgressView.setSpinSpeed(5);
        mCircleProgressView.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // The background behind the dialog is darkened lightly, 0.2 on the 0 to 1 dim scale.
        params.dimAmount = 0.2f;

        // Only when shown from PinCodeActivity is the vertical offset applied; a negative y moves
        // the centred window upward.
        if (mContext instanceof PinCodeActivity) {
            ViewScaler mViewScaler = new ViewScaler((Activity) mContext);
            params.y = -mViewScaler.getPixelsFromPercentageOfHeight(25); // shift the dialog up by 25 % of the screen height
        }

        // Writes the changed attributes back so the dim and the offset take effect before show.
        mDialog.getWindow().setAttributes(params);
        mDialog.show();
        return mDialog;
    }

    private static void resetProgressView() {
        try {
            if (mCircleProgressView != null) {
                mCircleProgressView.stopSpinning();
                mCircleProgressView.clearAnimation();
                mCircleProgressView = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Does nothing when no dialog was shown or it is already hidden, so repeated calls do nothing
     * further.
     */
    public static void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // Cancelling first lets a registered cancel listener run, not only a dismiss listener.
            mDialog.cancel();
            mDialog.dismiss();
            resetProgressView();
        }
    }

    /**
     * Both overrides only forward to Dialog and keep its listener behaviour.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
