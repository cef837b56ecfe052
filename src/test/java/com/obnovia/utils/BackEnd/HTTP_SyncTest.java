/*
 * Checks how HTTP_Sync.RequestGET reports failures against the backend that TestSupport.backend()
 * prepares before each test: an HTTP error status comes back as a JSON object holding the code
 * under "httpError", while a host that cannot be reached gives null.
 */
package com.obnovia.utils.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnovia.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTP_SyncTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void anErrorStatusGivesTheErrorObjectAndAnUnreachableHostGivesNull() throws Exception {
        JSONObject error = HTTP_Sync.RequestGET("https://backend.example/no-such-endpoint", false);
        assertEquals(404, error.getInt("httpError"));

        // Names under the .invalid top-level domain are reserved never to resolve, so this request
        // fails before any HTTP status exists.
        assertNull(HTTP_Sync.RequestGET("https://unreachable.invalid/x", false));
    }
}
