/*
 * Draws 27 index letters in equal cells down its height and turns touches into list jumps.
 * setListView must be called first. A touch's y position then picks a letter, the letter is looked
 * up among the adapter's sections, and the first row of that section is selected. The bar is
 * tinted while a finger is down.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Letter index bar beside a ListView whose adapter is a SectionIndexer: touching a letter scrolls
 * the list to the first section starting with it ("常" stands for the "常用" group).
 */
public class EaseSidebar extends View {
    private static final String[] LETTERS = {"常", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint paint;
    private ListView listView;

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice. The baseline sits half a text size below the middle of
        // the cell, which roughly centres the glyph; e.g. a height of 540 gives 20px cells.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on DOWN is what makes the view receive the MOVE and UP events that
            // follow.
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(0x22000000);
                scrollToLetter(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToLetter(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToLetter(float y) {
        // Scales y to a cell, e.g. y 100 on a 540px bar gives 5, the letter E. A y outside the
        // bar, which MOVE can report, falls outside 0–26 and is skipped.
        int index = (int) (y * LETTERS.length / getHeight());
        if (listView == null || index < 0 || index >= LETTERS.length) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Only the first section whose text starts with the letter is used. Null sections are
            // skipped, and a letter with no section leaves the list where it is.
            if (sections[i] != null && sections[i].toString().startsWith(LETTERS[index])) {
                listView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
