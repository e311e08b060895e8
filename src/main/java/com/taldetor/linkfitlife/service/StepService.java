/*
 * Keeps a bound service listening to the hardware step counter and answers run screens over a
 * Messenger. Sensor events and client messages both arrive on the main thread, so total and start
 * are shared without locking. Events move total, what 4 copies total into start, and each reply
 * sends the difference between them. On a device without a step counter no events come, so every
 * reply carries 0.
 */
package com.taldetor.linkfitlife.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Counts the steps of a run with the phone's step counter and hands the count to SportsActivity
 * over a Messenger. In: what 0 asks for the count, what 4 starts a new run at 0 steps (both answer
 * replyTo), what 3 says the run screen is leaving, which stops the service. Out: what 1 with the
 * count under "step".
 */
public class StepService extends Service implements SensorEventListener {
    // The counter's total since boot, and its value when the run began; -1 until the first event.
    private float total = -1;
    /**
     * start is the baseline subtracted from total. For example, total 5230 at what 4 and 5290
     * later gives 60 steps.
     */
    private float start = -1;
    private SensorManager sensorManager;

    private Messenger messenger = new Messenger(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Resetting before replying makes the first answer of a new run 0.
                    start = total;
                    sendSteps(msg.replyTo);
                    break;
                case 0:
                    sendSteps(msg.replyTo);
                    break;
                case 3:
                    stopSelf();
                    break;
            }
            return false;
        }
    }));

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private void sendSteps(Messenger replyTo) {
        // A message sent without replyTo gets no answer.
        if (replyTo == null) {
            return;
        }
        Message msg = Message.obtain(null, 1);
        Bundle data = new Bundle();
        // Before the first event total is -1 and the count is 0. After that, the cast truncates
        // the float difference.
        data.putInt("step", total < 0 ? 0 : (int) (total - start));
        msg.setData(data);
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            // A client that went away only loses this reply; the service keeps running.
            e.printStackTrace();
        }
    }

    /**
     * The counter reports its running total; a run that began before the first event starts
     * from that event's total.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        total = event.values[0];
        if (start < 0) {
            start = total;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
