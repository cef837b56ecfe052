/*
 * Fragment that shows a pending request's cause and detail cause, taken from its arguments, under
 * a toolbar it installs on the host activity; its back button pops the fragment back stack.
 */
package com.obnovia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnovia.R;

public class Talleres_Peticion_EnEspera extends Fragment {
    private String orderId = "", cause = "", detailCause = "", date = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talleres_peticion_espera, container, false);

        // Arguments are read on every view creation, and without a bundle the fields keep their
        // empty defaults; the keys must match those written by newInstance.
        Bundle bundle = getArguments();
        if (bundle != null){
            orderId = bundle.getString("order_id");
            cause = bundle.getString("cause");
            detailCause = bundle.getString("detail_cause");
            date = bundle.getString("fecha");
        }

        //Vincular Views de la interfaz de usuario

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // The toolbar was just installed as the host AppCompatActivity's action bar, so this
        // returns it; the titles and zero elevation are applied only when it is present.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if (actionBar != null){
            toolbar.setTitle(R.string.toolbar_title_mechadvisor);
            toolbar.setSubtitle(R.string.toolbar_subtitle_status);
            actionBar.setElevation(0);
        }

        causeText = view.findViewById(R.id.cause);
        detailCauseText = view.findViewById(R.id.dCause);
        backButton = view.findViewById(R.id.botonSalir);

        causeText.setText(cause);
        detailCauseText.setText(detailCause);

        //Asignar listeners a los Views de la interfaz
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when the back stack has an entry; otherwise the tap does nothing.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null){
                    if (fragmentManager.getBackStackEntryCount() > 0)
                        fragmentManager.popBackStack();
                }
            }
        });

        return view;
    }

    /**
     * An instance method, so an existing fragment must call it; it builds a fresh fragment whose
     * argument keys are read back in onCreateView.
     */
    public Talleres_Peticion_EnEspera newInstance(String orderId, String cause, String details, String date){
        Talleres_Peticion_EnEspera fragment = new Talleres_Peticion_EnEspera();
        Bundle args = new Bundle();

        args.putString("order_id", orderId);
        args.putString("cause", cause);
        args.putString("detail_cause", details);
        args.putString("fecha", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Elementos de la vista
    private TextView causeText, detailCauseText;
    /**
     * View references bound in onCreateView.
     */
    private Button backButton;
}
