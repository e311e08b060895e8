/*
 * Abstract countdown that calls onTick with the milliseconds left and finally onFinish, driven by
 * messages with what 1 posted to an inner Handler. start fixes an absolute deadline on the
 * elapsed-realtime clock and posts the first message. Each handled message works out the time left
 * from that deadline, so late delivery does not build up drift. cancel removes queued messages and
 * sets a flag that stops a running tick from rescheduling. start, cancel and the handler all lock
 * this instance, so they never interleave.
 */
package com.taldetor.linkfitlife.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {

     private final long millisInFuture;
     private final long countDownInterval;
     private long stopTimeMillis;

    //包含cancel标志，主要是为了可以强制中断。
     private boolean cancelled = false;

    /**
     *
     * @param millisInFuture 到计时结束有多少毫秒
     * @param countDownInterval 间隔多少毫秒去调用onTick
     */
     public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * 取消计时
     */
     public final synchronized void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    /**
     * 计时开始
     */
     public final synchronized CountDownTimer start() {

        // A zero or negative duration calls onFinish at once and schedules no message.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
        // deadline stays fixed.
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        // Clears an earlier cancel so a restarted timer keeps rescheduling; the handler takes the
        // same lock, so it cannot read the flag before this line.
        cancelled = false;
        return this;
    }


     /**
      * Created with no Looper argument, so it binds to the Looper of the thread that constructs
      * the timer, and both callbacks run there.
      */
     private Handler handler = new Handler() {

        @Override
         public void handleMessage(Message msg) {

             synchronized (CountDownTimer.this) {
            //获取到计时结束有多少毫秒
            final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

            //如果已经到达或超过了预定的时间
            if (millisLeft <= 0) {
                // No message is posted here, so the chain ends after onFinish.
                onFinish();
            }
            //如果剩余的时间还小于了 两次回调的时间间隔 那么这样就发个延迟消息 超出去调用onFinish
            else if (millisLeft < countDownInterval) {
                // Example: with an interval of 1000 and 400 left, no tick fires; the next message
                // comes after 400 ms and finishes.
                sendMessageDelayed(obtainMessage(1), millisLeft);
            } else {
                //获取当前系统时间
                long lastTickStart = SystemClock.elapsedRealtime();

                onTick(millisLeft);

                // 调用onTick所消耗的时间需要减出去
                long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0) delay += countDownInterval;



                if (!cancelled) {
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
        }
    };

    /**
     *
     * @param millisUntilFinished 距离计时结束还剩多少毫秒
     */
     public abstract void onTick(long millisUntilFinished);

    /**
     * 计时结束
     */
     public abstract void onFinish();
}
