/*
 * Shows why a workshop order was rejected: the cause, its detail and the response notes arrive as
 * fragment arguments and are copied into text views when the view is built. A close button pops
 * the back stack. A switch row is shown only when HTTP_Sync.getOrderNumber returns more than 1 for
 * this order id, and turning the switch on calls HTTP_Async.deleteWorkShopRejectedOrder with the
 * workshop and order ids.
 */
package com.obnovia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnovia.R;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.BackEnd.HTTP_Sync;

public class Talleres_Peticion_Rechazada extends Fragment {
    public String orderId = "";
    public String cause = "";
    public String detailCause = "";
    public String responseNotes= "";
    public String wsId = "";

    /**
     * Packs the five values under the keys that onCreateView reads back; a key that does not match
     * on both sides leaves the field null after reading.
     */
    public Talleres_Peticion_Rechazada newInstance(String orderId, String cause, String dCause, String detalleRechazo, String wsId) {
        Talleres_Peticion_Rechazada fragment = new Talleres_Peticion_Rechazada();
        Bundle args = new Bundle();
        args.putString("order_id", orderId);
        args.putString("cause", cause);
        args.putString("detail_cause",dCause);
        args.putString("response_notes",detalleRechazo);
        args.putString("ws_id",wsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.talleres_peticion_rechazada, container, false);

        // Without arguments the fields keep their empty-string defaults.
        Bundle args = getArguments();
        if (args != null) {
            orderId = args.getString("order_id");
            cause = args.getString("cause");
            detailCause = args.getString("detail_cause");
            responseNotes = args.getString("response_notes");
            wsId = args.getString("ws_id");
        }

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.toolbar_title_mechadvisor);
            toolbar.setSubtitle(R.string.toolbar_order_rejected);
        }

        // The call is made while the view is built, on the thread running onCreateView; its result
        // only decides the switch row's visibility below.
        int otherOpenOrders = HTTP_Sync.getOrderNumber(orderId);

        // This local shadows the cause field, so the field is reached as this.cause when the text
        // is set.
        TextView cause = rootView.findViewById(R.id.cause);
        TextView cause_detail = rootView.findViewById(R.id.dCause);
        TextView rejectionDetail = rootView.findViewById(R.id.detalle_consulta);
        Button closeBtn = (Button) rootView.findViewById(R.id.botonSalir);
        Switch ignoreRejected = rootView.findViewById(R.id.otro_taller);
        RelativeLayout layoutIgnoreRejected = rootView.findViewById(R.id.layout_otro_taller);

        cause.setText(this.cause);
        cause_detail.setText(detailCause);
        rejectionDetail.setText(responseNotes);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // With an empty back stack the button does nothing.
                if (fm != null && fm.getBackStackEntryCount() > 0)
                    fm.popBackStack();
            }
        });

        ignoreRejected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on sends the request; turning it off again sends
                // nothing.
                if (isChecked) {
                    HTTP_Async.deleteWorkShopRejectedOrder(getContext(), "Delete", wsId, orderId);
                }
            }
        });

        // Example: a count of 2 shows the switch row; 1 or 0 hides it and, with GONE, frees its
        // layout space.
        if (otherOpenOrders > 1)
            layoutIgnoreRejected.setVisibility(View.VISIBLE);
        else
            layoutIgnoreRejected.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
