/*
 * Message board that lists stored notifications, highest id first, and renders each message body
 * in a WebView row. loadMessages fills the shared messages list from the notifications content
 * provider. MessageAdapter reads that list on every call, and the swipe menu's delete action
 * removes entries from both the database and the list. A broadcast receiver registered in onCreate
 * for the "notificacion" action reloads the list while the activity exists and is unregistered in
 * onDestroy. Status bar notifications are cleared on entry and on each broadcast.
 */
package com.obnovia.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnovia.R;
import com.obnovia.external.SwipeMenuLv.SwipeMenu;
import com.obnovia.external.SwipeMenuLv.SwipeMenuCreator;
import com.obnovia.external.SwipeMenuLv.SwipeMenuItem;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_PitStop_mensajes;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tablon_Mensajes extends AppCompatActivity {

    //region variables
    public RelativeLayout emptyView;
    /**
     * Shared by loadMessages, the adapter and the delete handler. loadMessages replaces it with a
     * new list; because the adapter reads this field on each call, notifyDataSetChanged is enough
     * to show the new contents.
     */
    public List<ST_PitStop_mensajes> messages;
    public MessageAdapter mAdapter;
    public Context context;
    /**
     * Kept so onDestroy can unregister it, then set to null there so it is never unregistered
     * twice.
     */
    public NotificationReceiver notificationReceiver;
    public SwipeMenuListView listView;
    //endregion

    //region override methods
    @Override
    public void attachBaseContext(Context newBase) {

        String language = Locale.getDefault().getLanguage();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tablon_mensajes);

        // Looked up before loadMessages, which toggles its visibility and would fail on a null
        // view.
        emptyView = findViewById(R.id.tablon_mensajes_vacio);
        emptyView.setVisibility(View.GONE);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        notificationReceiver = new NotificationReceiver();
        // Registered here and unregistered only in onDestroy, so broadcasts are handled for the
        // whole lifetime of the activity, including while it is paused.
        registerReceiver(notificationReceiver, new IntentFilter("notificacion"));

        this.context = this;

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.toolbar_title_tablon);
            actionBar.setSubtitle(R.string.toolbar_subtitle_tablon);
            actionBar.setElevation(0);
        }

        // Must run before the adapter is attached, since getCount reads messages and would throw
        // on a null list.
        loadMessages();

        final SwipeMenuListView listView = findViewById(R.id.listView);
        this.listView = findViewById(R.id.listView);
        this.mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The adapter reports the single view type 0, so every row gets the same menu; any
                // other type would get an empty menu.
                switch (menu.getViewType()) {
                    case 0:
                        buildMenu(menu);
                        break;
                }
            }
            // Items are added in order, so delete is index 0 and share is index 1 in
            // onMenuItemClick. Each is 40 dp wide, converted to pixels for this display.
            public final void buildMenu(SwipeMenu menu){
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setWidth(commonFunctions.dp2px(40,Tablon_Mensajes.this));
                deleteItem.setIcon(R.drawable.ic_delete_blue);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem shareItem = new SwipeMenuItem(getApplicationContext());
                shareItem.setWidth(commonFunctions.dp2px(40,Tablon_Mensajes.this));
                shareItem.setIcon(R.drawable.ic_action_share_blue);
                menu.addMenuItem(shareItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position matches the index in messages because the adapter maps rows directly
                // onto the list.
                final ST_PitStop_mensajes itemToDelete = messages.get(position);
                switch (index) {
                    case 0:
                        // Deletes by the stored _id rather than by position, then removes the same
                        // entry from the in-memory list so the view matches the database without
                        // querying again.
                        ObnoViaDatabase obnoViaDB = new ObnoViaDatabase(getBaseContext());
                        obnoViaDB.deletePost(messages.get(position).getId());
                        obnoViaDB.close();
                        messages.remove(position);
                        mAdapter.notifyDataSetChanged();
                        return (false);
                }
                return(false);
            }
        });

        this.listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }
            @Override
            public void onSwipeEnd(int position) {
            }
        });

        this.listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }
            @Override
            public void onMenuClose(int position) {
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }
    //endregion

    //region methods
    public class MessageAdapter extends BaseAdapter {

        /**
         * One view type, matching the single case in the swipe menu creator.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public ST_PitStop_mensajes getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift after a delete and do not identify
            // a message.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // New rows inflate the layout. The ViewHolder constructor stores itself as the view's
            // tag, so the tag read that follows works for both new and recycled rows.
            if (convertView == null) {
                v = View.inflate(context, R.layout.tablon_lv_mensajes, null);
                holder = new ViewHolder(v);
            }
            holder = (ViewHolder) v.getTag();

            ST_PitStop_mensajes item = getItem(position);
            holder.typeText.setText(item.getTipo_mensaje());

            String text = item.getMensaje();
            // JavaScript is enabled on every row before its content loads, whether the row is new
            // or recycled.
            holder.webView.getSettings().setJavaScriptEnabled(true);
            if (text != null) {
                // Both branches treat text the same way. Text containing the site's base address
                // is treated as a link, and the first https URL in it is loaded as a page with
                // zoom and a starting scale of 100 percent. Other text is rendered directly as
                // UTF-8 HTML with no base URL.
                if (text.contains("https://company-site.example/wp-content/uploads/")) {
                    if (text.contains("https://company-site.example/")){
                        // extractLink is only reached when the text contains an https address, so
                        // its start index is never -1 here.
                        final String myURLAddress = extractLink(text);
                        holder.webView.setWebViewClient(new LinkWebViewClient());
                        holder.webView.setWebChromeClient(new WebChromeClient());
                        holder.webView.getSettings().setBuiltInZoomControls(true);
                        holder.webView.getSettings().setSupportZoom(true);
                        holder.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        holder.webView.setScrollbarFadingEnabled(false);
                        holder.webView.setInitialScale(100);
                        holder.webView.loadUrl(myURLAddress);
                    }
                    else {
                        holder.webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    }
                } else {
                    if (text.contains("https://company-site.example/")){
                        final String myURLAddress = extractLink(text);
                        holder.webView.setWebViewClient(new LinkWebViewClient());
                        holder.webView.setWebChromeClient(new WebChromeClient());
                        holder.webView.getSettings().setBuiltInZoomControls(true);
                        holder.webView.getSettings().setSupportZoom(true);
                        holder.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        holder.webView.setScrollbarFadingEnabled(false);
                        holder.webView.setInitialScale(100);
                        holder.webView.loadUrl(myURLAddress);
                    }
                    else {
                        holder.webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    }
                }
            }

            // The item's own drawable is set first and then replaced by a type-specific image. A
            // type not listed keeps the item's drawable, which loadMessages always sets to ic_add.
            holder.pitstopImage.setImageResource(item.getDrawableImageID());
            holder.dateText.setText(item.getFecha_envio());
            // Matching is exact and case-sensitive against the stored type text; for example
            // "talleres" is lower case while the others are capitalised.
            switch(item.getTipo_mensaje()){
                case "El Tiempo":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.weather));
                    break;
                case "Seguro":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.seguro_coche));
                    break;
                case "Informativa":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.last_news));
                    break;
                case "Recordatorio":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.recordatorio));
                    break;
                case "talleres":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.marker_taller));
                    break;
                case "Objetivo Alcanzado":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.goal_highway));
                    break;
                case "Viaje Recomendado":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.share_travel));
                    break;
                case "Te interesa":
                    holder.pitstopImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.interesante));
                    break;
            }
            return v;
        }

        /**
         * Caches the four child views of a row so getView does not search the layout again when a
         * view is recycled.
         */
        public class ViewHolder {
            public ImageView pitstopImage;
            public WebView webView;
            public TextView typeText;
            public TextView dateText;
            public ViewHolder(View view) {
                pitstopImage = view.findViewById(R.id.imageView_pitstop);
                webView = view.findViewById(R.id.webView);
                typeText = view.findViewById(R.id.kilometers);
                dateText = view.findViewById(R.id.fecha_viaje);
                typeText = view.findViewById(R.id.kilometers);
                // Storing the holder as the tag is what lets getView retrieve it with getTag.
                view.setTag(this);
            }
        }
    }

    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Clears status bar notifications again, because a broadcast here arrives while the
            // board is open. This happens for any delivered intent.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            // Only this action reloads the list and refreshes the adapter.
            if(intent.getAction().equals("notificacion")){
                loadMessages();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private String extractLink(String text) {
        // Takes the first "https" and cuts at the first '>' after it, minus two characters. For
        // text ending in a.jpg"/>, the '>' sits two places after the closing quote, so end lands
        // on the quote and substring stops just before it, leaving the URL ending at a.jpg.
        int start = text.indexOf("https");
        int end = text.indexOf('>', start) - 2;
        // With no '>' after the start, indexOf gives -1 and end becomes -3, so the fallback takes
        // everything from start up to the first whitespace.
        return end > start ? text.substring(start, end) : text.substring(start).split("\\s")[0];
    }

    public final Cursor queryNotifications(){
        // The column order fixes the indexes loadMessages reads: 0 is the id, 1 the message text,
        // 2 the date and 3 the type. Rows are sorted by _id descending, so the highest id comes
        // first.
        String[] projection = new String[] { "_id", "notificacion", "notificacion_date", "notificacion_type" };
        return this.getContentResolver().query(Contract.CONTENT_TABLE_NOTIFICACIONES,projection,null,null,"_id DESC");
    }

    public final void loadMessages(){
        // A fresh list each time, so reloading after a broadcast does not duplicate entries.
        messages = new ArrayList<>();
        Cursor cursor = queryNotifications();
        // An empty result shows the empty view, and any rows hide it again; this matters when the
        // receiver reloads after the board was empty.
        if (cursor.getCount()>0){
            emptyView.setVisibility(View.GONE);
            while (cursor.moveToNext()){
                // Every message gets ic_add as its default image, which getView replaces for known
                // types.
                messages.add(new ST_PitStop_mensajes(cursor.getInt(0), R.drawable.ic_add, cursor.getString(3), cursor.getString(1), cursor.getString(2)));
            }
        }
        else{
            emptyView.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    public class LinkWebViewClient extends  WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Loads every followed link in the same WebView and returns true, so navigation stays
            // inside the row instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url){
            super.onLoadResource(view, url);
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so the receiver is never left attached to the
        // destroyed activity.
        if (notificationReceiver != null){
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        super.onDestroy();
    }
}
