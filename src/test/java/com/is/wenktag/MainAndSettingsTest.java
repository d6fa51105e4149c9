/*
 * Tests the signed-in main screen and the settings screen. Covered are the main screen's refusal
 * without a name or token, its bottom and drawer navigation, and location fixes reaching the
 * upload form. The settings switches each hold one bit of a single stored mask. signedIn() stores
 * a name and a token and builds the main screen. The last test shows a saved mask changing which
 * form controls the main screen shows.
 */
package com.is.wenktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.is.wenktag.models.StaticThings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAndSettingsTest {
    private SharedPreferences prefs;
    private ShadowApplication host;

    @Before
    public void setUp() throws Exception {
        AppHost.stub(AppHost.PHONE);
        prefs = AppHost.prefs();
        host = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Any stored name and token keep the screen open here; the token is not one the stub issued.
     */
    private MainActivity signedIn() {
        prefs.edit().putString("uploader", "Agent").putString("token", "t").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Checks the header's title text and that its icon was created from the given drawable
     * resource id.
     */
    private void assertHeader(MainActivity main, int title, int icon) {
        assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.activityTitle)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(R.id.activityImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainScreenClosesWithoutNameOrToken() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With neither name nor token stored, the screen shows the toast and finishes at once.
        assertEquals(main.getString(R.string.noToken_noUploader), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void navigationSwapsFormsAndOpensDrawerItems() {
        MainActivity main = signedIn();
        // The upload form shows first; the tags uploadFragment and savedFragment identify the two
        // forms.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("uploadFragment").isVisible());

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // Fragment changes are committed through the main looper, so it is idled before each
        // visibility check.
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("savedFragment").isVisible());
        assertHeader(main, R.string.savedPoints, R.drawable.ic_save_white_24dp);

        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("uploadFragment").isVisible());
        assertHeader(main, R.string.uploadLabel, R.drawable.cloudicon);

        drawer.getMenu().performIdentifierAction(R.id.nav_saved, 0);
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("savedFragment").isVisible());

        drawer.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(".SettingsActivity", host.getNextStartedActivity().getComponent().getShortClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        assertEquals(main.getString(R.string.contactus_nav), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(main.getString(R.string.about_nav), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Logging out removes both the token and the name and closes the screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertNull(prefs.getString("token", null));
        assertNull(prefs.getString("uploader", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationUpdatesReachTheUploadForm() {
        MainActivity main = signedIn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.3);
        fix.setLongitude(44.4);
        // simulateLocation hands the fix to the app's location listeners; the form shows latitude
        // and longitude joined by " , ".
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHost.idle();
        assertEquals("33.3 , 44.4", ((TextView) main.findViewById(R.id.location)).getText().toString());
    }

    /**
     * The switches in bit order: SWITCHES[i] holds bit 1 << i of the settings mask, so swPhone at
     * index 5 is 0x20 and swAttachedImage at index 8 is 0x100.
     */
    private static final int[] SWITCHES = {R.id.swPointName, R.id.swClass, R.id.swCityName, R.id.swMahla,
            R.id.swCustomerName, R.id.swPhone, R.id.swEnglishHTMLDir, R.id.swUploadedTime, R.id.swAttachedImage,
            R.id.swOnline, R.id.swCreateGroups};

    @Test
    public void settingsShowToggleAndSaveTheMask() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals(StaticThings.DEFAULT_SETTINGS, settings.getSelectedSettings());
        // Each switch must start matching its default bit and flip only that bit when clicked. It
        // is then clicked back, so the next check starts again from DEFAULT_SETTINGS.
        for (int bit = 0; bit < SWITCHES.length; bit++) {
            Switch sw = settings.findViewById(SWITCHES[bit]);
            assertEquals("bit " + bit, (StaticThings.DEFAULT_SETTINGS & (1 << bit)) != 0, sw.isChecked());
            sw.performClick();
            assertEquals("bit " + bit, StaticThings.DEFAULT_SETTINGS ^ (1 << bit), settings.getSelectedSettings());
            sw.performClick();
        }
        // the photo group off, the phone required
        ((Switch) settings.findViewById(R.id.swAttachedImage)).performClick();
        ((Switch) settings.findViewById(R.id.swPhone)).performClick();
        // The stored mask is read only after pausing, when the screen has written it under
        // "settings".
        controller.pause();
        // The defaults with bit 8 (0x100, photo) and bit 5 (0x20, phone) flipped by the two clicks
        // above.
        int saved = StaticThings.DEFAULT_SETTINGS ^ 0x100 ^ 0x20;
        assertEquals(saved, prefs.getInt("settings", 0));
        settings.findViewById(R.id.btnDrawer).performClick();
        assertTrue(settings.isFinishing());

        // A new settings screen reads the stored mask back, so swPhone shows checked; because the
        // click flipped bit 5, the default had it clear.
        Switch again = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.swPhone);
        assertTrue(again.isChecked());

        // With the saved mask the main screen hides the photo button, marks the phone as required
        // and leaves the customer name unmarked.
        MainActivity main = signedIn();
        assertEquals(View.GONE, main.findViewById(R.id.geoImg_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edtPhoneNumberStar).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.edtCustomerNameStar).getVisibility());
        assertFalse(main.isFinishing());
    }
}
