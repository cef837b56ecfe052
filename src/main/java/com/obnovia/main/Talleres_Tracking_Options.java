/*
 * Hosts the workshop history screen: a toolbar, a three-page ViewPager of fragments for queries,
 * maintenance and additional orders, tabs with icons, and a subtitle text that follows the
 * selected tab. Each page change, and each resume, calls refreshFrag. Because getItemPosition
 * answers POSITION_NONE, this detaches and reattaches the pages, so their views are built again
 * and fragments such as Talleres_Show_Maintenance fetch their data anew. onResume also warns with
 * a snackbar when there is no internet.
 */
package com.obnovia.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obnovia.R;
import com.obnovia.utils.Comms.Connectivity;

public class Talleres_Tracking_Options extends AppCompatActivity {

    // Declaration of the layour controls.
    public ViewPager viewPager;
    public TabLayout tabs;
    public SectionsPagerAdapter pagerAdapter;
    public TextView subtitleView;

    /**
     * Icons for tabs 0, 1 and 2, in page order; they must be set again each time the tabs are
     * rebuilt.
     */
    public int tabIcons[] = {
            R.drawable.tab_consultas, R.drawable.tab_mantenimiento, R.drawable.tab_incidencias
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.talleres_evolution_qbc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.toolbar_title_mechadvisor);
            actionBar.setSubtitle(R.string.toolbar_subtitle_historic);
            actionBar.setElevation(0);
        }

        viewPager = (ViewPager) findViewById(R.id.talleres_container);
        tabs = (TabLayout) findViewById(R.id.tabs);
        subtitleView = (TextView) findViewById(R.id.tipo);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);

        // Asigna ls tabs al el Viewpager
        tabs.setupWithViewPager(viewPager);

        // setupWithViewPager creates the three tabs from the adapter, so getTabAt is non-null only
        // after it has run.
        tabs.getTabAt(0).setIcon(tabIcons[0]);
        tabs.getTabAt(1).setIcon(tabIcons[1]);
        tabs.getTabAt(2).setIcon(tabIcons[2]);

        // Start on the first tab.
        viewPager.setCurrentItem(0);
        // The subtitle is set by hand for the first page, because onTabSelected fires only on
        // later selections.
        subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_consultas));

        //This is the tabLayout Listener on PageView.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        // These two listeners keep the tab strip and the pager pointing at the same position
        // whether the user swipes or taps.
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        //Listener the PageScroll to catch if a Fragment is Changed by Swap
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Every page change rebuilds the pages, so the newly shown fragment reloads its data.
            public void onPageSelected(int position) {

                // Refresh the fragments.
                refreshFrag();

            }

        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Capture the tab selected and set the ViewPager selected the same tab.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Moving the pager here also makes onPageSelected call refreshFrag.
                final int position = tab.getPosition();
                viewPager.setCurrentItem(position);

                // Only the subtitle text changes per tab; position 1 shows the services subtitle
                // for the maintenance page.
                switch (position) {

                    case 0:
                        subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_consultas));
                        break;

                    case 1:
                        subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_servicios));
                        break;

                    case 2:
                        subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_incidencias));
                        break;

                } // end of Switch

            } // end onTabselectedListener

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
    } // end of OnCreate



    @Override
    public void onResume() {
        super.onResume();

        // No internet only triggers a snackbar; refreshFrag still runs, and the fragments'
        // requests go to their error screens.
        if (!Connectivity.hasInternet(this)) {
            Connectivity.noConnectionSnackBar(this, getWindow().getDecorView().getRootView());
        }

        refreshFrag();
    }

    // Method to recreate the fragment.
    public void refreshFrag() {
        // TabLayout rebuilds its tabs from the adapter when the data set changes, dropping the
        // icons, so they are set again right after; any exception is only printed.
        try {
            // refresh the PagerAdapter
            viewPager.getAdapter().notifyDataSetChanged();

            // refresh the Icons on Tab Bar.
            tabs.getTabAt(0).setIcon(tabIcons[0]);
            tabs.getTabAt(1).setIcon(tabIcons[1]);
            tabs.getTabAt(2).setIcon(tabIcons[2]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a page's fragment only when the pager first needs it; later refreshes reattach the
     * existing fragment instead of calling getItem again.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            // Only the visible page's fragment reaches onResume; the others stop at onStart.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    return new Talleres_Show_Queries();

                case 1:
                    return new Talleres_Show_Maintenance();

                case 2:
                    return new Talleres_Show_Aditional_Orders();

                default:
                    // Never reached, because getCount limits positions to 0 through 2.
                    return null;

            }
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes notifyDataSetChanged detach and reattach every page, which
            // rebuilds their views.
            return POSITION_NONE;

        }

        @Override
        public int getCount() {

            return 3;

        }
    }

}
