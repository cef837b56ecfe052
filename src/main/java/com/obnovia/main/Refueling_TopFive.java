/*
 * Shows up to five refuelling entries from ObnoViaDatabase.getRefuelingTopFive, ordered from
 * highest amount to lowest, each as a count, an amount and a station logo. onCreate loads and
 * sorts the list before any view exists. onCreateView then writes the leading entries into five
 * fixed rows of widgets, and rows with no matching entry stay as the layout defines them. Logos
 * come from commonFunctions.showLogoEESS, using each entry's label.
 */
package com.obnovia.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.commonFunctions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Refueling_TopFive extends Fragment
{
    public View rootView;
    /**
     * Loaded and sorted in onCreate, which runs before onCreateView reads it.
     */
    public List<ST_Refueling> topFive;
    public ObnoViaDatabase database;
    /**
     * Five fixed rows of widgets indexed by rank: the logos here, then the counts and amounts
     * below.
     */
    public ImageView first, second, third, fourth, fifth;
    public String firstParam, secondParam;
    public TextView firstveces, secondveces, thirdveces, fourthveces, fifthveces;
    public TextView fimporte, simporte, timporte, fourthimporte, fifthimporte;

    public static Refueling_TopFive newInstance(String param1, String param2)
    {
        Refueling_TopFive fragment = new Refueling_TopFive();
        Bundle args = new Bundle();
        args.putString("param1", param1);args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens and closes the database just for this query, then sorts the returned list in place.
     */
    public final void getTopFive()
    {
        database = new ObnoViaDatabase(getContext());
        topFive = database.getRefuelingTopFive();
        database.close();

        // Highest amount first
        Collections.sort(topFive, new Comparator<ST_Refueling>() {
            @Override
            public int compare(ST_Refueling stRefueling1, ST_Refueling stRefueling2)
            {
                // The arguments are swapped so larger amounts come first, e.g. 40, 75 and 20 sort
                // to 75, 40, 20. Integer.compare avoids the overflow that subtracting large values
                // could cause.
                return Integer.compare(stRefueling2.get_importe(), stRefueling1.get_importe());
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");

        }
        // Loading here rather than in onCreateView means a recreated view reuses the list already
        // loaded for as long as this fragment instance lives.
        getTopFive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {  int size;
        rootView = inflater.inflate(R.layout.refueling_topfive, container, false);
        first = (ImageView)rootView.findViewById(R.id.first_logo);
        second = (ImageView)rootView.findViewById(R.id.second_logo);
        third = (ImageView)rootView.findViewById(R.id.third_logo);
        fourth = (ImageView)rootView.findViewById(R.id.fourth_logo);
        fifth = (ImageView)rootView.findViewById(R.id.fifth_logo);

        firstveces = (TextView)rootView.findViewById(R.id.primera_num_veces);
        secondveces = (TextView)rootView.findViewById(R.id.segunda_num_veces);
        thirdveces = (TextView)rootView.findViewById(R.id.tercera_num_veces);
        fourthveces = (TextView)rootView.findViewById(R.id.cuarta_num_veces);
        fifthveces = (TextView)rootView.findViewById(R.id.quinta_num_veces);

        fimporte = (TextView)rootView.findViewById(R.id.importe);
        simporte = (TextView)rootView.findViewById(R.id.segunda_importe);
        timporte = (TextView)rootView.findViewById(R.id.tercera_importe);
        fourthimporte = (TextView)rootView.findViewById(R.id.cuarta_importe);
        fifthimporte = (TextView)rootView.findViewById(R.id.quinta_importe);
        // Rows are filled by index, so only as many rows as there are entries are touched, up to
        // five; any entry beyond the fifth is not shown.
        size = topFive.size();

           if (size > 0)
           {
               // Inside the size check this inner test always holds, so the first row is filled
               // whenever the list is non-empty. The count sits in parentheses before the
               // localized word, e.g. "(7)" followed by R.string.repostajes, and the amount is
               // followed by the euro sign.
               if (size >= 0) {String topfive = "(" + topFive.get(0).get_direccion() + ")" + ' ' + this.getResources().getString(R.string.repostajes);
                firstveces.setText(String.valueOf(topfive)); topfive = String.valueOf(topFive.get(0).get_importe()) + " " + '\u20ac'; fimporte.setText(String.valueOf(topfive));
                // showLogoEESS picks the drawable from the entry's label, and each row uses the
                // same call.
                Drawable image = commonFunctions.showLogoEESS(getContext(), topFive.get(0).get_rotulo());
                first.setImageDrawable(image);}

               // Rows two to five repeat the first row's pattern with indices 1 to 4, each guarded
               // so that a shorter list leaves the later rows untouched.
               if (size > 1) {String topfive = "(" + topFive.get(1).get_direccion() + ")" + ' ' + this.getResources().getString(R.string.repostajes);
                   secondveces.setText(String.valueOf(topfive)); topfive = String.valueOf(topFive.get(1).get_importe()) + " " + '\u20ac';simporte.setText(String.valueOf(topfive));
                   Drawable image = commonFunctions.showLogoEESS(getContext(), topFive.get(1).get_rotulo());
                   second.setImageDrawable(image);}

               if (size > 2) {String topfive = "(" + topFive.get(2).get_direccion() + ")" + ' ' + this.getResources().getString(R.string.repostajes);
                   thirdveces.setText(String.valueOf(topfive));topfive = String.valueOf(topFive.get(2).get_importe()) + " " + '\u20ac';timporte.setText(String.valueOf(topfive));
                   Drawable image = commonFunctions.showLogoEESS(getContext(), topFive.get(2).get_rotulo());
                   third.setImageDrawable(image);}

               if (size > 3) {String topfive = "(" + topFive.get(3).get_direccion() + ")" + ' ' + this.getResources().getString(R.string.repostajes);
                   fourthveces.setText(String.valueOf(topfive));topfive = String.valueOf(topFive.get(3).get_importe()) + " " + '\u20ac';fourthimporte.setText(String.valueOf(topfive));
                   Drawable image = commonFunctions.showLogoEESS(getContext(), topFive.get(3).get_rotulo());
                   fourth.setImageDrawable(image);}

               if (size > 4) {String topfive = "(" + topFive.get(4).get_direccion() + ")" + ' ' + this.getResources().getString(R.string.repostajes);
                   fifthveces.setText(String.valueOf(topfive));topfive = String.valueOf(topFive.get(4).get_importe()) + " " + '\u20ac';fifthimporte.setText(String.valueOf(topfive));
                   Drawable image = commonFunctions.showLogoEESS(getContext(), topFive.get(4).get_rotulo());
                   fifth.setImageDrawable(image);}
           }

           return rootView;
    }

    /**
     * Both onDestroy and onDestroyView clear rootView and call commonFunctions.GarbageCollector;
     * the topFive list is not cleared here.
     */
    @Override
    public void onDestroy() {super.onDestroy();

        rootView = null;

        commonFunctions.GarbageCollector();}

    @Override
    public void onDestroyView() {super.onDestroyView();
        rootView = null;
        commonFunctions.GarbageCollector();}

    @Override
    public void onDetach() {super.onDetach();}

}
