/*
 * A slide-to-confirm button inside a LinearLayout whose parent is a FrameLayout track.
 * onTouchEvent only records whether a press is in progress. The hosting code must therefore
 * forward its touch events to handleSlide. handleSlide drags the button by its left margin and, on
 * release, either snaps it to the track's end and returns true, or sends it back to the start.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingButton extends Button {

    private boolean touching = false;

    public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SlidingButton(Context context) {
        super(context);

    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
        }
        // Returns false so the button does not consume the gesture; the touching flag is what lets
        // handleSlide act on the forwarded events.
        return false;
    }

    public boolean handleSlide(MotionEvent activityEvent) {
        boolean result = false;
        if (isTouching()) {
            if (activityEvent.getAction() == MotionEvent.ACTION_UP) {
                int left = getLeft();
                // Completes when the button's centre passes the farthest left position it can
                // take. With a 600-px track and a 100-px button the limit is 500, so left 460
                // (centre 510) completes and left 400 does not.
                if (getWidth() / 2 + left > ((FrameLayout) getParent().getParent()).getWidth() - getWidth()) {

                    // Moves the button the remaining distance to the right edge in 50 ms. The
                    // listener then fixes the margin there so the button stays put after
                    // clearAnimation.
                    TranslateAnimation trans = new TranslateAnimation(0, ((FrameLayout) getParent().getParent()).getWidth() - getWidth() - getLeft(), 0, 0);
                    trans.setDuration(50);
                    trans.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            LinearLayout.LayoutParams lp =
                                    (LinearLayout.LayoutParams) getLayoutParams();
                            lp.leftMargin = ((FrameLayout) getParent().getParent()).getWidth() - getWidth();
                            setLayoutParams(lp);
                            setTouching(false);
                            clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(trans);
                    // Only this branch returns true; drag moves and the return to start give
                    // false.
                    result = true;
                } else {
                    TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -getLeft(), TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    trans.setDuration(100);
                    trans.setInterpolator(new AccelerateInterpolator());
                    // getInterpolation returning 0 holds the button in its dragged place for the
                    // 100 ms. ResetAnimationListener then sets the margin to 0.
                    trans.setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            return 0;
                        }
                    });
                    trans.setAnimationListener(new ResetAnimationListener(this));
                    startAnimation(trans);

                }
            } else {
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) getLayoutParams();
                // Centres the button under the finger: with track left 20, button width 100 and x
                // 320, the margin is 250. A margin of 0 or less, or of 500 or more on a 600-px
                // track, is not applied.
                lp.leftMargin = (int) (activityEvent.getX() - ((FrameLayout) getParent().getParent()).getLeft()) - getWidth() / 2;
                if (lp.leftMargin > 0 && lp.leftMargin < ((FrameLayout) getParent().getParent()).getWidth() - getWidth()) {
                    setLayoutParams(lp);
                }
            }
        }
        return result;
    }

    /**
     * Static listener that keeps a reference to the button; when the return animation ends, it
     * clears the margin, the touching flag and the animation.
     */
    private static class ResetAnimationListener implements Animation.AnimationListener {

        private SlidingButton button;

        public ResetAnimationListener(SlidingButton button) {
            this.button = button;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            resetMargin();
            button.setTouching(false);
            button.clearAnimation();
        }

        private void resetMargin() {
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.leftMargin = 0;
            button.setLayoutParams(lp);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Does at once what ResetAnimationListener does at the end of the return animation.
     */
    public void resetSlide() {
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = 0;
        setLayoutParams(lp);
        setTouching(false);
        clearAnimation();
    }
}
