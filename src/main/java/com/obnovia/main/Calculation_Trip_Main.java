package com.obnovia.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obnovia.R;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.SharedPref;

import java.util.Locale;

/**
 * The type Calculation main.
 */
public class Calculation_Trip_Main extends AppCompatActivity {

    public View rootView;
    /**
     * This holds the most recently created activity. It is null until the first onCreate and is
     * not cleared afterwards.
     */
    public static Calculation_Trip_Main instance;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public SharedPref sharedPref;
    public Fragment currentFragment = null;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static Calculation_Trip_Main getInstance() {
        // Callers must handle null when no instance has been created yet.
        return instance;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        //Seteamos el idioma que tiene el telefono (como default)
        String defaultLocaleLanguage = Locale.getDefault().getLanguage();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, defaultLocaleLanguage)); /*Primero se ejecutara base onAttach a fin fe actualizar la carpeta "res" antes de extraer datos de ella.*/
    }

    /**
     * Init toolbar.
     */
    public final void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


          // This assumes the toolbar was found, since getSupportActionBar is dereferenced without
          // a check.
          actionBar = getSupportActionBar();
          actionBar.setHomeButtonEnabled(true);
          actionBar.setTitle(R.string.toolbar_title_trayectos);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.calculation_main);
        rootView = findViewById(android.R.id.content);
        /*Obtenemos referencia a la clase para pasos adonde no se pueden obtener de otra forma.*/
        this.instance = this;
        this.sharedPref = new SharedPref(this);
        this.initToolbar();

        // The fragment is placed with replace; a recreated activity keeps its restored fragment.
        this.currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if(savedInstanceState == null || this.currentFragment == null) {
            this.currentFragment = new Calculation_Trip_FragmentDirection();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_content, this.currentFragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        // The snackbar shows on every resume while offline, before super.onResume runs.
        if(Connectivity.hasInternet(this) == false) {
            Connectivity.noConnectionSnackBar(this, rootView); /*Will show a snackbar if there's not internet connection.*/
        }

        super.onResume();
    }
}
