/*
 * Shows a centred progress dialog with an animated spinner image and an optional message. show
 * builds a new dialog, hides or fills the message view, applies cancelability and a cancel
 * listener, dims the background and keeps the dialog in a static field. The spinner's frame
 * animation is started from the window focus callback. cancelDialog cancels and dismisses
 * whichever dialog show stored last.
 */
package org.lanvalio.chaaps.util.customProgress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvalio.chaaps.R;

public class ProgressHUD extends Dialog {

    /**
     * Last dialog created by show; cancelDialog acts on this reference only.
     */
    private static ProgressHUD dialog;

    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs on every focus change, gain or loss, and starts the spinner; the layout must give
     * spinnerImageView an AnimationDrawable background, or the cast fails.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    /**
     * A null or empty message leaves the view untouched, so any earlier text or GONE state stays
     * as it was.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    public static ProgressHUD show(Context context, CharSequence message,
                                   boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);
        // An empty message sets the text view to GONE so it takes no space in the layout.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        // The listener runs only on cancel, from a back press when cancelable or from
        // cancelDialog.
        dialog.setOnCancelListener(cancelListener);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // The setAttributes call below writes back both the centred gravity and the 0.2 dim.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        params.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }


    /**
     * Does nothing when nothing was shown or the stored dialog is already hidden.
     */
    public static void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
        }
    }

}
