/*
 * Shows fuel stations near the user on a Google map, limited to the user's area, a distance radius
 * chosen with a seek bar, and the fuel type stored in preferences. onCreateView resolves
 * userLocation. loadStationsForArea then fills allStations from the local database, and
 * filterStationsByFuel copies the stations in range that sell the chosen fuel into
 * filteredStations, sorted by price. setUpMapIfNeeded configures the map once onMapReady has
 * supplied it. When the map has loaded, drawStationMarkers adds markers in filteredStations order,
 * and the info window adapter maps a tapped marker back to its station through the marker snippet.
 * The seek bar reruns loading and filtering with a new radius, and the chip toggles highlighting
 * of the cheapest tenth of the markers.
 */
package com.obnovia.main;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class Estaciones_ShowCloseToMe extends Fragment implements OnMapReadyCallback
{
    /**
     * Layout inflated in onCreateView; set to null again in onDestroyView.
     */
    public View rootView;

    /**
     * Null until onMapReady delivers it; setUpMapIfNeeded does nothing while it is null.
     */
    public GoogleMap googleMap;
    public SupportMapFragment mapFragment;

    /**
     * allStations holds every station of the user's area as read from the database.
     * filteredStations holds copies of those within the radius that sell the selected fuel, sorted
     * by that fuel's price text. Markers, info windows and the savings figure all read
     * filteredStations.
     */
    public ArrayList<ST_EstacionesServicios> allStations, filteredStations;

    /**
     * Shown while the stations load in onCreateView and hidden in onStart.
     */
    public ProgressDialog progressDialog;

    public SeekBar kmSeekBar;
    public TextView kmRadiusText;

    /**
     * Last info window view built by the adapter; a new one is inflated for every window shown.
     */
    public View cv;
    /**
     * Marker whose info window was built or opened last; the chip hides its window when the
     * highlight is turned off.
     */
    public Marker selectedMarker;
    /**
     * Markers in filteredStations order, skipping stations whose coordinates are "null";
     * updateMarkerIcons relies on this order to treat the first ones as the cheapest.
     */
    public List<Marker> markers = new ArrayList<>();
    /**
     * Seek bar progress times 1000. Every distance check and the circle add 5000 to it, so the
     * initial 0 means 5000 metres, and progress 3 gives 8000 metres, matching the label "8 Km".
     */
    public int radiusMeters = 0;
    /**
     * Kept so drawStationMarkers can remove the previous circle before drawing a new one.
     */
    public Circle radiusCircle;
    /**
     * Set in onResume and never cleared, so googleMap.clear() in drawStationMarkers and
     * updateMarkerIcons only runs before the first onResume.
     */
    public boolean resumed = false;
    /**
     * Set by the seek bar so that the next setUpMapIfNeeded leaves the camera where it is;
     * setUpMapIfNeeded resets it, so only that one call is affected.
     */
    public boolean cameraPositioned = false;
    /**
     * True while the chip shows the cheapest markers highlighted.
     */
    public boolean cheapFilter = false;

    /**
     * Point from which all distances and the radius circle are measured; set in onCreateView and
     * dereferenced by loadStationsForArea, filterStationsByFuel and drawStationMarkers.
     */
    public LatLng userLocation;

    /**
     * The framework recreates fragments through this public no-argument constructor, so parameters
     * travel in the arguments bundle set by newInstance.
     */
    public Estaciones_ShowCloseToMe()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The map is requested before it is attached. onMapReady runs later and calls
        // setUpMapIfNeeded once googleMap is available. A recreated fragment reuses the map
        // fragment its child manager restored.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        // Only a first creation adds a new map fragment; after recreation the restored one is
        // found by its "map" tag, so a second map is not stacked in the container.
        if (mapFragment == null)
        {
            mapFragment = SupportMapFragment.newInstance();                 // Instancia del MAPA

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mapContainer, mapFragment, "map");
            fragmentTransaction.commit();
        }
        // The callback arrives later, so nothing in the creation path can assume googleMap is
        // already set.
        mapFragment.getMapAsync(this);
    }

    // +-----------------------------------------------------------------------------+
    // + newInstance()
    // +
    // + PARAMETROS			latlng
    // +
    // + RETORNOS			INSTANCIA DE LA CLASE
    // +
    // + Crea una instancia de la classe para poder pasar parametros antes del oncreateview()
    // +-----------------------------------------------------------------------------+
    public static Estaciones_ShowCloseToMe newInstance(LatLng ll)
    {
        Estaciones_ShowCloseToMe fragment = new Estaciones_ShowCloseToMe();
        Bundle args = new Bundle();
        // onCreateView reads this key; a null location is accepted and makes it fall back to the
        // best last-known location.
        args.putParcelable("arg.location", ll);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, wires the seek bar and the chip, resolves userLocation and, when a
     * location is found, runs the first map setup, load and filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.estaciones_close_to_me, container, false);

        final Button chip = (Button) rootView.findViewById(R.id.image_chip_es);

        kmSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar2);
        kmRadiusText = (TextView) rootView.findViewById(R.id.km_radius);

        // Label for progress 0, which with radiusMeters 0 means the 5000-metre minimum radius.
        kmRadiusText.setText("5 Km");

        kmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Last progress seen, kept so that onStopTrackingTouch can build the same label.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
            {
                progress = progressValue;
                // The scale starts at 5 km, so progress 0 reads "5" and progress 10 reads "15".
                // The label follows the drag, but stations are reloaded only when the touch ends.
                String texto = String.valueOf(progress + 5) + " " + getResources().getString(R.string.txt_km);
                getKmRadiusText().setText(texto);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // While the background update of the stations runs, the radius change is refused
                // with a warning and nothing is reloaded.
                if(!commonFunctions.getUpdateEESS(getContext()))                    // COMPROBAMOS SI ESTAN ACTUALIZANDO LAS EESS EN BACKGROUND
                {
                    // Puts the chip back in its non-highlighted state, matching the
                    // updateMarkerIcons(false) call below.
                    chip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chip_es, 0, 0, 0);
                    chip.setText(R.string.txt_baratas);
                    String texto = String.valueOf(progress + 5) + " " + getResources().getString(R.string.txt_km);
                    getKmRadiusText().setText(texto);

                    // Same value as the progress field, read straight from the bar.
                    radiusMeters = seekBar.getProgress() * 1000;     // LO PASAMOS A METROS

                    // Centralización mapa del marker
                    cameraPositioned = true;    // NO SACAMOS A PANTALLA COMPLETA SI HEMOS PULSADO EL SEEKBAR

                    // Runs with cameraPositioned set, so the camera is not moved back to the
                    // last-known location before the stations are reloaded.
                    setUpMapIfNeeded();
                    loadStationsForArea();
                    filterStationsByFuel();
                    // Resets the first tenth of the current markers to the normal icon.
                    updateMarkerIcons(false);
                }
                else
                {
                    Toast_Dynamic.warningMessage(getContext(), "Actualizaci\u00f3n EESS en progreso...");
                }


            }
        });


        chip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each press flips cheapFilter. Turning it on highlights the cheapest markers and
                // opens the window of the first one. Turning it off closes the selected marker's
                // window and restores the normal icons.
                if(!isCheapFilter())
                {
                    chip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_es, 0, 0, 0);
                    chip.setText(R.string.txt_enPrecio);
                    cheapFilter = true;
                    updateMarkerIcons(isCheapFilter());
                }
                else
                {
                    if (getSelectedMarker() != null )
                    {
                        getSelectedMarker().hideInfoWindow();
                    }
                    chip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chip_es, 0, 0, 0);
                    chip.setText(R.string.txt_baratas);
                    cheapFilter = false;
                    updateMarkerIcons(isCheapFilter());
                }
            }
        });

        // Diferenciamos si se envia latlng de si no se envia


        Bundle args = getArguments();

        // With arguments, a passed location wins and the best last-known fix is the fallback;
        // without arguments only getLastKnownLocation is tried.
        if(args != null)
        {
            LatLng ll = args.getParcelable("arg.location");

            if(ll != null)
            {
                userLocation = ll;
            }
            else
            {
                userLocation = commonFunctions.getBestLastKnownLocationLatLng(getActivity());
            }
        }
        else
        {
            userLocation = commonFunctions.getLastKnownLocation(getActivity());
        }

        // Without a location nothing is loaded, so filteredStations stays null and the map-loaded
        // callback draws no markers.
        if (userLocation == null )
        {
            Toast_Dynamic.errorMessage(this.getContext(), "Ubicaci\u00f3n no detectada");
        }
        else
        {
            // The dialog is shown before the synchronous database work below and hidden in
            // onStart, which runs after onCreateView returns.
            progressDialog = new ProgressDialog(getContext(),R.style.ProgressDialog);
            commonFunctions.showProgressDialog(progressDialog, getResources().getString(R.string.pd_loading_map), true);

            setUpMapIfNeeded();
            loadStationsForArea();      // Obtenemos todas las EESS de la localidad y guardamos en allStations
            filterStationsByFuel();     // Filtramos las EESS por el tipo de combustible y guardamos en filteredStations
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Removes markers, the circle and other overlays from the map when the view goes away; the
        // googleMap field itself is kept.
        if(googleMap != null)
        {
            googleMap.clear();
        }

        rootView = null;

        commonFunctions.GarbageCollector();
    }

    /**
     * Stores the map before calling setUpMapIfNeeded, which does nothing until the field is set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        setUpMapIfNeeded();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // From here on, drawStationMarkers and updateMarkerIcons skip googleMap.clear().
        resumed = true;
        setUpMapIfNeeded();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // progressDialog exists only when a location was found in onCreateView, hence the null
        // check.
        if(progressDialog != null)
            commonFunctions.hideProgressDialog(progressDialog);
    }

    /**
     * Reverse-geocodes userLocation and uses the first name available (sub-administrative area,
     * then administrative area, then locality), uppercased, as the key for the database query.
     * With no address or no names, the key stays an empty string.
     */
    public final void loadStationsForArea()
    {
        List<Address> addresses = commonFunctions.getAddress(getContext(), userLocation.latitude, userLocation.longitude);
        String localidad = "";

        if (addresses != null && addresses.size() > 0 )
        {
            if (addresses.get(0).getSubAdminArea() != null)
            {
                localidad = addresses.get(0).getSubAdminArea().toUpperCase();
            }
            else if (addresses.get(0).getAdminArea() != null)
            {
                localidad = addresses.get(0).getAdminArea().toUpperCase();
            }
            else if (addresses.get(0).getLocality() != null)
            {
                localidad = addresses.get(0).getLocality().toUpperCase();
            }
        }

        // A new database helper is opened per call and closed right after the query.
        ObnoViaDatabase database = new ObnoViaDatabase(getContext());

        // Limpiamos la lista
        if(allStations != null)
        {
            allStations.clear();
        }

        // The key goes through commonFunctions.stripAccents before the query, and allStations is
        // replaced by the returned list.
        allStations = database.getEstacionesSelected(commonFunctions.stripAccents(localidad), " ", true, false);

        database.close();

    }

    /**
     * Rebuilds filteredStations from allStations. It keeps each station within radiusMeters + 5000
     * of userLocation whose price for the selected fuel is not the text "null", sorts the result
     * by that price, and shows a toast naming the fuel. It reads allStations directly, so
     * loadStationsForArea must have run first.
     */
    public final void filterStationsByFuel()
    {
        // Limpiamos la lista
        if(filteredStations != null)
        {
            filteredStations.clear();
        }

        // A new list each time, so a reload never appends to the previous results.
        filteredStations = new ArrayList<>();

        ST_EstacionesServicios item;
        String fuel = commonFunctions.getFuel(getContext());

        // An empty preference falls back to "A", so both switches below always receive a code.
        if (fuel.isEmpty())
            fuel = "A";

        for (int i = 0; i <= allStations.size() - 1; i++)
        {
            // Coordinates are stored as text with a decimal comma, so the comma is swapped for a
            // dot before parsing. The result is compared against radiusMeters + 5000, the same
            // limit the map circle draws in metres.
            double distancia = commonFunctions.calcDistance(userLocation.latitude, userLocation.longitude, Double.parseDouble(allStations.get(i).get_latitud().replace(",", ".")), Double.parseDouble(allStations.get(i).get_longitud().replace(",", ".")));

            // Filtramos las EESS dentro del rango seleccionado más 5000 metros
            if (distancia <= radiusMeters + 5000)
            {
                // Copiamos la estación en una nueva instancia
                item = new ST_EstacionesServicios();

                // Copies every field into a new instance, so the filteredStations items are
                // separate objects from those in allStations.
                item.set_cp(allStations.get(i).get_cp());
                item.set_direccion(allStations.get(i).get_direccion());
                item.set_horario(allStations.get(i).get_horario());
                item.set_latitud(allStations.get(i).get_latitud());
                item.set_localidad(allStations.get(i).get_localidad());
                item.set_longitud(allStations.get(i).get_longitud());
                item.set_margen(allStations.get(i).get_margen());
                item.set_municipio(allStations.get(i).get_municipio());
                item.set_precio_biodiesel(allStations.get(i).get_precio_biodiesel());
                item.set_precio_bioetanol(allStations.get(i).get_precio_bioetanol());
                item.set_precio_gas_natural_comprimido(allStations.get(i).get_precio_gas_natural_comprimido());
                item.set_precio_gas_natural_licuado(allStations.get(i).get_precio_gas_natural_licuado());
                item.set_precio_gaseleo_A(allStations.get(i).get_precio_gaseleo_A());
                item.set_precio_gasolina_95(allStations.get(i).get_precio_gasolina_95());
                item.set_precio_gasolina_98(allStations.get(i).get_precio_gasolina_98());
                item.set_precio_nuevo_gasoleo_A(allStations.get(i).get_precio_nuevo_gasoleo_A());
                item.set_provincia(allStations.get(i).get_provincia());
                item.set_remision(allStations.get(i).get_remision());
                item.set_rotulo(allStations.get(i).get_rotulo());
                item.set_tipo_ventas(allStations.get(i).get_tipo_ventas());
                item.set_porcentaje_bioetanol(allStations.get(i).get_porcentaje_bioetanol());
                item.set_porcentaje_ester_metilico(allStations.get(i).get_porcentaje_ester_metilico());

                // Missing prices are stored as the literal text "null", and such stations are
                // dropped. Only A, A+, 95 and 98 are handled here, so any other code, "Bio"
                // included, leaves filteredStations empty.
                switch (fuel)
                {
                    case "A":
                        if (!item.get_precio_gaseleo_A().equals("null"))
                        {
                            filteredStations.add(item);
                        }
                        break;

                    case "A+":
                        if (!item.get_precio_nuevo_gasoleo_A().equals("null"))
                        {
                            filteredStations.add(item);
                        }
                        break;

                    case "95":
                        if (!item.get_precio_gasolina_95().equals("null"))
                        {
                            filteredStations.add(item);
                        }
                        break;

                    case "98":
                        if (!item.get_precio_gasolina_98().equals("null"))
                        {
                            filteredStations.add(item);
                        }
                        break;
                }
            }
        }

        // Prices are compared as text, not numbers: "1,459" sorts before "1,519" because '4' <
        // '5', giving ascending price as long as all prices share the same digit layout. The last
        // item is then the most expensive, which the savings figure uses.
        switch (fuel)
        {
            case "A":
                Collections.sort(filteredStations, new Comparator<ST_EstacionesServicios>()
                {
                    @Override
                    public int compare(ST_EstacionesServicios  obj1, ST_EstacionesServicios  obj2)
                    {
                        return obj1.get_precio_gaseleo_A().compareToIgnoreCase(obj2.get_precio_gaseleo_A());
                    }
                });
                // Mensaje de información
                Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.toast_find_fuel_A));
                break;

            case "A+":
                Collections.sort(filteredStations, new Comparator<ST_EstacionesServicios>()
                {
                    @Override
                    public int compare(ST_EstacionesServicios  obj1, ST_EstacionesServicios  obj2)
                    {
                        return obj1.get_precio_nuevo_gasoleo_A().compareToIgnoreCase(obj2.get_precio_nuevo_gasoleo_A());
                    }
                });
                // Mensaje de información
                Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.toast_find_fuel_Aplus));
                break;

            case "95":
                Collections.sort(filteredStations, new Comparator<ST_EstacionesServicios>()
                {
                    @Override
                    public int compare(ST_EstacionesServicios  obj1, ST_EstacionesServicios  obj2)
                    {
                        return obj1.get_precio_gasolina_95().compareToIgnoreCase(obj2.get_precio_gasolina_95());
                    }
                });
                Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.toast_find_fuel_95));
                break;

            case "98":
                Collections.sort(filteredStations, new Comparator<ST_EstacionesServicios>()
                {
                    @Override
                    public int compare(ST_EstacionesServicios  obj1, ST_EstacionesServicios  obj2)
                    {
                        return obj1.get_precio_gasolina_98().compareToIgnoreCase(obj2.get_precio_gasolina_98());
                    }
                });
                // Mensaje de información
                Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.toast_find_fuel_98));
                break;

            case "Bio":
                Collections.sort(filteredStations, new Comparator<ST_EstacionesServicios>()
                {
                    @Override
                    public int compare(ST_EstacionesServicios  obj1, ST_EstacionesServicios  obj2)
                    {
                        return obj1.get_precio_biodiesel().compareToIgnoreCase(obj2.get_precio_biodiesel());
                    }
                });
                // Mensaje de información
                Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.toast_find_fuel_Bio));
                break;
        }

        // Covers both cases: no station in range, and a fuel code that the filter loop does not
        // handle.
        if (filteredStations.size() <= 0)
        {
            Toast_Dynamic.informationMessage(getContext(), "No existen EESS en el \u00e1rea, amplie el rango de Km");
        }
    }

    /**
     * Does nothing until googleMap is set. After that, every call reapplies the map settings, may
     * move the camera, and reinstalls the map-loaded callback and the info window adapter. It is
     * called from onMapReady, onResume, onCreateView and the seek bar.
     */
    public void setUpMapIfNeeded()
    {
        if (googleMap != null)
        {
            // Con permiso de ubicación configuramos el mapa
            if ((ContextCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED))
            {
                // Reached only with fine or coarse location permission, which the location dot
                // needs. Without permission the UI settings and style are skipped, but the camera
                // move and callbacks below still run.
                googleMap.setMyLocationEnabled(true);                           // Punto azul de localizacion.

                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);        // Boton de zoom
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);    // Boton de localizacion

                googleMap.setBuildingsEnabled(false);                           // Edificios 3D
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                googleMap.getUiSettings().setCompassEnabled(false);


                UiSettings uiSettings = googleMap.getUiSettings();

                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setZoomGesturesEnabled(true);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setIndoorLevelPickerEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);

                try
                {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_normalmap));

                    // setMapStyle returns false when the JSON cannot be parsed, and a missing
                    // resource throws NotFoundException instead. Both are only logged, leaving the
                    // default style.
                    if (!success)
                    {
                        Log.e("obnovia", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e)
                {
                    Log.e("obnovia", "Can't find style. Error: ", e);
                }
            }

            // Move camera to current GPS location
            LatLng ll = commonFunctions.getLastKnownLocation(getActivity());

            // The camera uses a fresh last-known fix at zoom 11, not userLocation, and the move is
            // skipped right after a seek-bar change.
            if (ll != null && !cameraPositioned)
            {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(ll, 11)));
            }

            // Markers are drawn only after the map has rendered, and only when filteredStations
            // holds something, so a null or empty list leaves the map without markers.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded()
                {
                    if (filteredStations != null &&  filteredStations.size() > 0)
                    {
                        drawStationMarkers();

                        // The bounds include every marker. adjustBoundsForMaxZoomLevel adjusts
                        // them and 150 pixels of padding keeps edge markers off the border; once
                        // that animation finishes, a second one zooms out a further 0.25 levels.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        for (Marker marker : markers)
                        {
                            builder.include(marker.getPosition());
                        }

                        if (markers.size() > 0)
                        {
                            LatLngBounds bounds = builder.build();

                            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(commonFunctions.adjustBoundsForMaxZoomLevel(bounds), 150), new GoogleMap.CancelableCallback()
                            {
                                @Override
                                public void onFinish()
                                {
                                    getGoogleMap().animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(getGoogleMap().getCameraPosition()).zoom(getGoogleMap().getCameraPosition().zoom -  0.25f).build()) );
                                }

                                @Override
                                public void onCancel()
                                {

                                }
                            });
                        }
                    }
                }
            });

            // getInfoWindow builds the whole window itself. getInfoContents only matters when
            // getInfoWindow returns null, and since it returns null as well, the default Maps
            // window is used then.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
            {
                @Override
                public View getInfoWindow(Marker marker)
                {
                    // Limpiamos el Garbage Collector
                    commonFunctions.GarbageCollector();


                    // Recorded so that the chip can hide this window when the highlight is turned
                    // off.
                    selectedMarker = marker;

                    cv = getLayoutInflater().inflate(R.layout.info_marker_es_detail, null);
                    marker.getPosition();
                    TextView title = cv.findViewById(R.id.title_info_view);
                    TextView schedule = cv.findViewById(R.id.snipet_2);
                    ImageView img = cv.findViewById(R.id.image_marker);
                    TextView diesel = cv.findViewById(R.id.diesel);
                    TextView dieselplus = cv.findViewById(R.id.diesel_plus);
                    TextView a95 = cv.findViewById(R.id.a95);
                    TextView a98 = cv.findViewById(R.id.a98);
                    TextView ahorro = cv.findViewById(R.id.txt_ahorro);

                    // The snippet holds the station's raw latitude and longitude text joined by
                    // "-", as set in drawStationMarkers, so the lookup rebuilds the same key from
                    // each station. A marker with no matching station falls back to the default
                    // window.
                    int indice = findStationIndex(marker.getSnippet());

                    if (indice < 0)
                    {
                        return null;
                    }

                    title.setText(filteredStations.get(indice).get_rotulo());
                    schedule.setText("Horario: " + filteredStations.get(indice).get_horario());
                    // Missing prices arrive as the text "null" and are shown blank.
                    diesel.setText(filteredStations.get(indice).get_precio_gaseleo_A().replace("null", ""));
                    dieselplus.setText(filteredStations.get(indice).get_precio_nuevo_gasoleo_A().replace("null", ""));
                    a95.setText(filteredStations.get(indice).get_precio_gasolina_95().replace("null", ""));
                    a98.setText(filteredStations.get(indice).get_precio_gasolina_98().replace("null", ""));

                    // Calculamos el posible ahorro
                    String fuel = commonFunctions.getFuel(getContext());

                    if (fuel.isEmpty())
                        fuel = "A";

                    // Savings compare this station with the last entry of filteredStations, the
                    // highest in sort order, times 50. With 1.40 here and 1.55 there, 77.5 - 70
                    // gives 7.5, formatted with at most three decimals and a euro sign. Empty
                    // price text counts as 0.0. "null" cannot reach the parse for the selected
                    // fuel, because filterStationsByFuel drops those stations.
                    switch (fuel)
                    {
                        case "A":
                            double a = (filteredStations.get(indice).get_precio_gaseleo_A().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(indice).get_precio_gaseleo_A().replace(",", "."));
                            double b = (filteredStations.get(filteredStations.size() - 1).get_precio_gaseleo_A().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(filteredStations.size() - 1).get_precio_gaseleo_A().replace(",", "."));
                            DecimalFormat df = new DecimalFormat("##.### \u20ac");
                            String diff = df.format((b * 50) - (a * 50));
                            ahorro.setText(String.format(Locale.getDefault(), getResources().getString(R.string.txt_ahorro),diff));
                            break;

                        case "A+":
                            a = (filteredStations.get(indice).get_precio_nuevo_gasoleo_A().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(indice).get_precio_nuevo_gasoleo_A().replace(",", "."));
                            b = (filteredStations.get(filteredStations.size() - 1).get_precio_nuevo_gasoleo_A().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(filteredStations.size() - 1).get_precio_nuevo_gasoleo_A().replace(",", "."));
                            df = new DecimalFormat("##.### \u20ac");
                            diff = df.format((b * 50) - (a * 50));
                            ahorro.setText(String.format(Locale.getDefault(), getResources().getString(R.string.txt_ahorro),diff));
                            break;

                        case "95":
                            a = (filteredStations.get(indice).get_precio_gasolina_95().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(indice).get_precio_gasolina_95().replace(",", "."));
                            b = (filteredStations.get(filteredStations.size() - 1).get_precio_gasolina_95().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(filteredStations.size() - 1).get_precio_gasolina_95().replace(",", "."));
                            df = new DecimalFormat("##.### \u20ac");
                            diff = df.format((b * 50) - (a * 50));
                            ahorro.setText(String.format(Locale.getDefault(), getResources().getString(R.string.txt_ahorro),diff));
                            break;

                        case "98":
                            a = (filteredStations.get(indice).get_precio_gasolina_98().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(indice).get_precio_gasolina_98().replace(",", "."));
                            b = (filteredStations.get(filteredStations.size() - 1).get_precio_gasolina_98().isEmpty()) ? 0.0 : Double.parseDouble(filteredStations.get(filteredStations.size() - 1).get_precio_gasolina_98().replace(",", "."));
                            df = new DecimalFormat("##.### \u20ac");
                            diff = df.format((b * 50) - (a * 50));
                            ahorro.setText(String.format(Locale.getDefault(), getResources().getString(R.string.txt_ahorro),diff)  + " \u20ac");
                            break;
                    }

                    // Default logo, replaced by each sign-name check that matches. The checks are
                    // independent, so when several substrings match, the last one wins.
                    img.setImageResource(R.drawable.no_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("CEPSA"))
                        img.setImageResource(R.drawable.cepsa_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("CAMPSA"))
                        img.setImageResource(R.drawable.campsa_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("REPSOL"))
                        img.setImageResource(R.drawable.reps_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("GALP"))
                        img.setImageResource(R.drawable.galp_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("SHELL"))
                        img.setImageResource(R.drawable.shell_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("BP"))
                        img.setImageResource(R.drawable.bp_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("LECLERC"))
                        img.setImageResource(R.drawable.logo_leclerc);

                    if (filteredStations.get(indice).get_rotulo().contains("CARREFOUR"))
                        img.setImageResource(R.drawable.logo_carrefour);

                    if (filteredStations.get(indice).get_rotulo().contains("PETRONOR"))
                        img.setImageResource(R.drawable.petronor_logo);

                    if (filteredStations.get(indice).get_rotulo().contains("SUPECO"))
                        img.setImageResource(R.drawable.logo_supeco);

                    if (filteredStations.get(indice).get_rotulo().contains("ALCAMPO"))
                        img.setImageResource(R.drawable.alcampo_nlogo);

                    if (filteredStations.get(indice).get_rotulo().contains("VERADIESEL"))
                        img.setImageResource(R.drawable.veradiesel_logo);

                    return cv;
                }

                @Override
                public View getInfoContents(Marker marker)
                {
                    return null;
                }
            });

            // Resets the flag, so only the call made right after a seek-bar change keeps the
            // camera still.
            cameraPositioned = false;
        }
    }

    /**
     * Removes the previous markers and circle, then draws a circle of radiusMeters + 5000 around
     * userLocation, the same limit filterStationsByFuel used. It then adds one marker per station
     * with usable coordinates, in filteredStations order.
     */
    public final void drawStationMarkers()
    {
        if(markers != null)
        {
            if (!resumed)
            {
                googleMap.clear();
            }

            for (Marker marker : markers)
            {
                marker.remove();
            }

            markers.clear();
        }

        // Example: progress 3 gives 3000 + 5000 = 8000, the radius of both the circle and the
        // distance filter.
        double circleRadius = radiusMeters + 5000;

        if (radiusCircle != null)
        {
            radiusCircle.remove();
        }

        CircleOptions cop = new CircleOptions()
                .center(userLocation)
                .radius(circleRadius)
                .fillColor(0x304D0000)
                .strokeColor(Color.WHITE)
                .strokeWidth(4f);

        radiusCircle = googleMap.addCircle(cop);


        for (int i = 0; i < filteredStations.size(); i++)
        {
            // Stations with "null" coordinates get no marker, so markers can be shorter than
            // filteredStations and their indexes do not line up; findStationIndex links the two
            // through the snippet.
            if (!filteredStations.get(i).get_latitud().equals("null") && !filteredStations.get(i).get_longitud().equals("null"))
            {
                // The snippet keeps the unparsed coordinate strings so that findStationIndex can
                // rebuild the identical key from a station.
                MarkerOptions options = new MarkerOptions().snippet((filteredStations.get(i).get_latitud()) + "-" + (filteredStations.get(i).get_longitud())).visible(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.maker_fuel_station)).position(new LatLng(Double.parseDouble(filteredStations.get(i).get_latitud().replace(",", ".")), Double.parseDouble(filteredStations.get(i).get_longitud().replace(",", "."))));

                Marker marker = googleMap.addMarker(options);

                markers.add(marker);
            }
        }
    }

    /**
     * Linear search for the first station whose "latitude-longitude" text equals the snippet;
     * returns -1 when none matches. Two stations with identical coordinate text both resolve to
     * the first.
     */
    public final int findStationIndex(String coordenadas)
    {
        for (int i = 0; i <= filteredStations.size() - 1; i++)
        {
            if ((filteredStations.get(i).get_latitud() + "-" + filteredStations.get(i).get_longitud()).equals(coordenadas))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Changes the icon of the first tenth of the markers, at least one. Because markers follow the
     * price order of filteredStations, these are the cheapest. With status true they get the cheap
     * icon and the first one is centred with its window open; with false the normal icon is
     * restored.
     */
    public final void updateMarkerIcons(boolean status)
    {
        // Integer division rounds down: 25 markers give 250 / 100 = 2, while 9 markers give 0,
        // which is raised to 1 below.
        int count = markers.size() * 10 / 100, x= 0;

        count = Math.abs(count);

        if (count <= 1)     // Al menos un marcador
        {
            count = 1;
        }

        if(markers != null)
        {
            if (!resumed)
            {
                googleMap.clear();
            }

            for (Marker marker : markers)
            {
                // Once count markers have been processed the method returns, leaving the remaining
                // markers unchanged.
                if (x < count)
                {
                    if (status)
                    {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.maker_fuel_station_cheap));
                        if (x == 0)
                        {
                            // OBTENEMOS EL PUNTO DE LA PANTALLA CORRESPONDIENTE A ESTA COODENADA GPS
                            Point mapPoint = googleMap.getProjection().toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));

                            // CENTRAMOS 30 PIXELES POR ENCIMA DEL MARKER PARA QUE SE VEA LA VENTANA
                            mapPoint.set(mapPoint.x, mapPoint.y - 30);

                            // Y MUEVE EL MAPA CON ANIMACION HASTA QUE EL NUEVO PUNTO DE LA PANTALLA SE CENTRE
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(googleMap.getProjection().fromScreenLocation(mapPoint)));
                            // Opening the window calls the adapter's getInfoWindow, which also
                            // records this marker as selectedMarker.
                            marker.showInfoWindow();

                            selectedMarker = marker;

                        }
                    }
                    else
                    {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.maker_fuel_station));
                    }

                    x++;
                }
                else
                    return;
            }
        }
    }

    /**
     * Accessors used by the anonymous listeners and map callbacks in this class.
     */
    public TextView getKmRadiusText()
    {
        return kmRadiusText;
    }
    public GoogleMap getGoogleMap()
    {
        return googleMap;
    }

    public boolean isCheapFilter()
    {
        return cheapFilter;
    }

    public Marker getSelectedMarker()
    {
        return selectedMarker;
    }

}
