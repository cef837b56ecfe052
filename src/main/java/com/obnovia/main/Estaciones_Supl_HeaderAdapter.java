/*
 * Adapter for a RecyclerView list whose row 0 is a header spacer and whose remaining rows each
 * show one station's address, postcode, municipality and one fuel price. Station rows read index
 * position - 1 of the list. The fuel code given at construction picks both the label and the price
 * column. showSpace and hideSpace set a flag and rebind row 0, which shows or collapses the spacer
 * view. Both row types pass clicks to a listener held through a weak reference.
 */
package com.obnovia.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * getItemCount adds one row for the header, so an empty list still yields one row, the header.
 */
public class Estaciones_Supl_HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // data is passed into the constructor
    public Estaciones_Supl_HeaderAdapter(Context context, ArrayList<ST_EstacionesServicios> data, String codeGas, ItemClickListener itemClickListener)
    {
        this.inflater = LayoutInflater.from(context);
        this.stations = data;
        this.context = context;
        // The adapter holds the listener weakly, so it does not keep the listener alive; once the
        // listener is collected, clicks are dropped.
        this.listenerRef = new WeakReference<>(itemClickListener);
        this.fuelCode=codeGas;
    }

    private Context context;
    private WeakReference<ItemClickListener> listenerRef;

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the header spacer and type 1 is a station row; no other value is produced.
        if(position==0)
            return 0;
        else
            return 1;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view=null;

        if(viewType==1)
        {
            view = inflater.inflate(R.layout.estaciones_lv_es, parent, false);
            return new StationViewHolder(view);
        }
        else
            if(viewType==0)
            {
                view = inflater.inflate(R.layout.supl_transparent_header_view, parent, false);
                return new SpaceViewHolder(view);
            }

        // getItemViewType yields only 0 or 1, so this line is not reached.
        return null;
    }
    // binds the data to each fiel of the item layout
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position)
    {
        // StationViewHolder extends SpaceViewHolder, so this check has to come first; if the order
        // were reversed, station rows would be bound as spacers.
        if(holder1 instanceof StationViewHolder)
        {
            final StationViewHolder holder=(StationViewHolder) holder1;

            // Subtracting one skips the header row, so adapter position 1 shows stations.get(0);
            // the literal text "null" is shown as an empty field.
            holder.nameView.setText(stations.get(position - 1).get_direccion().equals("null") ? "" : stations.get(position - 1).get_direccion());
            holder.cpView.setText(stations.get(position - 1).get_cp().equals("null") ? "" : stations.get(position - 1).get_cp());
            holder.municipioView.setText(stations.get(position - 1).get_municipio().equals("null") ? "" : stations.get(position - 1).get_municipio());

            // Any other code leaves tipoView and fuelType as they were, including on a recycled
            // view, and shows the diesel A price.
            String price = stations.get(position - 1).get_precio_gaseleo_A();
            // A null fuelCode throws a NullPointerException here, because a switch on a String
            // dereferences it.
            switch (fuelCode)
            {
                // For example, code "98" sets the label "98 - E10" and shows
                // get_precio_gasolina_98 in place of the default diesel A price.
                case "98":
                    fuelType="98 - E10";
                    holder.tipoView.setText("98 - E10");
                    price = stations.get(position - 1).get_precio_gasolina_98();
                    break;
                case "95":
                    fuelType="95 - E5";
                    holder.tipoView.setText("95 - E5");
                    price = stations.get(position - 1).get_precio_gasolina_95();
                    break;
                case "A":
                    fuelType="Diesel - B7";
                    holder.tipoView.setText("Diesel - B7");
                    break;
                case "A+":
                    fuelType="Diesel - B10";
                    holder.tipoView.setText("Diesel - B10");
                    price = stations.get(position - 1).get_precio_nuevo_gasoleo_A();
                    break;
            }
            // The chosen price must be non-null, because equals is called on it; the literal
            // "null" is shown as empty.
            holder.fuelView.setText(price.equals("null")?"":price);
            // The click handler uses this stored position, so it reflects the last bind of this
            // holder.
            holder.position=position;
        }
        else if(holder1 instanceof SpaceViewHolder)
        {
            final SpaceViewHolder holder=(SpaceViewHolder) holder1;
            // Uses GONE, not INVISIBLE, so the hidden spacer takes up no space.
            holder.spaceView.setVisibility(spaceVisible ? View.VISIBLE : View.GONE);
            holder.position=position;
        }
    }

    /**
     * Base holder for both row types; it supplies the whole-row click handling that
     * StationViewHolder inherits.
     */
    public class SpaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public View spaceView;
        int position;

        public SpaceViewHolder(View itemView)
        {
            super(itemView);

            spaceView = itemView.findViewById(R.id.space);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            ItemClickListener listener=null;

            if(listenerRef!=null)
                listener=listenerRef.get();

            if(listener!=null)
                listener.onItemClicked(position == 1 ? 0 : position - 1);

        }
    }

    /**
     * Adds the five text views of a station row and inherits the spaceView lookup and click
     * handling.
     */
    public class StationViewHolder extends SpaceViewHolder
    {
        TextView nameView;
        TextView cpView;
        TextView municipioView;
        TextView tipoView;
        TextView fuelView;

        public StationViewHolder(View itemView)
        {
            super(itemView);

            nameView=itemView.findViewById(R.id.name);
            cpView=itemView.findViewById(R.id.cp);
            municipioView=itemView.findViewById(R.id.municipio);
            tipoView=itemView.findViewById(R.id.tipo);
            fuelView=itemView.findViewById(R.id.fuel);
        }
    }

    public void showSpace()
    {
        spaceVisible=true;

        // Rebinds only row 0, so station rows are not redrawn when the spacer is toggled.
        notifyItemChanged(0);
    }

    public void hideSpace()
    {
        spaceVisible=false;

        notifyItemChanged(0);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return stations.size()+1;
    }

    private LayoutInflater inflater;
    private ArrayList<ST_EstacionesServicios> stations;
    private String fuelCode;
    private String fuelType;
    /**
     * Starts true, so the spacer is visible before showSpace or hideSpace is first called.
     */
    private boolean spaceVisible=true;

    public interface ItemClickListener
    {
        void onItemClicked(int position);
    }
}
