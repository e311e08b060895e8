/*
 * Passes null for the title and for the negative text, so only the message and the named button
 * appear.
 */
package cn.velbetia.android.widget.dialog;

import android.content.Context;

/**
 * A tip: one message and one button that closes it.
 */
public class TipDialog extends MessageDialog {

    public TipDialog(Context context, String message, String button) {
        super(context, null, message, button, null);
    }
}
