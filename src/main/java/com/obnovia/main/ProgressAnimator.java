package com.obnovia.main;

import android.widget.ProgressBar;

public class ProgressAnimator implements Runnable {

    public final ShowProfile profile;
    public final int target;
    public final ProgressBar bar;

    public ProgressAnimator (ShowProfile profile, int target, ProgressBar bar) {
        this.profile = profile;
        this.target = target;
        this.bar = bar;
    }

    /**
     * Resets the shared counter and steps it by 1 every 25 ms up to target. A target of 80 takes
     * about 2 s, and a target of 0 or less posts nothing.
     */
    public void run () {


        profile.setProgressValue(0);

        while (profile.getProgressValue() < target) {

            profile.incrementProgress();

            profile.getProgressHandler().post(new ProgressTick(this));

            try {

                Thread.sleep(25);

            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }
}
