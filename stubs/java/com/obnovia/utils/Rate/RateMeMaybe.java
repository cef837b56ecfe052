// Replacement for the vendored RateMeMaybe (Kopfgeldjaeger's RateMeMaybe is not served): counts the
// launches and, once the minimums are reached, asks the user to rate the app.
package com.obnovia.utils.Rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts are kept in the shared preferences "rate_me_maybe". The first prompt comes after
 * minLaunches launches and minDays days since the first launch; after "not now" the next one comes
 * after minLaunchesNext launches and minDaysNext days more. "Never" and "rate now" end the prompts.
 */
public class RateMeMaybe {

    private final Activity activity;
    private final SharedPreferences preferences;
    private int minLaunches, minDays, minLaunchesNext, minDaysNext;
    private String title, message, positive, neutral, negative;
    private int icon;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
    }

    public void setPromptMinimums(int minLaunches, int minDays, int minLaunchesNext, int minDaysNext) {
        this.minLaunches = minLaunches;
        this.minDays = minDays;
        this.minLaunchesNext = minLaunchesNext;
        this.minDaysNext = minDaysNext;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogMessage(String message) {
        this.message = message;
    }

    public void setPositiveBtn(String positive) {
        this.positive = positive;
    }

    public void setNeutralBtn(String neutral) {
        this.neutral = neutral;
    }

    public void setNegativeBtn(String negative) {
        this.negative = negative;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void run() {
        // Unlike the library's run, which by default returns without prompting when the Play Store
        // app is not installed unless setRunWithoutPlayStore(true) was called, this stub has no
        // such check, so it counts launches and can prompt on any device.
        if (preferences.getBoolean("done", false))
            return;
        long now = System.currentTimeMillis();
        int launches = preferences.getInt("launches", 0) + 1;
        int total = preferences.getInt("total", 0) + 1;
        long since = preferences.getLong("since", now);
        boolean prompted = preferences.getBoolean("prompted", false);
        preferences.edit().putInt("launches", launches).putInt("total", total).putLong("since", since).apply();

        int needLaunches = prompted ? minLaunchesNext : minLaunches;
        int needDays = prompted ? minDaysNext : minDays;
        if (launches >= needLaunches && now - since >= needDays * 86400000L)
            showDialog(total);
    }

    private void showDialog(int total) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(message.replace("%totalLaunchCount%", String.valueOf(total)))
                .setPositiveButton(positive, (dialog, which) -> {
                    preferences.edit().putBoolean("done", true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(neutral, (dialog, which) -> preferences.edit().putBoolean("done", true).apply())
                .setNegativeButton(negative, (dialog, which) -> preferences.edit().putBoolean("prompted", true)
                        .putInt("launches", 0).putLong("since", System.currentTimeMillis()).apply())
                .show();
    }
}
