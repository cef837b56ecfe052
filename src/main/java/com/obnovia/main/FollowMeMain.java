/*
 * Lists the drivers stored in the local FollowMeDatabase, marks each as active and authorized from
 * backend replies, and lets the user add a driver from contacts, delete one with a long press, or
 * open the map for the checked ones. onCreate loads the stored rows into users, joins their emails
 * with ";" and calls getUserLocation on a background thread. That method posts the list, builds
 * activeUsers and hops to the UI thread to call retrieveAtuhorizedUsers, whose Volley reply fills
 * authorizedUsers and calls refreshUsers. refreshUsers merges both flags into users, rebuilds the
 * adapter and row listeners, then runs the contacts permission check and creates the broadcast
 * receiver. An intent carrying "show_dialog" first opens an accept/decline dialog for an incoming
 * follow request.
 */
package com.obnovia.main;

import static android.Manifest.permission.READ_CONTACTS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obnovia.R;
import com.obnovia.provider.FollowMeDatabase;
import com.obnovia.structures.FollowMe.ST_AuthorizedUsers;
import com.obnovia.structures.FollowMe.ST_UserModel;
import com.obnovia.structures.FollowMe.User;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.FCM.FireMessage;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.SmoothCheckBox;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowMeMain extends AppCompatActivity {

    private static String logTag = "followme";

    /**
     * Read once in onCreate from commonFunctions.getPersonEmail; sent as "main_user" in both
     * backend position and follower requests and as the following side in UpdateFollowMe calls.
     */
    private String mainUserEmail;
    private FollowMeDatabase database;
    /**
     * The list the adapter shows, shared by reference with UserMenuRecyclerAdapter. onCreate fills
     * it from the database, addUser appends, refreshUsers updates its flags and confirmDeleteUser
     * removes by index, so list positions in the row listeners index straight into it.
     */
    private ArrayList<User> users;
    /**
     * Stays null until refreshUsers or addUser builds it, which is why the map button and onResume
     * check it before use.
     */
    private UserMenuRecyclerAdapter userAdapter;
    private Intent pendingIntent;
    /**
     * Created by createReceiver, which only runs at the end of refreshUsers; onResume and onPause
     * register and unregister whatever this holds at that moment.
     */
    private BroadcastReceiver receiver;

    //Datos de la autorización
    private List<ST_AuthorizedUsers> authorizedUsers = new ArrayList<>();
    /**
     * Set by findUser only when the lookup returns status "1"; it is then stored with the new
     * driver and used as the push target. A failed lookup leaves the previous value in place.
     */
    private String foundUserId;
    //Lista de correos
    private String userEmails = "";
    /**
     * Looked up again in refreshUsers, so it is assigned in both places before any adapter is set
     * on it.
     */
    ListView userListView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources load, so strings and layouts resolve in the
        // device's default language from the first inflate on.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 33 pairs with the requestPermissions call in showPermission. An empty result array,
        // which happens when the request is interrupted, is treated the same as a denial.
        switch (requestCode) {
            case 33:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast_Dynamic.errorMessage(FollowMeMain.this, "Permiso Denegado !!");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followme_main);

        // The intent is final because the dialog's click listeners below read extras captured from
        // it.
        final Intent intent = getIntent();
        mainUserEmail = commonFunctions.getPersonEmail(FollowMeMain.this);

        // A follow request arrives with "message" for the dialog body and "follow_user" for the
        // requesting user's email.
        if (intent.hasExtra("show_dialog")){
            AlertDialog.Builder builder;
            final String message = intent.getStringExtra("message");
            final String followUser = intent.getStringExtra("follow_user");
            builder = new AlertDialog.Builder(FollowMeMain.this, R.style.DialogMessage);
            builder.setTitle("Autorización Seguimiento Viajes");
            builder.setMessage(message);
            builder.setPositiveButton( R.string.aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Accepting posts an "update" for the pair (requesting user, this user) with
                    // status "1"; the begin date argument is a single space.
                    HTTP_Async.UpdateFollowMe(
                            followUser, FollowMeMain.this.mainUserEmail,
                            "1", " ","update");
                }
            });
            builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast_Dynamic.informationMessage(FollowMeMain.this,"Usuario no autorizado");
                    // hasUser calls findUser, which on success writes foundUserId; the push below
                    // targets that id, so the lookup has to run first. If the requester is not
                    // found, only the toast is shown.
                    if (FollowMeMain.this.hasUser(followUser)){
                        try {
                            String subject = FollowMeMain.this.mainUserEmail + " No te autoriza a seguir sus viajes.";
                            FireMessage To = new FireMessage(getResources().getString(R.string.menu_seguimiento),
                                    subject, followUser, FollowMeMain.this.foundUserId,"FollowMeMain");
                            To.sendToToken(FollowMeMain.this.foundUserId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // show() creates the dialog, and its buttons only exist after that, so getButton comes
            // after it; the null checks cover a dialog without that button.
            AlertDialog dialog = builder.show();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            if (positiveButton != null) {
                positiveButton.setTextColor(ContextCompat.getColor(FollowMeMain.this, R.color.orange_500));
            }

            if (negativeButton != null) {
                negativeButton.setTextColor(ContextCompat.getColor(FollowMeMain.this, R.color.color_primary_dark));
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Seguimiento de vehículos");
            actionBar.setSubtitle("Autorizada por el conductor");
            actionBar.setElevation(0);
        }

        // Every stored row becomes a User marked inactive with an empty avatar; the real active
        // and authorized flags arrive later through refreshUsers.
        database = new FollowMeDatabase(this);
        ArrayList<ST_UserModel> usersRecovered = database.getAllNotes();
        users = new ArrayList<>();

        for (int i=0; i<usersRecovered.size(); i++){
            User user = new User();
            user.setActive(false);
            user.setUserAvatar("");
            user.setUserEmail(usersRecovered.get(i).getEmail());
            user.setUserName(usersRecovered.get(i).getName());
            user.setUserPhoneNumber(usersRecovered.get(i).getPhone());
            users.add(user);

            // Emails are joined with ";" and no trailing separator, e.g. three stored users a, b
            // and c give "a;b;c". With no stored users the string stays empty.
            userEmails += user.getUserEmail();
            if (i < usersRecovered.size()-1)
                userEmails += ";";
        }

        // getUserLocation waits on HTTP_Sync.RequestPOST, so it runs off the main thread and hands
        // its results back through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                /* Get active status of each user */
                getUserLocation(userEmails);
            }
        }).start();

        userListView = findViewById(R.id.menu_recycler_view);
        FloatingActionButton fabFollowMe = findViewById(R.id.fabFollowMe);
        fabFollowMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the contacts permission, the contact picker opens under request code 7,
                // which onActivityResult handles; without it, the explanation dialog leads to the
                // permission request.
                if (ContextCompat.checkSelfPermission(FollowMeMain.this, READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED){
                    pendingIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(pendingIntent, 7);
                } else {
                    verifyContactPermissions();
                }
            }
        });

        FloatingActionButton fabFollowMap = findViewById(R.id.fabFollowMap);

        fabFollowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the list has been built there is nothing to select, so the user only gets
                // a hint.
                if (userAdapter != null) {
                Log.i(logTag,"clicking Map");
                String selected = "";
                for (int i = 0; i < userAdapter.getUsers().size(); i++) {
                    // isChecked is only toggled by the row click listener, and only for authorized
                    // users, so just authorized drivers end up here.
                    if (userAdapter.getUsers().get(i).isChecked) {
                        selected += userAdapter.getUsers().get(i).getUserEmail() + ";";
                    }
                }
                //delete last character
                if (selected.length() > 0) {
                    selected = selected.substring(0, selected.length() - 1);
                }
                // If nothing was checked, selected is still the initial empty literal, so the
                // comparison holds and the map does not open.
                if (selected == ""){
                    Toast_Dynamic.informationMessage(FollowMeMain.this,"Elija usuario activo y autorizado");
                    return;
                }

                pendingIntent = new Intent(FollowMeMain.this, FollowMeMap.class);
                // FollowMeMap receives the checked emails as one ";"-joined extra under "emails".
                pendingIntent.putExtra("emails", selected);
                startActivity(pendingIntent);
                } else {
                    Toast_Dynamic.informationMessage(FollowMeMain.this,"No hay usuarios que mostrar");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_followme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        // item1 opens the authorization screen, item2 opens the help address stored in the
        // ayuda_followme string resource, and item3 opens Amigos_Lista_amigos. Any other item goes
        // to the default handling.
        switch (id) {
            case R.id.item1:
                item.setChecked(true);
                intent = new Intent(FollowMeMain.this,Followme_Authorization.class);
                startActivity(intent);
                return true;
            case R.id.item2:
                item.setChecked(true);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ayuda_followme)));
                startActivity(intent);
                return true;
            case R.id.item3:
                intent = new Intent(FollowMeMain.this, Amigos_Lista_amigos.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Show no connection message*/
        boolean connected = Connectivity.hasInternet(this);
        if (!connected){
            Connectivity.noConnectionSnackBar(this, this.getWindow().getDecorView().getRootView());
        }
        //Para las notificaciones
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("registrationComplete"));
        // One receiver is registered under two filters; the single unregisterReceiver in onPause
        // removes both registrations. Only "registrationComplete" triggers any action inside it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("pushNotification"));
        // Clears the app's shown notifications each time the screen comes forward.
        FireMessage.clearNotifications(getApplicationContext());
        if (userAdapter != null)
            userAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume so the receiver only listens while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    //-------------------------MÉTODOS------------------------------------------

    private void addUser(String name, String phone, String email){

        // hasUser does the backend lookup and, on success, fills foundUserId, which the insert and
        // the push below rely on.
        boolean existUser = hasUser(email);

        /* User found in the system*/
        if (existUser){
            // Saves the driver locally together with the found id; a returned id of 0 is taken to
            // mean the email is already stored, and nothing else happens.
            long id = database.insertUser(name, email, phone,foundUserId);

            if (id == 0)
                Toast.makeText(FollowMeMain.this,"Usuario ya registrado",
                        Toast.LENGTH_LONG).show();
            else {
                String begin_date = DateFormat.format("yyyy-MM-dd hh:mm:ss", (new Date()).getTime()).toString();
                Log.e("error",begin_date);
                // Tells the backend about the new pair with status "0" and the current time as
                // begin date, then pushes an authorization request to the found id.
                HTTP_Async.UpdateFollowMe(this.mainUserEmail, email, "0",
                        begin_date,"insert");
                this.sendAuthorizationRequest(foundUserId);

                // The new driver is appended and all emails are rejoined with ";" so
                // getUserLocation asks for the whole list, not just the new entry.
                User test = new User();
                test.setUserName(name);
                test.setUserEmail(email);
                test.setUserPhoneNumber(phone);
                users.add(test);
                String emails = "";
                for (int i = 0; i < users.size(); i++) {
                    emails += users.get(i).getUserEmail();
                    if (i < users.size()-1)
                        emails += ";";
                }

                this.getUserLocation(emails);
                // A fresh adapter is set at once so the new row shows before refreshUsers rebuilds
                // it with updated flags.
                userAdapter = new UserMenuRecyclerAdapter(FollowMeMain.this,users);
                userListView.setAdapter(userAdapter);
                userAdapter.notifyDataSetChanged();
            }
        } else { /* User no found in the system*/
            // Drivers not known to the backend get an invitation instead. The number is prefixed
            // with +34 when it lacks it, e.g. "34 600" becomes "+34 600" and "600 123" becomes
            // "+34600 123"; spaces are then removed, giving "+34600" and "+34600123".
            String phone2 = "";
            if(phone.startsWith("34"))
                phone2 ="+" + phone;
            else{
                if(!phone.startsWith("+34"))
                    phone2 = "+34" + phone;
                else
                    phone2 = phone;
            }
            this.sendWhatsAppInvite(phone2.replace(" ",""));
        }
    }

    private boolean hasUser(String email){
        // Just a wrapper, so it has the same backend side effect on foundUserId.
        return this.findUser(email);
    }

    /**Retorna verdadero con el identificador del usuario. */
    public boolean findUser(String email){

        // Posts {"email": email} and returns true only when "estado" is "1", storing the reply's
        // "id" in foundUserId. Status "2", any other status or any exception during the read gives
        // false.
        boolean signinSuccess = false;
        JSONObject  getUser= new JSONObject();

        try {
            getUser.put("email", email);
        } catch (JSONException e) {
            Log.e("", "Error JSON Find User:" +
                    e.getMessage());
        }
        JSONObject jsonResponse = HTTP_Sync.RequestPOST(
                "https://backend.example/find-user-email",getUser);

        // "id" and "mensaje" are read before the status is checked, so a reply missing either one
        // throws, lands in the catch and returns false even with status "1".
        try {
            //Obtiene el valor según el identificador
            String status = jsonResponse.getString("estado");
            String userID = jsonResponse.getString("id");
            String message = jsonResponse.getString("mensaje");
            switch (status) {
                case "1":
                    signinSuccess = true;
                    this.foundUserId = jsonResponse.getString("id");
                    break;
                case "2":
                    break;
                default:
            }
        } catch (Exception e) {
            Log.e("Error HTTP_Sync ",e.getMessage());
        }
        return signinSuccess;
    }

    /**Retorna verdadero con datos de ubicación del usuario. */
    public boolean getUserLocation(String email){
        // Posts the ";"-joined email list with the main user, turns each returned entry into a
        // User carrying position and flags, then hands the result to retrieveAtuhorizedUsers on
        // the UI thread. It returns true only for status "1". For status "2" the follow-up runs
        // with an empty list, and an exception skips the follow-up entirely.
        boolean locationSuccess = false;
        JSONObject  getPositions= new JSONObject();
        final ArrayList<User> activeUsers = new ArrayList<>();

        try {
            getPositions.put("main_user", mainUserEmail);
            getPositions.put("email", email);
        } catch (JSONException e) {
            Log.e("", "Error JSON Find User:" +
                    e.getMessage());
        }

        JSONObject jsonResponse = HTTP_Sync.RequestPOST(
                "https://backend.example/retrieve-positions",
                getPositions);

        try {
            //Obtiene el valor según el identificador
            String status = jsonResponse.getString("estado");
            String userID = jsonResponse.getString("id");
            String message = jsonResponse.getString("mensaje");
            String active;
            JSONObject user;

            //Coloca todos los usuarios activos

            switch (status) {
                case "1":
                    // The entry count comes from the "id" field and the entries from the array
                    // under key "0", e.g. id "2" reads entries 0 and 1. A count larger than the
                    // array throws, which skips the UI update.
                    int cont = Integer.parseInt(jsonResponse.getString("id"));
                    JSONArray employees = jsonResponse.getJSONArray("0");
                    for (int i = 0; i < cont; i++) {
                        user = (JSONObject) employees.get(i);
                        User userActive = new User();

                        userActive.setLatitude(user.getString("latitude"));
                        userActive.setLongitude(user.getString("longitude"));
                        userActive.setUserEmail(user.getString("email"));
                        active = user.getString("status");
                        // Active only for a status of exactly "ongoing", and authorized only for a
                        // follow_status of exactly "1"; any other value gives false.
                        userActive.setActive(active.compareTo("ongoing") == 0);
                        String auth = user.getString("follow_status");
                        userActive.setAuthorized(auth.compareTo("1") == 0);
                        activeUsers.add(userActive);
                    }
                    //Obtiene el listado de autorizaciones
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The worker thread can finish after the activity is closed, and
                            // retrieveAtuhorizedUsers shows a ProgressDialog that needs a live
                            // window, so it only runs while the activity is alive.
                            if (!isFinishing() && !isDestroyed())
                                retrieveAtuhorizedUsers(FollowMeMain.this, activeUsers);
                        }
                    });
                    locationSuccess = true;
                    break;
                case "2":
                    // No positions: the authorizations are still fetched, so any stored drivers show.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // It is skipped when there are no stored users, since refreshUsers
                            // would have nothing to update.
                            if (!isFinishing() && !isDestroyed() && !users.isEmpty())
                                retrieveAtuhorizedUsers(FollowMeMain.this, activeUsers);
                        }
                    });
                    break;
                default:
            }
        } catch (Exception e) {
            Log.e("Error HTTP_Sync ",e.getMessage());
        }
        return locationSuccess;
    }

    /**Muestra un diálogo para solicitar el permiso indicado. */
    public void showPermission(String title, String message, final String permission){

        // Explains why a permission is needed. "Ajustes" requests it under code 33 only if it is
        // still missing, and "Cancelar" just closes the dialog. The only caller passes
        // READ_CONTACTS, which is also what the guard checks.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ContextCompat.checkSelfPermission(FollowMeMain.this, READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(FollowMeMain.this,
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

        builder.create();

        // Button colors can only be set after show(), once the buttons exist.
        AlertDialog dialog = builder.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
        }

        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker returns no intent, so nothing is read and no user is added.
        if (intent != null) {
            switch (requestCode) {
                case (7):
                    if (resultCode == Activity.RESULT_OK) {
                        Uri contactData = intent.getData();
                        // Reads the picked contact's display name, its phone flag and its _ID; the
                        // _ID is what keys the phone and email queries below.
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        String email = "";
                        String phone = "";
                        String name = "";
                        // If the cursor has no row, name, phone and email all stay empty strings.
                        if (c.moveToFirst()) {
                            name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            int hasNumber = Integer.valueOf(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                            if (hasNumber == 1) {
                                // Only the first phone number is kept: the loop reads one row,
                                // closes the cursor and breaks.
                                Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                                while (numbers.moveToNext()) {
                                    phone = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    numbers.close();
                                    break;
                                }
                            }

                            // Likewise, only the first email address of the contact is used.
                            Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
                            if (emailCur != null && emailCur.moveToFirst()) {
                                email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                emailCur.close();
                            }
                        }

                        // A warning appears when no email was found; addUser runs in either case
                        // with the values read.
                        if (email == "")
                            Toast_Dynamic.warningMessage(FollowMeMain.this,
                                    "Introduce el correo de Gmail en el contacto", true);
                        addUser(name, phone, email);
                    }
                    break;
            }
        }
    }

    public void openWhatsApp(String phoneNumber){

        try {

            // The message is the user's name followed by the shareAppFollowme text, sent through
            // WhatsApp's public send address. Failures, such as no app to handle the view intent,
            // are only printed.
            String text = commonFunctions.getPersonName(FollowMeMain.this) + " "
                    + getResources().getString(R.string.shareAppFollowme);

            Intent sendIntent = new Intent("android.intent.action.VIEW");
            String url = "http://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + text;
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAuthorizationRequest(String deviceID){
        String to = deviceID;
        // Pushes the request through FireMessage, with the menu_seguimiento string as title, this
        // user's email as sender and deviceID as the target token.
        try {
            String subject = this.mainUserEmail + " te pide permiso para realizar " +
                    "seguimiento a tus viajes, recuerda que tu puedes deshabilitar dicho perfmiso " +
                    "desde los ajustes.";
            FireMessage To = new FireMessage(getResources().getString(R.string.menu_seguimiento)
                    , subject,commonFunctions.getPersonEmail(FollowMeMain.this),to,"FollowMeMain");
            To.sendToToken(to);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWhatsAppInvite(String clientPhoneNumber){
        openWhatsApp(clientPhoneNumber);
    }

    /**Método para obtener autorizaciones de seguimiento por usuario principal. */
    public void retrieveAtuhorizedUsers(Context context, final ArrayList<User> activeUsers) {

        // Shows a progress dialog, posts {"main_user": ...} through the Volley queue, and on reply
        // rebuilds authorizedUsers before calling refreshUsers with the activeUsers passed in.
        // Volley delivers the reply on the main thread, so refreshUsers can touch views directly.
        // Each attempt times out after 10 seconds, using Volley's default retry count and backoff.
        final ProgressDialog progressDialog = new ProgressDialog(context,
                R.style.ProgressDialog);
        progressDialog.setMessage("\tBuscando a mis conductores...");
        progressDialog.show();

        final JSONObject mainUser = new JSONObject();

        try {
            mainUser.put("main_user", mainUserEmail);
            Log.v("followme", mainUser.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleySingleton.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://backend.example/find-my-followers",
                        mainUser,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Dismissed on any parsed reply; the later dismiss calls on
                                    // the same dialog are repeats.
                                    progressDialog.dismiss();
                                    String status, message, fecha;

                                    //asigning the response values to specific variables
                                    status = response.getString("estado");
                                    message = response.getString("mensaje");
                                    fecha = response.getString("id");

                                    switch (status) {
                                        // Each entry supplies "follow_user" as the email,
                                        // "follow_status" (authorized only when "1") and
                                        // "follow_requestdate".
                                        case "1":
                                            //Array of employees
                                            JSONArray employees = response.getJSONArray("0");

                                            Log.e("followme", "Datos: "+employees.toString());
                                            //Borrar antixgua de authorizaciones
                                            authorizedUsers = new ArrayList<>();
                                            authorizedUsers.clear();

                                            if (employees.length() > 0) {
                                                for (int i = 0; i < employees.length(); i++) {
                                                    ST_AuthorizedUsers newUser = new ST_AuthorizedUsers();
                                                    newUser.setEmail(employees.getJSONObject(i).getString("follow_user"));
                                                    String auth = employees.getJSONObject(i).getString("follow_status");
                                                    newUser.setauth(auth.compareTo("1") == 0);
                                                    newUser.setdate(employees.getJSONObject(i).getString("follow_requestdate"));
                                                    authorizedUsers.add(newUser);
                                                }
                                                //Ahora se debe recorrer y actualizar el contenido de autorizaciones

                                                FollowMeMain.this.refreshUsers(activeUsers);
                                            } else {
                                                progressDialog.dismiss();
                                                FollowMeMain.this.refreshUsers(activeUsers);
                                            }
                                            break;
                                        // With status "2" authorizedUsers is left as it was, so
                                        // refreshUsers applies whatever it held before. Any other
                                        // status rebuilds nothing.
                                        case "2":
                                            Log.i("followme", message);
                                            Log.i("followme", fecha);
                                            progressDialog.dismiss();
                                            FollowMeMain.this.refreshUsers(activeUsers);
                                            break;
                                    }
                                } catch (Exception ex) {
                                    Log.e("E Volley Show Queries: ", ex.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("followme", "Error Volley Maintenance: " + error);
                                progressDialog.dismiss();
                            }
                        }) {

                    @Override
                    public String getBodyContentType() {
                        // getParamsEncoding defaults to UTF-8 in Volley, which matches the
                        // Content-Type header set below.
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Accept", "application/json");
                        return params;
                    }
                }.setRetryPolicy(new DefaultRetryPolicy(10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        );

    }

    private void createReceiver(){
        // Only "registrationComplete" does anything: it subscribes this device to the "global"
        // messaging topic. "pushNotification" broadcasts are received but ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                }
            }
        };
    }

    /** Permissions access content */
    public void verifyContactPermissions(){
        // Shows the explanation dialog only when the contacts permission is still missing, so it
        // is silent on later refreshes once granted.
        if (ContextCompat.checkSelfPermission(FollowMeMain.this, READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED){
            this.showPermission("Solicitud Permiso Contactos",
                    getResources().getString(R.string.permisonContact), READ_CONTACTS);
        }
    }

    /**
     * position indexes users, and the long-click listener reads the email at that same index, so
     * both refer to the same row.
     */
    private void confirmDeleteUser(final String email, final int position){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(FollowMeMain.this, R.style.DialogMessage);
        builder.setTitle("Eliminación conductor");
        builder.setMessage(R.string.deleteConductor);
        builder.setPositiveButton( R.string.aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The local row is deleted first; only when that succeeds is the backend told to
                // "delete" the pair and the in-memory row removed.
                boolean deleted = database.deleteUser(email);

                if (deleted){
                    HTTP_Async.UpdateFollowMe(
                            FollowMeMain.this.mainUserEmail, email, "0",
                            "","delete");
                    // The adapter shares this list, so notifying it is enough to redraw without
                    // the row.
                    users.remove(position);
                    if (userAdapter != null)
                        userAdapter.notifyDataSetChanged();
                    Toast_Dynamic.successMessage(FollowMeMain.this,
                            "Conductor eliminado");

                }else {
                    Toast_Dynamic.errorMessage(FollowMeMain.this,
                            "Error eliminando al conductor");
                }
            }
        });

        builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(FollowMeMain.this, R.color.orange_500));
        }

        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(FollowMeMain.this, R.color.color_primary_dark));
        }
    }

    /** Función para validar los permisos y colocar a habilitados usuarios que
     * lo tienen */
    private void refreshUsers(ArrayList<User> activeUsers){

        // Copies the active flag from activeUsers and the authorized flag from authorizedUsers
        // onto each user with the same email. A later match overwrites an earlier one, and a user
        // with no match keeps its old flags, e.g. one stored as inactive in onCreate stays
        // inactive.
        for (int i=0; i < this.users.size(); i++){
            for (int j=0; j < activeUsers.size();j++){
                if (activeUsers.get(j).getUserEmail().compareTo(users.get(i).getUserEmail()) == 0) {
                    users.get(i).setActive(activeUsers.get(j).isActive());
                }
            }
            for(int j=0; j< this.authorizedUsers.size() ; j++){
                if (authorizedUsers.get(j).getEmail().compareTo(users.get(i).getUserEmail()) == 0){
                    users.get(i).setAuthorized( authorizedUsers.get(j).getauth());
                }
            }
        }

        userListView = findViewById(R.id.menu_recycler_view);
        // Rebuilt on every refresh over the same User objects, so isChecked survives the new
        // adapter.
        userAdapter = new UserMenuRecyclerAdapter(this, users);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int viewId, long pos) {
                // viewId holds the row position and pos the item id, which getItemId also sets to
                // the position.
                User user = (User)parent.getAdapter().getItem(viewId);

                // Only authorized drivers can be checked for the map; for others the box is forced
                // off without animation.
                if (users.get(viewId).isAuthorized() ) {
                    user.isChecked = !user.isChecked;
                    SmoothCheckBox checkbox = view.findViewById(R.id.scb_check);
                    checkbox.setChecked(user.isChecked,true);
                } else {
                    SmoothCheckBox checkbox = view.findViewById(R.id.scb_check);
                    checkbox.setChecked(false,false);
                }
            }
        });

        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String user = users.get(position).getUserEmail();
                confirmDeleteUser(user, position);
                return true;
            }
        });

        // Both run after every refresh, so the permission prompt and a new receiver come back each
        // time the list is rebuilt.
        this.verifyContactPermissions();
        this.createReceiver();
    }

    /**
     * Shows one row per User, each with its name, an authorization label, a state avatar and a
     * check box. It holds the same list object it is given, so changes to the activity's users
     * show after notifyDataSetChanged.
     */
    public class UserMenuRecyclerAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<User> users;

        public UserMenuRecyclerAdapter(@NonNull Context context, @Nullable ArrayList<User> objects) {
            this.context = context;
            this.users = objects;
        }

        public ArrayList<User> getUsers() {
            return users;
        }

        @Override
        public int getCount() {
            return this.users.size();
        }

        @Override
        public User getItem(int i) {
            return this.users.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are just positions, so they shift when a row is removed.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so a single view type is reported.
            return 0;
        }

        /**
         * Caches the row's child views in the view tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView nameView;
            private TextView authorizationView;
            private ImageView avatar;
            private SmoothCheckBox checkBox;
        }

        @Override
        public View getView(int position, View cellView, ViewGroup parent) {

            ViewHolder holder;

            // A null cellView means a new row must be inflated; otherwise the recycled view's
            // holder is reused.
            if (cellView == null) {
                holder = new ViewHolder();
                cellView = View.inflate(this.context, R.layout.followme_item_menu_user, null);
                holder.nameView = (TextView) cellView.findViewById(R.id.user_name);
                holder.authorizationView = cellView.findViewById(R.id.user_authorization);
                holder.avatar = cellView.findViewById(R.id.user_image);
                holder.checkBox = cellView.findViewById(R.id.scb_check);
                cellView.setTag(holder);
            } else {
                holder = (ViewHolder) cellView.getTag();
            }

            final User user = this.users.get(position);

            // A direct tap on an authorized row's check box sets it back to unchecked without
            // animation; the row click listener in refreshUsers is what toggles isChecked.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.isAuthorized())
                        holder.checkBox.setChecked(false,false);
                }
            });

            holder.nameView.setText(user.getUserName());
            // The placeholder drawable marks the state: authorized and active, authorized and
            // inactive, or not authorized. The avatar string set in onCreate and addUser is empty
            // or unset, so the placeholder is what shows.
            if(user.isAuthorized()){
                holder.authorizationView.setText(R.string.txt_authorized);
                holder.authorizationView.setTextColor(getResources().getColor(R.color.green_500));
                if (!user.isActive())
                    Glide.with(context).load(user.getUserAvatar()).placeholder(R.drawable.deactive).
                            into(holder.avatar);
                else
                    Glide.with(context).load(user.getUserAvatar()).placeholder(R.drawable.active).
                            into(holder.avatar);
            }else {
                holder.authorizationView.setText(R.string.txt_noauthorized);
                holder.authorizationView.setTextColor(getResources().getColor(R.color.red_500));
                Glide.with(context).load(user.getUserAvatar()).placeholder(R.drawable.no_authorized).
                        into(holder.avatar);
            }

            return cellView;
        }//End of getView

    }

}
