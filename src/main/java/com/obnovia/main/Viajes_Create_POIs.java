package com.obnovia.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.MapViewPager;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Encargado de mostrar información relacionada a los POIs.
 */

public class Viajes_Create_POIs
    extends AppCompatActivity
    implements MapViewPager.Callback {

    /*--------------------------------------------------------------------------------------------*/
    // Atributos
    /*--------------------------------------------------------------------------------------------*/
    //Inflador de vistas
    public LayoutInflater layoutInflater;
    //Pager y Map View Pager
    public ViewPager viewPager;
    /**
     * Built at the end of onCreate. Its map is only used from the ready callback and the menu
     * handlers.
     */
    public MapViewPager mapViewPager;
    //Toolbar del CRUD
    public Toolbar toolbar;
    //Lista de POIs del viaje
    public ArrayList<ST_Viajes_Pois> pois;
    //Listas de POIS según su tipo
    public ArrayList<ST_Viajes_Pois> hotelPois;
    /**
     * These lists are created by the adapter constructor, not here, and stay null until it runs.
     */
    public ArrayList<ST_Viajes_Pois> restaurantPois;
    public ArrayList<ST_Viajes_Pois> landscapePois;
    public ArrayList<ST_Viajes_Pois> roadPois;
    //Fecha del viaje
    public String tripStartDate;
    /**
     * Copied from the Intent and returned as-is by roadData. Either date may be null if the extra
     * is absent.
     */
    public String tripEndDate;
    //Existen POIs
    public boolean hasPois = false;
    //Está abierto el Dialog
    public boolean dialogOpen = false;



    /*--------------------------------------------------------------------------------------------*/
    // Métodos
    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachBaseContext(Context newBase) {

        // The locale is applied before the base context is attached, so every resource read by
        // this activity, including the POI type strings, comes from that locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase,
                Locale.getDefault().getLanguage()));

    }//Fin de la función attachBaseContext


    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        //Súper del create
        super.onCreate(savedInstanceState);

        //Vista del create
        setContentView(R.layout.viajes_recomendados_detail);

        Intent intent = getIntent();

        // The adapter built at the end of onCreate reads pois in both of its branches. The
        // launching Intent therefore has to carry the "poi" list. When "HasPois" is absent it
        // defaults to true, which gives the three typed pages.
        if (intent.hasExtra("poi")) {

            //Inicializa la lista de POIs
            pois = new ArrayList<>();

            //Toma el arreglo
            pois = intent.getParcelableArrayListExtra("poi");

            //Si tiene POis
            hasPois = intent.getBooleanExtra("HasPois", true);

            //Fecha de inicio del viaje
            tripStartDate = intent.getStringExtra("fechaViaje");

            //Fecha de fin del viaje
            tripEndDate = intent.getStringExtra("fechaFinViaje");
        }

        //La referencia llama al toolbar
        toolbar = findViewById(R.id.toolbar);
        //Asigna el toolbar como action bar
        setSupportActionBar(toolbar);
        //Inicia el action bar
        ActionBar actionBar = getSupportActionBar();
        //Si el action bar es válido
        if (actionBar != null) {
            //Asigna el título y subtítulo
            actionBar.setTitle(R.string.toolbar_title_pois);
            // The subtitle is set only when an action bar exists after setSupportActionBar.
            actionBar.setSubtitle(R.string.toolbar_subtitle_pois);
        }//Fin del if
        //Inflador
        layoutInflater = getLayoutInflater();
        //Llamada al fragment map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_poi);
        //Llamad al ViewPager
        viewPager = findViewById(R.id.viewPager);
        //Asigna el margen entre páginas
        viewPager.setPageMargin(commonFunctions.dp(this, 18));
        //Mantiene el primer objeto
        viewPager.setCurrentItem(0);
        //Margen inferior
        commonFunctions.setMargins(viewPager, 0,
                0, 0,
                commonFunctions.getNavigationBarHeight(this));
        //Nuevo objeto de POIs pager adapter
        PoiPagerAdapter pager = new PoiPagerAdapter(getSupportFragmentManager());
        //Información de los vistas de mapas
        mapViewPager = new MapViewPager.Builder(this)
                .mapFragment(mapFragment)                   //El fragment del map
                .viewPager(viewPager)                       //El ViewPager
                .position(0)                                //La posición del map a mostrar en la inicialización
                .adapter(pager)                             //Da el componente adaptador a mostrar con los map
                .callback(this)                             //La clase de tipo MapViewPager.Callback
                .build();                                   //Construye el map con la información
    }


    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the map type items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_mapview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMapViewPagerReady() {
        //Asigna el padding
        mapViewPager.getMap().setPadding(0, commonFunctions.dp(this, 40),
                commonFunctions.getNavigationBarWidth(this),
                viewPager.getHeight() + commonFunctions.getNavigationBarHeight(this));

    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // item1 selects the normal map and item2 the satellite map. Any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.item1:
                mapViewPager.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.item2:
                mapViewPager.getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;

            default:
                break;
        }//Fin del switch
        return super.onOptionsItemSelected(item);
    }

    /*--------------------------------------------------------------------------------------------*/
    // Clase de adminsitración del pager
    /*--------------------------------------------------------------------------------------------*/
    public class PoiPagerAdapter extends MapViewPager.MultiAdapter {

        //Lista de títulos
        public final String[] titles = new String[] {

                "Restaurantes",
                "Paisajes",
                "Hoteles"
        };//Fin del arreglo de títulos

        /**
         * Single page title used when the trip has no POIs.
         */
        public final String[] tripTitles = new String[] {

                "Viaje"
        };

        //Arreglo de localización de los hoteles
        public LinkedList<CameraPosition> hotelPositions;
        //Arreglo de localización de los restaurantes
        public LinkedList<CameraPosition> restaurantPositions;
        //Arreglo de localización de los paisajes
        public LinkedList<CameraPosition> landscapePositions;
        //Arreglo de localización de los puntos relacionados a la ruta
        public LinkedList<CameraPosition> roadPositions;

        /*----------------------------------------------------------------------------------------*/

        /**
         * Constructor de la clase.
         *
         * @param fm FragmentManager donde se ubican los fragments.
         */
        public PoiPagerAdapter(FragmentManager fm) {
            // POI types are matched against R.string.POI_1, POI_2 and POI_3 as resolved in the
            // current locale, the same strings showDialogPoi stores. A POI whose type matches none
            // of them is left out of every list. This constructor also creates the activity's
            // per-type lists, so they stay null until the adapter is built in onCreate.
            super(fm);

            //Inicializa la lista de los hoteles
            hotelPositions = new LinkedList<>();

            //Inicializa la lista de los restaurantes
            restaurantPositions = new LinkedList<>();

            //Inicializa la lista de los paisajes
            landscapePositions = new LinkedList<>();

            //Inicializa la lista de los puntos de la ruta
            roadPositions = new LinkedList<>();

            //Agrega o inicializa la lista de POis - Restaurantes
            restaurantPois = new ArrayList<>();

            //Agrega o inicializa la lista de POis - Paisajes
            landscapePois = new ArrayList<>();

            //Agrega o inicializa la lista de POis - Hoteles
            hotelPois = new ArrayList<>();

            //Agrega o inicializa la lista de POis - Puntos en carretera
            roadPois = new ArrayList<>();

            //Si existen POIs
            if(hasPois){
                //Si existen registros de POis
                if (pois.size() > 0) {
                    //Recorre los POIs
                    for (int i = 0; i < pois.size(); i++) {
                        //Variables del tipo de POIs
                        String tipoPOI = pois.get(i).get_type();
                        // Every camera position is built at zoom level 10 around the POI's
                        // coordinates.
                        double latitud = pois.get(i).get_latitud();
                        double longitud = pois.get(i).get_longitud();
                        //Llena la información de restaurantes
                        if(tipoPOI.equals(getBaseContext().getResources().getString(R.string.POI_1))){
                            //Ubica las posiciones de la cámara
                            restaurantPositions.add(CameraPosition.fromLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitud, longitud), 10));
                            //Crea la lista de restaurantes
                            restaurantPois.add(pois.get(i));
                        }
                        //Llena la información de los paisajes
                        if(tipoPOI.equals(getBaseContext().getResources().getString(R.string.POI_2))){
                            //Ubica las posiciones de la cámara
                            landscapePositions.add(CameraPosition.fromLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitud, longitud), 10));
                            //Crea la lista de paisajes
                            landscapePois.add(pois.get(i));
                        }
                        //Llena la información de hoteles
                        if(tipoPOI.equals(getBaseContext().getResources().getString(R.string.POI_3))){
                            //Ubica las posiciones de la cámara
                            hotelPositions.add(CameraPosition.fromLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitud, longitud), 10));
                            //Crea la lista de hoteles
                            hotelPois.add(pois.get(i));
                        }
                    }
                }
            }else{
                //Recorre los puntos de la ruta
                for (int i = 0; i < pois.size(); i++) {
                    //Variables del tipo de POIs
                    double latitud = pois.get(i).get_latitud();
                    // Without POIs every point goes into the single road page, whatever its type.
                    double longitud = pois.get(i).get_longitud();
                    //Ubica las posiciones de la cámara
                    roadPositions.add(CameraPosition.fromLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitud, longitud), 10));
                    //Llena la lista con los puntos relacionados a la ruta
                    roadPois.add(pois.get(i));
                }
            }
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Una vez se termine la inicialización de las variables, de saber si el viaje tiene POis.
         * @return Si el viaje tiene POIs.
         */
        @Override
        public boolean HasPois(){
            // Reflects the "HasPois" extra read in onCreate.
            return hasPois;
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Obtiene la posición de la cámara del fragment.
         *
         * @param position Es la posición donde se ubica el usuario.
         * @return La lista de posiciones de cámara de la página.
         */
        @Override
        public List<CameraPosition> getCameraPositions(int position) {

            // Page 0 is restaurants, 1 landscapes and 2 hotels, matching the order of titles.
            if(hasPois){
                switch (position) {
                    case 0:
                        return restaurantPositions;

                    case 1:
                        return landscapePositions;

                    case 2:
                        return hotelPositions;

                    default:
                        break;
                }//Fin del switch
            }else{
                return roadPositions;
            }
            // Reached only with POIs and a position outside 0 to 2.
            return null;
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Obtiene el número total de páginas del fragment.
         *
         * @return El total de las páginas.
         */
        @Override
        public int getCount() {
            // Gives three pages with POIs and one without. It must agree with getItem and
            // getCameraPositions, which use the same split.
            if(hasPois){
                return titles.length;
            }else{
                return tripTitles.length;
            }
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Obtiene una instancia correspondiente a la posición en el listado.
         *
         * @param position La posición en el listado.
         * @return El objeto Fragment de acuerdo a la posición solicitada.
         */
        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 or 1 gets the hotel list.
            if(hasPois){
                //Lee el elemento de restaurantes
                ArrayList<ST_Viajes_Pois> poisList = position == 0 ? restaurantPois :
                        //Lee el elemento de paisajes
                        position == 1 ? landscapePois :
                                //Lee el elemento de hoteles
                                hotelPois;
                // The whole titles array is passed along with the page position, not a single
                // title.
                return Pois_MapViewer.newInstance(position, titles, poisList);
            }else{
                //Lee el objeto de POIs
                return Pois_MapViewer.newInstance(position, tripTitles, roadPois);
            }
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Obtiene el título del marcador correspondiente a la página y al índice del POI.
         *
         * @param position La posición en el listado.
         * @param i        El índice del marcador.
         * @return El título del marcador.
         */
        @Override
        public String getMarkerTitle(int position, int i) {

            // A page whose list is empty falls through to the next case, so it returns the title
            // of the following non-empty list at the same index i. Null comes back only when every
            // list from that position onward is empty, or the position is above 2.
            if(hasPois){
                //Sin break: si la lista está vacía continúa con la siguiente
                switch (position) {
                    case 0:
                        if(restaurantPois.size() > 0){
                            return restaurantPois.get(i).get_data();
                        }

                    case 1:
                        if(landscapePois.size() > 0){
                            return landscapePois.get(i).get_data();
                        }

                    case 2:
                        if(hotelPois.size() > 0){
                            return hotelPois.get(i).get_data();
                        }

                    default:
                        break;
                }//Fin del switch
            }else{
                if(roadPois.size() > 0){
                    return roadPois.get(i).get_data();
                }
            }
            return null;

        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Obtiene el título de la página.
         *
         * @param position La posición en el listado.
         * @return El objeto CharSequence de acuerdo a la posición solicitada.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Always indexes titles, so the position must be from 0 to 2.
            return titles[position];
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Obtiene los datos del viaje: número de viaje, fecha de inicio y fecha de fin.
         *
         * @return Un arreglo con los datos del viaje.
         */
        @Override
        public String[] roadData() {
                // Order is fixed: trip number, start date, end date.
                String data[] = {"","",""};
                // Reads the trip number from the first road point. This needs hasPois to be false
                // and at least one point in pois, otherwise roadPois is empty.
                data[0] = roadPois.get(0).get_tripNumber();
                data[1] = tripStartDate;
                data[2] = tripEndDate;
                return data;
        }

        /*----------------------------------------------------------------------------------------*/
        /**
         * Agrega un POI
         *
         * @param latLng Latitud y longitud del POI.
         */
        @Override
        public void showDialogPoi(final LatLng latLng) {

            dialogOpen = false;

            //Constructor del builder
            final AlertDialog.Builder builder = new AlertDialog.Builder(Viajes_Create_POIs.this, R.style.DialogMessage);

            //Infla la vista del AlertDialog
            final View dialogView = layoutInflater.inflate(R.layout.viajes_create_new_pois, null);
            //Asigna la vista al dialog
            builder.setView(dialogView);
            //Título del dialog
            builder.setTitle(R.string.title_add_poi);
            //El dialog no se puede cancelar
            builder.setCancelable(false);
            //Grupo de botnoes
            final RadioGroup poisGroup = (RadioGroup)dialogView.findViewById(R.id.poisDialog);
            //Muestra un mensaje según el tipo seleccionado
            poisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Only shows a hint for the chosen type. The else branch also covers any id that
                // is neither restaurant nor landscape.
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    //Crea el string
                    String mensaje;
                    //Radio button de restaurante
                    if(i == R.id.radioRestaurante){
                        mensaje = getResources().getString(R.string.txt_restaurant);
                        Toast_Dynamic.informationMessage(getApplicationContext(), mensaje);
                    }else if (i == R.id.radioPaisaje){
                        mensaje = getResources().getString(R.string.txt_land);
                        Toast_Dynamic.informationMessage(getApplicationContext(), mensaje);
                    }else{
                        mensaje = getResources().getString(R.string.txt_hotel);
                        Toast_Dynamic.informationMessage(getApplicationContext(), mensaje);
                    }//Fin del if-else
                }//Fin del botón checked
            });
            //Asigna el botón positivo
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // The new POI is added to its per-type list, written to the database and drawn as
                // a marker. The camera position lists are not extended here.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Botón restaurante
                    RadioButton poiRest = (RadioButton) dialogView.findViewById(R.id.radioRestaurante);
                    //Botón paisaje
                    RadioButton poiLand = (RadioButton) dialogView.findViewById(R.id.radioPaisaje);
                    //Botón hotel
                    RadioButton poiHotel = (RadioButton) dialogView.findViewById(R.id.radioHotel);
                    //Toma el texto
                    EditText input = (EditText) dialogView.findViewById(R.id.input);
                    //Nuevo objeto
                    ST_Viajes_Pois poi = new ST_Viajes_Pois();
                    // User, trip number and time are copied from the first POI of the trip, so
                    // this needs pois to hold at least one entry.
                    poi.setUser(pois.get(0).getUser());
                    // Stored as a String through String.valueOf, matching how roadData reads it
                    // with get_tripNumber.
                    poi.set_tripNumber(String.valueOf(pois.get(0).get_tripNumber()));
                    poi.set_time(pois.get(0).get_time());
                    // The POI takes the position the dialog was opened for, not any existing POI's
                    // position.
                    poi.set_latitud(latLng.latitude);
                    poi.set_longitud(latLng.longitude);
                    poi.set_data(input.getText().toString());
                    // Any state other than restaurant or landscape checked is stored as POI_3. The
                    // list and icon below are chosen only by the id that is actually checked, so
                    // with nothing checked the POI joins no list and the marker gets no icon.
                    poi.set_type(poiRest.isChecked() ? getResources().getString(R.string.POI_1) :
                            poiLand.isChecked() ? getResources().getString(R.string.POI_2) :
                                    getResources().getString(R.string.POI_3));
                    // New POIs start with an evaluation of 0.0.
                    poi.set_evaluation(0.0);
                    //Icono del marcador de POis
                    BitmapDescriptor POIicon = null;
                    //Marcador de restaurante
                    if (poisGroup.getCheckedRadioButtonId() == R.id.radioRestaurante) {
                        restaurantPois.add(poi);
                        POIicon = BitmapDescriptorFactory.fromResource(R.drawable.marker_restaurante);
                    }
                    //Marcador de paisaje
                    if (poisGroup.getCheckedRadioButtonId() == R.id.radioPaisaje) {
                        landscapePois.add(poi);
                        POIicon = BitmapDescriptorFactory.fromResource(R.drawable.marker_paisaje);
                    }
                    //Marcador de hotel
                    if (poisGroup.getCheckedRadioButtonId() == R.id.radioHotel) {
                        hotelPois.add(poi);
                        POIicon = BitmapDescriptorFactory.fromResource(R.drawable.marker_hotel);
                    }
                    //Abre la base de datos
                    ObnoViaDatabase dbOpen = new ObnoViaDatabase(getApplicationContext());
                    //Agrega el POI
                    dbOpen.addPOI(poi);
                    //Cierra la base de datos
                    dbOpen.close();
                    //Agrega el marcador al mapa del map pager
                    mapViewPager.getMap().addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(input.getText().toString())
                            .icon(POIicon));
                }//Fin del OnClick
            });
            //Asigna el botón negativo
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                // The dialog is not cancelable, so this button and OK are the only ways to close
                // it.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Cancela el dialog
                    dialog.dismiss();
                }
            });
            //AlerDialog
            builder.create();
            //Muestra el dialog
            AlertDialog dialog = builder.show();
            //Llama el botón OK
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            //Si el botón es válido
            if (positiveButton != null) {
                //Asigna el color
                positiveButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
            }
            //Llama el botón cancelar
            Button negativeButton;
            // AlertDialog buttons exist only once the dialog is shown, so both are looked up after
            // builder.show(). They are checked for null before being coloured.
            negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            //Si el botón es válido
            if (negativeButton != null) {
                //Asigna el color
                negativeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
            }//Fin del if-else
        }
    }//Fin de la clase PoiPagerAdapter
}
