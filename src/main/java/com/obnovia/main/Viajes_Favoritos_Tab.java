/*
 * Shows the signed-in user's favourite trips in a single-column list and lets the user edit a
 * trip's comment, remove it from favourites, or share it with a phone contact. LoadFavoritesTask
 * reads the trips from the local ObnoViaDatabase off the main thread. It then either installs a
 * favoritosAdapter or shows the error image and message. Comment edits and removals are written to
 * the local database and also sent to the server through HTTP_Async. Sharing needs READ_CONTACTS:
 * the share dialog starts a contact picker with request code 1, and onActivityResult fills the
 * shared contact fields that the share button later sends. Permission requests use code 33.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTrips;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTripsDetail;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//  --- FRAGMENT --- > VIAJES -> FAVORITOS

public class Viajes_Favoritos_Tab extends Fragment {

    public RecyclerView  recyclerView;
    public favoritosAdapter adapter;
    public View rootView;
    public ProgressBar progressBar;
    /**
     * Set to true in onPreExecute and back to false in onPostExecute; onCreateView starts a new
     * load only while this is false, so a view recreated during a running load does not start a
     * second task.
     */
    public boolean loading=false;
    /**
     * Created in ShowInfoShare and read later by onActivityResult and showEmailDialog to fill the
     * contact, photo and email views, so those two expect the share dialog to have been built
     * first.
     */
    public Dialog shareDialog;
    public String email;
    /**
     * Filled from the most recent contact pick in onActivityResult and read when the share button
     * is pressed.
     */
    public String contactName;
    /**
     * Holds the picked contact's number, or the typed email when the contact has none;
     * showEmailDialog overwrites it on OK.
     */
    public String contactNumber;
    public Uri contactUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView=inflater.inflate(R.layout.viajes_favoritos, container, false);

        setHasOptionsMenu(true);


        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // A span count of 1 lays the items out as one vertical column, one trip per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(manager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);

        // The flag keeps a recreated view from queueing another load while one is still in
        // progress.
        if(!loading) {
            new LoadFavoritesTask().execute();
        }

        return rootView;

    }


    /****************************************
     *   favoritos Task
     ***************************************/
    public class LoadFavoritesTask extends AsyncTask<Void, Void,Void> {

        /**
         * Stays empty unless doInBackground finds at least one trip; onPostExecute compares it
         * with "success" to choose between the list and the error views.
         */
        public String result= "";
        public ObnoViaDatabase database;
        /**
         * Replaced wholesale in doInBackground by the list the database returns, so the clear in
         * onPreExecute only empties the initial list.
         */
        public List<ST_Viajes_FavoriteTrips> favoriteTrips = new ArrayList<>();


        public LoadFavoritesTask() {

        }

        /*****************************
         onPreExecute()
         ****************************/
        @Override
        public void onPreExecute() {
            // Runs on the UI thread before any background work, so onCreateView sees the flag at
            // once.
            loading=true;

            favoriteTrips.clear();

            progressBar.setVisibility(View.VISIBLE);  // muestra el ProgressBar
            recyclerView.setVisibility(View.GONE);   // no muestra el RecyclerView

            // The database object is built here on the UI thread because doInBackground needs it
            // and has no view access.
            database = new ObnoViaDatabase(getContext());

            super.onPreExecute();

        }


        @Override
        public Void doInBackground(Void... params) {



            // Runs on a worker thread, keeping the database read off the main thread.
            favoriteTrips = database.getFavoriteTrips();

            // An empty list leaves result empty, which sends onPostExecute to the error views
            // instead of an empty list.
            if(favoriteTrips.size() > 0) {

                result = "success";
            }

            return null;
        }

        /*****************************
         onPostExecute()
         ****************************/
        @Override
        public void onPostExecute(Void v) {

            super.onPostExecute(v);

            // The progress bar is hidden and the list shown in both outcomes; on failure the list
            // simply stays empty.
            progressBar.setVisibility(View.GONE);  // no muestra el ProgressBar
            recyclerView.setVisibility(View.VISIBLE);  // muestra el RecyclerView


            if (result.equals("success")) {

                // Stored in the fragment field so the dialog callbacks inside the adapter can call
                // adapter.notifyDataSetChanged after changing a trip.
                adapter = new favoritosAdapter(getActivity(),favoriteTrips);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {

                // The error image and message are only ever made visible here; nothing in this
                // fragment hides them again.
                ImageView failure = (ImageView)rootView.findViewById(R.id.error_image);
                failure.setVisibility(View.VISIBLE);
                TextView mensaje = (TextView)rootView.findViewById(R.id.mensaje_error);
                mensaje.setVisibility(View.VISIBLE);

            }

            loading = false;
        }
    }


    /**************************************
     *  favoritosAdapter (RecyclerView)
     ***************************************/
    public class favoritosAdapter extends RecyclerView.Adapter<favoritosAdapter.ViewHolder>{


        public Context context;
        /**
         * The constructor replaces this with the caller's list itself, so removals in the
         * favourite dialog change the same list the load task built.
         */
        public List<ST_Viajes_FavoriteTrips> trips = new ArrayList<>();

        public favoritosAdapter(Context context,List<ST_Viajes_FavoriteTrips> trips ) {
            this.context = context;
            this.trips = trips;
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        @Override
        public void onBindViewHolder (final ViewHolder holder, final int position) {

            // Final so the click listeners below, which run later, can act on the trip bound to
            // this row.
            final ST_Viajes_FavoriteTrips mItem = trips.get(position);

            holder.userName.setText(mItem.get_startCountry());
            holder.stopAddress.setText(mItem.get_startAddress());

            // Dividing by 1000.0 turns the stored distance into kilometres; the "####" pattern has
            // no fraction digits and rounds half-even, so 12500 becomes 12.5 and shows as "12 km",
            // while 12600 shows as "13 km".
            double distanceKm = mItem.get_tripDistance()/1000.0;

            DecimalFormat decimalFormat_1 = new DecimalFormat("####");
            String dist = decimalFormat_1.format(distanceKm);
            dist = dist + " km";
            holder.distance.setText(dist);

            // Also has no fraction digits, so a rating of 3.6 shows as "4" and 2.5 shows as "2"
            // under half-even rounding.
            DecimalFormat decimalFormat_3 = new DecimalFormat("###");
            String evaluation = decimalFormat_3.format(mItem.get_evaluationTrip());
            holder.rating.setText(evaluation);

            // Keeps only the first ten characters of the start time; a shorter string would throw
            // StringIndexOutOfBoundsException.
            String sDate = mItem.get_startTime().substring(0,10);
            holder.date.setText(sDate);


            // Only one photo is shown, taken from the first of Photo_1, Photo_2 and Photo_3 that
            // is neither null (a slot left empty when the favourite was saved) nor the "No Photo"
            // marker.
            if(mItem.get_Photo_1() != null && !mItem.get_Photo_1().equals("No Photo")) {  // hay foto

                // Visibility is set back each time because a recycled holder may have had its
                // photo hidden by the final else branch for an earlier trip.
                holder.photo.setVisibility(View.VISIBLE);
                final File file = new File(mItem.get_Photo_1());
                // Glide loads the local file resized to 300 by 200 pixels and fitted inside the
                // view, shows the "not available" drawable if the file cannot be decoded, and
                // fades the image in.
                Glide.with(context)
                        .load(file)
                        .override(300, 200)
                        .fitCenter()
                        .error(getResources().getDrawable(R.drawable.photo_not_available))
                        .animate(R.anim.fade_in)
                        .into(holder.photo);
            } else {

                if(mItem.get_Photo_2() != null && !mItem.get_Photo_2().equals("No Photo")) {  // hay foto

                    holder.photo.setVisibility(View.VISIBLE);
                    final File file = new File(mItem.get_Photo_2());
                    Glide.with(context)
                            .load(file)
                            .override(300, 200)
                            .fitCenter()
                            .error(getResources().getDrawable(R.drawable.photo_not_available))
                            .animate(R.anim.fade_in)
                            .into(holder.photo);
                } else {
                    if(mItem.get_Photo_3() != null && !mItem.get_Photo_3().equals("No Photo")) { // hay foto

                        holder.photo.setVisibility(View.VISIBLE);
                        final File file = new File(mItem.get_Photo_3());
                        Glide.with(context)
                                .load(file)
                                .override(300, 200)
                                .fitCenter()
                                .error(getResources().getDrawable(R.drawable.photo_not_available))
                                .animate(R.anim.fade_in)
                                .into(holder.photo);
                    } else {
                        // Cancels any load still pending for this recycled view, so a request
                        // started for an earlier trip cannot fill the hidden view later.
                        Glide.clear(holder.photo);
                        holder.photo.setVisibility(View.GONE);
                    }
                }
            }

            // The comment view is filled for non-null comments and emptied and hidden otherwise.
            if (mItem.get_comments() != null) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(mItem.get_comments());
            } else {
                holder.content.setText("");
                holder.content.setVisibility(View.GONE);
            }


            // Click en el botón "Comentar"
            holder.commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Get the layout inflater
                    LayoutInflater li = LayoutInflater.from(getContext());
                    // Inflated without a parent because the dialog supplies the container for this
                    // view.
                    final View promptsView = li.inflate(R.layout.viajes_edit_description, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogMessage);
                    builder.setView(promptsView);

                    final EditText text = (EditText) promptsView.findViewById(R.id.edittext);
                    // Pre-fills the editor with the current comment, so OK with no change saves
                    // the same text again.
                    text.setText(mItem.get_comments());

                    // Not cancelable, so only OK or Cancel closes the editor; tapping outside or
                    // pressing back leaves it open.
                    builder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The in-memory trip is updated and the list redrawn
                                            // before saving, so the new comment shows even while
                                            // the local write and server request are still
                                            // running.
                                            mItem.set_comments(text.getText().toString());
                                            adapter.notifyDataSetChanged();
                                            saveFavoriteTrip(mItem);

                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });

            // Click en el botón "Share"
            holder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The trip is passed through so the share button can send its number, start
                    // time and comment.
                    ShowInfoShare(getActivity(),mItem);
                }
            });


            // Click en el botón "Favorito"
            holder.likeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Asks for confirmation before a trip is removed from favourites.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(),R.style.MyDialogThemeException);
                    builder.setTitle(R.string.dialog_favorite);
                    builder.setMessage(R.string.dialog_message_favorite);
                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {


                            // Removes the entry at the position this row was bound with from the
                            // shared list, then redraws every row.
                            trips.remove(position);
                            adapter.notifyDataSetChanged();

                            // A fresh database object is opened for this removal and closed once
                            // both local changes are made.
                            ObnoViaDatabase database = new ObnoViaDatabase(getContext());
                            /// se cambia si el viaje está en favoritos en Trips a '0' <no>
                            database.updateTrips(mItem.get_startTime(),mItem.get_stoptime(),mItem.get_tripNumber(),"0");
                            // Deletes the local favourite row matched by user, start time, stop
                            // time and trip number.
                            database.deleteFavoriteTrip(mItem.getUser(),mItem.get_startTime(),
                                                        mItem.get_stoptime(),mItem.get_tripNumber());
                            // The server copy is removed through the same four keys, after the
                            // local changes.
                            HTTP_Async.deleteFavoriteTrip(getContext(),mItem.getUser(),
                                                          mItem.get_tripNumber(),mItem.get_startTime(),mItem.get_stoptime());
                            database.close();

                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            //  El View 'v'  tiene toda la configuración 'XML' para cada Item
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viajes_favoritos_lv_detail,parent,false);

            return new ViewHolder(v);
        }


        @Override
        public long getItemId(int i) {
            // The item id is just the adapter position.
            return i;
        }


        //Esta clase interna, proporciona el TextView y el ImageView que hay en cada item
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView userName, stopAddress, date, distance, rating, content;
            public ImageView likeButton, commentButton, shareButton, photo;

            public ViewHolder(View itemView) {
                super(itemView);

                userName = (TextView) itemView.findViewById(R.id.txt_user);
                stopAddress = (TextView) itemView.findViewById(R.id.text_stopAddress);
                date = (TextView) itemView.findViewById(R.id.txt_date);
                distance = (TextView) itemView.findViewById(R.id.txt_km);
                rating = (TextView) itemView.findViewById(R.id.txt_valoracion);
                likeButton = (ImageView) itemView.findViewById(R.id.bt_like);
                commentButton = (ImageView) itemView.findViewById(R.id.bt_comment);
                shareButton = (ImageView) itemView.findViewById(R.id.bt_share);
                photo = (ImageView) itemView.findViewById(R.id.photo_content);
                content = (TextView) itemView.findViewById(R.id.text_content);

            }
        }

    }


    /**********************************
     * Grabar favoritos
     ********************************/
    public final void saveFavoriteTrip(ST_Viajes_FavoriteTrips trip) {
        /// Grabar en la base de datos local
        ST_Viajes_FavoriteTripsDetail favoriteTrip = new ST_Viajes_FavoriteTripsDetail();

        // Long.parseLong throws NumberFormatException if the trip number string is not a plain
        // integer, which stops the save before either write.
        favoriteTrip.setUser(trip.getUser());  // user id
        favoriteTrip.setTripNumber(Long.parseLong(trip.get_tripNumber())); // tripId
        favoriteTrip.setTimeStart(trip.get_startTime());
        favoriteTrip.setTimeStop(trip.get_stoptime());
        // All three photo slots and the comment are copied, so the update writes the full
        // favourite record and not only the comment.
        favoriteTrip.setPhoto_1(trip.get_Photo_1());
        favoriteTrip.setPhoto_2(trip.get_Photo_2());
        favoriteTrip.setPhoto_3(trip.get_Photo_3());
        favoriteTrip.setComment(trip.get_comments());


        // The local database is updated and closed before the server request is queued.
        ObnoViaDatabase database = new ObnoViaDatabase(getContext());
        database.updateFavoriteTrip(favoriteTrip);
        database.close();

        /// Grabar los favoritos en el servidor
        HTTP_Async.updateFavoriteTrip(getContext(),trip.getUser(),trip.get_tripNumber(),trip.get_startTime(),trip.get_stoptime(),
                                      trip.get_Photo_1(),trip.get_Photo_2(),trip.get_Photo_3(),trip.get_comments());
    }



    /***************************************
     * Show Info Share
     * ***************************************/
    public void ShowInfoShare(final Activity context, final ST_Viajes_FavoriteTrips trip) {

        // The share dialog is built only when contact access is granted; otherwise showPermission
        // explains the need, and after a grant the user has to press share again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // Kept in a field so onActivityResult can fill its contact views once the picker
            // returns.
            shareDialog = new Dialog(context,R.style.DialogMessage);

            shareDialog.setContentView(R.layout.viajes_share_contacts);
            shareDialog.setTitle("Compartir Viaje");

            // The view with id webView is used as a TextView that holds the share instructions.
            TextView mensaje = (TextView) shareDialog.findViewById(R.id.webView);
            mensaje.setText(R.string.dialog_message_share_trip);

            Button button = (Button) shareDialog.findViewById(R.id.button_share);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Both checks must pass; a missing network and an unreachable one show the
                    // same toast and keep the dialog open.
                    if (Connectivity.isNetworkAvailable(getContext())) {
                        if (Connectivity.isReachable(getContext())) {


                            // contactName and contactNumber come from the most recent contact pick
                            // in onActivityResult; for a contact without a number, contactNumber is
                            // the email typed in showEmailDialog.
                            HTTP_Async.shareTripsAmongUsers(getContext(),
                                    commonFunctions.getAppUserID(getContext()),   // app user
                                    contactName,                                       // contact name
                                    contactNumber,                                     // contact number
                                    trip.get_tripNumber(),             // trip id
                                    trip.get_startTime(),              // start date/time
                                    trip.get_comments());                                // comments

                            // The dialog closes only after the share request has been handed to
                            // HTTP_Async.
                            shareDialog.cancel();

                        } else {
                            Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.no_network_connection));
                        }
                    } else {
                        Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.no_network_connection));
                    }
                }
            });

            Button button2 = (Button) shareDialog.findViewById(R.id.button_select);
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Pick a contact
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 1 is the code onActivityResult matches to handle the picked
                    // contact.
                    startActivityForResult(intent, 1);

                }
            });

            // onActivityResult makes the share button visible after a contact is picked.
            shareDialog.show();

        } else {

            showPermission("Solicitud Permiso Contactos",getResources().getString(R.string.permisonContact),Manifest.permission.READ_CONTACTS);
        }
    }


    /**
     * Asks for an email when the picked contact has no phone number; OK stores the text in both
     * email and contactNumber, so the share button sends the email where a number would go, and
     * shows it in the share dialog.
     */
    public final void showEmailDialog() {

        final EditText input = new EditText(getContext());

        final TextView emailText = (TextView) shareDialog.findViewById(R.id.email);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogMessage);

        builder.setTitle(R.string.builder_mobile);
        builder.setMessage(R.string.dialog_no_phone);
        builder.setCancelable(false);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                email = input.getText().toString();
                contactNumber = email;
                emailText.setText(email);
                dialog.dismiss();
            }
        });

        // show builds and displays the dialog, and getButton only returns the positive button
        // after that, so the disabling step has to come after this call.
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        /// verifica que _email sea correcto para habilitar el botón "OK"
        final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // OK starts disabled and only the text watcher below enables it, so an invalid address can
        // never be confirmed.
        button.setEnabled(false);


        // set the input type
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {

                // Checked on every edit, so deleting characters from a valid address disables OK
                // again.
                if(isEmailValid(input.getText().toString())){
                    button.setEnabled(true);
                } else  {
                    button.setEnabled(false);
                }


            }
        });

    }


    /**********************************************
     * isEmailValid
     ********************************************/
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        if (email!=null) {
            if (!TextUtils.isEmpty(email)) {
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    /**********************************************
     * onActivityResult
     *********************************************/
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {


            // Request code 1 comes from the contact picker started in the share dialog.
            case (1):
                // A cancelled pick returns no data, so the earlier contact fields and dialog views
                // stay as they were.
                if (data != null) {

                    // Get the URI that points to the selected contact
                    contactUri = data.getData();

                    // Name and number are read through the picked contact's URI and kept in fields
                    // for the share button.
                    contactName = commonFunctions.retrieveContactName(getActivity(),contactUri);
                    contactNumber = commonFunctions.retrieveContactNumber(getActivity(),contactUri);

                    TextView name = (TextView) shareDialog.findViewById(R.id.contact);
                    name.setText(contactName);

                    commonFunctions.retrieveContactNumber(getActivity(),contactUri);

                    // Shows the contact's photo in the share dialog's round image view.
                    RoundedImageView roundedImageView = (RoundedImageView) shareDialog.findViewById(R.id.img_contact);
                    roundedImageView.setImageBitmap(commonFunctions.retrieveContactPhoto(getActivity(), contactUri));

                    // "No Phone" is the marker for a contact without a number; the user is then
                    // asked for an email, which replaces contactNumber when confirmed.
                    if (contactNumber.equals("No Phone")) {

                        Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.user_no_email));
                        showEmailDialog();

                    } else {
                        TextView phone = (TextView) shareDialog.findViewById(R.id.email);
                        phone.setText(contactNumber);
                    }

                    // The share button is revealed after any successful pick, including one still
                    // waiting for an email.
                    shareDialog.findViewById(R.id.button_share).setVisibility(View.VISIBLE);

                }
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Code 33 is the one used by showPermission when it requests contact access.
            case 33: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted!
                    Toast_Dynamic.successMessage(getContext(),"Permiso Activado");

                } else {
                    // permission denied
                    Toast_Dynamic.errorMessage(getContext(),"Permiso Denegado !!!");
                }

                // Only a toast reports the outcome; the share dialog is not opened here.
                return;
            }
        }

    }

    /**
     * Explains why a permission is needed; "Ajustes" requests it with code 33 only while
     * READ_CONTACTS is still denied, and "Cancelar" just closes the dialog.
     */
    public void showPermission(String title, String message, final String permission) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(),R.style.DialogMessage);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    // No explanation needed, we can request the permission.
                    requestPermissions(
                            new String[]{permission},
                            33);

                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();

        alertDialog = builder.show();

        // The buttons exist only after show, and are null-checked before being recoloured.
        Button buttonPos = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonPos != null) {
            buttonPos.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_500));
        }
        Button buttonNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNeg != null) {
            buttonNeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary_dark));
        }
    }

}
