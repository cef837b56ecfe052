package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Followme_AuthorizationTest {

    @Test
    public void allowingAndThenDenyingAFollowerStoresEachAnswer() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        FollowMeMainTest.signIn(app);
        // Status "0" makes this a pending request from the other user to the signed-in one. The
        // later waits read this same returned object, so they rely on the store updating it in
        // place.
        JSONObject request = backend.store.insert("followme", new JSONObject().put("main_user", FollowMeMainTest.LUCIA)
                .put("follow_user", FollowMeMainTest.ME).put("follow_status", "0").put("follow_requestdate", "2026-12-01 10:00:00"));

        FollowMeMain followMe = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        shadowOf(followMe).clickMenuItem(R.id.item1);
        Followme_Authorization screen = Robolectric.buildActivity(Followme_Authorization.class,
                shadowOf(followMe).getNextStartedActivity()).setup().get();

        ListView list = screen.findViewById(R.id.auth_recycler_view);
        // The list fills asynchronously, so the wait must come before the layout pass that creates
        // the child row read next.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        TestSupport.layout(list);
        CheckBox check = list.getChildAt(0).findViewById(R.id.check_auth);
        assertEquals(FollowMeMainTest.LUCIA, check.getText().toString());

        check.performClick();
        // The first click moves the status from "0" to "1" and the second moves it back, so each
        // click must be stored before the next one.
        TestSupport.waitFor(() -> request.optString("follow_status").equals("1"));
        check.performClick();
        TestSupport.waitFor(() -> request.optString("follow_status").equals("0"));
    }
}
