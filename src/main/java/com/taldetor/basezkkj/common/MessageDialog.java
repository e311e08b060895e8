/*
 * Message dialog whose title, message colour and buttons are set after it is already on screen,
 * since the constructor ends by showing it. Each setter changes one view found once in the
 * constructor, and the three buttons share one private helper.
 */
package com.taldetor.basezkkj.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldetor.basezkkj.R;

/**
 * A message box that shows itself as soon as it is made. Buttons appear once they are set:
 * negative (left) and positive (right), or one button alone with setButton.
 */
public class MessageDialog extends Dialog {
    /** Type of a warning or a failure: the message turns red. */
    public static final int TYPE_WARNING = 3;

    private final TextView titleText;
    private final TextView messageText;
    private final Button negativeButton;
    private final Button positiveButton;
    private final Button singleButton;

    public MessageDialog(Context context) {
        super(context);
        // The content view must be set before the findViewById calls below, which would otherwise
        // find nothing.
        setContentView(R.layout.base_dialog_message);
        titleText = (TextView) findViewById(R.id.base_dialog_title);
        messageText = (TextView) findViewById(R.id.base_dialog_message);
        negativeButton = (Button) findViewById(R.id.base_dialog_negative);
        positiveButton = (Button) findViewById(R.id.base_dialog_positive);
        singleButton = (Button) findViewById(R.id.base_dialog_single);
        // show runs last so every field is assigned before the dialog appears; callers then
        // configure it while it is visible.
        show();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setType(int type) {
        // Any type other than TYPE_WARNING, including one never set, gives dark grey; calling
        // setType again switches the colour back.
        messageText.setTextColor(type == TYPE_WARNING ? Color.RED : Color.DKGRAY);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setButton(String text, View.OnClickListener listener) {
        setButton(singleButton, text, listener);
    }

    /**
     * The listener replaces any earlier one and is not wrapped, so the dialog stays open after a
     * click unless the listener dismisses it.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
