/*
 * Fragment that gates entry to the app's menu on accepting the terms and conditions and the
 * privacy policy. On view creation it reads both stored acceptances once, shows two link texts
 * built from HTML string resources, and starts the login button disabled. Each checkbox change
 * saves that box's state through commonFunctions and re-evaluates whether the button is enabled. A
 * click checks the same condition again, then either saves the ticked boxes and calls
 * MainActivity.openMenu, or shows an error toast.
 */
package com.obnovia.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

// Clase que controla los botones de aceptar la politica de privacidad y terminos y condiciones
public class MainActivityClose extends Fragment {


    public View rootView;
    /**
     * Set in onCreateView and used by both storage calls and the error toast, so it is null until
     * the view has been created.
     */
    public Context act;
    public Button loginButton;
    public CheckBox terminoCondiciones;
    public CheckBox politicaPrivacidad;

    public MainActivityClose() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.new_main_fragment_close, container, false);

        act=getContext();

        // Both flags are read once here and captured by the listeners, so later writes from the
        // checkboxes do not change them while this view exists.
        final boolean termsAccepted = commonFunctions.getTerminmosCondiciones(act);
        final boolean privacyAccepted = commonFunctions.getPoliticaPrivacidad(act);
        loginButton = rootView.findViewById(R.id.iniciar_sesion);
        loginButton.setEnabled(false);
        terminoCondiciones = rootView.findViewById(R.id.checkBox_tc);
        politicaPrivacidad = rootView.findViewById(R.id.checkBox_pp);
        TextView t15 = rootView.findViewById(R.id.textView15);
        TextView t16 = rootView.findViewById(R.id.textView16);
        // LinkMovementMethod makes the links in the HTML text respond to taps; without it they
        // would render but not react.
        t16.setMovementMethod(LinkMovementMethod.getInstance());
        // From API 24 (N) fromHtml needs a mode flag; older releases only have the deprecated
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t16.setText(Html.fromHtml(getString(R.string.txt_start_pp), Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            t16.setText(Html.fromHtml(getString(R.string.txt_start_pp)));
        }

        t15.setMovementMethod(LinkMovementMethod.getInstance());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t15.setText(Html.fromHtml(getString(R.string.txt_start_tc), Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            t15.setText(Html.fromHtml(getString(R.string.txt_start_tc)));
        }
        // Every change stores the box's current state, including an untick, before the button
        // state is recomputed.
        terminoCondiciones.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        //Termino y condiciones
                        commonFunctions.updateTerminosCondiciones(terminoCondiciones.isChecked(),act);
                        // Entry is allowed when both boxes are ticked or both acceptances were
                        // stored at view creation. For example, with both stored as true,
                        // unticking the terms box stores false for terms but leaves the button
                        // enabled, because the captured termsAccepted is still true.
                        if((terminoCondiciones.isChecked() && politicaPrivacidad.isChecked()) || (termsAccepted && privacyAccepted)){
                            loginButton.setEnabled(true);
                        }
                        else{
                            loginButton.setEnabled(false);
                        }


                    }
                });

        politicaPrivacidad.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        //Politica de privacidad
                        commonFunctions.updatePoliticaPrivacidad(politicaPrivacidad.isChecked(),act);
                        // Same condition as the terms listener, so either box gives the same
                        // result whatever order they are toggled in.
                        if((terminoCondiciones.isChecked() && politicaPrivacidad.isChecked()) || (termsAccepted && privacyAccepted)){
                            loginButton.setEnabled(true);
                        }
                        else{
                            loginButton.setEnabled(false);
                        }

                    }
                });


        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Abrir menu
                if((terminoCondiciones.isChecked() && politicaPrivacidad.isChecked()) || (termsAccepted && privacyAccepted)) {
                    // Saves the ticked checkbox states. An unticked box leaves its stored
                    // acceptance as it is, since entry can be allowed by the stored acceptances alone.
                    if (terminoCondiciones.isChecked()) {
                        commonFunctions.updateTerminosCondiciones(true, act);
                    }
                    if (politicaPrivacidad.isChecked()) {
                        commonFunctions.updatePoliticaPrivacidad(true, act);
                    }
                    // Navigation is done through a static method on MainActivity, not through the
                    // fragment's own host.
                    MainActivity.openMenu();
                    loginButton.setEnabled(true);
                }else {
                    // On failure the button is disabled and a localized error message asks the
                    // user to accept both documents.
                    loginButton.setEnabled(false);
                    Toast_Dynamic.errorMessage(act, getResources().getString(R.string.accept_tc_pp), true);
                }

            }
        });

        return rootView;
    }


    /**
     * These lifecycle overrides only delegate to the Fragment base class and add no behavior of
     * their own.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();
    }


}
