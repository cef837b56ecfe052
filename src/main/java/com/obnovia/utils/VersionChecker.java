/*
 * Runs as an AsyncTask. doInBackground fetches this package's store page on a worker thread and
 * extracts the version from its HTML, then onPostExecute compares it with the installed
 * versionName on the main thread. Any network, status or parse failure gives null, and null shows
 * nothing. Only the application context is kept, so the task holds no Activity.
 */
package com.obnovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version of the app published in the store and tells the user when it is not the
 * installed one.
 */
public class VersionChecker extends AsyncTask<Void, Void, String> {

    private final Context context;

    public VersionChecker(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // hl=es requests the Spanish page, which the pattern below needs because it matches
            // the Spanish label.
            URL url = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=es");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Both 5000 ms timeouts stop the worker thread from waiting indefinitely on a slow
            // connection.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
                page.append(line);
            reader.close();
            // The capture group takes the text of the innermost span after the label, up to the
            // next '<'. If the markup differs, find fails and null is returned.
            Matcher matcher = Pattern.compile("Versión actual</div><span[^>]*><div[^>]*><span[^>]*>([^<]+)<").matcher(page);
            return matcher.find() ? matcher.group(1).trim() : null;
        } catch (Exception e) {
            Log.e("obnovia", "VersionChecker: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String storeVersion) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // This is plain string inequality: a store version "1.2" against an installed "1.2.0"
            // still shows the message, and so does an older store version.
            if (storeVersion != null && !storeVersion.equals(installed))
                Toast_Dynamic.informationMessage(context, context.getResources().getString(R.string.toast_new_version) + " " + storeVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("obnovia", e.toString());
        }
    }
}
