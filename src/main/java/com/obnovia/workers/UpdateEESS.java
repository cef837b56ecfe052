/*
 * Background worker that downloads fuel stations through HTTP_Async unless a trip is in progress
 * or the update flag from commonFunctions is already set. Any exception during the check or the
 * download call returns failure; otherwise the result follows the success field.
 */
package com.obnovia.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.commonFunctions;

public class UpdateEESS extends Worker {

    public Context context;
    public ObnoViaDatabase database;
    public boolean success = true;

    public UpdateEESS(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Log.i("obnovia", "doWork UpdateEESS");

        context = getApplicationContext();
        database = new ObnoViaDatabase(context);

        try {
            // Both flags must be false for the download to start; if either is true the download
            // is skipped and the result still follows success.
            if (!commonFunctions.getStatusTrip(context) && !commonFunctions.getUpdateEESS(context)) {
                HTTP_Async.downloadFuelStations(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }

        if (success) {
            return Result.success();
        } else {
            return Result.failure();
        }
    }
}
