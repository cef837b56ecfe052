/*
 * Hosts two tabs, favorite trips and recommended trips, in a ViewPager backed by a
 * FragmentPagerAdapter. onCreate reads an optional "Tab" extra, where "recomendados" selects index
 * 1. It then builds the pager with both fragments, links a TabLayout to it, and sets the icons.
 * Finally it adds a listener that keeps the pager and the toolbar subtitle in step with the
 * selected tab.
 */
package com.obnovia.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obnovia.R;
import com.obnovia.utils.Locale.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Viajes_Favoritos_Recomendados_Main extends AppCompatActivity {

    /**
     * Icons are indexed by tab position, so their order must match the order in which
     * setupViewPager adds the fragments.
     */
    public static int[] tabIcons = {
            R.drawable.tab_favorite,
            R.drawable.tab_recomended
    };

    public Toolbar toolbar;
    public View contentView;

    public Viajes_Favoritos_Tab tabFavoritos;
    public Viajes_Recomendados_Tab tabRecomendados;

    public ViewPager viewPager;
    public TabLayout tabLayout;

    public PageFragmentAdapter adapter;

    /**
     * 0 selects favorites and 1 selects recommended; any "Tab" value other than "recomendados"
     * leaves 0.
     */
    public int tabSelected = 0;

    public static ViewPager getViewPager(Viajes_Favoritos_Recomendados_Main main) {
        return main.viewPager;
    }

    public static Toolbar getToolbar(Viajes_Favoritos_Recomendados_Main main) {
        return main.toolbar;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Locale locale = Locale.getDefault();
        super.attachBaseContext(LocaleHelper.onAttach(newBase,locale.getLanguage()));
    }

    public final void setupTabListener() {

        // On selection the pager moves to the tab's position; position 0 shows the favorites
        // subtitle and any other position the recommended one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();

                // Reemplaza el Fragment original por el nuevo
                getViewPager(Viajes_Favoritos_Recomendados_Main.this).setCurrentItem(position);

                if(position == 0){
                    getToolbar(Viajes_Favoritos_Recomendados_Main.this).setSubtitle(R.string.toolbar_subtitle_viajes_favoritos);
                }else{
                    getToolbar(Viajes_Favoritos_Recomendados_Main.this).setSubtitle(R.string.toolbar_subtitle_viajes_recomendados);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Expects two tabs to exist, since getTabAt returns null otherwise. Must run after
     * setupWithViewPager, which rebuilds the tabs from the adapter and would drop icons set before
     * it.
     */
    public final void setTabIcons(){
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    /**
     * Each fragment is created once and reused, and the order of addFragment fixes the positions:
     * favorites at 0, recommended at 1.
     */
    public final void setupViewPager(ViewPager viewPager) {

        adapter = new PageFragmentAdapter(getSupportFragmentManager());

        if (tabFavoritos == null) {
            tabFavoritos = new Viajes_Favoritos_Tab();
        }

        if (tabRecomendados == null) {
            tabRecomendados = new Viajes_Recomendados_Tab();
        }

        adapter.addFragment(tabFavoritos, getString(R.string.Tab_Favorites));
        adapter.addFragment(tabRecomendados, getString(R.string.Tab_Recomended));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritos_menu);

        contentView = findViewById(android.R.id.content);

        //region Tabs

        //Get TabSelected
        Bundle bundle = getIntent().getExtras();
        // A missing bundle keeps tab 0.
        if(bundle != null) {
            if ("recomendados".equals(bundle.getString("Tab"))) {
                tabSelected = 1;
            }
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.toolbar_title_tus_viajes);
        toolbar.setSubtitle(R.string.toolbar_subtitle_viajes_favoritos);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        //Select Initial TAB

        // Tab initially displayed
        viewPager.setCurrentItem(tabSelected);

        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page, which is why the icons and the listener are set after
        // this call.
        tabLayout.setupWithViewPager(viewPager);

        setTabIcons();
        setupTabListener();

        //Set Selected TAB

        viewPager.setCurrentItem(tabSelected);

        //endregion

    }

    //region Adapter

    public class PageFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: index i holds the fragment and title for page i, and getCount follows
         * the fragment list.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public PageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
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
            // Returning null leaves the tabs without pager text, so they rely on the icons from
            // setTabIcons; the stored titles remain available through getTitle.
            return null;
        }

        public String getTitle(int position) {
            return titles.get(position);
        }
    }

    //endregion

}
