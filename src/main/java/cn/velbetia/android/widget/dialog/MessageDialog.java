/*
 * Builds an AlertDialog whose two buttons both report to this object's onClick, which picks the
 * positive or negative View listener by button index and hands it the button's view. Listeners can
 * be set or replaced at any time before a tap, since they are read only when a click arrives.
 */
package cn.velbetia.android.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog with a title, a message and up to two buttons. A button given no text is not
 * shown; either button closes the dialog, then runs its listener if one is set.
 */
public class MessageDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    /** One OK button. */
    public MessageDialog(Context context, String title, String message) {
        // android.R.string.ok supplies the platform's localized OK label; the null negative text
        // leaves that button out.
        this(context, title, message, context.getString(android.R.string.ok), null);
    }

    public MessageDialog(Context context, String title, String message, String positive, String negative) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, positive, this);
        setButton(BUTTON_NEGATIVE, negative, this);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any index other than BUTTON_POSITIVE takes the negative listener; only the positive and
        // negative buttons are set up.
        View.OnClickListener listener = which == BUTTON_POSITIVE ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(getButton(which));
        }
    }
}
