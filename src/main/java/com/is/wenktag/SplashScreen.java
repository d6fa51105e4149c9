/*
 * Splash screen that collects the phone-state and fine-location permissions, reads the device id
 * and the stored token, then picks the next screen on a background thread. onCreate and
 * onRequestPermissionsResult share the stateGranted, locationGranted and threadIsLive flags, which
 * make the routing thread's start depend on both permissions and on threadIsLive. The thread
 * checks the device id with StaticThings.checkIMEI and then tries a token login, retrying each
 * step a fixed number of times. It opens MandoobName, IMEIActivity, LoginActivity or MainActivity,
 * and clears StaticThings.workingMode on the no-connection routes. It ends by finishing the whole
 * task.
 */
package com.is.wenktag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.is.wenktag.models.RequestResponse;
import com.is.wenktag.models.StaticThings;

public class SplashScreen extends AppCompatActivity {

    /**
     * Set by run itself and by some start sites. Every start site checks it first, so a later
     * permission callback does not begin a second routing pass.
     */
    boolean threadIsLive = false;
    TextView applicationVersion;
    SharedPreferences sharedPref;
    /**
     * The stored login token, or StaticThings.noDataStored when there is none. It is read in
     * onCreate before any routing starts.
     */
    String token;
    String IMEI;
    String uploader;

    /**
     * This thread is never started itself. Each start site wraps it in a new Thread, whose run
     * delegates to this object's run and so to the Runnable below.
     */
    Thread changeActivitythread = new Thread( new Runnable() {
        @Override
        public void run() {
            threadIsLive = true;
            try {
                Intent myIntent;
                // Starts in online mode; only the no-connection routes below clear this before
                // opening MainActivity.
                StaticThings.workingMode = true;
                Log.d("login_tag","Starting thread with IMEI = "+IMEI);
                // Without a device id nothing opens and threadIsLive stays true, so no later
                // callback starts routing again.
                if (IMEI != null) {
                    uploader = sharedPref.getString("uploader",StaticThings.noDataStored);
                    Log.d("login_tag","Uploader = "+uploader);
                    myIntent = new Intent(SplashScreen.this, MandoobName.class);
                    // With no stored uploader, MandoobName opens without contacting the server.
                    if(uploader.equals(StaticThings.noDataStored))
                    {
                        myIntent = new Intent(SplashScreen.this, MandoobName.class);
                    }
                    else {
                        RequestResponse res = StaticThings.checkIMEI(IMEI,getApplicationContext());
                        Log.d("login_tag",res.getError());
                        boolean postResults = res.getPostResults();
                        // A first reply of deviceNotAuthorized goes straight to IMEIActivity with
                        // no retries.
                        if (res.getError().equals(getString(R.string.deviceNotAuthorized))) {
                            myIntent = new Intent(SplashScreen.this, IMEIActivity.class);
                        } else {
                            // Retries the device check up to three more times, four calls in all.
                            // i becomes 3 on deviceNotAuthorized or after the third failed retry,
                            // while a successful retry leaves i below 3. For example, if the first
                            // call and first retry fail and the second retry succeeds, the loop
                            // exits with i = 1.
                            int i = 0;
                            while (!postResults) {
                                Log.d("login_tag",i+" Checking IMEI");
                                res = StaticThings.checkIMEI(IMEI,getApplicationContext());
                                postResults = res.getPostResults();
                                if (res.getError().equals(getString(R.string.deviceNotAuthorized))) {
                                    i = 3;
                                    break;
                                }
                                if (postResults) break;
                                i++;
                                if (i == 3)
                                    break;
                            }
                            if (i != 3 && postResults) {
                                if (res.getError().equals(getString(R.string.deviceNotAuthorized))) {
                                    myIntent = new Intent(SplashScreen.this, IMEIActivity.class);
                                } else {
                                    Log.d("login_tag","Token stored = "+!token.equals(StaticThings.noDataStored));
                                    boolean loginError = true;
                                    // Preset so that, when no token is stored and the login block
                                    // is skipped, the error branch below opens LoginActivity.
                                    res.setError(RequestResponse.ERROR_TOKEN);
                                    if (!token.equals(StaticThings.noDataStored)) {
                                        //try to login using token
                                        boolean tokenResults = false;
                                        // Up to three login attempts. An error containing
                                        // ERROR_TOKEN stops at once with j = 3, and three failed
                                        // attempts also end with j = 3, so only a success leaves j
                                        // below 3.
                                        int j = 0;
                                        while(!tokenResults){
                                            Log.d("login_tag","Checking token");
                                            // Posts the stored token as a JSON body to
                                            // token/login.
                                            res = StaticThings.httpRequest("token/login", "{\"token\":\"" + token + "\"}");
                                            tokenResults = res.getPostResults();
                                            if(res.getError()!=null && res.getError().contains(RequestResponse.ERROR_TOKEN)) {
                                                j = 3;
                                                break;
                                            }
                                            if (tokenResults){ break;}
                                            j++;
                                            if (j == 3)
                                                break;
                                        }
                                        if (j != 3 && tokenResults) loginError = false;
                                    }

                                    // The last response's error picks the screen. NO_CONNECTION
                                    // opens MainActivity offline, and ERROR_TOKEN or
                                    // INVALID_AUTH_TOKEN opens LoginActivity. Any other error
                                    // keeps the MandoobName intent created at the start of this
                                    // branch.
                                    if (loginError)
                                    {
                                        Log.d("login_tag","Error loggin in.. "+res.getError());
                                        //failed to login using token
                                        if(res.getError().equals(RequestResponse.NO_CONNECTION))
                                        {
                                            StaticThings.workingMode = false;
                                            myIntent = new Intent(SplashScreen.this, MainActivity.class);
                                        }else if(res.getError().equals(RequestResponse.ERROR_TOKEN))
                                        {
                                            Log.d("login_tag","Error loging in, opening Login page");
                                            myIntent = new Intent(SplashScreen.this, LoginActivity.class);
                                        }else if(res.getError().equals("INVALID_AUTH_TOKEN"))
                                        {
                                            Log.d("login_tag","Error loging in, opening Login page");
                                            myIntent = new Intent(SplashScreen.this, LoginActivity.class);
                                        }
                                    }else {//login using token success, go to next activity

                                        Log.d("login_tag","Working Mode :"+(StaticThings.workingMode ? "Offline":"Online"));
                                        // Stores the current StaticThings.resourceID and sid under
                                        // resourceId and sid in the app preferences. apply writes
                                        // them asynchronously.
                                        SharedPreferences settings = getSharedPreferences(
                                                StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE
                                        );
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putLong("resourceId",StaticThings.resourceID);
                                        editor.putString("sid",StaticThings.sid);
                                        editor.apply();
                                        myIntent = new Intent(SplashScreen.this, MainActivity.class);
                                    }
                                }
                            } else {
                                // Reached when the device check never succeeded. If there is no
                                // connection and a token is stored, MainActivity opens in offline
                                // mode. Without a stored token, and for every other error,
                                // IMEIActivity opens.
                                if (res.getError().contains(RequestResponse.NO_CONNECTION)) {
                                    // no connection: continue offline if a token is stored
                                    if (!token.equals(StaticThings.noDataStored)) {
                                        StaticThings.workingMode = false;
                                        myIntent = new Intent(SplashScreen.this, MainActivity.class);
                                    } else {
                                        myIntent = new Intent(SplashScreen.this, IMEIActivity.class);
                                    }
                                } else {
                                    myIntent = new Intent(SplashScreen.this, IMEIActivity.class);
                                }
                            }
                        }
                    }
                    // Pauses briefly before switching. finishAffinity then finishes this activity
                    // and those below it in the task, so Back cannot return here.
                    Thread.sleep(200);
                    startActivity(myIntent);
                    finishAffinity();
                }
                else return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });
    boolean locationGranted = false;

    boolean stateGranted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPref = this.getSharedPreferences(
                StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE
        );
        // Turns off every StrictMode thread-policy check for the thread running onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);
        applicationVersion = findViewById(R.id.applicationVersion);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            applicationVersion.setText("v"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        token = sharedPref.getString("token",StaticThings.noDataStored);
        // From API 23 both permissions are requested at runtime. Each branch that finds its own
        // permission already held starts routing only if the other one is held too. When both are
        // missing, both requests are issued and the callbacks take over.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            Log.d("login_tag","Android > M");

            stateGranted = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            locationGranted = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Log.d("login_tag","stateGranted = "+stateGranted+", locationGranted = "+locationGranted);

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("login_tag","Requesting State permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        1992);
            } else {
                Log.d("login_tag","State permission is already granted");
                IMEI = StaticThings.getDeviceId(this);
                stateGranted = true;
                if (locationGranted && !threadIsLive) {threadIsLive = true;
                    Log.d("login_tag","Starting Thread 2 from State");
                    new Thread(changeActivitythread).start();}
            }
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("login_tag","Requesting Location permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        2000);

            } else {
                Log.d("login_tag","Location permission is already granted");
                locationGranted = true;
                if (stateGranted && !threadIsLive) {
                    threadIsLive = true;
                    Log.d("login_tag","Starting Thread 2 from Location");
                    new Thread(changeActivitythread).start();
                }
            }
        }else{
            // Below API 23 the permissions come with the install, so the device id is read and
            // routing starts straight away.
            IMEI = StaticThings.getDeviceId(this);
            if (!threadIsLive) {new Thread(changeActivitythread).start();}
        }
        Log.d("login_tag","IMEI after on create = "+IMEI);
    }

    /**
     * Handles request code 1992 for phone state and 2000 for fine location. A grant records its
     * flag, then either starts routing, if the other permission is already held, or requests the
     * other one. A denial with a non-empty result shows a toast and finishes the task. An empty
     * result, as when a request is interrupted, does nothing.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1992: {
                Log.d("login_tag","Getting state permission "+grantResults.length);

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    IMEI = StaticThings.getDeviceId(this);
                    stateGranted = true;
                    if (locationGranted) {
                        Log.d("login_tag","Starting thread from state permission, location="+locationGranted);
                        // threadIsLive is not set here before the start; run sets it on the new
                        // thread.
                        if (!threadIsLive) {new Thread(changeActivitythread).start();}
                    }
                    else{
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                2000);}

                } else {
                    if(grantResults.length > 0) {Log.d("login_tag","State not granted");
                    Toast.makeText(this, getString(R.string.error_imei_permission), Toast.LENGTH_LONG).show();
                    finishAffinity();}
                }
                return;
            }
            case 2000:
                Log.d("login_tag","Getting location permission "+grantResults.length);

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("login_tag","Location is granted");
                    locationGranted = true;
                    if (stateGranted){
                        Log.d("login_tag","Starting thread from location permission, state="+stateGranted);
                        // StaticThings.locationManager and the lat/lon seed are set only on this
                        // path, where the location grant arrives after phone state is held. A null
                        // last GPS fix leaves lat and lon untouched.
                        StaticThings.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        Log.i("GPS_STATE", "Requesting location paramas set");
                        Location loc = StaticThings.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if(loc!=null) {
                            StaticThings.lat = loc.getLatitude();
                            StaticThings.lon = loc.getLongitude();
                        }
                        if (!threadIsLive) {new Thread(changeActivitythread).start();}
                    }
                    else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_PHONE_STATE},
                                1992);
                    }

                } else {
                    if(grantResults.length>0){Log.d("login_tag","Location not granted");
                    Toast.makeText(this, getString(R.string.error_location_permission), Toast.LENGTH_LONG).show();
                    finishAffinity();}
                }
                return;
        }
    }
}
