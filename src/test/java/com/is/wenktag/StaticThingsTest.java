/*
 * Calls the network helpers of StaticThings directly against the stub server: the device check,
 * token login, zone creation through the session, and the keep-alive the main screen runs. Each
 * case covers success, refusal, and a stopped or failing server. The static fields geoId,
 * resourceID and workingMode are read after the calls, so the tests depend on those helpers
 * setting them.
 */
package com.is.wenktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.is.wenktag.models.RequestResponse;
import com.is.wenktag.models.StaticThings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StaticThingsTest {
    private StubServer stub;
    private Context app;

    @Before
    public void setUp() throws Exception {
        stub = AppHost.stub(AppHost.PHONE);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void checkImeiAnswersRegisteredUnregisteredAndDown() throws Exception {
        // A registered device gives success and stores a non-empty accountId.
        RequestResponse registered = StaticThings.checkIMEI(AppHost.PHONE, app);
        assertTrue(registered.getPostResults());
        assertFalse(AppHost.prefs().getString("accountId", "").isEmpty());

        RequestResponse unregistered = StaticThings.checkIMEI("000000000000001", app);
        assertFalse(unregistered.getPostResults());
        assertEquals(app.getString(R.string.deviceNotAuthorized), unregistered.getError());

        // A stopped server and a failing checkDevice request both give NO_CONNECTION rather than
        // the not-authorized text, so callers can tell the two apart.
        stub.setRunning(false);
        try {
            RequestResponse down = StaticThings.checkIMEI(AppHost.PHONE, app);
            assertFalse(down.getPostResults());
            assertEquals(RequestResponse.NO_CONNECTION, down.getError());
        } finally {
            stub.setRunning(true);
        }

        stub.failing = "checkDevice";
        try {
            RequestResponse failing = StaticThings.checkIMEI(AppHost.PHONE, app);
            assertFalse(failing.getPostResults());
            assertEquals(RequestResponse.NO_CONNECTION, failing.getError());
        } finally {
            stub.failing = null;
        }
    }

    @Test
    public void tokenLoginAcceptsOnlyIssuedTokens() {
        // A successful login also sets the static resourceID.
        assertTrue(StaticThings.httpRequest("token/login", "{\"token\":\"" + stub.issueToken("agent") + "\"}").getPostResults());
        assertTrue(StaticThings.resourceID > 0);

        RequestResponse refused = StaticThings.httpRequest("token/login", "{\"token\":\"not-issued\"}");
        assertFalse(refused.getPostResults());
        // The server's own error code comes back as the error text.
        assertEquals("INVALID_AUTH_TOKEN", refused.getError());
    }

    @Test
    public void geofenceKeepsTheStoredZoneId() {
        SharedPreferences prefs = AppHost.prefs();
        prefs.edit().putString("token", stub.issueToken("agent")).commit();
        // performTokenLogin stores the session id that update_zone is sent with.
        assertTrue(StaticThings.performTokenLogin(prefs));

        // Name, description, then 44.5 and 33.25, which the stub records as the zone's x and y.
        String params = StaticThings.createUpdateAZoneParams("create", "Shop - Town", "<b>desc</b>", 44.5, 33.25, prefs);
        RequestResponse created = StaticThings.httpRequestGeofence("resource/update_zone", params, prefs.getString("sid", ""));

        assertTrue(created.getPostResults());
        // geoId holds the new zone's id as text; parsed, it keys the stub's zone map.
        StubServer.Zone zone = stub.zones.get(Long.parseLong(StaticThings.geoId));
        assertEquals("Shop - Town", zone.name);
        assertEquals(44.5, zone.x, 0);
        assertEquals(33.25, zone.y, 0);

        stub.failing = "ajax";
        try {
            RequestResponse failing = StaticThings.httpRequestGeofence("resource/update_zone", params, prefs.getString("sid", ""));
            assertFalse(failing.getPostResults());
            assertEquals(RequestResponse.NO_CONNECTION, failing.getError());
        } finally {
            stub.failing = null;
        }
    }

    @Test
    public void keepAliveRenewsTheSessionOrGoesOffline() throws Exception {
        SharedPreferences prefs = AppHost.prefs();
        // An unknown session id in offline mode: the main screen's keep-alive must log in again
        // and store a new sid.
        prefs.edit().putString("uploader", "Agent").putString("token", stub.issueToken("agent")).putString("sid", "unknown").commit();
        StaticThings.workingMode = StaticThings.OFFLINE;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.idleUntil(() -> !prefs.getString("sid", "unknown").equals("unknown")));
        assertEquals(StaticThings.ONLINE, StaticThings.workingMode);

        String live = prefs.getString("sid", "");
        // With the session still live, going back online keeps the same sid.
        StaticThings.workingMode = StaticThings.OFFLINE;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.idleUntil(() -> StaticThings.workingMode));
        assertEquals(live, prefs.getString("sid", ""));

        // With the server stopped, the keep-alive turns workingMode, online from the step above,
        // back to offline.
        stub.setRunning(false);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(AppHost.idleUntil(() -> !StaticThings.workingMode));
        } finally {
            stub.setRunning(true);
        }
    }
}
