/*
 * Robolectric test of the profile screen's KPI figures. Helper methods write trips and tracking
 * samples straight into ObnoViaDatabase tables, then the activity is opened with the user's photo.
 * Once its loading spinner is gone, the texts, leaf icon and progress bars are compared with
 * values derived from those rows. The default preferences select Spanish, which sets the wording
 * and the dot thousands separator of the expected strings.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.commonFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowProfileTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("idioma", "es").apply();
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", "u1").putBoolean("signStatus", true).putString("personName", "Lucía").apply();
    }

    /**
     * Writes one Trips row for u1; the start time doubles as trip_number so each trip is distinct,
     * and the turn, traffic and curve counts stay 0 so only the given events count.
     */
    static void trip(SQLiteDatabase db, String start, String stop, double metres, int events, int speeding, int accelerations, int brakings) {
        ContentValues v = new ContentValues();
        v.put("user", "u1");
        v.put("trip_number", start);
        v.put("start_time", start);
        v.put("stop_time", stop);
        v.put("trip_distance", metres);
        v.put("events", events);
        v.put("total_limitspeed_event", speeding);
        v.put("total_aceleration_event", accelerations);
        v.put("total_breaking_event", brakings);
        v.put("total_gyre_event", 0);
        v.put("total_traffic_event", 0);
        v.put("total_curves", 0);
        db.insert("Trips", null, v);
    }

    /**
     * One TrackingTrips sample: the speed driven and the limit at that point.
     */
    static void point(SQLiteDatabase db, double speed, double limit) {
        ContentValues v = new ContentValues();
        v.put("user", "u1");
        v.put("speed", speed);
        v.put("limitspeed", limit);
        db.insert("TrackingTrips", null, v);
    }

    // The profile card opens the screen with the user's photo; it shows the KPIs of the stored trips.
    @Test
    public void profile_showsTheKpisOfTheStoredTrips() {
        SQLiteDatabase db = new ObnoViaDatabase(context).getWritableDatabase();
        // 4,000,000 plus 2,200,000 metres gives the 6.200 Km checked below; 90 plus 45 minutes
        // gives 2 h 15 m.
        trip(db, "03/11/2026 08:00:00", "03/11/2026 09:30:00", 4000000, 20, 2, 0, 0);
        trip(db, "10/12/2026 18:00:00", "10/12/2026 18:45:00", 2200000, 10, 0, 2, 1);
        point(db, 10, 50);
        // The only sample above its limit; the last sample has limit 0.
        point(db, 20, 15);
        point(db, 30, 50);
        point(db, 40, 50);
        point(db, 5, 0);

        Intent intent = new Intent(context, ShowProfile.class).putExtra("uriPhoto", commonFunctions.getPersonPhoto(context));
        ShowProfile profile = Robolectric.buildActivity(ShowProfile.class, intent).setup().get();
        // The figures are computed in the background, and the hidden spinner marks them ready.
        TestSupport.waitFor(() -> profile.getSpinKit().getVisibility() == View.GONE);

        assertEquals("Lucía", text(profile, R.id.userName));
        // months 11 and 12 score 90 and 70
        assertEquals("80", text(profile, R.id.Score));
        assertEquals("6.200 Km", text(profile, R.id.Kilometers_profile));
        assertEquals("2 viajes", text(profile, R.id.trips_profile));
        assertEquals("Miembro plata", text(profile, R.id.member_type_profile));
        assertEquals("2 h 15 m", text(profile, R.id.time_profile));
        assertEquals("60", text(profile, R.id.value_kpi_ciudad));
        assertEquals("40", text(profile, R.id.value_kpi_carretera));
        assertEquals("20", text(profile, R.id.value_kpi_conduccion));
        // efficiency 105 / 165 = 0.64: the green leaf
        ImageView leaf = profile.findViewById(R.id.img_eficiency);
        assertEquals(R.drawable.hoja_verde, shadowOf(leaf.getDrawable()).getCreatedFromResId());
        // the four bars, animated at once, each end at their own KPI (the efficiency bar shows half of 100)
        TestSupport.waitFor(() -> bar(profile, R.id.kpi_ciudad) == 60 && bar(profile, R.id.kpi_carretera) == 40
                && bar(profile, R.id.kpi_conducion) == 20 && bar(profile, R.id.kpi_eficiencia) == 50);
    }

    static int bar(ShowProfile profile, int id) {
        // Reads the current progress, so a wait on it ends only when the animation has reached its
        // end value.
        return ((ProgressBar) profile.findViewById(id)).getProgress();
    }

    static String text(ShowProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
