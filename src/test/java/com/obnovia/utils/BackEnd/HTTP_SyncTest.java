package com.obnovia.utils.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnovia.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTP_SyncTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void webApisAnswerFromTheRequest() throws Exception {
        JSONObject madrid = HTTP_Sync.getLocationInfo(40.4168, -3.7038, RuntimeEnvironment.getApplication());
        JSONObject sevilla = HTTP_Sync.getLocationInfo(37.3891, -5.9845, RuntimeEnvironment.getApplication());
        assertTrue(madrid.getJSONArray("results").getJSONObject(0).getString("formatted_address").contains("Madrid"));
        assertTrue(sevilla.getJSONArray("results").getJSONObject(0).getString("formatted_address").contains("Sevilla"));

        JSONObject east = HTTP_Sync.getSunRiseSunSet(40.4, 2.0, RuntimeEnvironment.getApplication());
        JSONObject west = HTTP_Sync.getSunRiseSunSet(40.4, -8.0, RuntimeEnvironment.getApplication());
        assertEquals("OK", east.getString("status"));
        assertTrue(!east.getJSONObject("results").getString("sunrise").equals(west.getJSONObject("results").getString("sunrise")));
    }

    @Test
    public void anErrorStatusGivesTheErrorObjectAndAnUnreachableHostGivesNull() throws Exception {
        JSONObject error = HTTP_Sync.RequestGET("https://backend.example/no-such-endpoint", false);
        assertEquals(404, error.getInt("httpError"));

        assertNull(HTTP_Sync.RequestGET("https://unreachable.invalid/x", false));
    }
}
