/*
 * Hosts the refuelling section: a header of totals above a tabbed pager holding the detail list,
 * the top-five view and the evolution chart. onCreateView first fills the header from
 * ObnoViaDatabase summaries: refuelling count and spend, trip distance and trip count.
 * setupViewPager then builds the nested TabsAdapter on the child fragment manager. Finally the
 * TabLayout is linked to the pager, so its tab titles come from the adapter.
 */
package com.obnovia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.structures.obnovia.ST_Viajes_AcumulateTrips;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Refueling_Main#newInstance} factory method to create an instance of this fragment.
 */
public class Refueling_Main extends Fragment
{
    public View rootView;
    public Refueling_Detail detailFragment;
    public Refueling_TopFive topFiveFragment;
    public ViewPager viewPager;
    public ScrollView scrollView;
    public TextView importe, km, rep, vi ;
    public List<ST_Refueling> refuelings;
    public ObnoViaDatabase database;

    /**
     * Stores the given location in the argument bundle under "arg.location".
     */
    public static Refueling_Main newInstance(LatLng param1)
    {
        Refueling_Main fragment = new Refueling_Main();
        Bundle args = new Bundle();
        args.putParcelable("arg.location", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the refuelling summary with null as the year argument, where Refueling_Evolution
     * passes the current year. Both the rows and the database object are kept in fields.
     */
    public final void getRefuelingSumary()
    {
        database = new ObnoViaDatabase(getContext());
        refuelings = database.getRefuelingSumary(null);
        database.close();
    }

    /**
     * Page order follows the order of the addFragment calls: detail, top five, evolution. The
     * detail and top-five fragments are created once and reused if this runs again, while a new
     * evolution fragment is made each time. All pages are added before the adapter is attached to
     * the pager.
     */
    public final void setupViewPager(ViewPager viewPager)
    {
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());

        if (detailFragment == null){detailFragment = new Refueling_Detail();}
        adapter.addFragment(detailFragment, this.getResources().getString(R.string.tab_detail));

        if (topFiveFragment == null){topFiveFragment = new Refueling_TopFive();}
        adapter.addFragment(topFiveFragment, this.getResources().getString(R.string.tab_top));

        adapter.addFragment(new Refueling_Evolution(), this.getResources().getString(R.string.tab_evolution));

        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.refueling_main, container, false);

        importe = (TextView)rootView.findViewById(R.id.importe);
        km = (TextView)rootView.findViewById(R.id.kilometers);
        rep = (TextView)rootView.findViewById(R.id.repostajes);
        vi = (TextView)rootView.findViewById(R.id.vi);

        getRefuelingSumary();
        // The first summary row holds the total spend in importe and the refuelling count in
        // direccion, e.g. 350 and "12" show as "350 €" and "12 Rep". An empty summary makes get(0)
        // throw.
        String importeg = String.valueOf(refuelings.get(0).get_importe()) + " \u20AC";
        String rep_g = refuelings.get(0).get_direccion() + " " + "Rep";

        rep.setText(rep_g);
        importe.setText(importeg);

        // Reuses the database object left in the field by getRefuelingSumary, passes "00" for both
        // arguments, and only the first row of the result is read.
        List<ST_Viajes_AcumulateTrips> acumulatedTrips = database.getAcumulatetripsByMonth("00", "00");

        database.close();


        // km and vi are looked up again here. km now points to the R.id.km view rather than
        // R.id.kilometers, and the distance is written to that view.
        km = (TextView)rootView.findViewById(R.id.km);
        vi = (TextView)rootView.findViewById(R.id.vi);
        DecimalFormat formateador = new DecimalFormat("#,###.##");
        // The distance is divided by 1000 and rounded before formatting, e.g. 123456 becomes 123
        // and 12345678 becomes 12,346, using the locale's grouping separator.
        String kilometros = formateador.format(Math.round(acumulatedTrips.get(0).getTripDistance() / 1000.0)) + " " + "Km" ;
        km.setText(kilometros);

        formateador = new DecimalFormat("##");
        kilometros = formateador.format(acumulatedTrips.get(0).getTotalTrips()) + " " + this.getResources().getString(R.string.txt_viajes);

        vi.setText(String.valueOf(kilometros));

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        setupViewPager(viewPager);
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.refueling_tabs);
        // Tab labels come from TabsAdapter.getPageTitle, now that the pager has its adapter.
        tabs.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onDestroy() {super.onDestroy();

        rootView = null;

        commonFunctions.GarbageCollector(); }

    @Override
    public void onDestroyView() {super.onDestroyView(); rootView = null; commonFunctions.GarbageCollector();}

    /**
     * Keeps pages and titles in two parallel lists, so index i of each describes the same tab.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
    {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {super(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);}

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
