/*
 * Shows the current user's recorded trips for one calendar day. The calendar only allows days that
 * have trips, and the chosen day's trips appear as a list with a summary of speed, incidents and
 * distance, plus swipe actions on each row. The selected day is kept in fechaViaje as dd/MM/yyyy.
 * Picking a day reloads trips from the local database into the trips field, which both the summary
 * and TripListAdapter read. The swipe actions delete a trip, open the favourite editor, open the
 * speed-limit screen or share the trip, and the favourite editor and contact picker report back
 * through onActivityResult. Sharing runs through the contacts permission check, then the share
 * dialog, then the picker, in that order, because the picker's result is written into that dialog.
 */
package com.obnovia.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.obnovia.R;
import com.obnovia.external.SwipeMenuLv.SwipeMenu;
import com.obnovia.external.SwipeMenuLv.SwipeMenuCreator;
import com.obnovia.external.SwipeMenuLv.SwipeMenuItem;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.external.tourguide.ToolTip;
import com.obnovia.external.tourguide.TourGuide;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class Viajes_ListaViajesDia extends AppCompatActivity implements
		OnDateSelectedListener, OnMonthChangedListener {
	
	/**
	 * Month-and-year text for the toolbar subtitle, in the device's default locale.
	 */
	@SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat monthYearFormat 		  = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
	/**
	 * Day key in dd/MM/yyyy form; fechaViaje is built with it and queryTripsForDate looks trips up
	 * by that text.
	 */
	@SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat 			  = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private Context context;
    private ObnoViaDatabase database;
    private MaterialCalendarView calendarView;
    private TextView toolbarTitle, toolbarSubtitle, infoCalendar;
    /**
     * Trips of the selected day, replaced as a whole by reloadTrips; the adapter, the summary and
     * the swipe handlers all index into this field, so positions refer to whatever list it holds
     * at that moment.
     */
    private List<ST_Viajes_TripsInfo> trips;
    private TripListAdapter adapter;
    private SwipeMenuListView listView;
    /**
     * Trip whose swipe menu was last used; the share dialog and the favourite-editor result act on
     * it.
     */
    private ST_Viajes_TripsInfo selectedTrip;
    private RelativeLayout tripSummary;
    /**
     * Share dialog created by showShareContactsDialog; the contact-picker result writes the chosen
     * number and photo into it, so it has to exist before that result arrives.
     */
    private Dialog dialog;

    /**
     * Days that have at least one trip for the app user; every other day is disabled in the
     * calendar by DayEnableDecorator.
     */
    private ArrayList<CalendarDay> enabledDays = new ArrayList<>();
    /**
     * phoneNumber and email hold the share recipient; tripStart, tripStop, tripNumber and tripUser
     * are copied from the trip handed to the favourite editor so its result can update the same
     * database row.
     */
    private String phoneNumber, tripStart, tripStop, tripNumber, tripUser, email;
    /**
     * Selected day in dd/MM/yyyy form, the key for queryTripsForDate and an extra passed to the
     * detail and speed-limit screens.
     */
    public String fechaViaje;

    /**
     * Favourite flag the trip had when the favourite editor opened, written back if that screen
     * reports backPressed.
     */
    private int favorite;

    /**
     * Written by getView for each row as it is drawn, so they hold the values of the last row
     * rendered.
     */
    private long tripStartMillis, tripStopMillis, tripDuration;

    private Uri contactUri;
	/**
	 * Ties the contacts permission request to onRequestPermissionsResult; CODE_GET_CONTACT and
	 * USER_EDITED_TRIP_ACTIVITY_REQUEST_CODE do the same for the two activity results.
	 */
	private static final int CODE_PERMISSION_CONTACTS 		  = 33;
	private static final int CODE_GET_CONTACT			  	  = 132;
	static final int USER_EDITED_TRIP_ACTIVITY_REQUEST_CODE   = 123;

	TourGuide mTutorialHandler;
	ToolTip mToolTip;

	/**
	 * False for null or empty text; otherwise true only if the whole string matches the platform's
	 * e-mail pattern. Used to enable the Ok button of the e-mail prompt.
	 */
	public static boolean isEmailValid(String email) {
		return (email != null && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
	}

	/**
	 * Converts density-independent pixels to pixels for this screen and truncates; e.g. 50 dp at a
	 * density of 2.0 gives 100 px.
	 */
	private int dpToPixels(int dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
	}

	/**
	 * Wraps the base context through LocaleHelper with the device's current language before the
	 * activity uses it, so resources resolve for that language.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles two results: the contact picker opened from the share dialog and the favourite
		// editor started from the swipe menu.
		switch (requestCode) {
		case CODE_GET_CONTACT:
			if(resultCode == RESULT_OK) {
				if(data == null)
					return;
				// The picked contact's number and photo go into the share dialog. The text "No
				// Phone" is the value treated as a contact without a number; in that case the user
				// is asked for an e-mail address instead, which the share button then sends in
				// place of the number.
				contactUri = data.getData();
				final String phoneNumberAux = commonFunctions.retrieveContactNumber(Viajes_ListaViajesDia.this, contactUri);
				phoneNumber = phoneNumberAux;
				((TextView) dialog.findViewById(R.id.contact)).setText(phoneNumber);
				((ImageView) dialog.findViewById(R.id.img_contact)).setImageBitmap(commonFunctions.retrieveContactPhoto(this, contactUri));
				if(phoneNumber.equals("No Phone"))
				{
					Toast_Dynamic.errorMessage(context,getResources().getString(R.string.user_no_email));
					showPhoneRequiredDialog();
				}
				else
				{
					((TextView) dialog.findViewById(R.id.email)).setText(email);
				}
				// Share becomes visible once a contact has been picked, whether it has a number or
				// not.
				dialog.findViewById(R.id.button_share).setVisibility(View.VISIBLE);
			}
			break;
			
			// The editor's answer arrives in the returnCode extra. The trip fields used here were
			// copied when the editor was launched, so they still name the same trip even if the
			// list was redrawn meanwhile.
			case USER_EDITED_TRIP_ACTIVITY_REQUEST_CODE:
				if(resultCode == RESULT_OK)
				{	
					String returnCode = data.getExtras().getString("returnCode");
					// updatingFavoriteTrip marks the row as favourite in the database and in
					// memory.
					if (returnCode.equals("updatingFavoriteTrip")) 
					{
						final ObnoViaDatabase db = new ObnoViaDatabase(context);
						db.updateTrips(tripStart, tripStop, String.valueOf(tripNumber), "1");
						db.close();
						selectedTrip.setFavorite(1);
						adapter.notifyDataSetChanged();
					}
					else if (returnCode.equals("backPressed")) {
						final ObnoViaDatabase db = new ObnoViaDatabase(context);
						db.updateTrips(tripStart, tripStop, String.valueOf(tripNumber), favorite == 1 ? "1" : "0");
						db.close();
						selectedTrip.setFavorite(favorite);
						adapter.notifyDataSetChanged();
					}
					// removeFavoriteTrip clears the flag and also deletes the stored favourite
					// record for that user and trip.
					if (returnCode.equals("removeFavoriteTrip")) {
						final ObnoViaDatabase db = new ObnoViaDatabase(context);
						db.updateTrips(tripStart, tripStop, String.valueOf(tripNumber), "0");
						db.deleteFavoriteTrip(String.valueOf(tripUser), tripStart, tripStop, String.valueOf(tripNumber));
						db.close();
						selectedTrip.setFavorite(0);
						adapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}
	public static final String TAG = Viajes_ListaViajesDia.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the calendar range, loads the days that have trips, wires the listeners and then
		// shows today's trips.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viajes_lista_viajes_dia);
	    this.context = this;
        database = new ObnoViaDatabase(this);
        
        calendarView = findViewById(R.id.calendarView);

        final java.util.Calendar instance = java.util.Calendar.getInstance();
        java.util.Calendar minDate = java.util.Calendar.getInstance();
        // In any month of year N this gives a lower bound of 1 January of year N-1.
        minDate.set((minDate.get(java.util.Calendar.YEAR)-1), java.util.Calendar.JANUARY, 1);
        calendarView.state().edit().setMinimumDate(minDate.getTime()).commit();
        // minDate already holds last year here, so the maximum is the end of the current year
        minDate.set((minDate.get(java.util.Calendar.YEAR)+1), java.util.Calendar.DECEMBER, 31);
        calendarView.state().edit().setMaximumDate(minDate.getTime()).commit();
        // Today starts selected and in view; the date listener is registered only further down, so
        // these calls don't reach onDateSelected, which is why fechaViaje is set and the trips
        // shown separately below.
        calendarView.setSelectedDate(instance.getTime());
        calendarView.setCurrentDate(instance.getTime());
        calendarView.setDateSelected(instance.getTime(), true);		
		
        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once rather
        // than queuing it, and the decorator is installed before the calendar is first drawn.
        this.runOnUiThread(new Runnable() {
		public void run () {
	        enabledDays = database.getAvailableTrips(commonFunctions.getAppUserID(context));	        
	        // DayEnableDecorator disables every day that is not in enabledDays.
	        calendarView.addDecorator(new DayEnableDecorator(enabledDays));	
	        calendarView.setTopbarVisible(false);
		}
        });
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        toolbarTitle          = findViewById(R.id.toolbar_title);
        toolbarSubtitle       = findViewById(R.id.toolbar_subtitle);
        toolbarTitle.setText(R.string.toolbar_title_viajes_realizados);
        listView 		      = findViewById(R.id.listView);
        tripSummary			  = findViewById(R.id.TripSumary);
        infoCalendar 		  = findViewById(R.id.info_calendar);
        infoCalendar.setVisibility(View.VISIBLE);
        // Subtitle starts at the current month; onMonthChanged keeps it in step as the user pages
        // through months.
        String dateFormated   = monthYearFormat.format(instance.getTime());        
        toolbarSubtitle.setText(dateFormated);
        final java.util.Calendar instance1 = java.util.Calendar.getInstance();
        // Today in dd/MM/yyyy, so the first showTripsForDate lists today's trips.
        fechaViaje = dateFormat.format(instance1.getTime());
        this.runOnUiThread(new Runnable() {
            public void run() {
                showTripsForDate();
            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return, e.g. after the favourite editor changed a flag; until a day with
		// trips has been shown there is no adapter.
		if(adapter != null)
	        adapter.notifyDataSetChanged();
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case CODE_PERMISSION_CONTACTS:
				// Granted: the share dialog opens straight away, continuing the flow started by
				// ShowInfoShare.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast_Dynamic.successMessage(this, "Permiso Activado");
					showShareContactsDialog();						
				} else {
					Toast_Dynamic.errorMessage(this, "Permiso Denegado !!!");
				}
				break;
		}
	}	
	
	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date, boolean selected) {		
		// Turns the picked day into the dd/MM/yyyy key and reloads the list and summary for it.
		fechaViaje    	= dateFormat.format(date.getDate());
    	showTripsForDate();
	}
	
	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		// Paging to another month shows the hint and hides the list and summary, since the
		// selected day may not be in the visible month; they come back on the next day selection.
		final String dateFormated = monthYearFormat.format(date.getDate());        
        toolbarSubtitle.setText(dateFormated);
        infoCalendar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        tripSummary.setVisibility(View.GONE);
	}

	/**
	 * Replaces trips with a new list; adapters read this field, so any existing adapter shows the
	 * new list after notifyDataSetChanged.
	 */
	private void reloadTrips() {
		trips = queryTripsForDate();
	}
	
	/**
	 * Opens its own database helper on the application context and closes it after one query,
	 * passing "-1" and " " as the other two arguments alongside the selected day.
	 */
	private List<ST_Viajes_TripsInfo> queryTripsForDate() {
		final ObnoViaDatabase db = new ObnoViaDatabase(getApplicationContext());	
		final List<ST_Viajes_TripsInfo> tripsAux = db.getTripByNumber("-1", fechaViaje, " ");
		db.close();
		return tripsAux;
	}

	/**
	 * Asks for an e-mail address when the picked contact has no number. The prompt can't be
	 * cancelled and its Ok button stays disabled until the text passes isEmailValid; Ok stores the
	 * text in email and shows it in the share dialog.
	 */
	private void showPhoneRequiredDialog() {
		final EditText edittext = new EditText(context);
		final TextView emailS	= dialog.findViewById(R.id.email);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.DialogMessage);
        alertDialog.setTitle(R.string.builder_mobile);
        alertDialog.setMessage(R.string.dialog_no_phone);
        alertDialog.setCancelable(false);
        alertDialog.setView(edittext);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // dialog here is the prompt passed to the click handler, not the share dialog
                // field, so only the prompt closes.
                email = edittext.getText().toString();                
                emailS.setText(email);
                dialog.dismiss();
            }
        });
        final AlertDialog dialogAndroid = alertDialog.show();
        dialogAndroid.setCanceledOnTouchOutside(false);
        // Buttons exist only after show(), so the Ok button is disabled here rather than through
        // the builder.
        final Button buttonPositive = dialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setEnabled(false);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Checked on every edit, so deleting a character from a valid address disables Ok
                // again.
                if (isEmailValid(edittext.getText().toString())) {
                    buttonPositive.setEnabled(true);
                }
                else {
                    buttonPositive.setEnabled(false);
                }                
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
	}
	
	/**
	 * Fills the day summary from trips; callers only invoke it with a non-empty list, since the
	 * average divides by the trip count.
	 */
	private void updateSpeedStats() {
        // Preference "1", which is also the default, selects factor 3.6 and the Km/h label; any
        // other value selects 2.236936 and MP/h.
        final String KMoMPS = PreferenceManager.getDefaultSharedPreferences(this).getString("KMoMP", "1");
		final double AdjSpeedFactor = KMoMPS.equals("1") ? 3.6 : 2.236936;
    	double suma=0, mayorVelocidad=0, sumaIncidentes=0, sumaDistancia=0;    	
    	for (int i = 0; i < trips.size(); i++) {
    		// The average is the plain mean of the per-trip averages, not weighted by distance or
    		// time; e.g. trip averages 10 and 20 with factor 3.6 give (36 + 72) / 2 = 54.
    		suma+=(double)trips.get(i).getAvgVelocity()*AdjSpeedFactor;
    		// Keeps the largest raw maximum; the factor is applied only when it is displayed.
    		if(mayorVelocidad>trips.get(i).getMaxVelocity())
    			;
    		else
    			mayorVelocidad=trips.get(i).getMaxVelocity();
    		sumaIncidentes+=trips.get(i).getErrorEvents();
    		sumaDistancia+=trips.get(i).getTripDistance();
		}
    	final double avgV = suma/trips.size();
    	final TextView txtAvgSpeed = findViewById(R.id.AvgSpeed);
	    // "###" prints no decimals and rounds, e.g. 54.4 becomes 54.
	    final DecimalFormat kmphFormat = new DecimalFormat("###");
	    txtAvgSpeed.setText(kmphFormat.format(avgV));
    	TextView txtMaxSpeed = findViewById(R.id.MaxSpeed);
	    txtMaxSpeed.setText(kmphFormat.format(mayorVelocidad*AdjSpeedFactor));
	    // The colour threshold applies to the converted value: 120 or less is green, above is red,
	    // in whichever unit the preference selected.
	    if((mayorVelocidad*AdjSpeedFactor)<=120)
	    {
	    	txtMaxSpeed.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.green_500));
	    }
	    else
	    {
	    	txtMaxSpeed.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red_500));
	    }
    	final double totalIncidentes = sumaIncidentes;
    	final TextView txtIncidents	= findViewById(R.id.Incidents);
    	final DecimalFormat incidentsFormat = new DecimalFormat("####");
    	txtIncidents.setText(incidentsFormat.format(totalIncidentes));
    	final double totalDistance = sumaDistancia;    	
    	final TextView txtDistancia	= findViewById(R.id.Distancia);
    	final DecimalFormat distanciaFormat = new DecimalFormat("##.#");
    	// The summed distance is divided by 1000 and shown with at most one decimal, e.g. a total
    	// of 12340 prints 12.3.
    	txtDistancia.setText(distanciaFormat.format(totalDistance/1000));
        ((TextView)findViewById(R.id.Km_Avg)).setText(KMoMPS.equals("1") ? "Km/h" : "MP/h");
        ((TextView)findViewById(R.id.Km_Max)).setText(KMoMPS.equals("1") ? "Km/h" : "MP/h");
        ((TextView)findViewById(R.id.Km_Distancia)).setText(KMoMPS.equals("1") ? "Km/h" : "MP/h");   
    }
	
	/**
	 * Builds a new share dialog each time and stores it in dialog, so the contact-picker result
	 * fills the latest one. Select opens the picker; Share sends the trip only when the network is
	 * both available and reachable, otherwise it shows an error and leaves the dialog open.
	 */
	private void showShareContactsDialog() {
		dialog = new Dialog(context,R.style.DialogMessage);
		dialog.setContentView(R.layout.viajes_share_contacts);
		dialog.setTitle("Compartir Viaje");
		final TextView info = dialog.findViewById(R.id.webView);
		info.setText("Seleccione el contacto con quién desea compartir el viaje, le enviaremos una notificación y podrá verlo en su apartado de viajes recomendados." +
				"\n\nAsí podrá disfrutar de este viaje.");
		final Button button = dialog.findViewById(R.id.button_share);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Connectivity.isNetworkAvailable(context)
						&& Connectivity.isReachable(context))  {
					final String sourceId			= commonFunctions.getAppUserID(context);
					final String user				= sourceId;
					// The recipient is the picked number, or the typed e-mail when the contact had
					// none; the same user id is passed both as the source and as the user.
					final String userShared			= phoneNumber.equals("No Phone") ? email : phoneNumber;
					// Trip data comes from selectedTrip, set by the swipe menu before
					// ShowInfoShare was called.
					final String tripNumber			= String.valueOf(selectedTrip.getTripNumber());
					final String tripStart			= selectedTrip.getTimeStart();
					final String tripDescription	= getResources().getString(R.string.no_comments);
					HTTP_Async.shareTripsAmongUsers(context, sourceId, user, userShared, tripNumber, tripStart, tripDescription);
					dialog.cancel();
				}
				else {
					final String networkDown = getResources().getString(R.string.no_network_connection);
					Toast_Dynamic.errorMessage(context,networkDown);
				}
			}
		});
		final Button button1 = dialog.findViewById(R.id.button_select);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivityForResult(contactPickerIntent, CODE_GET_CONTACT);
			}
		});
		dialog.show();
	}

	/**
	 * Reloads trips for fechaViaje. With trips, it hides the hint, fills the summary, builds a
	 * fresh adapter and re-registers the swipe and click handlers; with none, it notifies the old
	 * adapter, which now reads the empty list, and shows a toast.
	 */
	private void showTripsForDate() {
		reloadTrips();			
		if(trips.size() > 0) {
			infoCalendar.setVisibility(View.GONE);
			updateSpeedStats();
			listView.setVisibility(View.VISIBLE);
			tripSummary.setVisibility(View.VISIBLE);
			adapter = new TripListAdapter();
			listView.setAdapter(adapter);
			SwipeMenuListView.OnMenuStateChangeListener mOnMenuStateChangeListener = new SwipeMenuListView.OnMenuStateChangeListener() {

				@Override
				public void onMenuOpen(int position) {
				}

				@Override
				public void onMenuClose(int position) {
				}
			};
			SwipeMenuListView.OnSwipeListener mOnSwipeListener = new SwipeMenuListView.OnSwipeListener() {
				@Override
				public void onSwipeStart(int position) {
				}

				@Override
				public void onSwipeEnd(int position) {	
				}
			};
			// Items are added in the order delete, favorite, speed limit, share. That order is the
			// index that onMenuItemClick receives as 0, 1, 2 and 3, so reordering the items here
			// means changing that switch as well.
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// getItemViewType always returns 0, so every row gets this menu.
					if (menu.getViewType() == 0) {
						createMenuItems(menu);
					}
				}
				private void createMenuItems(SwipeMenu menu) {
					SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
					item1.setWidth(dpToPixels(50));
					item1.setIcon(R.drawable.ic_delete_blue);
					menu.addMenuItem(item1);

					SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
					item2.setWidth(dpToPixels(50));
					item2.setIcon(R.drawable.ic_action_favorite_blue);
					item2.setTitle("Favorito");
					menu.addMenuItem(item2);

					SwipeMenuItem item4 = new SwipeMenuItem(getApplicationContext());
					item4.setWidth(dpToPixels(50));
					item4.setIcon(R.drawable.ic_speed_limit);
					menu.addMenuItem(item4);

					SwipeMenuItem item3 = new SwipeMenuItem(getApplicationContext());
					item3.setWidth(dpToPixels(50));
					item3.setIcon(R.drawable.ic_action_share_blue);
					menu.addMenuItem(item3);
				}
			};
			listView.setMenuCreator(creator);
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {					
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						// position indexes the current trips list; the trip becomes selectedTrip
						// so the share and editor paths know which trip to act on.
						final ST_Viajes_TripsInfo trip = trips.get(position);
						selectedTrip = trip;
						switch (index) 
						{
					        case 0:
					        	ShowDeleteTrip(position, trip.getTimeStart(), trip.getTimeStop(), String.valueOf(trip.getTripNumber()));
					        	break;					        	
					        case 1:
					        	// Opens the favourite editor with the trip's details; its answer
					        	// comes back in onActivityResult under
					        	// USER_EDITED_TRIP_ACTIVITY_REQUEST_CODE.
					        	Intent intent = new Intent(context,Viajes_Favoritos_Create.class);
	                            intent.putExtra("startTrip", trip.getStartAddress());
	                            intent.putExtra("endTrip", trip.getStopAddress());
	                            intent.putExtra("startTime", trip.getTimeStart());
	                            intent.putExtra("endTime", trip.getTimeStop());
	                            intent.putExtra("User", trip.getUser());
	                            intent.putExtra("Evaluation", trip.getEvaluation());
	                            intent.putExtra("Distance",trip.getTripDistance());
	                            intent.putExtra("tripNumber", trip.getTripNumber());
	                            intent.putExtra("favorite", trip.getFavorite());
	                            startActivityForResult(intent, USER_EDITED_TRIP_ACTIVITY_REQUEST_CODE);
	                            // Copied right after starting the editor, still before its result
	                            // can be delivered, so onActivityResult sees this trip's values.
	                            tripStart 	= trip.getTimeStart();
	                            tripStop 	= trip.getTimeStop();
	                            tripNumber 	= String.valueOf(trip.getTripNumber());
	                            favorite	= trip.getFavorite();
	                            tripUser	= trip.getUser();
					        	break;
					        case 2:
					        	runOnUiThread(new Runnable() {
                                    @Override
                                    public void run () {
                                        // Needs the change_speedlimits permission for the app
                                        // user; without it, an error toast and the subscription
                                        // offer appear instead of the speed-limit screen.
                                        boolean Access = HTTP_Async.getUserPermissions(commonFunctions.getAppUserID(context), "change_speedlimits");
                                        if (!Access) {
                                            Toast_Dynamic.errorMessage(getBaseContext(), "Usuario no autorizado");
                                            showSuscrption();
                                        }
                                        else{
                                            Intent intent2 = new Intent(getBaseContext(), Viajes_Change_SpeedLimits.class);
                                            intent2.putExtra("UltimoViaje", true);
                                            intent2.putExtra("fechaViaje", fechaViaje);
                                            // First 10 characters of the stop time, i.e. the
                                            // dd/MM/yyyy part of a dd/MM/yyyy HH:mm:ss value.
                                            intent2.putExtra("fechaFinViaje", selectedTrip.getTimeStop().substring(0,10));
                                            intent2.putExtra("numeroViaje", String.valueOf(selectedTrip.getTripNumber()));
                                            startActivity(intent2);
                                        }
                                    }
                                });
					        	break;
					        case 3:
					        	// Goes through the contacts permission check before the share
					        	// dialog opens.
					        	ShowInfoShare();
					        	break;
					        }
					        return false;
					    }
					});

					listView.setOnSwipeListener(mOnSwipeListener);
					listView.setOnMenuStateChangeListener(mOnMenuStateChangeListener);	

					// Get Detailed Trip
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Tapping a row opens the trip detail with the selected day and,
							// unlike the speed-limit path, the full stop time.
							final Intent intent = new Intent(context,Viajes_DetalleViaje.class);
							intent.putExtra("UltimoViaje", false);
                            intent.putExtra("fechaViaje", fechaViaje);
                            intent.putExtra("fechaFinViaje", trips.get(position).getTimeStop());                            
                            intent.putExtra("numeroViaje", String.valueOf(trips.get(position).getTripNumber()));
                            startActivity(intent);
						}
					});
				}
            else {
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                Toast_Dynamic.informationMessage(context, "No se registraron viajes para ese día");
            }
	}
	
	/**
	 * Lists trips from the activity's trips field rather than from a copy, so it always shows
	 * whatever list reloadTrips or ShowDeleteTrip last left there.
	 */
	public class TripListAdapter extends BaseAdapter {
		/**
		 * Trip of the row built by the most recent getView call.
		 */
		ST_Viajes_TripsInfo trip;
		
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public int getItemViewType(int position) {
		// Any position modulo 1 is 0, matching the single view type and the menu creator's check
		// for type 0.
		return position % 1;
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public ST_Viajes_TripsInfo getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a row view when given one; a new one gets a TripViewHolder, whose constructor
		// stores itself as the view tag, which is why the tag can be read back in both cases.
		View view = convertView;
		TripViewHolder holder = null;

		if ( view == null ) {
			view   = View.inflate(getApplicationContext(), R.layout.viajes_lv_viajes, null);
			holder = new TripViewHolder(view);
		}
			
		holder = (TripViewHolder) view.getTag();
		trip = getItem(position);
		if ( trip != null )
		{					
			try {
                holder.tvOrigin.setText(trip.getStartAddress());
	            // Characters 11 to 16 of a dd/MM/yyyy HH:mm:ss value are HH:mm; a shorter string
	            // throws, which is caught and logged, leaving the rest of this block's fields
	            // unset.
	            String StartTime = trip.getTimeStart().substring(11, 16);
	            holder.tvStartTime.setText(StartTime);

	            holder.tvDestination.setText(trip.getStopAddress());
	            String StopTime = trip.getTimeStop().substring(11, 16);
	            holder.tvStopTime.setText(StopTime);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }

            // A favourite value of 1 shows the favourite icon; any other value shows the neutral
            // flag.
            if(trip.getFavorite() == 1)
            {
                holder.imgFavorite.setImageResource(R.drawable.ic_action_favorite_menu);
            }
            else
            {
                holder.imgFavorite.setImageResource(R.drawable.flag_criteria_0);
            }

            // Both times are parsed with the same pattern to get the duration text; a parse
            // failure is logged and leaves the duration view as it was, which on a reused row is
            // the previous trip's text.
            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date date = null;
            Date date1 = null;
            try {
                date = myFormat.parse(trip.getTimeStart());
                tripStartMillis = date.getTime();
                date1 = myFormat.parse(trip.getTimeStop());
                tripStopMillis = date1.getTime();
                String timeCalc = commonFunctions.CalculateHours(date, date1);
                holder.tvDuration.setText(timeCalc);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tripDuration = tripStopMillis - tripStartMillis;

            final DecimalFormat df = new DecimalFormat("##.##");
            // Distance is divided by 1000 and shown with up to two decimals followed by " km".
            String distanceFormatted = df.format(trip.getTripDistance()/1000) + " km";
            holder.tvDistance.setText(distanceFormatted);
		}
		return view;
	}
	
	/**
	 * Caches a row's child views so they are looked up once per inflated row.
	 */
	public class TripViewHolder {
        TextView tvOrigin, tvDestination, tvDistance, tvStartTime, tvStopTime, tvDuration;        
        ImageView imgFavorite;

        public TripViewHolder(View view) {
        	tvOrigin 				 = view.findViewById(R.id.origen);
        	tvDestination 			 = view.findViewById(R.id.destino);
            tvDistance 			 = view.findViewById(R.id.calc_distancia);
            tvStartTime		 	 = view.findViewById(R.id.hora_inicio);
            tvStopTime		 	 	 = view.findViewById(R.id.hora_fin);
            tvDuration	 = view.findViewById(R.id.minutos_viaje);
            imgFavorite 	 = view.findViewById(R.id.favorite_am);
            view.setTag(this);
        }

    }
}

	/**
	 * Asks for confirmation, then deletes the trip from the database by start time, stop time and
	 * number. The summary is refreshed only while trips remain, because updateSpeedStats divides
	 * by the count.
	 */
	public void ShowDeleteTrip(final int position, final String startTime, final String stopTime, final String tripNumber){
		AlertDialog.Builder alert = new AlertDialog.Builder(Viajes_ListaViajesDia.this, R.style.MyDialogThemeException);
		alert.setTitle(getResources().getString(R.string.title_removeTrip));
		alert.setMessage(getResources().getString(R.string.dialog_removeTrip));
		alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final ObnoViaDatabase db = new ObnoViaDatabase(context);
				db.deleteTrip(startTime, stopTime, tripNumber);
				// position must still point at the trip the dialog was opened for. The row is
				// removed from the in-memory list right after the database delete, so the list
				// updates without a reload; the day's totals are worked out again without it.
				trips.remove(position);
				adapter.notifyDataSetChanged();
				if (trips.size() > 0) updateSpeedStats();
				Toast_Dynamic.successMessage(context,"Viaje Eliminado");
				db.close();
			}
		});
		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = alert.show();
		// Buttons are available only after show(), so their colours are set here.
		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positiveButton != null){
			positiveButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));			
		}
		Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(negativeButton != null){
			negativeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
		}
	}
	
	/**
	 * With the contacts permission already granted the share dialog opens directly; otherwise an
	 * explanation dialog offers to request it, and onRequestPermissionsResult continues from
	 * there.
	 */
	public void ShowInfoShare() {
		if (ContextCompat.checkSelfPermission(Viajes_ListaViajesDia.this, Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED) {
			showShareContactsDialog();
		} else {
			showPermission("Solicitud Permiso Contactos",
					getResources().getString(R.string.permisonContact), Manifest.permission.READ_CONTACTS);
		}
	}	

	/**
	 * The positive button requests the given permission only if READ_CONTACTS is still missing,
	 * using CODE_PERMISSION_CONTACTS so the answer reaches onRequestPermissionsResult.
	 */
	public void showPermission(String title, String message, final String permission) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogMessage);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (ContextCompat.checkSelfPermission(Viajes_ListaViajesDia.this, Manifest.permission.READ_CONTACTS)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(Viajes_ListaViajesDia.this,
							new String[] { permission }, CODE_PERMISSION_CONTACTS);
				}
			}
		});
		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alert.create();
		AlertDialog alertDialog = alert.show();
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positiveButton != null){
			positiveButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
		}
		Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(negativeButton != null){
			negativeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
		}
	}

    /**
     * Disables calendar days without trips. The days are copied into a HashSet so shouldDecorate,
     * which the calendar calls per day, is a constant-time lookup; decorate applies to the days
     * for which it returns true, i.e. days not in the set.
     */
    public class DayEnableDecorator implements DayViewDecorator {

        private HashSet<CalendarDay> enableDays;

        DayEnableDecorator(Collection<CalendarDay> mEnableDays) {
            this.enableDays = new HashSet<> (mEnableDays);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return !enableDays.contains (day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled (true);
        }
    }

    /**
     * Offers a subscription; Yes sends a mail containing the app user id through Mail, No just
     * closes the dialog.
     */
    public void showSuscrption() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogMessage);
		alert.setTitle(getResources().getString(R.string.dialog_suscription));
		alert.setMessage(getResources().getString(R.string.dialog_message_suscription));
		alert.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		        String msg = "Usuario: " + commonFunctions.getAppUserID(context);
		        Mail m = new Mail(context, "info@support.example",
		        		"Nuevo Colaborador", msg, "text",true);
		        m.execute();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alert.create();
		AlertDialog alertDialog = alert.show();
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positiveButton != null){
			positiveButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
		}
		Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(negativeButton != null){
			negativeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
		}
	}
}
