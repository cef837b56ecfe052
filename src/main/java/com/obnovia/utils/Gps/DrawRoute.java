/*
 * Fetches a route between two coordinates from the Google Directions web service and draws it on a
 * GoogleMap. Callers configure it through chained setters, with setGmapAndKey needed before run.
 * run places origin and destination markers and starts RouteFetchTask. The task shows an optional
 * progress dialog and downloads the JSON off the main thread. On return it draws the decoded
 * overview polyline, fits the camera to the stored markers, and reports a distance and duration
 * line, or an error string, through onDrawRoute.afterDraw.
 */
package com.obnovia.utils.Gps;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawRoute {
    public String routeColor;
    public String travelMode;
    public String loaderMessage;
    public double toLng;
    public double toLat;
    public float zoomLevel;
    public GoogleMap map;
    public double fromLng;
    public double fromLat;
    public boolean showLoader = true;
    public String apiKey;

    /**
     * Defaults are zero coordinates, zoom 13, a blue route colour and the loader on. travelMode is
     * left null, and run refuses to fetch while apiKey is still the empty string it starts as.
     */
    public DrawRoute(onDrawRoute callInterface, Context context) {
        this.fromLat = 0;
        this.fromLng = 0;
        this.toLat = 0;
        this.toLng = 0;
        this.apiKey = "";
        this.zoomLevel = 13f;
        this.routeColor = "#05b1fb";
        this.showLoader = true;
        this.loaderMessage = "Please wait...";
        this.markers = new ArrayList<>();

        this.context = context;
        this.callInterface = callInterface;
    }

    public onDrawRoute callInterface;

    public static DrawRoute getInstance(onDrawRoute callInterface, Context context) {
        return new DrawRoute(callInterface, context);
    }

    public Polyline routePolyline;
    public Context context;
    public JSONObject distance;
    public JSONObject duration;
    public List<Marker> markers;

    /**
     * Decodes the encoded polyline format: each value is a run of characters minus 63, read 5 bits
     * at a time while the 0x20 continuation bit is set. Values are deltas from the previous point,
     * in units of 1e-5 degrees. Example: "A@" gives 'A'-63 = 2, even, so +1, then '@'-63 = 1, odd,
     * so ~0 = -1, which is one point (0.00001, -0.00001). A string that ends in the middle of a
     * value makes charAt throw.
     */
    public final List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // Zigzag sign: odd results are negative, so 3 becomes ~1 = -2 and 4 becomes 2.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /**
     * Each run call starts one task: onPreExecute runs on the main thread, doInBackground on a
     * worker thread, and onPostExecute back on the main thread with the response text or null.
     */
    public class RouteFetchTask extends AsyncTask<Void, Void, String> {
        public String url;
        public ProgressDialog progressDialog;

        public RouteFetchTask(String url) {
            this.url = url;
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                // Only HTTP 200 yields a body; other status codes and I/O errors return null,
                // which onPostExecute treats as failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return readResponse(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (showLoader) {
                // The dialog is only created when showLoader was true in onPreExecute; it is
                // hidden here and dismissed further down.
                progressDialog.hide();
            }
            if (result != null) {
                // drawPath fills distance and duration. If parsing fails they keep their earlier
                // values, or stay null, in which case the NullPointerException handler below
                // yields an empty text.
                drawPath(result);

                // run adds two markers before starting the task, so the builder always has points.
                // Markers from earlier runs stay in the list as well.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();

                // Fits the bounds with 100 px padding after adjustBoundsForMaxZoomLevel, then on
                // finish animates again to a position copied from the current camera.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(commonFunctions.adjustBoundsForMaxZoomLevel(bounds), 100),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                CameraUpdate newCameraUpdate = CameraUpdateFactory.newCameraPosition(
                                        new CameraPosition.Builder(map.getCameraPosition()).build());

                                map.animateCamera(newCameraUpdate);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                String sDistance = context.getResources().getString(R.string.txt_distancia) + " ";
                String sDuration = " :: " + context.getResources().getString(R.string.txt_duracion) +  " ";
                String strDistanceDuration;

                try {
                    // distance and duration are the leg objects from drawPath, and only their
                    // "text" fields are read.
                    strDistanceDuration = sDistance + distance.getString("text") + sDuration
                            + duration.getString("text");
                } catch (JSONException e) {
                    Log.e("obnovia", e.toString());
                    strDistanceDuration = "";
                } catch (NullPointerException e) {
                    Log.e("obnovia", e.toString());
                    strDistanceDuration = "";
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                callInterface.afterDraw(strDistanceDuration + "");
            } else {
                // On failure an error toast appears and the error string goes to afterDraw, so the
                // callback runs on both paths.
                Toast_Dynamic.errorMessage(context, context.getResources().getString(R.string.error_drawing_route));
                String error = context.getResources().getString(R.string.error_showing_route);
                callInterface.afterDraw(error + "");

            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showLoader) {
                progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
                progressDialog.setMessage(loaderMessage);
                progressDialog.setIndeterminate(true);
                // A newly built dialog is not showing yet, so this branch shows it.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                } else {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Read json response string
     */
    public final String readResponse(InputStream inputStream) {
        // Lines are joined without separators, which does not affect JSON parsing. On an I/O error
        // the text read so far is returned, and the reader is closed in either case.
        StringBuffer responseBuilder = new StringBuffer();
        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = rd.readLine()) != null) {
                responseBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseBuilder.toString();
    }

    public void drawPath(String result) {
        try {

            // Only the first route and its first leg are used. A missing key or an empty array
            // throws JSONException, which is logged below; the map is left unchanged, since the
            // polyline is added last.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray routeArray = jsonObject.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);
            JSONObject legsArray = routes.getJSONArray("legs").getJSONObject(0);
            legsArray.getJSONArray("steps");

            JSONObject overviewPolylines = routes
                    .getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");

            distance = legsArray.getJSONObject("distance");
            duration = legsArray.getJSONObject("duration");

            List<LatLng> list = decodePolyline(encodedString);

            // Removing the previous polyline first keeps only one route line on the map.
            if (routePolyline != null) {
                routePolyline.remove();
            }

            // routeColor goes through Color.parseColor, e.g. "#05b1fb". Only JSONException is
            // caught here, so a colour it cannot parse propagates.
            routePolyline = map.addPolyline(new PolylineOptions()
                    .addAll(list).width(12).color(Color.parseColor(routeColor))
                    .geodesic(true));

        } catch (JSONException e) {
            Log.e("obnovia", e.toString());
        }

    }

    public String generateURL(double fromLat, double fromLong, double toLat,
                              double toLong, String travelMode, String apiKey) {
        String fromLatitude = Double.toString(fromLat);
        String fromLongitude = Double.toString(fromLong);
        String toLatitude = Double.toString(toLat);
        String toLongitude = Double.toString(toLong);

        // travelMode is concatenated as is, so if setTravelMode never received 1 to 3, the text
        // null is sent.
        String afterString = "&sensor=false&mode=" + travelMode
                + "&alternatives=true";
        String urlKey = "&key=" + apiKey;

        return "https://maps.googleapis.com/maps/api/directions/json?origin="
                + fromLatitude + "," + fromLongitude + "&destination="
                + toLatitude + "," + toLongitude + afterString + urlKey;
    }


    public void run() {
        // Without a key nothing is fetched and afterDraw is not called; only a toast appears.
        if (apiKey.equals("")) {
            Toast_Dynamic.errorMessage(context, "Clave Google no asignada");
        } else {
            String url = generateURL(fromLat, fromLng, toLat, toLng,
                    travelMode, apiKey);
            // The origin marker is invisible but still counts toward the camera bounds, and the
            // destination shows the car icon. Both calls need the map set by setGmapAndKey.
            Marker mrkOrigen = map.addMarker(new MarkerOptions()
                    .position(new LatLng(fromLat, fromLng))
                    .draggable(true)
                    .visible(false));
            markers.add(mrkOrigen);
            Marker mrkDestino = map.addMarker(new MarkerOptions()
                    .position(new LatLng(toLat, toLng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_grey)));
            markers.add(mrkDestino);
            RouteFetchTask fetchRoute = new RouteFetchTask(url);
            fetchRoute.execute();
        }
    }

    public DrawRoute setColorHash(String routeColor) {
        this.routeColor = routeColor;
        return this;
    }

    public DrawRoute setFromLatLong(double from_lat, double from_long) {
        this.fromLat = from_lat;
        this.fromLng = from_long;
        return this;
    }

    public DrawRoute setGmapAndKey(String apiKey, GoogleMap mapObject) {
        this.apiKey = apiKey;
        this.map = mapObject;
        // Clears everything already on the given map, while the markers list keeps the Marker
        // objects from earlier runs.
        map.clear();
        return this;
    }

    public DrawRoute setLoader(boolean showLoader) {
        this.showLoader = showLoader;
        return this;
    }

    public DrawRoute setLoaderMsg(String msg) {
        loaderMessage = msg;
        return this;
    }

    public DrawRoute setToLatLong(double to_lat, double to_long) {
        this.toLat = to_lat;
        this.toLng = to_long;
        return this;
    }

    public DrawRoute setTravelMode(int travelMode) {
        // 1 is driving, 2 walking and 3 bicycling; any other value keeps the earlier mode.
        switch (travelMode) {
            case 1:
                this.travelMode = "driving";
                break;
            case 2:
                this.travelMode = "walking";
                break;
            case 3:
                this.travelMode = "bicycling";
                break;
            default:
                break;
        }
        return this;
    }

    public DrawRoute setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    /**
     * afterDraw receives either the distance and duration line, which is empty when those could
     * not be read, or the error string.
     */
    public interface onDrawRoute {
        void afterDraw(String distanceDuration);
    }
}
