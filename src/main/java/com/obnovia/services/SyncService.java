package com.obnovia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obnovia.sync.SyncAdapter;

public class SyncService extends Service {

    /**
     * Instancia de los datos de sincronizacion
     */
    public static SyncAdapter syncAdapter = null;
    /**
     * Guards creation so that all instances of the service share one SyncAdapter.
     */
    public static final Object syncLock = new Object();

    /**
     * Inicializado del servicio
     */
    public SyncService() {
    }

    /**
     * {@inheritDoc}
     *
     * Inicializacion de los adapatdores de sincronizacion
     *
     */
    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Devuelve la interface de comunicacion del servicio
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Android always runs onCreate before onBind, so syncAdapter is already set here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
