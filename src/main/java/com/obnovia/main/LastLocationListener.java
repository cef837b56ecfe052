/*
 * Handles the result of a one-off request for the device's current location. When a fix arrives,
 * it draws a route from there to the stored car position, shows when that position was saved, and
 * centres the camera on it. It also wires up the location, car, walk and bike icons. The route and
 * camera work go through WhereIsMyCar's static accessors and DrawRoute, so the activity's map must
 * already be set before this runs. Every click handler reuses the same captured fix, so routes
 * start from where the device was when the request succeeded, not where it is at click time.
 */
package com.obnovia.main;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnovia.R;
import com.obnovia.utils.Gps.DrawRoute;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Built by WhereIsMyCar.onMapReady with the stored car coordinates both as a LatLng and as the
 * original Location, plus the four icon views it recolours and attaches listeners to.
 */
public class LastLocationListener implements OnSuccessListener<Location> {

    public final WhereIsMyCar car;
    public final LatLng lastLatLng;
    public final ImageView carIcon;
    /**
     * Kept alongside lastLatLng because its timestamp feeds the date label and its bearing feeds
     * the camera.
     */
    public final Location lastLocation;
    public final ImageView locationIcon;
    public final ImageView bikeIcon;
    public final ImageView walkIcon;

    public LastLocationListener(WhereIsMyCar car, LatLng lastLatLng, ImageView imageViewAutoIcon, Location lastLocation, ImageView imageViewLocationIcon, ImageView imageViewBikeIcon, ImageView imageViewWalkIcon) {
        this.car = car;
        this.lastLatLng = lastLatLng;
        this.carIcon = imageViewAutoIcon;
        this.lastLocation = lastLocation;
        this.locationIcon = imageViewLocationIcon;
        this.bikeIcon = imageViewBikeIcon;
        this.walkIcon = imageViewWalkIcon;
    }

    @Override
    public void onSuccess(final Location location) {

        // A null result means no current fix is available; then no route is drawn and none of the
        // icon click handlers are attached, so tapping them does nothing.
        if (location != null) {
            // Draw the driving route from the current location to the car
            DrawRoute.getInstance(car, WhereIsMyCar.getActivityContext(car))
                    .setFromLatLong(location.getLatitude(), location.getLongitude())
                    .setToLatLong(lastLatLng.latitude, lastLatLng.longitude)
                    .setTravelMode(1)
                    .setGmapAndKey("YOUR_GOOGLE_MAPS_API_KEY", WhereIsMyCar.getMap(car))
                    .setLoaderMsg(car.getResources().getString(R.string.dialog_generating_route))
                    .run();

            // Marks the car icon as selected to match the initial route, which requests travel
            // mode 1, the same mode the car button requests.
            carIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.car_blue));

            // Formats the stored car position's timestamp, not the current fix, as day and short
            // month in the device locale; for example, a position saved on 7 March gives "07 Mar"
            // under an English locale.
            String gpsDate = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date(lastLocation.getTime()));
            // The label is the resource text followed by the date and a closing parenthesis.
            String infoPointText = car.getResources().getString(R.string.txt_last_point) + gpsDate + ")";
            WhereIsMyCar.getTitleInfoView(car).setText(infoPointText);

            // Call function for move to last position
            WhereIsMyCar.moveCameraToCar(car, lastLatLng, lastLocation);

            //Function to center the map to the last position
            locationIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("OnClick", "Aquí está tu coche :)");

                    // Move to your last car position
                    WhereIsMyCar.moveCameraToCar(car, lastLatLng, lastLocation);
                }
            });


            //Event handling for Car button
            carIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each mode button shows itself in blue and the other two in grey, then
                    // redraws the route from the captured fix with its own travel mode: car 1,
                    // walk 2, bike 3.
                    carIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.car_blue));
                    bikeIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.ic_bike_grey600_36dp));
                    walkIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.ic_walk_grey600_36dp));

                    // Map Drawing
                    DrawRoute.getInstance(car, car)
                            .setFromLatLong(location.getLatitude(), location.getLongitude())
                            .setToLatLong(lastLatLng.latitude, lastLatLng.longitude)
                            .setTravelMode(1)
                            .setGmapAndKey("YOUR_GOOGLE_MAPS_API_KEY", WhereIsMyCar.getMap(car))
                            .setLoaderMsg(car.getResources().getString(R.string.dialog_generating_route))
                            .run();
                }
            });

            //Event handling for Walk button
            walkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bikeIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.ic_bike_grey600_36dp));
                    walkIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.ic_walk_blue));
                    carIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.car_grey));

                    // Map Rendering
                    DrawRoute.getInstance(car, car)
                            .setFromLatLong(location.getLatitude(), location.getLongitude())
                            .setToLatLong(lastLatLng.latitude, lastLatLng.longitude)
                            .setTravelMode(2)
                            .setGmapAndKey("YOUR_GOOGLE_MAPS_API_KEY", WhereIsMyCar.getMap(car))
                            .setLoaderMsg(car.getResources().getString(R.string.dialog_generating_route))
                            .run();
                }
            });

            //Event handling for Bike button
            bikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bikeIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.ic_bike_blue));
                    carIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.car_grey));
                    walkIcon.setImageDrawable(car.getBaseContext().getDrawable(R.drawable.ic_walk_grey600_36dp));

                    // Map Rendering
                    DrawRoute.getInstance(car, car)
                            .setFromLatLong(location.getLatitude(), location.getLongitude())
                            .setToLatLong(lastLatLng.latitude, lastLatLng.longitude)
                            .setTravelMode(3)
                            .setGmapAndKey("YOUR_GOOGLE_MAPS_API_KEY", WhereIsMyCar.getMap(car))
                            .setLoaderMsg(car.getResources().getString(R.string.dialog_generating_route))
                            .run();
                }
            });

        }
    }
}
