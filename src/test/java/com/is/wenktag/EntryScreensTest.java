/*
 * Tests the screens before the main one: the splash's routing by stored name, device id and token,
 * a refused permission, the agent-name form, the device check, the web sign-in and the plain
 * login. Each test drives real activities under Robolectric against the shared stub server.
 * Results are read from the app's shared preferences and from the activities the application was
 * asked to start. launch() is the common step: it builds the splash and returns the short class
 * name of the first activity the splash starts.
 */
package com.is.wenktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.is.wenktag.models.StaticThings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import dmax.dialog.SpotsDialog;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    private StubServer stub;
    private SharedPreferences prefs;
    private ShadowApplication host;

    @Before
    public void setUp() throws Exception {
        // The stub server is shared by all tests and keeps its running and failing state, so every
        // test that changes either restores it in a finally block.
        stub = AppHost.stub(AppHost.PHONE);
        prefs = AppHost.prefs();
        host = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Launches the splash with both permissions granted and gives the screen it opens. */
    private String launch() throws Exception {
        // Granting both permissions first lets the splash go on to routing; the refused case is
        // fed separately through onRequestPermissionsResult.
        host.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash may start its next screen on a later turn of the main looper, so the looper
        // is run until a start is recorded. getNextStartedActivity then removes it, so the next
        // launch() sees only its own start.
        assertTrue(AppHost.idleUntil(() -> host.peekNextStartedActivity() != null));
        return host.getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void launchRoutesByNameDeviceAndToken() throws Exception {
        // Nothing stored yet: with no agent name the splash opens the name form.
        assertEquals(".MandoobName", launch());

        prefs.edit().putString("uploader", "Agent").commit();
        assertEquals(".LoginActivity", launch());

        prefs.edit().putString("token", stub.issueToken("agent")).commit();
        // An issued token signs in, and the splash also stores a positive resourceId and a
        // non-empty session id.
        assertEquals(".MainActivity", launch());
        assertTrue(prefs.getLong("resourceId", 0) > 0);
        assertNotEquals("", prefs.getString("sid", ""));

        // A token the stub did not issue is refused, sending the user back to sign-in.
        prefs.edit().putString("token", "refused").commit();
        assertEquals(".LoginActivity", launch());

        // With the phone's id switched to one the stub has not registered, the device screen opens
        // even though a token is stored.
        AppHost.stub("000000000000001");
        assertEquals(".IMEIActivity", launch());
    }

    @Test
    public void launchWithAServerDownOrFailing() throws Exception {
        prefs.edit().putString("uploader", "Agent").commit();
        // With the server stopped the device cannot be checked, so the device screen opens; once a
        // token is stored the splash still reaches the main screen, but in offline mode.
        stub.setRunning(false);
        try {
            assertEquals(".IMEIActivity", launch());
            prefs.edit().putString("token", stub.issueToken("agent")).commit();
            assertEquals(".MainActivity", launch());
            assertEquals(StaticThings.OFFLINE, StaticThings.workingMode);
        } finally {
            stub.setRunning(true);
        }

        // With the stub's failing set to "ajax" the launch still reaches the main screen, again in
        // offline mode.
        stub.failing = "ajax";
        try {
            assertEquals(".MainActivity", launch());
            assertEquals(StaticThings.OFFLINE, StaticThings.workingMode);
        } finally {
            stub.failing = null;
        }
    }

    @Test
    public void launchClosesWhenAPermissionIsDenied() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Feeds a denied result straight in, without a real prompt; one denied entry is enough for
        // the toast and for the splash to finish.
        splash.onRequestPermissionsResult(1992, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.error_imei_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agentNameIsRequiredThenStored() {
        MandoobName screen = Robolectric.buildActivity(MandoobName.class).setup().get();
        EditText name = screen.findViewById(R.id.edtxtMandoobName);
        // An empty name sets the field's error and starts nothing.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Enter Your Name", name.getError().toString());
        assertEquals(null, host.getNextStartedActivity());

        name.setText("Agent");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Agent", prefs.getString("uploader", null));
        assertEquals(".IMEIActivity", host.getNextStartedActivity().getComponent().getShortClassName());
    }

    /** Presses Next on the device screen and gives the title of the dialog it shows, if any. */
    private CharSequence pressNext(IMEIActivity screen) throws Exception {
        // Clearing older dialogs first means a null latest dialog afterwards shows that this press
        // opened none.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btnNext).performClick();
        // Waits for either outcome: a started screen, or a latest dialog other than the
        // SpotsDialog progress one.
        AppHost.idleUntil(() -> host.peekNextStartedActivity() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof SpotsDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no dialog was shown at all.
        return dialog == null ? null : shadowOf(dialog).getTitle();
    }

    @Test
    public void deviceCheckOpensSignInOrExplains() throws Exception {
        prefs.edit().putString("uploader", "Agent").commit();
        IMEIActivity screen = Robolectric.buildActivity(IMEIActivity.class).setup().get();
        assertEquals(screen.getString(R.string.welcomeMsg) + "Agent", ((TextView) screen.findViewById(R.id.mandoobName)).getText().toString());
        assertEquals(AppHost.PHONE, ((TextView) screen.findViewById(R.id.imeiTxt)).getText().toString());
        pressNext(screen);
        assertEquals(".LoginActivity", host.getNextStartedActivity().getComponent().getShortClassName());

        AppHost.stub("000000000000001");
        // A new device screen built for the unregistered id ends its check in the not-authorized
        // dialog.
        screen = Robolectric.buildActivity(IMEIActivity.class).setup().get();
        assertEquals(screen.getString(R.string.deviceNotAuthorized), pressNext(screen));

        // The same screen with the server stopped ends its check in the connection-timeout dialog
        // instead.
        stub.setRunning(false);
        try {
            assertEquals(screen.getString(R.string.connectionTimout), pressNext(screen));
        } finally {
            stub.setRunning(true);
        }
    }

    @Test
    public void signInStoresTheTokenAndLogsIn() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith(StaticThings.SIGNIN_PATH + "login.html"));

        // the WebView's part: the user signs in on the page, which redirects with the token
        HttpURLConnection signIn = (HttpURLConnection) new URL(page + "&user=agent").openConnection();
        // Without this the connection would follow the redirect, and the Location header carrying
        // the token would be lost before it reaches the WebView client.
        signIn.setInstanceFollowRedirects(false);
        String redirect = signIn.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);

        // The stored token is checked only by its length.
        assertEquals(72, prefs.getString("token", "").length());
        assertEquals(".MainActivity", host.getNextStartedActivity().getComponent().getShortClassName());
        // The session id is filled in after the main screen is started, so the looper is run until
        // it appears.
        assertTrue(AppHost.idleUntil(() -> !prefs.getString("sid", "").isEmpty()));
        assertTrue(prefs.getLong("resourceId", 0) > 0);
    }

    @Test
    public void signInOfflineExplainsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the login screen shows the timeout dialog and finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(screen.getString(R.string.connectionTimout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void plainLoginOpensTheMainScreenOrWarns() {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        // The warning dialog is shown by a direct call; the login button then opens the main
        // screen and closes this one.
        screen.showMsgDialog();
        assertEquals(screen.getString(R.string.unauthorizedUserTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        screen.findViewById(R.id.btnLogin).performClick();
        Intent next = host.getNextStartedActivity();
        assertEquals(".MainActivity", next.getComponent().getShortClassName());
        assertTrue(screen.isFinishing());
    }
}
