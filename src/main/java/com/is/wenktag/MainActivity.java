/*
 * Runs the main screen, where a drawer and a bottom navigation bar both swap an UploadFragment or
 * a SavedFragment into fragment_cont and update the title and icon to match. onCreate wires the
 * views and listeners, shows the upload fragment first, then reads the uploader name and token
 * from shared preferences and closes the screen if either is missing. The drawer also opens
 * settings, shows the contact and about dialogs, logs out, or exits. The location manager and the
 * GPS flag are stored in StaticThings.
 */
package com.is.wenktag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.is.wenktag.models.StaticThings;

public class MainActivity extends AppCompatActivity
{

    private ImageView btnDrawer, mainOptions, activityImage;
    private DrawerLayout mDrawerLayout;
    private NavigationView navView;
    private TextView mandoobName, companyId, activityTitle;
    /**
     * Assigned only near the end of onCreate, after the listeners are registered; the logout case
     * uses it, and drawer clicks can only arrive after onCreate returns, when it is already set.
     */
    public SharedPreferences sharedPref;
    BottomNavigationView navigation;
    public String uploader, token;
    UploadFragment uploadFragment;
    SavedFragment savedFragment;


    /**
     * Each tap builds a new fragment instead of reusing one, and replace removes whatever
     * fragment_cont held. Returning true marks the tapped item as selected; any other id returns
     * false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    activityTitle.setText(R.string.uploadLabel);
                    activityImage.setImageResource(R.drawable.cloudicon);
                    UploadFragment homeFragment = new UploadFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The tag lets this fragment be found again by name through the fragment
                    // manager.
                    transaction.replace(R.id.fragment_cont, homeFragment, "uploadFragment");
                    transaction.commit();
                    return true;
                case R.id.navigation_dashboard:
                    activityTitle.setText(R.string.savedPoints);
                    activityImage.setImageResource(R.drawable.ic_save_white_24dp);
                    SavedFragment savedPointsFragment = new SavedFragment();
                    FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                    transaction1.replace(R.id.fragment_cont, savedPointsFragment, "savedFragment");
                    transaction1.commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnDrawer = findViewById(R.id.btnDrawer);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        mainOptions = findViewById(R.id.mainOptions);
        mainOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        activityTitle = findViewById(R.id.activityTitle);
        activityImage = findViewById(R.id.activityImage);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // navigation bar
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // set item as selected to persist highlight
                        menuItem.setChecked(true);
                        // Unlike the bottom bar, the drawer keeps its new fragments in the
                        // uploadFragment and savedFragment fields, and each later tap overwrites
                        // the field with a fresh instance.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                activityTitle.setText(R.string.uploadLabel);
                                activityImage.setImageResource(R.drawable.cloudicon);
                                uploadFragment = new UploadFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_cont, uploadFragment, "uploadFragment");
                                transaction.commit();
                                break;
                            case R.id.nav_saved:
                                activityTitle.setText(R.string.savedPoints);
                                activityImage.setImageResource(R.drawable.ic_save_white_24dp);
                                savedFragment = new SavedFragment();
                                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                                transaction1.replace(R.id.fragment_cont, savedFragment, "savedFragment");
                                transaction1.commit();
                                break;
                            case R.id.nav_setting:
                                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.nav_contact:
                                // Contact and about are dialogs picked by numeric code in
                                // StaticThings.showMsgDialog, not separate activities.
                                StaticThings.showMsgDialog(9, MainActivity.this, "");
                                break;
                            case R.id.nav_about:
                                StaticThings.showMsgDialog(10, MainActivity.this, "");
                                break;
                            case R.id.nav_logout:
                                // commit writes each removal to disk before finishAffinity closes
                                // this activity and those below it in the task, so the next launch
                                // finds no token and no uploader.
                                sharedPref.edit().remove("token").commit();
                                sharedPref.edit().remove("uploader").commit();
                                ActivityCompat.finishAffinity(MainActivity.this);
                                break;
                            case R.id.nav_exit:
                                // System.exit does not return, so closeDrawers below never runs on
                                // this path.
                                finish();
                                System.exit(0);
                                break;
                        }
                        // For every other item the drawer closes, and returning true keeps the
                        // chosen item highlighted.
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });

        // The upload fragment is shown at start without changing activityTitle or activityImage,
        // so their first content comes from the layout.
        UploadFragment fragment = new UploadFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_cont, fragment, "uploadFragment");
        transaction.commit();

        // permitAll lifts StrictMode checks for this thread, so disk or network calls made on the
        // main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        sharedPref = getSharedPreferences(StaticThings.MY_PREFS_NAME, MODE_PRIVATE);
        // get uploader name saved in shared preferences
        uploader = sharedPref.getString("uploader", StaticThings.noDataStored);
        token = sharedPref.getString("token", StaticThings.noDataStored);
        // A value equal to noDataStored means that entry was never saved or was removed at logout.
        // finish() only schedules closing, so the rest of onCreate, including the GPS setup, still
        // runs.
        if (uploader.equals(StaticThings.noDataStored) || token.equals(StaticThings.noDataStored)) {
            Toast.makeText(MainActivity.this, R.string.noToken_noUploader, Toast.LENGTH_LONG).show();
            finish();
        }

        //request gps managers
        StaticThings.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The flag records the provider state once, at creation; changing the GPS setting later
        // does not update it here.
        if (StaticThings.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            StaticThings.isGPSEnabled = true;
        } else
            StaticThings.isGPSEnabled = false;
        // Each upload form requests the location updates itself when it is shown.


    }


    @Override
    protected void onDestroy() {
        // killProcess on its own pid ends the process, so static state held in StaticThings does
        // not carry over to a later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it fall
        // through to the default, which finishes the activity and so reaches onDestroy.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
