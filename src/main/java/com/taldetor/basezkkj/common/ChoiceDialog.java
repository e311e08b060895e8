/*
 * Dialog that builds its list at run time: each addItem call inflates one row and appends it, so
 * rows appear in call order.
 */
package com.taldetor.basezkkj.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.basezkkj.R;

/**
 * A list of choices, each a line of coloured text with its own action.
 */
public class ChoiceDialog extends Dialog {
    private final LinearLayout itemsLayout;

    public ChoiceDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_choice);
        itemsLayout = (LinearLayout) findViewById(R.id.base_dialog_items);
    }

    public void addItem(String text, View.OnClickListener listener, int color) {
        // attachToRoot false lets the row take layout params from itemsLayout without adding it
        // yet; the row layout's root must be a TextView or the cast fails. Clicking a row does not
        // dismiss the dialog unless the listener does.
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.base_dialog_choice_item, itemsLayout, false);
        item.setText(text);
        item.setTextColor(color);
        item.setOnClickListener(listener);
        itemsLayout.addView(item);
    }
}
