/*
 * Restarts the map-update service whenever this broadcast arrives: it logs the stop, then calls
 * startService with an explicit intent for that service class.
 */
package com.obnovia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnovia.services.FollowmeUpdateMapService;

public class FollowMeRestarterBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(FollowMeRestarterBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");
        context.startService(new Intent(context, FollowmeUpdateMapService.class));
    }

}
