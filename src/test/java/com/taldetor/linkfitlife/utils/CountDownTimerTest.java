/*
 * Checks CountDownTimer on Robolectric's main looper. run() starts a 3000 ms timer with 1000 ms
 * ticks, advances the looper to the cancel time and cancels. It then advances 5000 ms more, so any
 * event after cancel would show, and returns the events in order.
 */
package com.taldetor.linkfitlife.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The countdown ticks at its interval, finishes at its end, and stops when cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private List<String> run(long cancelAfterMillis) {
        final List<String> events = new ArrayList<String>();
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add("tick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        }.start();
        // Looper time moves only through idleFor, so ticks fire at exact multiples of the
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(cancelAfterMillis));
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        return events;
    }

    @Test
    public void ticksEverySecondThenFinishes() {
        // Cancel comes too late to matter. Ticks at 0, 1000 and 2000 ms report 3000, 2000 and 1000
        // left, and finish comes at 3000 ms.
        assertEquals("[tick 3000, tick 2000, tick 1000, finish]", run(5000).toString());
    }

    @Test
    public void cancelStopsTheTicks() {
        // Cancelled at 1500 ms, so only the ticks at 0 and 1000 ms ran, and no finish follows.
        assertEquals("[tick 3000, tick 2000]", run(1500).toString());
    }
}
