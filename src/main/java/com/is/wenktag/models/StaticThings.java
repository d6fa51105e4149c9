/*
 * Static helpers and shared state for a tracking client: they check the device with the app
 * server, log in to the platform with a stored token, create geofences, keep the session alive,
 * and build dialogs and HTML reports. The three Retrofit request methods each reset the shared
 * postComplete flag, enqueue a call, and block the calling thread polling that flag until a
 * callback fills a RequestResponse. A successful token login sets resourceID and sid,
 * performTokenLogin copies them into SharedPreferences, and createUpdateAZoneParams and
 * updateSession read them back from there. updateSession repeats a session GET on a timer and
 * falls back to token login when it fails.
 */
package com.is.wenktag.models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.is.wenktag.R;
import com.is.wenktag.interfaces.ApiServices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Every member is static, so each value here is shared by all callers in the process.
 */
public class StaticThings {
    /**
     * Sent as the first two arguments of the authenticate call in checkIMEI, their only use here.
     */
    private static final String USER = "API_USER_PLACEHOLDER";
    private static final String PASS = "API_PASSWORD_PLACEHOLDER";
    public static final boolean ONLINE = true;
    public static final boolean OFFLINE = false;
    // The servers' base URLs; the Java system properties wenktag.platform, wenktag.server and
    // wenktag.signin point them elsewhere (a stand-in on this machine).
    public static final String PLATFORM_PATH = System.getProperty("wenktag.platform", "https://hst-api.wialon.com/");
    /**
     * Base URL for httpRequest and httpRequestGeofence; Retrofit rejects a base URL without a
     * trailing slash, so a wenktag.platform override must end in one for this to end in wialon/.
     */
    public static final String GURTAM_PATH = PLATFORM_PATH + "wialon/";
    /**
     * Base URL for the device check in checkIMEI; like the platform URL it must end with a slash
     * for Retrofit.
     */
    public static final String SERVERPATH = System.getProperty("wenktag.server", "http://gps-tracker.example/wenktag/apps/api/");
    public static final String SIGNIN_PATH = System.getProperty("wenktag.signin", "http://tracking.tracker.example/");
    /**
     * Reachability flag: true once any token-login reply arrives or a session refresh succeeds,
     * false after a failed login request or failed re-login.
     */
    public static boolean isAlive = false;
    /**
     * Account resource id taken from the login reply's user bact value; 0 means no login has
     * succeeded.
     */
    public static long resourceID;
    /**
     * Session id from the last successful token login; performTokenLogin stores it under "sid" for
     * the refresh URL built in updateSession.
     */
    public static String sid;
    public static int GPS_METERS = 1;
    public static int GPS_PERIOD = 3*1000;
    /**
     * Id text cut out of the last successful geofence reply by httpRequestGeofence.
     */
    public static String geoId;
    public static double lat=0.0;
    public static double lon=0.0;
    public static boolean isGPSEnabled=false;
    public static LocationManager locationManager = null;
    public static int markedForDeletion;
    public static String MY_PREFS_NAME = "WenkTagData";
    /**
     * Default for a missing "token" preference, so performTokenLogin then sends this literal text
     * as the token.
     */
    public static String noDataStored = "Nothing";
    public static final int DEFAULT_SETTINGS = 901;
    static boolean postResult;
    /**
     * Shared by checkIMEI, httpRequest and httpRequestGeofence: each clears it before enqueueing
     * and its callbacks set it, which ends the caller's polling loop.
     */
    static boolean postComplete;
    /**
     * Set true when the session refresh or a token login succeeds and false when the login fails.
     */
    public static boolean workingMode = false;



    /**
     * Single-bit flags that are ORed into a settings int and tested with &; for example
     * townNameWeight | personWeight gives 4 + 16 = 20, and getFullDescription tests ltrWeight (64)
     * to choose its table layout.
     */
    public static final int geoWeight = 1;
    public static final int categoryWeight = 2;
    public static final int townNameWeight = 4;
    public static final int townNoWeight = 8;
    public static final int personWeight = 16;
    public static final int phoneWeight = 32;
    public static final int ltrWeight = 64;
    public static final int dateTimeWeight = 128;
    public static final int cameraWeight = 256;
    public static final int onlineWeight = 512;
    public static final int createGroupWeight = 1024;

    /**
     * Image to upload, kept between setImage2upload and clearImage2upload; null before it is set
     * and after it is cleared.
     */
    private static String image2upload;

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network the info is null and the result is false.
     */
    public static boolean isOnline(Activity act) {
        ConnectivityManager cm =
                (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Asks the app server whether this device id is authorized and blocks for about five seconds
     * at most. On success it stores the server's account id under "accountId" in the app
     * preferences; otherwise the result carries a not-authorized, no-connection or timeout
     * message.
     */
    public static RequestResponse checkIMEI(String imei ,final Context context){
        final RequestResponse result= new RequestResponse();
        postResult = false;
        postComplete = false;
        // A new Retrofit client and service proxy are built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVERPATH)
                .addConverterFactory(GsonConverterFactory.create()) //Here we are using the GsonConverterFactory to directly convert json data to object
                .build();

        final ApiServices api = retrofit.create(ApiServices.class); //Creating an object of our api interface

        Call<List<PostResponse>> call = api.authenticate(USER,PASS,imei);

        call.enqueue(new Callback<List<PostResponse>>() {
            @Override
            public void onResponse(Call<List<PostResponse>> call, Response<List<PostResponse>> response) {
                Log.d("login_tag","Response from Checking IMEI");
                // A null body, such as from a non-2xx reply, is handed to onFailure so the result
                // becomes NO_CONNECTION and the waiting loop is still released.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                // Only the first list element is examined; an empty list takes the same
                // not-authorized path as a null entry.
                PostResponse postResponse = response.body().isEmpty() ? null : response.body().get(0);
                if (postResponse !=null) {
                    // An error code of -1 is the success marker here; any other value is reported
                    // as not authorized.
                    if (postResponse.getError() == -1) {
                        result.setPostResults(true);
                        result.setError(RequestResponse.OK);
                        // apply writes to disk asynchronously, so the completion flag below may be
                        // set before the write finishes.
                        SharedPreferences sharedPref = context.getSharedPreferences(StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("accountId", postResponse.getData().getAccount_id());
                        editor.apply();
                        Log.d("login_tag","Response OK");
                    } else {
                        Log.d("login_tag","Response not OK: "+postResponse.getError());
                        result.setPostResults(false);
                        result.setError(context.getString(R.string.deviceNotAuthorized));
                    }
                }
                else{
                    result.setPostResults(false);
                    result.setError(context.getString(R.string.deviceNotAuthorized));
                }
                // Setting the flag only after result is filled means the polling loop never
                // returns a half-set result.
                postComplete = true;
            }
            @Override
            public void onFailure(Call<List<PostResponse>> call, Throwable t) {
                Log.d("login_tag","No Response :"+t.getMessage());
                result.setPostResults(false);
                result.setError(RequestResponse.NO_CONNECTION);
                postComplete = true;
            }
        });
        // Polls once per second; if the callback has not finished by the fifth pass, the result is
        // set to the connection-timeout message and the method returns.
        int count=0;
        while(!postComplete) {
            count++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(count==5){
                result.setPostResults(false);
                result.setError(context.getString(R.string.connectionTimout));
                break;
            }
        }
        return result;
    }
    /**
     * Sends one platform request (service name plus JSON params) and blocks until a callback
     * answers, with no time limit. A reply whose error is 0 or absent and whose user has a nonzero
     * bact counts as a login, and resourceID and sid are stored in the static fields. A zero bact
     * or missing user gives ERROR_TOKEN, a nonzero error passes the server's reason through, and a
     * failed call gives NO_CONNECTION.
     */
    public static RequestResponse httpRequest(String Service,String Params){
        Log.d("http_req", "svc = "+Service);
        final RequestResponse result= new RequestResponse();
        postResult = false;
        postComplete = false;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GURTAM_PATH)
                .addConverterFactory(GsonConverterFactory.create()) //Here we are using the GsonConverterFactory to directly convert json data to object
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        final ApiServices api = retrofit.create(ApiServices.class); //Creating an object of our api interface
        Call<GurtamResponse> call = api.wialonRequest(Service,Params);
        try {
            call.enqueue(new Callback<GurtamResponse>() {
                @Override
                public void onResponse(Call<GurtamResponse> call, Response<GurtamResponse> response) {
                    // Any HTTP reply marks the server reachable; only onFailure clears isAlive.
                    StaticThings.isAlive = true;
                    Log.d("http_req", "httpRequest respond");
                    GurtamResponse gurtamResponse = response.body();
                    // A missing body is routed to onFailure, which also clears isAlive and sets
                    // the completion flag.
                    if (gurtamResponse == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    if (gurtamResponse.getError() != null) {
                        if (gurtamResponse.getError() == 0) {
                            if(gurtamResponse.getUser()!=null){
                                if(gurtamResponse.getUser().getBact()!=0){
                                    // This bact value later becomes itemId in the geofence params
                                    // built by createUpdateAZoneParams.
                                    StaticThings.resourceID = gurtamResponse.getUser().getBact();
                                    StaticThings.sid = gurtamResponse.getSid();
                                    Log.d("http_req", "resourceID = " + StaticThings.resourceID);
                                    result.setPostResults(true);
                                    result.setError(RequestResponse.OK);
                                }
                                else{
                                    result.setPostResults(false);
                                    result.setError(RequestResponse.ERROR_TOKEN);
                                }

                            }
                            else{
                                result.setPostResults(false);
                                result.setError(RequestResponse.ERROR_TOKEN);
                            }


                        } else {
                            Log.d("http_req", "Error = " + gurtamResponse.getError()+" Reason = "+gurtamResponse.getReason());
                            result.setPostResults(false);
                            // The server's reason text becomes the error string itself rather than
                            // one of the RequestResponse constants.
                            result.setError(gurtamResponse.getReason());
                        }
                    } else {

                        if(gurtamResponse.getUser().getBact()!=0) {
                            StaticThings.resourceID = gurtamResponse.getUser().getBact();
                            StaticThings.sid = gurtamResponse.getSid();
                            Log.d("http_req", "resourceID = " + StaticThings.resourceID);
                            result.setPostResults(true);
                            result.setError(RequestResponse.OK);
                        }else{
                            result.setPostResults(false);
                            result.setError(RequestResponse.ERROR_TOKEN);
                        }

                    }
                    postComplete = true;

                }

                @Override
                public void onFailure(Call<GurtamResponse> call, Throwable t) {
                    StaticThings.isAlive = false;
                    Log.d("http_req", "httpRequest error");
                    result.setPostResults(false);
                    result.setError(RequestResponse.NO_CONNECTION);
                    postComplete = true;
                    Log.d("http_req","Error in token request "+t.getMessage());
                }
            });
            // Checks the shared flag every 50 ms until a callback sets it.
            while(!StaticThings.postComplete) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.d("http_req","Exceptions: "+e.getMessage());
        }
        Log.d("http_req", "End of request");
        return result;
    }
    /**
     * Sends a geofence request authenticated by the given sid and polls every 500 ms until a
     * callback answers. It reads the raw body text and cuts the first "id" value out of it into
     * geoId; a reply without the "id": key gives ERROR_GEO.
     */
    public static RequestResponse httpRequestGeofence(String Service,String Params,String sid){
        Log.d("http_req", "svc = "+Service);
        Log.d("http_req", "params = "+Params);
        final RequestResponse result= new RequestResponse();
        postResult = false;
        postComplete = false;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GURTAM_PATH)
                .addConverterFactory(GsonConverterFactory.create()) //Here we are using the GsonConverterFactory to directly convert json data to object
                .build();

        final ApiServices api = retrofit.create(ApiServices.class); //Creating an object of our api interface
        Call<ResponseBody> call = api.wialonRequestWithSid(Service,Params,sid);
        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d("http_req", "httpRequest respond");
                    ResponseBody gurtamResponse = response.body();
                    if (gurtamResponse == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    String strResponse="";
                    try {
                        strResponse = gurtamResponse.string();
                        Log.d("http_req", "strResponse = "+strResponse);
                        if(strResponse.contains("\"id\":")){
                            int strlength ;
                            // indexOf returns the first match, so only the first "id": key in the
                            // reply is used.
                            strlength = strResponse.indexOf("\"id\":");
                            strResponse = strResponse.substring(strlength);
                            // the value runs from after "id": up to the next comma
                            int endIndex = strResponse.indexOf(",");
                            // For a reply {"id":12,"n":"x"} the key is found at 1, the tail
                            // becomes "id":12,"n":"x"}, the comma sits at 7, and substring(5, 7)
                            // skips the five key characters to leave 12.
                            strResponse = strResponse.substring(5,endIndex);
                            Log.d("http_req", "strGeoId = "+strResponse);
                            StaticThings.geoId=strResponse;
                            result.setPostResults(true);
                            result.setError(RequestResponse.OK);
                        }else {
                            result.setPostResults(false);
                            result.setError(RequestResponse.ERROR_GEO);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                    postComplete = true;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("http_req", "httpRequest error");
                    result.setPostResults(false);
                    result.setError(RequestResponse.NO_CONNECTION);
                    postComplete = true;
                    Log.d("http_req","Error in Geofence request "+t.getMessage());
                }
            });
            // Same wait as in httpRequest, but the flag is checked every 500 ms.
            while(!postComplete) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.d("http_req","Exceptions: "+e.getMessage());
        }
        Log.d("http_req", "End of request");
        return result;
    }

    /**
     * Returns the telephony device id, or the Wi-Fi adapter's MAC address when telephony gives
     * null or an empty id.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context){
        String deviceId=null;
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // With no telephony service, tm is null, deviceId stays null and the Wi-Fi fallback below
        // runs.
        if(tm!=null)
            deviceId = tm.getDeviceId();
        // fall back to the Wi-Fi MAC address when no device id is available
        if (deviceId == null || deviceId.length() == 0) {
            WifiManager m_wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            deviceId = m_wm.getConnectionInfo().getMacAddress();
        }
        return deviceId;
    }

    /**
     * Shows a one-button alert chosen by case_no: 1 to 11 pick the title and body strings, and any
     * other number falls back to the IMEI error text. msgExtra is added on a new line only for
     * cases 1, 2, 5 and 11; the other cases ignore it, and a null context shows nothing.
     */
    public static void showMsgDialog(final int case_no, Context context,String msgExtra){
        if(context!=null) {
            AlertDialog.Builder dialog;
            String title = "";
            String body = "";
            // The device-default alert theme is only requested on API 21 and newer; older versions
            // use the builder's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            } else {
                dialog = new AlertDialog.Builder(context);
            }
            switch(case_no){
                case 1:title = context.getString(R.string.deviceNotAuthorized);
                    body = context.getString(R.string.unauthorizedMsgBody)+"\n"+msgExtra;
                    break;
                case 2:
                    title = context.getString(R.string.connectionTimout);
                    body = context.getString(R.string.connectionTimoutBodymsg)+"\n"+msgExtra;
                    break;
                case 3:
                    title = context.getString(R.string.imeiError);
                    body = context.getString(R.string.error3);
                    break;
                case 4:
                    title = context.getString(R.string.connectionTimout);
                    body = context.getString(R.string.connectionTimoutBodymsgAborting);
                    break;
                case 5:
                    title = context.getString(R.string.missingFields);
                    body = context.getString(R.string.missingFieldsMsgBody)+"\n"+msgExtra;
                    break;
                case 6:
                    title = context.getString(R.string.noGpsFix);
                    body = context.getString(R.string.noGpsFixMsgBody);
                    break;
                case 7:
                    title = context.getString(R.string.gpsDisabled);
                    body = context.getString(R.string.gpsDisabledMsgBody);
                    break;
                case 8:
                    title = context.getString(R.string.notSaved);
                    body = context.getString(R.string.notSavedMsgBody);
                    break;
                case 9:
                    title = context.getString(R.string.contactus_nav);
                    body = context.getString(R.string.contactusBodyMsg);
                    break;
                case 10:
                    title = context.getString(R.string.about_nav);
                    body = context.getString(R.string.aboutusBodyMsg);
                    break;
                case 11:
                    title = context.getString(R.string.unauthorizedUserTitle);
                    body = "\n"+msgExtra;
                    break;
                default:title = context.getString(R.string.imeiError);
                    body = context.getString(R.string.imeierrorBodyMsg);
                    break;

            }
            dialog.setTitle(title)
                    .setMessage(body)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    })
                    .setIcon(R.drawable.ic_error_outline_black_24dp)
                    .show();

        }
    }

    /**
     * Opens a connection to requestURL, writes the params as key=value pairs into the request
     * body, and returns the whole response body as one string. Any status other than 200, or any
     * exception, returns the text "#Error#", which updateSession looks for.
     */
    public static String performGetCall(String requestURL, HashMap<String,String> postDataParams) {
        String result = "#Error#";
        String response = "";


        try {
            URL url = new URL(requestURL);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The connect may take up to 10000 ms and each read up to 5000 ms; past that an
            // exception sends control to the catch and the error text is returned.
            con.setReadTimeout(5000);
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String postParams = getPostDataString(postDataParams);
            writer.write(postParams);
            Log.e("GET", "GET params = " + postParams);

            writer.flush();
            writer.close();
            os.close();

            int responseCode=con.getResponseCode();

            // Only status 200 counts; any other code, such as 201 or 404, leaves result at
            // "#Error#".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = "";
                System.out.println("if");
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(con.getInputStream()));
                // readLine drops line breaks, so a body with lines a and b comes back as ab.
                while ((line=br.readLine()) != null) {
                    response+=line;
                }
                br.close();
                result = response;
            }
            con.disconnect();
        } catch (Exception e) {
            System.out.println("catch start");
            System.out.println(e.toString());
            System.out.println("catch stop");

        }

        return result;
    }
    /**
     * Joins entries as key=value with & between them, in the map's iteration order; a
     * LinkedHashMap holding a=1 then b=2 gives a=1&b=2, and an empty map gives an empty string.
     */
    private static String getPostDataString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        return result.toString();
    }

    /**
     * Starts a background thread whose Timer runs the session check at once and then every 270000
     * ms (4.5 minutes) at a fixed rate. Each run sends a GET to avl_evts with the stored sid. On
     * success it sets workingMode and isAlive; on an error reply or the "#Error#" text it tries a
     * token login, whose outcome sets both flags. Each call starts its own timer.
     */
    public static void updateSession(final SharedPreferences sharedPref){
        new Thread(new Runnable() {
            public void run() {
                final HashMap<String, String> postDataParams = new LinkedHashMap<>();
                Timer timer = new Timer();
                TimerTask doAsynchronousTask = new TimerTask() {
                    public void run() {
                        Log.i("Update_Session", "Updating Session");
                        // The sid is read from preferences on every run, so a token login that
                        // stores a new sid takes effect on the next run.
                        String sessionUrl = PLATFORM_PATH + "avl_evts?sid="+sharedPref.getString("sid","");

                        // The params map stays empty, so performGetCall writes an empty body.
                        postDataParams.clear();
                        
                        String ans = StaticThings.performGetCall(sessionUrl,postDataParams);
                        // Any reply containing the word error, not only a failed status, sends
                        // this run down the re-login path.
                        if (ans.contains("error") || ans.contains("to resolve host") || ans.contains("#Error#")){
                            Log.e("Update_Session", "Error happened on updating session");
                            boolean loggedIn = StaticThings.performTokenLogin(sharedPref);
                            if(loggedIn){
                                Log.i("Update_Session","Session updated by logging in");
                                StaticThings.isAlive = true;
                                StaticThings.workingMode = true;
                            }else {
                                Log.i("Update_Session","Unable to update session and login");
                                StaticThings.isAlive=false;
                                StaticThings.workingMode = false;
                            }
                        }else{
                            StaticThings.workingMode=true;
                            StaticThings.isAlive=true;
                            Log.i("Update_Session", "Session updated = "+ans);
                        }
                    }
                };
                timer.scheduleAtFixedRate(doAsynchronousTask, 0, 270000);
            }
        }).start();
    }
    /**
     * Logs in with the token stored under "token" by sending it to token/login through
     * httpRequest, which blocks until answered. On success it saves the resourceID and sid that
     * httpRequest just set into preferences, where createUpdateAZoneParams and updateSession read
     * them; in both outcomes it sets workingMode and isAlive to match.
     */
    public static boolean performTokenLogin(SharedPreferences sharedPref) {
        Log.d("step_by_step", "Performing token login");
        String token = sharedPref.getString("token",StaticThings.noDataStored);
        String service= "token/login";
        String params = "{\"token\":\""+token+"\"}";

        RequestResponse httpResult = StaticThings.httpRequest(service,params);
        if(httpResult.getPostResults()){
            Log.d("step_by_step","Logged in");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("resourceId", StaticThings.resourceID);
            editor.putString("sid", StaticThings.sid);
            editor.apply();
            StaticThings.workingMode=true;
            Log.d("step_by_step","Changing to online");
            isAlive=true;
            return true;
        }else{
            Log.d("step_by_step","Changing to offline");
            StaticThings.workingMode=false;
            isAlive=false;
            return false;
            }
        }

    public static void setImage2upload(String extra) {
        image2upload = extra;
    }
    public static String getImage2upload(){
        return image2upload;
    }

    public static void clearImage2upload(){
        image2upload = null;
    }

    /**
     * Builds the JSON params for a circular geofence at lat and lon, sent as x and y. It first
     * reloads resourceID from preferences, overwriting the static field, and returns the text
     * ERROR when none is stored (default 0). Name and description go through JSONObject.quote, so
     * a double quote inside them is escaped; every other field is a fixed constant.
     */
    public static String createUpdateAZoneParams(String callMode, String GeoId, String Desc, double lat, double lon,SharedPreferences sharedPref) {
        StaticThings.resourceID = sharedPref.getLong("resourceId",0);
        if(StaticThings.resourceID==0){
            return "ERROR";
        }
        return "{\"itemId\":"+StaticThings.resourceID+",\"id\":0,\"callMode\":\""+callMode+"\",\"n\":"+JSONObject.quote(GeoId)+",\"d\":"+JSONObject.quote(Desc)+",\"t\":3,\"w\":15,\"f\":0,\"c\":2573679287,\"tc\":16733440,\"ts\":12,\"min\":0,\"max\":9,\"path\":\"\",\"libId\":1,\"p\":[{\"x\":"+lat+",\"y\":"+lon+",\"r\":100}]}";
    }

    /**
     * Builds an HTML page with a bordered table of town, category, town number, customer, phone,
     * uploader and, when showDateTime is set, upload date. The ltrWeight bit of settings picks the
     * column order: set puts the label (th) before the value, clear puts the value first; for
     * example settings 80 (64 + 16) gives label first and 16 gives value first. The five colour
     * strings are inserted as given inside the value cells' td tags.
     */
    public static String getFullDescription(Activity activity, boolean showDateTime, HashMap<String,String> namesMap, String categoryColor, String townNoColor, String townNameColor, String personColor, String phoneColor, String currentDateandTime, String strUserName, int settings){
        Log.d("step_by_step","Getting full description");
        String strHtml="<br><br><center>";
        if((settings & ltrWeight) > 0){
            strHtml += "<table class='myTable' >";
            // Map values go through htmlText, so characters such as < and & become entities, and a
            // missing key becomes null, which concatenation prints as the word null.
            strHtml += "<tr bgcolor='#E3E3F3'><th class='myTable'>"+activity.getString(R.string.townName)+"</th>"
            +"<td class='myTable' "+townNameColor+" align='center'>"+htmlText(namesMap.get("town"))+"</td>" +
            "</tr>";
            strHtml += "<tr bgcolor=''><th class='myTable'>"+activity.getString(R.string.category)+"</th>"
                    +"<td class='myTable' "+categoryColor+" align='center'>"+htmlText(namesMap.get("category"))+"</td>" +
                    "</tr>";
            strHtml += "<tr bgcolor='#E3E3F3'><th class='myTable'>"+activity.getString(R.string.townNumber)+"</th>"
                    +"<td class='myTable' "+townNoColor+" align='center'>"+htmlText(namesMap.get("townNo"))+"</td>" +
                    "</tr>";
            strHtml += "<tr bgcolor=''><th class='myTable'>"+activity.getString(R.string.customerName)+"</th>"
                    +"<td class='myTable' "+personColor+" align='center'>"+htmlText(namesMap.get("person"))+"</td>" +
                    "</tr>";
            strHtml += "<tr bgcolor='#E3E3F3'><th class='myTable'>"+activity.getString(R.string.customerPhone)+"</th>"
                    +"<td class='myTable'"+phoneColor+" align='center'>"+htmlText(namesMap.get("phone"))+"</td>" +
                    "</tr>";
            strHtml += "<tr bgcolor=''><th class='myTable'>"+activity.getString(R.string.uploaderName)+"</th>"
                    +"<td class='myTable' align='center'>"+htmlText(strUserName)+"</td>" +
                    "</tr>";
            if(showDateTime) {
                strHtml += "<tr bgcolor=''><th class='myTable'>" + activity.getString(R.string.uploadDate) + "</th>"
                        + "<td class='myTable' align='center'>" + currentDateandTime + "</td>" +
                        "</tr>";
            }
        }else {
            // Same rows as the branch above, with each value cell placed before its label.
            strHtml += "<table class='myTable'  >";
            strHtml += "<tr bgcolor='#E3E3F3'><td class='myTable'" + townNameColor + " align='center'>" + htmlText(namesMap.get("town")) + "</td>"
                    + "<th class='myTable'>" + activity.getString(R.string.townName) + "</th>" +
                    "</tr>";
            strHtml += "<tr bgcolor=''><td class='myTable'" + categoryColor + " align='center'>" + htmlText(namesMap.get("category")) + "</td>"
                    + "<th class='myTable'>" + activity.getString(R.string.category) + "</th>" +
                    "</tr>";
            strHtml += "<tr bgcolor='#E3E3F3'><td class='myTable'" + townNoColor + " align='center'>" + htmlText(namesMap.get("townNo")) + "</td>"
                    + "<th class='myTable'>" + activity.getString(R.string.townNumber) + "</th>" +
                    "</tr>";
            strHtml += "<tr bgcolor=''><td class='myTable'" + personColor + " align='center'>" + htmlText(namesMap.get("person")) + "</td>"
                    + "<th class='myTable'>" + activity.getString(R.string.customerName) + "</th>" +
                    "</tr>";
            strHtml += "<tr bgcolor='#E3E3F3'><td class='myTable'" + phoneColor + " align='center'>" + htmlText(namesMap.get("phone")) + "</td>"
                    + "<th class='myTable'>" + activity.getString(R.string.customerPhone) + "</th>" +
                    "</tr>";
            strHtml += "<tr bgcolor=''><td class='myTable' align='center'>" + htmlText(strUserName) + "</td>"
                    + "<th class='myTable'>" + activity.getString(R.string.uploaderName) + "</th>" +
                    "</tr>";
            if(showDateTime){
                strHtml += "<tr bgcolor=''><td class='myTable' align='center'>" + currentDateandTime + "</td>"
                        + "<th class='myTable'>" + activity.getString(R.string.uploadDate) + "</th>" +
                        "</tr>";
            }
        }

        strHtml += "</table></center>";

        String html = "<!DOCTYPE html><html><head>"+
                "<style>" +
                ".myTable{border: 1px solid black;" +
                "width: 100%}" +
                ".myTable td{padding: 5px;}" +
                ".myTable th{padding: 5px;}" +
                "</style>"+
                "</head><body>"+strHtml+"</body></html>";
        // replaceAll treats "%" as a pattern that matches only a literal percent, so every percent
        // in the page, including the one in width: 100%, becomes %25.
        html = html.replaceAll("%","%25");
        return html;
    }

    /**
     * Entity-encodes text with TextUtils.htmlEncode; null is returned as null instead of being
     * passed to the encoder.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
