// Stand-in for the nightonke BlurLockView library (not served by any registry): a PIN pad that checks the digits typed against the correct password.
package com.nightonke.blurlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's view, this one draws no blur over the content behind it; the pad is plain
 * Android buttons and text views in a FrameLayout.
 */
public class BlurLockView extends FrameLayout {

    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final TextView title, dots, leftButton, rightButton;
    private final StringBuilder typed = new StringBuilder();
    private String correctPassword = "";
    private OnPasswordInputListener onPasswordInputListener;
    private OnLeftButtonClickListener onLeftButtonClickListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        dots = new TextView(context);
        column.addView(title);
        column.addView(dots);
        String[] rows = {"123", "456", "789", "0"};
        for (String row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (char digit : row.toCharArray()) {
                Button key = new Button(context);
                key.setText(String.valueOf(digit));
                key.setOnClickListener(v -> onDigit(digit));
                line.addView(key);
            }
            column.addView(line);
        }
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftButton = new TextView(context);
        leftButton.setOnClickListener(v -> {
            if (onLeftButtonClickListener != null) onLeftButtonClickListener.onClick();
        });
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
        rightButton = new TextView(context);
        rightButton.setOnClickListener(v -> {
            if (typed.length() > 0) typed.setLength(typed.length() - 1);
            showDots();
        });
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
    }

    private void onDigit(char digit) {
        typed.append(digit);
        String input = typed.toString();
        showDots();
        if (onPasswordInputListener != null) onPasswordInputListener.input(input);
        if (input.length() < correctPassword.length()) return;
        typed.setLength(0);
        showDots();
        if (onPasswordInputListener == null) return;
        if (input.equals(correctPassword)) onPasswordInputListener.correct(input);
        else onPasswordInputListener.incorrect(input);
    }

    private void showDots() {
        dots.setText(new String(new char[typed.length()]).replace('\0', '\u25CF'));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword == null ? "" : correctPassword;
    }

    /** The pad has digit keys only, which is what Password.NUMBER asks for. */
    public void setType(Password type, boolean animated) {
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        onPasswordInputListener = listener;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        onLeftButtonClickListener = listener;
    }
}
