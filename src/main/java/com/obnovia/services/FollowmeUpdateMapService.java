/*
 * Broadcasts a "FOLLOWME" intent from a Timer at a fixed interval while the service runs. The
 * interval comes from the "Refresh" extra of the start intent, or 60000 ms when there are no
 * extras. The service is sticky, and onDestroy broadcasts to FollowMeRestarterBroadcastReceiver
 * before cancelling the timer.
 */
package com.obnovia.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obnovia.receivers.FollowMeRestarterBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class FollowmeUpdateMapService extends Service {

    public Timer timer;
    public TimerTask timerTask;
    public int refreshInterval = 0;
    public long lastTick = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(this, FollowMeRestarterBroadcastReceiver.class);
        sendBroadcast(intent);
        stoptimertask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            if (bundle !=null) {

                // "Refresh" is read as the period in milliseconds and unboxed to int.
                refreshInterval = (int) bundle.get("Refresh");

            } else {
                refreshInterval = 60000;
            }
            // A new start replaces the running timer with one at the new interval.
            stoptimertask();
            startTimer();
        } else if (timer == null) {
            if (refreshInterval <= 0) {
                refreshInterval = 60000;
            }
            startTimer();
        }
        return START_STICKY;
    }

    public void startTimer() {
        timer = new Timer();

        initializeTimerTask();

        // The first broadcast fires at once and then every refreshInterval ms. Timer rejects a
        // period of zero or less.
        timer.schedule(timerTask, 0, refreshInterval);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent("FOLLOWME");
                sendBroadcast(intent);
            }
        };
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
