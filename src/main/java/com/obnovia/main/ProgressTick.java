/*
 * Runnable posted to the profile screen's handler that copies its animator's current counter onto
 * the bar.
 */
package com.obnovia.main;

public class ProgressTick implements Runnable {

    public final ProgressAnimator animator;

    public ProgressTick (ProgressAnimator animator) {

        this.animator = animator;
    }

    public void run () {

        animator.bar.setProgress (animator.progress);
    }
}
