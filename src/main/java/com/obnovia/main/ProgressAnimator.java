package com.obnovia.main;

import android.widget.ProgressBar;

public class ProgressAnimator implements Runnable {

    public final ShowProfile profile;
    public final int target;
    public final ProgressBar bar;
    public int progress;

    public ProgressAnimator (ShowProfile profile, int target, ProgressBar bar) {
        this.profile = profile;
        this.target = target;
        this.bar = bar;
    }

    /**
     * Steps this bar's own counter by 1 every 25 ms up to target. A target of 80 takes
     * about 2 s, and a target of 0 or less posts nothing.
     */
    public void run () {


        progress = 0;

        while (progress < target) {

            progress++;

            profile.getProgressHandler().post(new ProgressTick(this));

            try {

                Thread.sleep(25);

            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }
}
