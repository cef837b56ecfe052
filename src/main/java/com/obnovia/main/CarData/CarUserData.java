/*
 * Shows the signed-in user's cars as a one-column list, first fetching them from a backend over
 * Volley and copying them into the local database, then building the adapter from the database
 * rows. Tapping a row or the floating add button opens CarFormData with request code 1003, and on
 * return the list is rebuilt from the database; deleting a row rebuilds it the same way. The inner
 * adapter binds each ST_CarModel to a CarViewHolder and handles delete confirmation and the
 * favorite toggle, which copies the favorite car's fields through commonFunctions, saves it, and
 * syncs it with HTTP_Sync. The activity's cars, adapter, recyclerView and layoutManager fields are
 * shared with the inner classes and replaced on each reload.
 */
package com.obnovia.main.CarData;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obnovia.R;
import com.obnovia.interfaces.CarListListener;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_CarModel;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CarListListener so each adapter can call back into the activity for row taps and
 * after a delete.
 */
public class CarUserData extends AppCompatActivity implements CarListListener{

    /**
     * Reassigned on create, on return from the form and after each delete; retrieveVehicleData
     * uses its own local instance instead.
     */
    public ObnoViaDatabase database = null;

    /**
     * The list most recently loaded; each reload replaces it with a new list, while the favorite
     * path refills the adapter's list in place.
     */
    public List<ST_CarModel> cars;
    public CarListAdapter adapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Set and read only within a single favorite click, and reset to false at the end of that
     * click.
     */
    public boolean refreshPending= false;
    public FloatingActionButton addButton;

    /**
     * Reloads from the local database only, not the server, so changes made in CarFormData show
     * only if that form wrote them to the database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 is the code used by both the add button and onItemClicked; resultCode is not
        // checked, so the list reloads even when the form is closed without saving.
        if(requestCode==1003)
        {
            database = new ObnoViaDatabase(this);
            cars = database.getAllCars();
            adapter = new CarListAdapter(this, cars);
            adapter.setOnRemoveListener(this);
            recyclerView.setAdapter(adapter);

        }
        // The superclass call runs after the reload, so the new adapter is already set when other
        // result handling runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_user_data);

        // Setup the FAB
        addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
        // Opens an empty form under code 1003, so its return goes through the reload in
        // onActivityResult.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CarUserData.this, CarFormData.class);
                startActivityForResult(intent,1003);
            }
        });

        TextView textViewTitle = (TextView)findViewById(R.id.toolbar_title);
        TextView textViewSubtitle = (TextView)findViewById(R.id.toolbar_subtitle);
        textViewTitle.setText(R.string.toolbar_car_config);
        textViewSubtitle.setText(R.string.toolbar_subtitle_car_management);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A span count of 1 gives a single column, so the grid behaves as a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        // The recycler view has no adapter until the server response or an error arrives, so the
        // list stays empty while the progress dialog is shown.
        database = new ObnoViaDatabase(this);
        retrieveVehicleData();

    }


    /**
     * Every field of the tapped car is passed as a string-keyed extra, and the same code 1003 as
     * the add button means returning reloads the list.
     */
    @Override
    public void onItemClicked(ST_CarModel car) {

        Intent intent = new Intent(CarUserData.this, CarFormData.class);

        // getUserName holds the server's user_id value, as set in retrieveVehicleData, not a
        // display name.
        intent.putExtra("username", car.getUserName());
        intent.putExtra("email", car.getEmail());
        intent.putExtra("phone", car.getPhoneNumber());
        intent.putExtra("vehicle_model", car.getVehicle_model());
        intent.putExtra("model", car.getModel());
        intent.putExtra("plate_number", car.getPlate_number());
        intent.putExtra("number_kilometer", car.getNumber_of_kilometers());
        intent.putExtra("vin_number", car.getVin_number());
        intent.putExtra("insurance_company", car.getInsurance_company_name());
        intent.putExtra("date_renew", car.getDate_renew_driving_insurance());
        intent.putExtra("date_pass_itv", car.getDate_pass_itv());
        intent.putExtra("date_carnet", car.getDate_carnet());
        intent.putExtra("car_image", car.getPicture_car_url());
        intent.putExtra("device_mac", car.getDevice_mac());
        // car_id is the server id used for remote deletes, while user_id below carries getID, the
        // local row id used by database.deleteNote.
        intent.putExtra("car_id", car.getCarId());
        intent.putExtra("user_id", car.getID());
        intent.putExtra("favorite", car.getFavorite());
        intent.putExtra("poliza", car.getPoliza());

        startActivityForResult(intent,1003);
    }

    /**
     * Called by the adapter after a delete; it builds a whole new adapter from the database rather
     * than notifying a single removal, so the deleted row is gone because its database row was
     * removed first.
     */
    @Override
    public void onRemoveClicked() {
        database = new ObnoViaDatabase(this);
        cars = database.getAllCars();
        adapter = new CarListAdapter(this, cars);
        adapter.setOnRemoveListener(this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Caches the views of one caruserdata_row_item row so binding does not search the layout
     * again.
     */
    public class CarViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView image;
        public TextView vehicleModel,model,plateNumber;
        public RelativeLayout cardView;
        public ImageButton removeButton, favoriteButton;

        public CarViewHolder(View view) {
            super(view);
            image = (RoundedImageView)view.findViewById(R.id.ivImage);
            vehicleModel = (TextView)view.findViewById(R.id.tvVehicleModel);
            model = (TextView)view.findViewById(R.id.tvModel);
            plateNumber = (TextView)view.findViewById(R.id.tvPlateNumber);
            cardView = (RelativeLayout)view.findViewById(R.id.cardview);
            removeButton = (ImageButton) view.findViewById(R.id.btnRemove);
            favoriteButton = (ImageButton) view.findViewById(R.id.btnFavorite);
        }
    }

    /**
     * Holds its own references to the list, the listener and a separate database instance; the
     * listener must be set with setOnRemoveListener before any row is tapped, since the click
     * handlers call it without a null check.
     */
    public class CarListAdapter extends RecyclerView.Adapter<CarViewHolder> {

        public List<ST_CarModel> cars;
        public Context context;
        public CarListListener listener;
        public ObnoViaDatabase database;

        public CarListAdapter(Context context, List<ST_CarModel> cars) {
            this.context = context;
            this.cars = cars;
            this.database = new ObnoViaDatabase(context);
        }

        @Override
        public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.caruserdata_row_item, parent, false);
            return new CarViewHolder(view);
        }
        @Override
        public int getItemCount() {
            // The list must be non-null; an empty list shows no rows.
            return cars.size();
        }
        public void setOnRemoveListener(CarListListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(final CarViewHolder holder,@SuppressLint("RecyclerView") final int i) {

            // Glide loads the picture URL asynchronously into the rounded image, so the image may
            // appear after the text.
            Glide.with(context).load(cars.get(i).getPicture_car_url()).into(holder.image);
            holder.vehicleModel.setText(cars.get(i).getVehicle_model());
            holder.model.setText(cars.get(i).getModel());
            holder.plateNumber.setText(cars.get(i).getPlate_number());

            // Show car detail whenever it is clicked
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not the bind-time index, so a row moved
                    // since binding still reports its own car.
                    listener.onItemClicked(cars.get(holder.getAdapterPosition()));
                }
            });

            // Remove car data
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One listener serves both dialog buttons; only the positive button deletes.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:

                                    // When the deleted car is the favorite, each stored favorite
                                    // value is overwritten with a single space so no removed car's
                                    // data remains as current.
                                    if(cars.get(holder.getAdapterPosition()).getFavorite())
                                    {
                                        commonFunctions.updateBluetoothMAC(" ",context);
                                        commonFunctions.updateVehicle(context, " ");
                                        commonFunctions.updateModel(context, " ");
                                        commonFunctions.updateMatricula(context, " ");
                                        commonFunctions.updateVIN(context, " ");
                                        commonFunctions.updateKilometers(context,  " ");
                                        commonFunctions.updatePoliza(context,  " ");
                                        commonFunctions.updateInsuracecompany(context, " ");
                                    }
                                    // Despite its name, position holds the car's local row id,
                                    // which deleteNote uses.
                                    int position = cars.get(holder.getAdapterPosition()).getID();
                                    // The local row is removed before onRemoveClicked, so its
                                    // getAllCars reload no longer includes it.
                                    database.deleteNote(position);
                                    // The server delete uses the server id from getCarId and is
                                    // started without waiting for its result.
                                    HTTP_Async.deleteCar(context, cars.get(holder.getAdapterPosition()).getCarId());
                                    listener.onRemoveClicked();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    // The context is the activity passed to the adapter, which an AlertDialog
                    // needs to show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMessage);
                    builder.setMessage(R.string.delete_car).setPositiveButton(R.string.txt_yes, dialogClickListener)
                            .setNegativeButton(R.string.txt_no, dialogClickListener).show();

                }
            });

            // Update Favorite car
            if(cars.get(i).getFavorite())
            {
                // The icon reflects the stored favorite flag at bind time; the click handler below
                // changes it directly as well.
                holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_favorite_menu));
            }
            else
            {
                holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_favorite_border));
            }
            // Unlike the other handlers, this one uses the bind-time index i, so it refers to the
            // car that was at i when the row was bound.
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//se actualiza el local
                    // A car becomes favorite only from here; unmarking is handled in the else
                    // branch.
                    if(!cars.get(i).getFavorite())
                    {
                        // A car needs a non-empty VIN to become favorite; otherwise a warning
                        // toast is shown and nothing is saved or synced.
                        if(!cars.get(i).getVin_number().isEmpty()){

                            notifyItemChanged(i);
                            commonFunctions.updateBluetoothMAC(cars.get(i).getDevice_mac(), context);
                            holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_favorite_menu));
                            commonFunctions.updateVIN(context, cars.get(i).getVin_number());
                            cars.get(i).setFavorite(true);
                            database.updateCarFavorite(cars.get(i));
                            database.updateCar(cars.get(i));
                            commonFunctions.updateVehicle(context, cars.get(i).getVehicle_model());
                            commonFunctions.updateModel(context, cars.get(i).getModel());
                            commonFunctions.updateMatricula(context, cars.get(i).getPlate_number());
                            commonFunctions.updateVIN(context, cars.get(i).getVin_number());
                            commonFunctions.updateKilometers(context, cars.get(i).getNumber_of_kilometers());
                            commonFunctions.updateInsuracecompany(context, cars.get(i).getInsurance_company_name());
                            commonFunctions.updatePoliza(context, cars.get(i).getPoliza());
                            // Marks that the server must be told and the list reloaded after this
                            // branch.
                            refreshPending=true;
                        }
                        else{
                            // No sync or reload happens for a rejected favorite.
                            refreshPending=false;
                            Toast_Dynamic.warningMessage(context, "No puede ser favorito sin Nº Bastidor");

                        }

                    }
                    else
                    {
                        //Comprobar que hay algún otro favorito

                        cars.get(i).setFavorite(false);
                        // The flag is cleared before the scan, so the scan counts only other
                        // favorite cars in the list.
                        notifyItemChanged(i);

                        // Example: with A favorite and B not, tapping A clears A, the scan finds
                        // none, and A is marked favorite again with a warning; with both favorite,
                        // A stays cleared and is synced.
                        boolean hasFavorite= false;
                        for(int j= 0; j<cars.size();j++)
                        {
                            if(cars.get(j).getFavorite())
                            {
                                hasFavorite=true;
                            }
                        }

                        // No favorite remains, so the tapped car is restored as favorite and saved
                        // again, and no sync runs.
                        if(!hasFavorite)
                        {
                            //Aqui es que no ha encontrado ningún favorito
                            Toast_Dynamic.warningMessage(context, "Debe haber al menos un favorito");
                            notifyItemChanged(i);
                            holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_favorite_menu));
                            commonFunctions.updateBluetoothMAC(cars.get(i).getDevice_mac(), context);

                            if(!cars.get(i).getVin_number().isEmpty()){
                                commonFunctions.updateVIN(context, cars.get(i).getVin_number());
                            }
                            // The flag is set back after the updates above so the database writes
                            // store it as favorite.
                            cars.get(i).setFavorite(true);
                            database.updateCarFavorite(cars.get(i));
                            database.updateCar(cars.get(i));
                            refreshPending=false;
                        }
                        else
                        {
                            // Another favorite exists, so the cleared flag is saved and a sync
                            // follows.
                            holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_favorite_border));
                            notifyItemChanged(i);
                            database.updateCarFavorite(cars.get(i));
                            database.updateCar(cars.get(i));
                            refreshPending=true;
                        }
                    }

                    // Runs only when the favorite set changed, after a successful mark or an
                    // unmark that left another favorite.
                    if(refreshPending){
                        // The plate is read before the list is refilled, since afterwards index i
                        // may refer to a different car.
                        HTTP_Sync.updateVehicleFavorite(cars.get(i).getPlate_number(), context);

                        // cars here is the adapter's own list, filled in place so the adapter
                        // keeps the same list object.
                        if(cars != null) {
                            cars.clear();
                            cars.addAll(database.getAllCars());
                        }

                        // Detaching and reattaching the adapter and layout manager makes the list
                        // rebind every row, refreshing all favorite icons.
                        recyclerView.setAdapter(null);
                        recyclerView.setLayoutManager(null);

                        // Reattaches the activity's current adapter, which is the one built by the
                        // latest reload.
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(layoutManager);

                        if(adapter != null){
                            // Marks the whole data set changed, since several rows' favorite flags
                            // may differ after the reload.
                            adapter.notifyDataSetChanged();
                        }
                        refreshPending=false;
                    }

                }
            });
        }
    }

    /**
     * Shows a progress dialog and POSTs the app user id as JSON; the response's estado field
     * selects between storing the server's cars locally and showing the stored ones.
     */
    public void retrieveVehicleData()
    {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessage("\t"+getResources().getString(R.string.pd_loading_vehicles));
        progressDialog.show();

        // Final so the response callback can use it; it shadows the activity's database field.
        final ObnoViaDatabase database = new ObnoViaDatabase(this);

        String url = "https://vehicles-backend.example/retrieve-vehicle-data";
        JSONObject jsonBody = new JSONObject();

        try {
            // If putting the id fails, the error is only printed and the body is sent without
            // user_id.
            jsonBody.put("user_id", commonFunctions.getAppUserID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is cancelled first so it closes on this path even when a later
                    // lookup throws.
                    progressDialog.cancel();
                    String estado = response.getString("estado");
                    String mensaje = response.getString("mensaje");
                    String id = response.getString("id");
                    Log.v("CarApp", estado+"-"+mensaje+"-"+id);
                    // Only estado values 1 and 2 change the list; any other value just closes the
                    // dialog.
                    switch(estado){
                        case "1": {
                            // Getting car information data
                            JSONArray carJsonArray = response.getJSONArray("0");
                            // With an empty array this new list stays empty but no adapter is set,
                            // and the stored cars are left untouched.
                            cars = new ArrayList<>();

                            // The local table is cleared only when the server returned at least
                            // one car, so an empty reply never wipes stored cars.
                            if(carJsonArray.length() > 0) {
                                // Firstly, remove records
                                database.DeleteCars();

                                // Then, add records to DB again.
                                try {
                                    // Each array entry becomes one ST_CarModel and one inserted
                                    // row, in server order.
                                    for (int i = 0; i < carJsonArray.length(); i++) {

                                        final ST_CarModel car = new ST_CarModel();

                                        // Only a favorite value of 1 counts as favorite; any other
                                        // integer clears the flag.
                                        car.setFavorite(carJsonArray.getJSONObject(i).getInt("favorite") == 1);

                                        car.setPicture_car_url(carJsonArray.getJSONObject(i).getString("picture_car_url"));
                                        // The server id is kept in carId and used for remote
                                        // deletes.
                                        car.setCarId(carJsonArray.getJSONObject(i).getString("id"));

                                        String sDate_carnet = carJsonArray.getJSONObject(i).getString("date_carnet");
                                        // Server dates arrive year-month-day, as the table keeps
                                        // them; getAllCars shows them day-month-year.
                                        car.setDate_carnet(sDate_carnet);

                                        String sDate_pass_itv = carJsonArray.getJSONObject(i).getString("date_pass_itv");
                                        car.setDate_pass_itv(sDate_pass_itv);

                                        String sDate_renew_driving_insurance = carJsonArray.getJSONObject(i).getString("date_renew_driving_insurance");
                                        car.setDate_renew_driving_insurance(sDate_renew_driving_insurance);

                                        car.setPoliza(carJsonArray.getJSONObject(i).getString("poliza"));
                                        car.setDevice_mac(carJsonArray.getJSONObject(i).getString("device_mac"));
                                        car.setEmail(carJsonArray.getJSONObject(i).getString("email"));
                                        car.setInsurance_company_name(carJsonArray.getJSONObject(i).getString("insurance_company_name"));
                                        car.setModel(carJsonArray.getJSONObject(i).getString("model"));
                                        car.setNumber_of_kilometers(carJsonArray.getJSONObject(i).getString("number_of_kilometers"));
                                        car.setPhoneNumber(carJsonArray.getJSONObject(i).getString("phone_number"));
                                        car.setPlate_number(carJsonArray.getJSONObject(i).getString("plate_number"));
                                        car.setVehicle_model(carJsonArray.getJSONObject(i).getString("vehicle_model"));
                                        car.setVin_number(carJsonArray.getJSONObject(i).getString("vin_number"));
                                        // The server's user_id field is stored as the user name,
                                        // which onItemClicked later passes as username.
                                        car.setUserName(carJsonArray.getJSONObject(i).getString("user_id"));

                                        cars.add(car);
                                        // Inserted rows are later read back with their local ids;
                                        // the in-memory car built here is not used for the
                                        // adapter.
                                        database.insertCar(car);
                                    }
                                    // The rows just stored carry the local ids that a delete needs.
                                    cars = database.getAllCars();
                                    // A new adapter is built on each successful fetch, so the new
                                    // list also needs the listener set before taps.
                                    adapter = new CarListAdapter(CarUserData.this, cars);
                                    adapter.setOnRemoveListener(CarUserData.this);
                                    recyclerView.setAdapter(adapter);

                                    if(adapter != null){
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ex) {
                                    // An exception inside the loop is caught here, after
                                    // DeleteCars has run, so the rows inserted before it remain
                                    // and the adapter is not rebuilt.
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                        // Estado 2 shows whatever cars are already stored locally, without
                        // changing the database.
                        case "2": {
                            Log.i("CarApp",mensaje);
                            Log.i("CarApp",id);

                            // The empty list is replaced at once by the stored cars.
                            cars = new ArrayList<>();
                            cars = database.getAllCars();
                            adapter = new CarListAdapter(CarUserData.this, cars);
                            adapter.setOnRemoveListener(CarUserData.this);
                            recyclerView.setAdapter(adapter);

                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                } catch (Exception ex){
                    // Catches a missing estado, mensaje or id key as well, since getString throws
                    // for an absent key, and closes the dialog.
                    Log.e("Volley vehicle Data: ", ex.getMessage());
                    progressDialog.cancel();
                }
            }
        }, new Response.ErrorListener() {

            // A network or HTTP error only logs and closes the dialog, leaving the list without an
            // adapter.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("CarApp", "Error Volley CarUser: " + error);
                progressDialog.cancel();
            }
        }

        ){

            // Uses Volley's parameter encoding, which defaults to UTF-8, in the content type.
            @Override
            public String getBodyContentType() {
                return "application/json; charset="+getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                // The map supplies the Content-Type and Accept headers for the JSON request and
                // response.
                Map<String,String> highTimeouts = new HashMap<>();
                highTimeouts.put("Content-Type", "application/json; charset=utf-8");
                highTimeouts.put("Accept", "application/json");
                return highTimeouts;
            }
        };
        // The first attempt waits 10000 ms; with Volley's defaults of one retry and a backoff
        // multiplier of 1, the retry waits 10000 + 10000 × 1 = 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }
}
