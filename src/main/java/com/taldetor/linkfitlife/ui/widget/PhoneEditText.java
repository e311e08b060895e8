/*
 * Reformats every edit in place: both the watcher and the setText override pass the text through
 * format, which keeps the digits, trims them to 11 and puts the two spaces back.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for an 11-digit mobile number, shown as "138 0013 8000": only digits are kept (a leading
 * 86 country code is dropped) and spaces are put after the 3rd and 7th digit. Readers strip the
 * spaces.
 */
public class PhoneEditText extends EditText {

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s);
                // Replacing fires afterTextChanged again, but the second pass finds the text
                // already formatted and stops, so the loop ends after one rewrite.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    /**
     * Text set from code arrives formatted, so listeners see it once.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : format(text), type);
    }

    private static String format(CharSequence text) {
        String digits = text.toString().replaceAll("[^0-9]", "");
        // The 86 prefix is dropped only when more than 11 digits remain, e.g. +86 138-0013-8000
        // gives 13800138000. An 11-digit number that starts with 86 stays whole.
        if (digits.length() > 11 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        if (digits.length() > 11) {
            digits = digits.substring(0, 11);
        }
        StringBuilder sb = new StringBuilder(digits);
        // The space after the 7th digit goes in first, so its index still counts only digits; e.g.
        // 13800138000 becomes 1380013 8000 and then 138 0013 8000.
        if (sb.length() > 7) {
            sb.insert(7, ' ');
        }
        if (sb.length() > 3) {
            sb.insert(3, ' ');
        }
        return sb.toString();
    }
}
