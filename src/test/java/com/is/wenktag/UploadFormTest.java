/*
 * Drives the upload form of MainActivity under Robolectric against a StubServer, checking what a
 * user sees (toasts, dialog titles, the GPS icon, the photo) and what reaches the stub or the
 * local points database. setUp signs in through AppHost, clears the static fix and the stored
 * points, enables location and shows the activity, so each test starts from the same empty form.
 * Tests feed GPS fixes through the shadow LocationManager, type into the fields, and press Upload
 * through upload(), which waits for the final toast or dialog. openCamera and takePhoto play the
 * permission prompt and the camera so that a JPEG reaches the form.
 */
package com.is.wenktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.is.wenktag.Database.WenkTagDB;
import com.is.wenktag.models.StaticThings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * Each test gets its own stub, activity and location shadow from setUp; the fields below are set
 * there and shared by the helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFormTest {
    private StubServer stub;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private LocationManager location;

    @Before
    public void setUp() throws Exception {
        stub = AppHost.stub(AppHost.PHONE);
        prefs = AppHost.signIn(stub);
        Context app = RuntimeEnvironment.getApplication();
        // The static fix is reset so that no coordinate from another test is still held when this
        // one starts.
        StaticThings.lat = StaticThings.lon = 0;
        // Clearing stored points keeps the offline test's count of one row exact.
        WenkTagDB.getDatabase(app).pointsDao().deleteAll();
        location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location enabled and no fix yet, the form starts in the searching state that
        // gpsIconFollowsLocationAndFixes expects first.
        shadowOf(location).setLocationEnabled(true);
        // setup() takes the activity through create, start and resume, so the form's views exist
        // when the tests look them up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // simulateLocation hands the fix to the registered listeners; the idle call after it runs
        // their queued work so the form has updated before anything asserts on it.
        shadowOf(location).simulateLocation(fix);
        AppHost.idle();
    }

    /**
     * field is a view id in main, such as R.id.edtPointName.
     */
    private void type(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    /** Presses Upload and waits for the toast or the dialog it ends with. */
    private void upload() throws Exception {
        // Resetting both shadows means the wait below only sees a toast or dialog that this click
        // produced.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        main.findViewById(R.id.btnUpload).performClick();
        // The progress SpotsDialog shown while an upload runs is excluded, because it is not the
        // result and would end the wait too early.
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null || (ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof dmax.dialog.SpotsDialog)));
    }

    private CharSequence dialogTitle() {
        // The latest dialog must exist, so call this only after upload() has ended with a dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void uploadsThePointWithItsPhoto() throws Exception {
        fix(33.3, 44.4);
        type(R.id.edtPointName, "Shop");
        type(R.id.edtCityName, "Town");
        File photo = takePhoto();
        upload();

        assertEquals(main.getString(R.string.pointUloaded), ShadowToast.getTextOfLatestToast());
        // geoId holds the new zone's id as text, so it is parsed to the Long key of the stub's
        // zone map.
        StubServer.Zone zone = stub.zones.get(Long.parseLong(StaticThings.geoId));
        assertEquals("Shop - Town", zone.name);
        assertTrue(zone.description.contains("Agent"));
        // x carries the longitude and y the latitude, so the fix 33.3, 44.4 is stored as x 44.4, y
        // 33.3.
        assertEquals(44.4, zone.x, 0);
        assertEquals(33.3, zone.y, 0);
        assertNotNull(zone.image);
        assertEquals("", ((EditText) main.findViewById(R.id.edtPointName)).getText().toString());
        // After a successful upload the form empties its fields and deletes the kept photo.
        assertFalse(photo.exists());
    }

    @Test
    public void uploadChecksLocationFixAndRequiredFields() throws Exception {
        int zones = stub.zones.size();
        // With no fix yet, the first press stops at the noGpsFix dialog.
        upload();
        assertEquals(main.getString(R.string.noGpsFix), dialogTitle());

        fix(33.3, 44.4);
        type(R.id.edtPointName, "Shop");
        upload();
        assertEquals(main.getString(R.string.missingFields), dialogTitle());
        // The test checks only the end of the missing-fields message, with the town left empty.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" Point name, Town"));

        shadowOf(location).setLocationEnabled(false);
        upload();
        assertEquals(main.getString(R.string.gpsDisabled), dialogTitle());
        // None of the three refused presses may add a zone on the platform.
        assertEquals(zones, stub.zones.size());
    }

    @Test
    public void offlineSavesToTheDatabaseOnce() throws Exception {
        fix(33.3, 44.4);
        type(R.id.edtPointName, "Shop");
        type(R.id.edtCityName, "Town");
        // Stopping the stub's HTTP server makes every request fail, as if the servers could not be
        // reached.
        stub.setRunning(false);
        try {
            upload();
            assertEquals(main.getString(R.string.savedPoint2Db), ShadowToast.getTextOfLatestToast());
            assertEquals("Shop", WenkTagDB.getDatabase(main).pointsDao().getAllPoints().get(0).getGeoName());
            type(R.id.edtPointName, "Shop");
            type(R.id.edtCityName, "Town");
            upload();
            // A second attempt with the same values is refused, and the table still holds a single
            // row.
            assertEquals(main.getString(R.string.notSavedMsgBody), ShadowToast.getTextOfLatestToast());
            assertEquals(1, WenkTagDB.getDatabase(main).pointsDao().getAllPoints().size());
        } finally {
            // The finally block restarts the server even when an assertion above fails.
            stub.setRunning(true);
        }
    }

    @Test
    public void uploadExplainsAnUnregisteredDeviceAndARefusedZone() throws Exception {
        fix(33.3, 44.4);
        type(R.id.edtPointName, "Shop");
        type(R.id.edtCityName, "Town");
        // The stub is pointed at a device id other than AppHost.PHONE, and the test expects the
        // upload to be refused as an unauthorized device.
        AppHost.stub("000000000000001");
        upload();
        assertEquals(main.getString(R.string.deviceNotAuthorized), dialogTitle());

        // no field named in the title: the platform refuses the nameless zone
        AppHost.stub(AppHost.PHONE);
        // The mask clears the low six bits of the default settings, and the next line takes the
        // activity through onPause and then onResume after the commit.
        prefs.edit().putInt("settings", StaticThings.DEFAULT_SETTINGS & ~0x3F).commit();
        controller.pause().resume();
        upload();
        assertEquals(main.getString(R.string.imeiError), dialogTitle());
    }

    @Test
    public void photoIsRemovedWithItsFile() throws Exception {
        File photo = takePhoto();
        main.findViewById(R.id.removePointImage).performClick();
        AppHost.idle();
        // Removing the photo deletes its kept file as well and hides the remove button.
        assertFalse(photo.exists());
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.removePointImage).getVisibility());
    }

    @Test
    public void gpsIconFollowsLocationAndFixes() {
        ImageView icon = main.findViewById(R.id.gpsicon1);
        assertEquals(R.drawable.searching, shadowOf(icon.getDrawable()).getCreatedFromResId());
        fix(33.3, 44.4);
        assertEquals(R.drawable.gpsfixed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(location).setLocationEnabled(false);
        // The location switch and the GPS provider are both turned off before idling, and the icon
        // is then expected to show nogps.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        assertEquals(R.drawable.nogps, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFormShownAfterNavigationGetsTheFixes() {
        // Leaving the home tab and coming back shows the form again; the fix sent afterwards must
        // still reach that form's text and icon.
        main.navigation.setSelectedItemId(R.id.navigation_dashboard);
        AppHost.idle();
        main.navigation.setSelectedItemId(R.id.navigation_home);
        AppHost.idle();
        fix(33.3, 44.4);
        // The location text is shown as the latitude, " , ", then the longitude.
        assertEquals("33.3 , 44.4", ((TextView) main.findViewById(R.id.location)).getText().toString());
        ImageView icon = main.findViewById(R.id.gpsicon1);
        assertEquals(R.drawable.gpsfixed, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backingOutOfTheCameraLeavesNoPhotoToDelete() throws Exception {
        fix(33.3, 44.4);
        type(R.id.edtPointName, "Shop");
        type(R.id.edtCityName, "Town");
        // A cancelled capture leaves no photo, yet the upload must still succeed and clear the
        // form.
        shadowOf(main).receiveResult(openCamera(), Activity.RESULT_CANCELED, null);
        upload();
        assertEquals(main.getString(R.string.pointUloaded), ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        assertEquals("", ((EditText) main.findViewById(R.id.edtPointName)).getText().toString());
    }

    /** The image area asks the permissions, then opens the camera: the camera's intent. */
    private Intent openCamera() throws Exception {
        // FileProvider keeps its roots for the process; each test here has a new external files dir
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it has to be made accessible before it can be read
        // and cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the capture intent resolve to a
        // camera.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "camera";
            activityInfo.name = "camera.Capture";
        }});
        main.findViewById(R.id.geoImg_btn).performClick();
        // The camera is expected as the second permission the click asks for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadFragment form = (UploadFragment) main.getSupportFragmentManager().findFragmentByTag("uploadFragment");
        // Robolectric does not answer the permission request itself, so the grant is delivered by
        // hand with request code 1342, and 0 means PERMISSION_GRANTED for both permissions.
        form.onRequestPermissionsResult(1342, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new int[]{0, 0});
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The output Uri comes from the app's FileProvider, which is why its authority is checked.
        assertEquals("com.is.wenktag.fileprovider", ((android.net.Uri) camera.getExtras().get(MediaStore.EXTRA_OUTPUT)).getAuthority());
        return camera;
    }

    /** Opens the camera; the camera's part is played here. */
    private File takePhoto() throws Exception {
        Intent camera = openCamera();
        UploadFragment form = (UploadFragment) main.getSupportFragmentManager().findFragmentByTag("uploadFragment");
        // imagePath names the file the camera is expected to write its picture to.
        File shot = new File(form.imagePath);
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
        // A 60 by 40 picture tagged ROTATE_90 should be shown turned, which is why the checks
        // below expect 40 wide and 60 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.pointImage)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // The form keeps its own copy at getImage2upload and deletes the camera's file, so the
        // kept copy is what later tests delete or upload.
        File kept = new File(StaticThings.getImage2upload());
        assertTrue(kept.exists());
        assertFalse(shot.exists());
        return kept;
    }
}
