/*
 * Hosts the sync framework's authenticator. onCreate builds it with this service as its context,
 * and onBind returns its binder, so binding relies on onCreate having run first.
 */
package com.obnovia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obnovia.sync.Authenticator;

/**
 * Authenticator Service For Sync Adapter
 */
public class AuthenticationService extends Service {
    public Authenticator authenticator;
    @Override
    public IBinder onBind(Intent intent) {
        //Return the IBinder
        return authenticator.getIBinder();
    }
    @Override
    public void onCreate() {
        //Initialize Authenticator
        authenticator = new Authenticator(this);
    }
}
