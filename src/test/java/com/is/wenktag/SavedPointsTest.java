/*
 * Tests the saved-points list of the main screen against the app's database and the stub server.
 * setUp signs in, empties the points table and writes a three-byte photo file. It then saves three
 * points A, B and C and opens the saved form. The tests select and delete rows and check that each
 * point keeps its selection across deletes and list reloads. They also upload every saved point as
 * a zone on the stub. row(), title() and count() idle the looper first, so the list and the
 * selected count reflect the last action.
 */
package com.is.wenktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.is.wenktag.Database.PointsDao;
import com.is.wenktag.Database.PointsDatabaseRecord;
import com.is.wenktag.Database.PointsTbl;
import com.is.wenktag.Database.WenkTagDB;
import com.is.wenktag.models.StaticThings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SavedPointsTest {
    private StubServer stub;
    private SharedPreferences prefs;
    private PointsDao points;
    private MainActivity main;
    private File photoA;

    @Before
    public void setUp() throws Exception {
        stub = AppHost.stub(AppHost.PHONE);
        prefs = AppHost.signIn(stub);
        Context app = RuntimeEnvironment.getApplication();
        points = WenkTagDB.getDatabase(app).pointsDao();
        // Emptied first so each test starts with exactly the three points saved below.
        points.deleteAll();
        photoA = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photoA)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Only A has a real photo; B and C store the text "null" as their image path. B's mask 0x3
        // sets only bits 0 and 1, the point-name and class switches.
        save("A", "TownA", 1.5, photoA.getAbsolutePath(), StaticThings.DEFAULT_SETTINGS);
        save("B", "TownB", 2.5, "null", 0x3);
        save("C", "TownC", 3.5, "null", StaticThings.DEFAULT_SETTINGS);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        AppHost.idle();
    }

    private void save(String name, String town, double lat, String image, int settings) {
        points.insert(new PointsTbl(new PointsDatabaseRecord(name, 44.0, lat, "Shop", town, "7", "Ali", "0770", "Agent",
                Calendar.getInstance(), image, settings)));
    }

    private View row(int i) {
        AppHost.idle();
        // getChildAt indexes laid-out rows, so it gives null past the last shown point; the upload
        // test relies on this to see an empty list.
        return ((RecyclerView) main.findViewById(R.id.recycleViewPoints)).getChildAt(i);
    }

    private String title(int i) {
        return ((TextView) row(i).findViewById(R.id.txtPointName)).getText().toString();
    }

    private String count() {
        AppHost.idle();
        return ((TextView) main.findViewById(R.id.txtSelectedLabel)).getText().toString();
    }

    @Test
    public void listSelectsAndDeletes() {
        assertEquals("A - TownA", title(0));
        // With the city bit clear in B's mask, its title shows the class in parentheses instead of
        // the town.
        assertEquals("B - (Shop)", title(1));
        assertFalse(((TextView) row(0).findViewById(R.id.txtDate)).getText().toString().isEmpty());

        // Clicking a row toggles its selection; the label counts the selected points in
        // parentheses.
        row(0).performClick();
        assertEquals("(1)", count());
        row(0).performClick();
        assertEquals("(0)", count());

        main.findViewById(R.id.checkbox_all).performClick();
        assertEquals("(3)", count());
        assertTrue(((CheckBox) row(2).findViewById(R.id.pointCheckbox)).isChecked());
        // Unselecting one point clears the select-all box, and pressing the box again selects all
        // three.
        row(0).performClick();
        assertEquals("(2)", count());
        assertFalse(((CheckBox) main.findViewById(R.id.checkbox_all)).isChecked());
        main.findViewById(R.id.checkbox_all).performClick();
        assertEquals("(3)", count());
        main.findViewById(R.id.checkbox_all).performClick();
        assertEquals("(0)", count());
        assertFalse(((CheckBox) row(2).findViewById(R.id.pointCheckbox)).isChecked());

        // Deleting a single point also removes its photo file.
        row(0).findViewById(R.id.btnDelPoint).performClick();
        assertFalse(photoA.exists());
        assertEquals("B - (Shop)", title(0));
        assertEquals(2, points.getAllPoints().size());

        // Selects C, now the second row after A's deletion, and deletes the selection, leaving B.
        row(1).performClick();
        main.findViewById(R.id.delSelectedPoints).performClick();
        assertEquals("(0)", count());
        assertEquals("B", points.getAllPoints().get(0).getGeoName());
        assertEquals(1, points.getAllPoints().size());

        row(0).performClick();
        assertEquals("(1)", count());
        main.findViewById(R.id.delSelectedPoints).performClick();
        assertEquals(0, points.getAllPoints().size());
        assertEquals("(0)", count());
    }

    @Test
    public void selectionIsKeptOnEveryPoint() {
        // Selects all, unselects A, then deletes B by its own button. A must stay unselected and C
        // selected, so the count is (1) and deleting the selection leaves A.
        main.findViewById(R.id.checkbox_all).performClick();
        row(0).performClick();
        row(1).findViewById(R.id.btnDelPoint).performClick();
        assertFalse(((CheckBox) row(0).findViewById(R.id.pointCheckbox)).isChecked());
        assertEquals("(1)", count());
        main.findViewById(R.id.delSelectedPoints).performClick();
        AppHost.idle();
        assertEquals("A", points.getAllPoints().get(0).getGeoName());
        assertEquals(1, points.getAllPoints().size());

        // more points than the screen shows
        for (int i = 0; i < 6; i++) save("P" + i, "Town", 5.5, "null", StaticThings.DEFAULT_SETTINGS);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Leaving for the upload form and coming back reloads the list, now seven points with A.
        // Select-all must also reach rows beyond those laid out on screen.
        navigation.setSelectedItemId(R.id.navigation_home);
        AppHost.idle();
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        AppHost.idle();
        main.findViewById(R.id.checkbox_all).performClick();
        assertEquals("(7)", count());
        assertTrue(((CheckBox) main.findViewById(R.id.checkbox_all)).isChecked());
        main.findViewById(R.id.delSelectedPoints).performClick();
        AppHost.idle();
        assertEquals(0, points.getAllPoints().size());
    }

    /**
     * Clicks upload, checks that the progress dialog is up, then runs the looper until it closes,
     * failing after 20 seconds.
     */
    private void uploadAll() throws Exception {
        main.findViewById(R.id.btnUploadDb).performClick();
        AppHost.idle();
        Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertTrue(AppHost.idleUntil(() -> !progress.isShowing()));
    }

    @Test
    public void uploadAllSendsTheSavedPoints() throws Exception {
        int zones = stub.zones.size();
        // Deletes C first, so only A and B are uploaded and the zone count rises by two.
        row(2).findViewById(R.id.btnDelPoint).performClick();
        uploadAll();
        assertEquals(zones + 2, stub.zones.size());
        assertTrue(points.getAllPoints().isEmpty());
        assertEquals(null, row(0));
        // A's zone takes the list title as its name, carries the photo and has the town in its
        // description; the local photo is removed after upload.
        StubServer.Zone zoneA = stub.zones.values().stream().filter(z -> z.name.equals("A - TownA")).findFirst().get();
        assertNotNull(zoneA.image);
        assertTrue(zoneA.description.contains("TownA"));
        assertFalse(photoA.exists());

        // A second upload after a new save sends only D.
        save("D", "TownD", 4.5, "null", StaticThings.DEFAULT_SETTINGS);
        uploadAll();
        assertEquals(zones + 3, stub.zones.size());
    }

    @Test
    public void uploadAllKeepsAPointWhosePhotoFailed() throws Exception {
        // With the stub failing photo uploads, A stays saved with its photo file, while B and C,
        // which have no photo, are still sent.
        stub.failing = "upload_zone_image";
        try {
            uploadAll();
        } finally {
            stub.failing = null;
        }
        assertEquals(1, points.getAllPoints().size());
        assertEquals("A", points.getAllPoints().get(0).getGeoName());
        assertTrue(photoA.exists());
    }

    @Test
    public void uploadAllGoesOnWhenTheScreenIsLeft() throws Exception {
        // Leaves the list while the upload runs; the upload must still finish and empty the table.
        main.findViewById(R.id.btnUploadDb).performClick();
        Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        assertTrue(AppHost.idleUntil(() -> !progress.isShowing()));
        assertTrue(points.getAllPoints().isEmpty());
    }

    @Test
    public void uploadAllNeedsALoginAndARegisteredDevice() throws Exception {
        int zones = stub.zones.size();
        // An unregistered device id stops the upload with the not-authorized toast.
        AppHost.stub("000000000000001");
        uploadAll();
        assertEquals(main.getString(R.string.deviceNotAuthorized), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        AppHost.stub(AppHost.PHONE);
        // A refused token ends in the timeout toast instead. In both cases no zone is added and
        // all three points stay.
        prefs.edit().putString("token", "refused").commit();
        uploadAll();
        assertEquals(main.getString(R.string.connectionTimout), ShadowToast.getTextOfLatestToast());
        assertEquals(zones, stub.zones.size());
        assertEquals(3, points.getAllPoints().size());
    }
}
