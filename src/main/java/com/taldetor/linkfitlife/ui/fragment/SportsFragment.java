/*
 * Shows the run start panel: the title is set once the view exists, the host forwards touches to
 * onButtonTouch, and a completed slide opens SportsActivity.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldetor.basezkkj.common.BaseFragment;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.SportsActivity;
import com.taldetor.linkfitlife.ui.widget.SlidingButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Start panel of a run: sliding the button to the far end opens SportsActivity, which records
 * the run. The button declines its touch events, so the host activity hands them to
 * onButtonTouch.
 */
@ContentView(R.layout.fragment_sports)
public class SportsFragment extends BaseFragment {

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.btn_slide)
    private SlidingButton slideButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title comes from a string resource, so it follows the app's locale.
        titleView.setText(R.string.paobu);
    }

    /**
     * Back from a run, the button starts over at the left end.
     */
    @Override
    public void onResume() {
        super.onResume();
        slideButton.resetSlide();
    }

    /**
     * Each forwarded event goes to the button, and whenever handleSlide returns true a new
     * SportsActivity is started; onResume puts the button back, so the next run needs a fresh
     * slide.
     */
    public void onButtonTouch(MotionEvent event) {
        if (slideButton.handleSlide(event)) {
            startActivity(new Intent(getActivity(), SportsActivity.class));
        }
    }
}
