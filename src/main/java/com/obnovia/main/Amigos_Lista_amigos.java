/*
 * Lets the user pick phone contacts and mark them as friends. Contacts appear in a searchable
 * vertical list, and friends appear in a horizontal strip with each friend's trip statistics. When
 * contact-read permission is held, onCreate opens a phone-number cursor sorted by display name and
 * starts two background tasks: one builds the contacts list from that cursor, the other loads
 * stored friends from the local database and fetches one trip-stats entry per friend from a remote
 * service. Adding a contact reads its full record from the contacts provider, appends it to
 * friends, fetches its stats, inserts it through a content provider and triggers a sync. friends
 * and tripInfos stay index-aligned because every load or add appends to both and every delete
 * removes the same index from both.
 */
package com.obnovia.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.R;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Contacts;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Amigos_Lista_amigos extends Activity {

    /**
     * Created at field initialization with the activity as its context. The row click handlers use
     * it for friend checks, deletes and closing, while LoadFriendsTask opens its own instance.
     */
    public ObnoViaDatabase database = new ObnoViaDatabase(this);
    public contactsAdapter contactAdapter;
    public RecyclerView friendsRecyclerView;
    public RecyclerView.Adapter friendsListAdapter;
    public TextView noFriendsText;
    /**
     * Phone rows from the contacts provider, opened in onCreate and read to the end by
     * LoadContactsTask. It is closed in onDestroy and stays null when permission was never
     * granted.
     */
    public Cursor contactsCursor;
    public ListView contactsListView;
    public SearchView searchView;
    /**
     * One entry per run of equal display names, filled by LoadContactsTask. The contacts adapter
     * is given this same list and rewrites it when filtering, so an index into it always matches
     * the row shown at that position.
     */
    public ArrayList<ST_Contacts> contacts;
    /**
     * Friends shown in the strip; entry i here pairs with tripInfos entry i, and the friends
     * adapter reads both by the same position.
     */
    public ArrayList<ST_Contacts> friends;
    /**
     * Trip stats per friend. Entries are appended only by loadTripInfo and removed only together
     * with the friend at the same index.
     */
    public List<ST_Viajes_TripsInfo> tripInfos = new ArrayList<>();
    public ContentResolver resolver;
    public ProgressDialog friendsProgress;
    public ProgressDialog contactsProgress;

    @Override
    public void attachBaseContext(Context newBase) {
        // Passes the device's current language to LocaleHelper.onAttach and attaches the context
        // it returns. This runs before super so the activity's resources are resolved through that
        // context.
        Context newContext = LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage());
        super.attachBaseContext(newContext);
    }

    @Override
    public void onBackPressed() {
        // Closes this activity directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amigos_choose_activity);

        // Pans the window instead of resizing it when the keyboard opens for the search field, so
        // the two lists keep their layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.toolbar_title_amigos);
        toolbar.setSubtitle(R.string.toolbar_subtitle_amigos);

        contacts = new ArrayList<>();
        friends = new ArrayList<>();
        resolver = this.getContentResolver();

        contactsListView = findViewById(R.id.ListView_Contactos);
        noFriendsText = findViewById(R.id.no_friends);

        // Horizontal, non-reversed layout, so the friends strip scrolls sideways starting from the
        // first friend.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        friendsRecyclerView = findViewById(R.id.ListView_Amigos);
        friendsRecyclerView.setLayoutManager(mLayoutManager);

        String Permission = "android.permission.READ_CONTACTS";

        // The contacts query, both loading tasks and the search listener are set up only when
        // READ_CONTACTS is already granted. Otherwise the explanation dialog is shown and neither
        // list gets an adapter.
        if (ContextCompat.checkSelfPermission(this, Permission) == PackageManager.PERMISSION_GRANTED) {

            // Rows come from the phone-number table, so a contact with several numbers gives
            // several consecutive rows. Sorting by DISPLAY_NAME ascending is what lets
            // LoadContactsTask drop the repeats by comparing each name with the previous one.
            contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

            // execute() runs AsyncTasks one at a time on a shared background thread. The contacts
            // list is therefore built before the friends and their remote trip stats are loaded.
            new LoadContactsTask().execute();
            new LoadFriendsTask().execute();

            searchView = findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters the contacts list on every keystroke; returning false leaves the
                    // SearchView's own handling in place.
                    contactAdapter.contactFilter(newText);
                    return false;
                }
            });

        } else {

            // The title is a fixed string, while the message comes from resources; the dialog
            // drives the permission request and the restart that follows.
            showPermission("Solicitud Permiso Contactos", getResources().getString(R.string.permisonContact), Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(contactsCursor != null){
            // The cursor stays open while LoadContactsTask reads it, so it is closed only when the
            // activity is destroyed.
            contactsCursor.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 33 is the same request code passed to requestPermissions in showPermission; other codes
        // are ignored.
        switch (requestCode) {
            case 33: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast_Dynamic.successMessage(this, getResources().getString(R.string.Toast_ContactPermission));
                    // Finishing and starting the same intent runs onCreate again, this time taking
                    // the granted branch that queries contacts and starts the tasks.
                    finish();
                    startActivity(getIntent());
                } else {
                    Toast_Dynamic.errorMessage(this, getResources().getString(R.string.Toast_ContactPermissionDenied));
                    // Without the permission there is nothing to show, so a denial closes the
                    // activity after the error message.
                    finish();
                }
            }
        }
    }

    /**
     * Shows a two-button dialog: the positive button asks the system for the given permission and
     * the negative one closes the activity. The answer to the request is handled in
     * onRequestPermissionsResult.
     */
    public void showPermission(String title, String message, final String permission) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ajustes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String PermissionStr = permission;

                // The request is made only while READ_CONTACTS is still missing. The permission
                // actually requested is the one passed in, which onCreate sets to READ_CONTACTS.
                if (ContextCompat.checkSelfPermission(Amigos_Lista_amigos.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Amigos_Lista_amigos.this, new String[]{PermissionStr}, 33);
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Amigos_Lista_amigos.this.finish();
            }
        });

        builder.create();
        AlertDialog dialog = builder.show();

        // Dialog buttons exist only after show(), which is why their colours are set afterwards;
        // the null checks skip a button that does not exist.
        Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if(btnPositive != null)
            btnPositive.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));

        Button btnNegative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        if(btnNegative != null)
            btnNegative.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
    }

    /**
     * Backs the contacts ListView. _data is the list shown and is the same object as the
     * activity's contacts list, while allContacts is a snapshot taken at construction that
     * filtering always restarts from.
     */
    public class contactsAdapter extends BaseAdapter {

        public Context context;
        public List<ST_Contacts> _data;
        public ArrayList<ST_Contacts> allContacts;
        public ContactHolder holder;

        public contactsAdapter(List<ST_Contacts> contacts, Context c) {

            _data = contacts;
            context = c;
            allContacts = new ArrayList<>();
            // The copy is taken once, so contacts added to the shared list after construction are
            // not part of later filter results.
            allContacts.addAll(_data);
        }

        /**
         * Clears the shown list and refills it from the snapshot: all entries when the lowered
         * text is empty, otherwise those whose lowered name contains it. For example, "ana" keeps
         * both "Ana López" and "Mariana".
         */
        public void contactFilter(String text) {

            text = text.toLowerCase(Locale.getDefault());
            _data.clear();
            if (text.length() == 0) {
                _data.addAll(allContacts);
            } else {
                for (ST_Contacts contacts : allContacts) {
                    if (contacts.get_contact_name().toLowerCase(Locale.getDefault()).contains(text)) {
                        _data.add(contacts);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Object getItem(int i) {
            return _data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids change whenever the filter changes.
            return i;
        }

        @TargetApi(21)
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            // Recycled row views are reused, but a new ContactHolder is built and its views are
            // looked up again on every call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.amigos_lv_contactos, null);
            }

            holder = new ContactHolder();
            holder.nameText = convertView.findViewById(R.id.contact_name);
            holder.photo = convertView.findViewById(R.id.contact_photo);
            holder.addButton = convertView.findViewById(R.id.button_add_delete_contact);

            final ST_Contacts contact = _data.get(position);

            holder.nameText.setText(contact.get_contact_name());

            // The listener captures this row's position and contact. addFriendFromContact reads
            // contacts.get(position), which names the same contact because the shown list and
            // contacts are one object.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    friendsRecyclerView.setVisibility(View.VISIBLE);

                    // Membership is checked by contact id before adding, so tapping an
                    // already-added contact only shows an error message.
                    if (!database.isFriend(contact.get_contact_id())) {
                        addFriendFromContact(position);
                        Toast_Dynamic.successMessage(Amigos_Lista_amigos.this, contact.get_contact_name());
                    } else {
                        database.close();
                        Toast_Dynamic.errorMessage(Amigos_Lista_amigos.this, getResources().getString(R.string.Toast_FriendRegisterd));
                    }
                }
            });

            try {

                // Opens the contact's stored photo through the contacts provider; a null stream
                // means the contact has no photo, and the default avatar is shown.
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contact.get_contact_id())));

                if (input != null) {
                    holder.photo.setImageBitmap(BitmapFactory.decodeStream(input));
                    input.close();
                } else {
                    holder.photo.setImageResource(R.drawable.nobody_user);
                }

            } catch (IOException e) {
                e.printStackTrace();

            } catch (OutOfMemoryError e) {
                holder.photo.setImageDrawable(context.getDrawable(R.drawable.user4));
                e.printStackTrace();
            }

            // The row view's tag is set to the contact it currently shows.
            convertView.setTag(contact);
            return convertView;
        }

        public class ContactHolder {

            public RoundedImageView photo;
            public Button addButton;
            public TextView nameText;
        }
    }

    /**
     * Rebuilds friends from the local database and fetches trip stats for each friend off the main
     * thread, then attaches the friends adapter.
     */
    public class LoadFriendsTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            friendsProgress = new ProgressDialog(Amigos_Lista_amigos.this, R.style.ProgressDialog);
            commonFunctions.showProgressDialog(friendsProgress, getResources().getString(R.string.pd_loading_friends), true);
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Opens its own database instance on the application context and closes it when the
            // loop ends.
            final ObnoViaDatabase database = new ObnoViaDatabase(getApplicationContext());

            friends = database.getFriends();

            // Each loadTripInfo call appends exactly one entry, so after this loop tripInfos entry
            // i belongs to friend i.
            for (int i = 0; i < friends.size(); i++) {
                loadTripInfo(i);
            }

            database.close();

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            friendsListAdapter = new friendsAdapter();
            friendsRecyclerView.setAdapter(friendsListAdapter);
            commonFunctions.hideProgressDialog(friendsProgress);
            // With no friends, the strip and the empty text keep the visibility the layout gives
            // them.
            if(friends.size() > 0){
                friendsRecyclerView.setVisibility(View.VISIBLE);
                noFriendsText.setVisibility(View.GONE);
            }
        }
    }

    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the background thread and read in onPostExecute, which warns the user when the
         * cursor was empty.
         */
        public boolean hasContacts = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            contactsProgress = new ProgressDialog(Amigos_Lista_amigos.this, R.style.ProgressDialog);
            commonFunctions.showProgressDialog(contactsProgress, getResources().getString(R.string.pd_loading_contacts), true);
        }

        @Override
        public Void doInBackground(Void... voids) {

            // moveToFirst returns false for an empty cursor, which leaves the contacts list empty
            // and triggers the warning.
            if (contactsCursor.moveToFirst()) {

                hasContacts = true;

                String nombre = ".";

                do {
                    String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // The photo column is read by its raw name; when it is present the image is
                    // loaded, but the result is not stored.
                    String photo = contactsCursor.getString(contactsCursor.getColumnIndex("photo_uri"));

                    // rows are sorted by name; skip repeated rows of the same contact
                    if (!nombre.equals(name)) {

                        if (photo != null) {
                            try {
                                MediaStore.Images.Media.getBitmap(resolver, Uri.parse(photo));
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }

                        ST_Contacts contact = new ST_Contacts();
                        contact.set_contact_id(id);
                        // A single space is stored as the photo value; the list shows images by
                        // reading them from the provider by contact id.
                        contact.set_contact_photo(" ");
                        contact.set_contact_name(name);

                        contacts.add(contact);

                        // Only the first row of a run of equal names is kept, so separate contacts
                        // that share a display name also end up as one entry.
                        nombre = name;
                    }
                }
                while (contactsCursor.moveToNext()) ;
            } else {
                hasContacts = false;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(!hasContacts) {
                Toast_Dynamic.warningMessage(Amigos_Lista_amigos.this, getResources().getString(R.string.toast_no_contacts));
            }
            // The adapter is created after the list is complete. From here on, filtering and
            // adding operate on this list.
            contactAdapter = new contactsAdapter(contacts, Amigos_Lista_amigos.this);
            contactsListView.setAdapter(contactAdapter);
            commonFunctions.hideProgressDialog(contactsProgress);
        }
    }

    /**
     * Backs the horizontal friends strip, reading friends and tripInfos at the same position for
     * each card.
     */
    public class friendsAdapter extends RecyclerView.Adapter<friendsAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.amigos_lv_amigos, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final ST_Contacts contact = friends.get(position);

            holder.nameText.setText(contact.get_contact_name());
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The stored friend is deleted by email, while the in-memory lists are updated
                    // by position.
                    database.deleteFriend(contact.get_contact_email());

                    Toast_Dynamic.successMessage(Amigos_Lista_amigos.this, contact.get_contact_name() + " " + getResources().getString(R.string.Toast_Removed));
                    // Both lists drop the same index so later positions stay paired.
                    // notifyDataSetChanged then rebinds every card, which refreshes the positions
                    // captured by the other listeners.
                    friends.remove(position);
                    tripInfos.remove(position);
                    friendsListAdapter.notifyDataSetChanged();
                    // Scrolls back to the first card only when any friends remain.
                    if(friendsRecyclerView.getAdapter().getItemCount() > 0)
                        friendsRecyclerView.smoothScrollToPosition(0);
                }
            });
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonFunctions.shareApplication(Amigos_Lista_amigos.this);
                }
            });

            //Get de la imagen del amigo de contacto
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.get_contact_id()));
            Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            InputStream input = null;
            try {
                // Same photo lookup as the contacts list, using a different default avatar when
                // the contact has no photo.
                input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contact.get_contact_id())));
                if (input != null) {
                    holder.photo.setImageBitmap(BitmapFactory.decodeStream(input));
                    input.close();
                } else {
                    holder.photo.setImageResource(R.drawable.user6);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                holder.photo.setImageResource(R.drawable.user4);
                e.printStackTrace();
            }

            final ST_Contacts contactFriend = friends.get(position);
            holder.nameText.setText(contactFriend.get_contact_name());

            // With no stats loaded at all, every card shows the not-found panel.
            if(tripInfos.size() > 0) {

                noFriendsText.setVisibility(View.GONE);

                // A placeholder entry is recognized by its user field equalling the localized
                // not-found string that loadTripInfo stores.
                if (!tripInfos.get(position).getUser().equals(getResources().getString(R.string.user_not_found))) {

                    holder.notFoundLayout.setVisibility(View.INVISIBLE);

                    double tripDistance = tripInfos.get(position).getTripDistance();
                    // Groups digits in threes and keeps up to two decimals; for example, 12345.678
                    // becomes "12,345.68 Km" with English separators.
                    String distance = new DecimalFormat("##,###.##").format(tripDistance) + " Km";
                    holder.distanceText.setText(distance);

                    long numTrips = tripInfos.get(position).getTripNumber();
                    String trips = new DecimalFormat("###.###").format(numTrips) + " Viajes";
                    holder.tripsText.setText(trips);

                    double rating = tripInfos.get(position).getEvaluation();
                    // No decimals are kept, so a rating of 4.6 is shown as "5".
                    String ratingDecimal = new DecimalFormat("####").format(rating);
                    holder.ratingText.setText(ratingDecimal);

                    int fav = tripInfos.get(position).getFavorite();
                    // The pattern forces at least four digits, so 7 favourites are shown as "0007
                    // Fav.".
                    String favDecimal = new DecimalFormat("####0000").format(fav) + " Fav.";
                    holder.favoriteText.setText(favDecimal);

                    // Tiers by distance: up to 5000 is bronze, above 5000 up to 50000 is silver,
                    // and above 50000 is gold. For example, 12000 gives silver.
                    if (tripDistance <= 5000) {
                        holder.memberText.setText(R.string.bronce_member);
                        holder.memberText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bronce_color));
                    } else if (tripDistance > 5000 && tripDistance <= 50000) {
                        holder.memberText.setText(R.string.silver_member);
                        holder.memberText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.material_blue_grey_300));
                    } else {
                        holder.memberText.setText(R.string.gold_member);
                        holder.memberText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gold_color));
                    }
                } else {
                    holder.notFoundLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.notFoundLayout.setVisibility(View.VISIBLE);
            }

            // Every bind replays the grow-in animation, including rebinds after a delete.
            animateView(holder.itemView);
        }

        public final void animateView(View view) {
            // Scales from zero to full size around the view's centre over 300 ms.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }

        /**
         * Looks up the card's views once per created view so binding only sets their content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public RoundedImageView photo;
            public Button deleteButton;
            public Button payButton;

            public RelativeLayout notFoundLayout;

            public TextView memberText;
            public TextView distanceText;
            public TextView ratingText;
            public TextView favoriteText;
            public TextView tripsText;

            public MyViewHolder(View view) {
                super(view);

                photo = view.findViewById(R.id.contact_photo);
                nameText = view.findViewById(R.id.contact_name);

                distanceText = view.findViewById(R.id.kilometers);
                ratingText = view.findViewById(R.id.ranking);
                favoriteText = view.findViewById(R.id.poi);
                tripsText = view.findViewById(R.id.trips);

                memberText = view.findViewById(R.id.category_member);
                // The delete button uses the same view id as the add button in the contacts row
                // layout.
                deleteButton = view.findViewById(R.id.button_add_delete_contact);
                payButton = view.findViewById(R.id.payment);

                notFoundLayout = view.findViewById(R.id.NotFound);
            }
        }
    }

    /**
     * Copies every contact field into column values and inserts the row through the content
     * resolver, then asks SyncAdapter to synchronize the "Friends" set right away.
     */
    public final void saveFriend(ST_Contacts contacts) {
        final ContentResolver cR = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("contact_id", contacts.get_contact_id());
        values.put("contact_name", contacts.get_contact_name());
        values.put("contact_phone", contacts.get_contact_phone());
        values.put("contact_photo", contacts.get_contact_photo());
        values.put("contact_photo_uri", contacts.get_contact_photo_uri());
        values.put("contact_email", contacts.get_contact_email());
        values.put("contact_email_type", contacts.get_contact_email_type());
        values.put("contact_pobox", contacts.get_contact_pobox());
        values.put("contact_street", contacts.get_contact_street());
        values.put("contact_region", contacts.get_contact_region());
        values.put("contact_postcode", contacts.get_contact_postcode());
        values.put("contact_country", contacts.get_contact_country());
        values.put("contact_address_type", contacts.get_contact_address_type());
        values.put("contact_im", contacts.get_contact_im());
        values.put("contact_im_type", contacts.get_contact_im_type());
        values.put("contact_organization", contacts.get_contact_organization());
        values.put("contact_title", contacts.get_contact_title());
        values.put("user", contacts.get_user());
        // estado is set to "0" and pendiente_insercion to "1" on each inserted row.
        values.put("estado", "0");
        values.put("pendiente_insercion", "1");

        cR.insert(Contract.CONTENT_TABLE_INFO_FRIENDS, values);

        SyncAdapter.sincronizarAhora(Amigos_Lista_amigos.this, true, "Friends");
    }

    /**
     * Builds a full friend record for the contact at this position in the contacts list. It
     * appends the record to friends with its trip stats, refreshes the strip and stores the
     * record. If the query returns no rows, nothing is added.
     */
    public final void addFriendFromContact(int position) {

        String name = "";
        String phone_number = "";
        String email = "";
        String street = "";
        String region = "";
        String postalcode = "";
        String country = "";
        String pobox = "";
        String photoUri = "";
        String organization = "";
        String title = "";
        // The contacts list holds ids as strings, so the id is parsed to build the query and the
        // photo URI.
        long ids = Long.parseLong(contacts.get(position).get_contact_id()); // contacto Id

        Uri qUri = ContactsContract.Data.CONTENT_URI;

        // Cursor with personal info.
        Cursor contactCursor = this.getContentResolver().query(qUri, null, ContactsContract.Data.CONTACT_ID + "=" + ids, null, null);

        // The data table has one row per detail, such as a phone number, email, organization or
        // address, each tagged with a MIME type. Each kind below keeps the value from the last
        // matching row.
        if (contactCursor != null && contactCursor.moveToFirst()) {
            do {

                // initialization of common data
                name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Name and photo URI are set from every row and are the same for all rows of one
                // contact. The photo URI is the contact's content URI, not a file.
                photoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(ids)).toString();

                // initialization of every data type
                if (contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    // Only home, mobile and work numbers are taken. For example, a mobile row
                    // followed by a work row leaves the work number.
                    switch (contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            phone_number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phone_number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            phone_number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                    }
                }
                // Every email row sets the address whatever its type, so the last email row wins.
                if (contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    switch (contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                            email = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                            email = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            break;
                        default:
                            email = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                }
                if (contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    organization = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                    title = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                }
                // region takes the CITY column; the REGION and TYPE values are read without being
                // kept.
                if (contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    pobox = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    street = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    region = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    postalcode = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    country = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                }

                // gets the photo from the contact.
                try {
                    if (photoUri != null) {
                        MediaStore.Images.Media.getBitmap(resolver, Uri.parse(photoUri));
                    } else {
                        photoUri = "No Photo";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            while (contactCursor.moveToNext());

            // The friend record is tagged with the app user's id so the stored row belongs to that
            // user.
            String userId = commonFunctions.getAppUserID(this);

            ST_Contacts contact_friend = new ST_Contacts();

            contact_friend.set_contact_id(String.valueOf(ids));
            contact_friend.set_contact_photo_uri(photoUri);
            contact_friend.set_contact_photo("");
            contact_friend.set_contact_name(name);
            contact_friend.set_contact_phone(phone_number);
            contact_friend.set_contact_email(email);
            contact_friend.set_contact_street(street);      //address:street
            contact_friend.set_contact_region(region);
            contact_friend.set_contact_country(country);
            contact_friend.set_contact_pobox(pobox);
            contact_friend.set_contact_postcode(postalcode);
            contact_friend.set_contact_organization(organization);
            contact_friend.set_contact_title(title);
            contact_friend.set_user(userId);

            // The friend is appended to the in-memory list before loadTripInfo, which looks it up
            // by index.
            friends.add(contact_friend);

            // The friend was just appended, so its index is size() - 1. loadTripInfo appends
            // exactly one entry, which keeps tripInfos aligned with friends.
            loadTripInfo(friends.size() - 1);

            friendsListAdapter.notifyDataSetChanged();
            // Scrolls to the end of the strip, where the new friend was appended.
            friendsRecyclerView.smoothScrollToPosition(friendsRecyclerView.getAdapter().getItemCount());

            // The content-provider insert and sync run after the on-screen update.
            saveFriend(contact_friend);
        }
    }

    /**
     * Requests trip stats for friends[pos] by phone number and appends exactly one entry to
     * tripInfos.
     */
    public final void loadTripInfo(int pos) {

        // Builds the request body with the friend's phone number under "msisdn", spaces removed;
        // for example, "600 12 34" is sent as "6001234".
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", friends.get(pos).get_contact_phone().replace(" ", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request runs on the calling thread: the background thread in LoadFriendsTask and the
        // main thread when a contact is added.
        JSONObject response = HTTP_Sync.RequestPOST("https://trips-api.example/retrieve-user-trip-info", json);

        try {
            // estado, mensaje and id must all be present; a missing key throws and leads to the
            // placeholder in the catch block.
            String estado = response.getString("estado");
            String msg = response.getString("mensaje");
            String id = response.getString("id");

            ST_Viajes_TripsInfo tripInfo = new ST_Viajes_TripsInfo();
            // "1" adds the fetched stats; "2" and any other estado add a user-not-found
            // placeholder.
            switch (estado) {
                case "1":
                    // On success the stats are nested in an object under the key "0".
                    JSONObject datos = response.getJSONObject("0");
                    tripInfo.setUser(datos.getString("user"));
                    // getDouble and getInt also parse numbers sent as strings; a value that cannot
                    // be read as a number throws and leads to the placeholder.
                    tripInfo.setTripDistance(datos.getString("trip_distance") == null ? 0 : datos.getDouble("trip_distance"));
                    tripInfo.setEvaluation(datos.getString("evaluation") == null ? 0 : datos.getDouble("evaluation"));
                    tripInfo.setTripNumber(datos.getString("num_viajes") == null ? 0 : datos.getInt("num_viajes"));
                    tripInfo.setFavorite(datos.getString("favorite") == null ? 0 : datos.getInt("favorite"));
                    tripInfos.add(tripInfo);
                    break;
                case "2":
                default:
                    Log.i("tripsapp", msg);
                    Log.i("tripsapp", id);
                    tripInfo.setUser(getResources().getString(R.string.user_not_found));
                    tripInfo.setTripDistance(0);
                    tripInfo.setEvaluation(0);
                    tripInfo.setTripNumber(0);
                    tripInfo.setFavorite(0);
                    tripInfos.add(tripInfo);
                    break;
            }
        } catch (Exception e) {
            // Any exception from the reads above, including a missing key or an unreadable value,
            // ends here.
            Log.e("Error HTTP_Sync ", e.getMessage());
            // A failed request or an unreadable answer also adds the not-found placeholder, so
            // tripInfos keeps one entry per friend.
            ST_Viajes_TripsInfo notFound = new ST_Viajes_TripsInfo();
            notFound.setUser(getResources().getString(R.string.user_not_found));
            tripInfos.add(notFound);
        }
    }
}
