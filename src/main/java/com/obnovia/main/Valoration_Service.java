/*
 * Shows the service rating layout; the activity sets its content view and has no further
 * behaviour.
 */
package com.obnovia.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovia.R;

public class Valoration_Service extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valoration_service);
    }
}
