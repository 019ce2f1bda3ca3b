// Stand-in for the 10bis CompactCreditCardInput library (not served by any registry): number, expiry (MM/YY) and CVV fields that report a card once all three are valid.
package com.tenbis.library.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.listeners.OnCreditCardStateChanged;
import com.tenbis.library.models.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CompactCreditCardInput extends LinearLayout {
    private final EditText cardNumberInput, cardExpirationDateInput, cardCvvNumberInput;
    private final List<OnCreditCardStateChanged> listeners = new ArrayList<>();
    private boolean valid;

    public CompactCreditCardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardNumberInput = addInput(context, "Card number", 19, InputType.TYPE_CLASS_NUMBER, 3);
        cardExpirationDateInput = addInput(context, "MM/YY", 5, InputType.TYPE_CLASS_DATETIME, 1);
        cardCvvNumberInput = addInput(context, "CVV", 4, InputType.TYPE_CLASS_NUMBER, 1);
    }

    private EditText addInput(Context context, String hint, int maxLength, int inputType, float weight) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onFieldChanged(input);
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return input;
    }

    public void addOnCreditCardStateChangedListener(OnCreditCardStateChanged listener) {
        listeners.add(listener);
    }

    public EditText getCardNumberInput() {
        return cardNumberInput;
    }

    public EditText getCardExpirationDateInput() {
        return cardExpirationDateInput;
    }

    public EditText getCardCvvNumberInput() {
        return cardCvvNumberInput;
    }

    private void onFieldChanged(EditText field) {
        String number = cardNumberInput.getText().toString().replaceAll("[ -]", "");
        CardType type = CardType.fromNumber(number);
        boolean numberOk = number.matches("\\d{13,19}") && passesLuhn(number);
        int[] expiry = parseExpiry(cardExpirationDateInput.getText().toString());
        String cvv = cardCvvNumberInput.getText().toString();
        boolean cvvOk = cvv.matches(type == CardType.AMERICAN_EXPRESS ? "\\d{4}" : "\\d{3}");
        for (OnCreditCardStateChanged listener : listeners) {
            if (field == cardNumberInput && numberOk) {
                listener.onCreditCardNumberValid(number);
                listener.onCreditCardTypeFound(type);
            } else if (field == cardExpirationDateInput && expiry != null) {
                listener.onCreditCardExpirationDateValid(expiry[0], expiry[1]);
            } else if (field == cardCvvNumberInput && cvvOk) {
                listener.onCreditCardCvvValid(cvv);
            }
        }
        boolean wasValid = valid;
        valid = numberOk && expiry != null && cvvOk;
        if (valid) {
            CreditCard card = new CreditCard(number, expiry[0], expiry[1], cvv);
            for (OnCreditCardStateChanged listener : listeners) listener.onCreditCardValid(card);
        } else if (wasValid || (field == cardNumberInput && number.length() >= 16 && !numberOk)) {
            for (OnCreditCardStateChanged listener : listeners) listener.onInvalidCardTyped();
        }
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** "MM/YY" (or "MMYY") not in the past gives {month, two-digit year}; anything else gives null. */
    private static int[] parseExpiry(String text) {
        String digits = text.replace("/", "");
        if (!digits.matches("\\d{4}")) return null;
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = Integer.parseInt(digits.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR) % 100, thisMonth = now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) return null;
        return new int[]{month, year};
    }
}
