/*
 * Shows every refuelling returned by ObnoViaDatabase.getRefueling as a scrolling list.
 * onCreateView reads the list once through getRefuelings, wraps it in the nested
 * RefuelingListAdapter and attaches that adapter to a vertical RecyclerView. MyViewHolder caches
 * each row's widgets, and onBindViewHolder copies one ST_Refueling into them, including the star
 * rating and a station logo picked from the label text. The list is not read again while the view
 * exists, so the rows show the database as it was when the view was created.
 */
package com.obnovia.main;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.commonFunctions;

import java.util.List;

public class Refueling_Detail extends Fragment
{
    public View rootView;
    public RecyclerView recyclerView;
    public RefuelingListAdapter adapter;
    public ObnoViaDatabase database;

    /**
     * Packs the two strings into the argument bundle under the keys "param1" and "param2".
     */
    public static Refueling_Detail newInstance(String param1, String param2)
    {
        Refueling_Detail fragment = new Refueling_Detail();Bundle args = new Bundle();args.putString("param1", param1);
        args.putString("param2", param2);fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a new ObnoViaDatabase on the fragment's context, keeps it in the database field and
     * returns its refuelling list. The fragment must be attached so that getContext is available,
     * as it is when onCreateView calls this.
     */
    public final List<ST_Refueling> getRefuelings(){database = new ObnoViaDatabase(getContext());
        return database.getRefueling();}

    /**
     * Binds a list of refuellings to rows. The list is held by reference, so getItemCount reports
     * its size at the moment RecyclerView asks.
     */
    public class RefuelingListAdapter extends RecyclerView.Adapter<RefuelingListAdapter.MyViewHolder>
    {
        public List<ST_Refueling> refuelings;
        public RefuelingListAdapter(List<ST_Refueling> refuelings) {this.refuelings = refuelings;}

        /**
         * Looks up the row's views once per inflated row, so binding a recycled row does not
         * search the layout again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView logo_es;
            public TextView direccion, localidad, fecha, importe;
            public RatingBar valoracion;
            public MyViewHolder(View view)
            {
                super(view);
                logo_es = (ImageView)view.findViewById(R.id.first_logo);
                direccion = (TextView) view.findViewById(R.id.Direccion);
                localidad = (TextView) view.findViewById(R.id.Localidad);
                fecha = (TextView) view.findViewById(R.id.fecha);
                importe = (TextView) view.findViewById(R.id.importe);
                valoracion = (RatingBar)view.findViewById(R.id.ratingBar);
            }
        }

        @Override
        public RefuelingListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refueling_lv_detail, parent, false);
            return new MyViewHolder(itemView);}

        @Override
        public void onBindViewHolder(Refueling_Detail.RefuelingListAdapter.MyViewHolder holder, int position)
        {ST_Refueling movie = refuelings.get(position);
            holder.direccion.setText(movie.get_direccion());
            holder.localidad.setText(movie.get_localidad());
            holder.fecha.setText(movie.get_fecha());
            // The amount is shown as the raw value followed by a space and the euro sign, e.g. 45
            // becomes "45 €".
            holder.importe.setText(movie.get_importe() + " \u20AC");
            holder.valoracion.setRating((float)movie.get_valoracion());

            // The cast assumes the rating bar's progress drawable is a LayerDrawable. In a
            // RatingBar, layer 2 is the filled stars, layer 1 the secondary progress and layer 0
            // the background, so the filled stars get one colour and the other two layers share
            // another.
            LayerDrawable stars = (LayerDrawable) holder.valoracion.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FF00D4"), PorterDuff.Mode.SRC_ATOP);

            stars.getDrawable(1).setColorFilter(Color.parseColor("#E1F5FE"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#E1F5FE"), PorterDuff.Mode.SRC_ATOP);
            // The default logo is set before the checks because the holder may be recycled from
            // another row; without it, a label that matches no brand would keep the previous row's
            // logo.
            holder.logo_es.setImageResource(R.drawable.no_logo);

            // Every check runs in order and each match overwrites the image, so the last matching
            // substring wins: a label containing both "REPSOL" and "BP" ends up with the BP logo.
            // Matching is a case-sensitive substring search.
            if(movie.get_rotulo().contains("CEPSA"))
                holder.logo_es.setImageResource(R.drawable.cepsa_logo);

            if(movie.get_rotulo().contains("CAMPSA"))
            { holder.logo_es.setImageResource(R.drawable.campsa_logo);}

            if(movie.get_rotulo().contains("REPSOL"))
                holder.logo_es.setImageResource(R.drawable.reps_logo);

            if(movie.get_rotulo().contains("GALP"))
                holder.logo_es.setImageResource(R.drawable.galp_logo);

            if(movie.get_rotulo().contains("SHELL"))
                holder.logo_es.setImageResource(R.drawable.shell_logo);

            if(movie.get_rotulo().contains("BP"))
                holder.logo_es.setImageResource(R.drawable.bp_logo);

            if(movie.get_rotulo().contains("LECLERC"))
                holder.logo_es.setImageResource(R.drawable.logo_leclerc);

            if(movie.get_rotulo().contains("CARREFOUR"))
                holder.logo_es.setImageResource(R.drawable.logo_carrefour);

            if(movie.get_rotulo().contains("PETRONOR"))
                holder.logo_es.setImageResource(R.drawable.petronor_logo);

            if(movie.get_rotulo().contains("SUPECO"))
                holder.logo_es.setImageResource(R.drawable.logo_supeco);

            if(movie.get_rotulo().contains("ALCAMPO"))
                holder.logo_es.setImageResource(R.drawable.alcampo_nlogo);

            if(movie.get_rotulo().contains("VERADIESEL"))
                holder.logo_es.setImageResource(R.drawable.veradiesel_logo);
        }

        @Override
        public int getItemCount() {return refuelings.size();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The adapter is built from the list read here, once per view creation;
        // LinearLayoutManager lays rows out vertically by default.
        rootView = inflater.inflate(R.layout.refueling_detail, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new Refueling_Detail.RefuelingListAdapter(getRefuelings());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Both onDestroy and onDestroyView drop the view reference and call
     * commonFunctions.GarbageCollector, so a fragment whose view is torn down and which is then
     * destroyed passes through this twice.
     */
    @Override
    public void onDestroy() {super.onDestroy();

        rootView = null;

        commonFunctions.GarbageCollector();}

    @Override
    public void onDestroyView() {super.onDestroyView();
        rootView = null;
        commonFunctions.GarbageCollector();}

}
