package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FollowMapWidgetTest {

    @Test
    public void theWidgetShowsTheStaticMap() {
        BackendStandIn backend = TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // Creating the widget runs its update, which requests the map image in the background.
        int id = widgets.createWidget(FollowMapWidget.class, R.layout.follow_map_widget);

        // The image is fetched asynchronously, so the test waits until the widget's ImageView
        // holds a decoded bitmap rather than its placeholder.
        TestSupport.waitFor(() -> {
            View v = widgets.getViewFor(id).findViewById(R.id.imgWidget);
            return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
        });
        // The JVM's HttpURLConnection sends the URL's space as it is, so the stand-in reads the query
        // only up to it and answers its default size.
        Request map = backend.requests.stream().filter(r -> r.key().equals("maps.googleapis.com/maps/api/staticmap")).findFirst().get();
        assertEquals("40.416775,", map.query.get("center"));
    }
}
