/*
 * Shows the points of interest of one place as a list and lets the owner of a point rename it.
 * newInstance packs the place index, the place names and the point list into the fragment
 * arguments; onCreateView unpacks them, attaches poisAdapter and finds the toolbar, and
 * onActivityCreated, which runs after it, uses that toolbar and places to set the title. Tapping a
 * row's data icon checks that the app user owns the point, opens a dialog pre-filled with its
 * current text, and on OK stores the new text in the list, refreshes the rows and writes it
 * through updatePoi to the local content provider and to the server.
 */
package com.obnovia.main;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.provider.Contract;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Pois_MapViewer extends Fragment {
    private int index;
    private String[] places;
    private Toolbar toolbar;

    private ArrayList<ST_Viajes_Pois> pois;

    private poisAdapter adapter;

    //Fragment Factory
    public static Pois_MapViewer newInstance(int index, String[] places, ArrayList pois) {
        Pois_MapViewer MV_Details = new Pois_MapViewer();

        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        args.putStringArray("Places", places);
        args.putStringArrayList("Pois", pois);
        MV_Details.setArguments(args);

        return MV_Details;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            // Relies on onCreateView having already set toolbar, places and index; places must be
            // non-null and index inside its bounds or the title lookup throws.
            ViewCompat.setElevation(getView(), 10.0f);
            ViewCompat.setElevation(toolbar, 4.0f);
            toolbar.setTitle(places[index]);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viajes_recomendados_mv_detail, container, false);


        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: index 0, places and pois null.
        if (args != null) {
            index = args.getInt("INDEX", 0);
            places = args.getStringArray("Places");
            pois = args.getParcelableArrayList("Pois");
        }

        // When there are no points the list gets no adapter and stays empty.
        if (pois != null){

            ListView poisLV = (ListView) v.findViewById(R.id.lvPois);
            adapter = new poisAdapter();
            poisLV.setAdapter(adapter);
            }

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        return v;
    }

    /**
     * Matches the local row by user, trip number and time, which together identify the point, and
     * changes only its "data" column; the same three values and the new text are then passed to
     * HTTP_Async for the server copy, local write first.
     */
    private void updatePoi(int position){
        //update on WaeavyDrive db
        ContentResolver contentResolver = getContext().getContentResolver();

        Uri uri_pois = Contract.CONTENT_TABLE_POIS;

        String selection = "user=? AND trip_number=? AND time=?";
        String[] selectionArgs = {pois.get(position).getUser(),
                String.valueOf(pois.get(position).get_tripNumber()),
                pois.get(position).get_time()};

        ContentValues update = new ContentValues();
        update.put("data", pois.get(position).get_data());
        contentResolver.update(uri_pois, update,selection,selectionArgs);

        //update on the server database
        HTTP_Async.updatePoiDescription(getContext(),
                pois.get(position).getUser(),
                String.valueOf(pois.get(position).get_tripNumber()),
                pois.get(position).get_time(),
                pois.get(position).get_data());
    }

    /**
     * Backed directly by the fragment's pois list, so edits made to that list appear after
     * notifyDataSetChanged.
     */
    class poisAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable if the list is reordered.
            return position;
        }

        class ViewHolder {
            TextView latLonText;
            TextView nameText;

            ImageView geoImage;
            ImageView dataImage;

        }

        ViewHolder holder;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(int position, View vista, ViewGroup parent) {
            // A recycled row view is reused as is; only a missing one is inflated.
            if (vista == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vista = inflater.inflate(R.layout.mapviewpager_lv, null);
            }

            holder = new ViewHolder();
            // Rounds to at most three decimals: latitude 40.416775 and longitude -3.70379 show as
            // "40.417, -3.704".
            DecimalFormat df = new DecimalFormat("##.###");
            String latlon = df.format(pois.get(position).get_latitud())+", "+df.format(pois.get(position).get_longitud());

            holder.latLonText = (TextView) vista.findViewById(R.id.latlon);
            holder.nameText = (TextView) vista.findViewById(R.id.name);

            holder.geoImage = (ImageView) vista.findViewById(R.id.imageGeo);

            holder.dataImage = (ImageView) vista.findViewById(R.id.imageData);

            holder.latLonText.setText(latlon);
            holder.nameText.setText(pois.get(position).get_data());

            holder.geoImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_map_marker_blue));
            holder.dataImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_home_blue));

            holder.dataImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only the owner of the POI may rename it
                    if (commonFunctions.getAppUserID(getContext()).equals(pois.get(position).getUser())){

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogMessage);
                        builder.setTitle(R.string.builder_nombre_localizacion);
                        View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.text_input_location_name, parent, false);
                        // Set up the input
                        final EditText text = (EditText) viewInflated.findViewById(R.id.input);
                        text.setText(pois.get(position).get_data());

                        builder.setView(viewInflated);

                        // Set up the buttons
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //Add the new data to the POI on local and server database
                                String data_update = text.getText().toString();
                                // The edited text is stored in the in-memory point before
                                // updatePoi reads it, so both databases receive the new value.
                                pois.get(position).set_data(data_update);

                                adapter.notifyDataSetChanged();

                                updatePoi(position);

                            }
                        });
                        // Cancel closes the dialog without touching the point.
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }else{
                        Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.error_privilegios));
                    }
                }
            });
            return vista;
        }

    }

}
