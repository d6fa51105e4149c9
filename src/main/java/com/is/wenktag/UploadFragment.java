package com.is.wenktag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.is.wenktag.Database.PointsDao;
import com.is.wenktag.Database.PointsDatabaseRecord;
import com.is.wenktag.Database.PointsTbl;
import com.is.wenktag.Database.WenkTagDB;
import com.is.wenktag.models.RequestResponse;
import com.is.wenktag.models.StaticThings;
import com.jaredrummler.materialspinner.MaterialSpinner;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LocationListener so the fragment itself is the listener passed to both
 * requestLocationUpdates calls; the four callbacks below receive the fixes and provider changes.
 */
public class UploadFragment extends Fragment implements LocationListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, where it is the only
     * request code given special handling.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1342; // request code of multiple permissions
    /**
     * A new instance is created on every upload click; the worker thread and its error paths
     * dismiss whichever instance is current.
     */
    private AlertDialog dialog; //  upload progress dialog
    private MaterialSpinner spinner; //  poi category spinner
    private EditText geoName ;        // geofence name field
    private EditText townName ;        // town field

    private EditText townNumber ;      // town number field

    private EditText customerName ;      // customer name field
    private EditText customerPhone ;      // customer phone field
    private EditText geoClass ;

    private SharedPreferences sharedPref; // shared preference object to save the session data
    private Button btnUpload;          // upload point btn
    private ImageView pointImage;   // image of the selected point
    private ImageView removePointImage;   // remove image button
    private TextView txtEditImage;
    private ImageView gpsImg;
    private RelativeLayout geoImgLayout; // point image layout
    private TextView locationTxt ;     // location text
    /**
     * Star markers next to each input; setMandatoryFields shows or hides them from the settings
     * bits, so they always mirror the required flags.
     */
    private TextView mandatoryGeoname, mandatoryClass, mandatoryTownName, mandatoryTownNumber, mandatoryCustomerName, mandatoryCustomerPhone;
    /**
     * Receives the text of the last item picked in the spinner; the upload reads the spinner text
     * directly instead of this field.
     */
    private String selectedClass;

    /**
     * Set true only in onActivityCreated; until then setGpsImgAndState returns at once, so neither
     * the icon nor gpsState can change before the activity exists.
     */
    boolean activityLoaded = false;

    /**
     * Request code passed to startActivityForResult in captureImage and checked in
     * onActivityResult to recognise the camera result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 12345;
    /**
     * Absolute path of the temporary file the camera writes to. setPic reads it and then deletes
     * that file, and it survives recreation through the "path" key in the saved state.
     */
    public String imagePath; // image picture full path
    /**
     * Holds the prefix "JPEG_" + timestamp + "_". createTempFile adds a random part to the
     * temporary file, while setPic names the compressed copy prefix + ".jpg", so the two files
     * never share a name.
     */
    private String imageFileName; // image file name while saving
    private File photoFile = null;

    /**
     * Both flags are written only in onRequestPermissionsResult and are kept between calls; both
     * must be true for that method to open the camera.
     */
    boolean cameraGranted = false;
    boolean storageGranted = false;
    /**
     * The value -1 means not yet known; updateGpsState treats it as different from every real
     * state, so the first real update always paints an icon.
     */
    int gpsState = -1;
    final int GPS_FIXED = 2, GPS_SEARCHING = 1, GPS_NONE = 0;

    /**
     * Rebuilt by each checkInput call and shown to the user through message dialog 5 when a
     * required field is empty.
     */
    public String errStrUpload = "";
    /**
     * Bitmask read from the "settings" preference; every required flag, the date switch and the
     * camera group come from its bits.
     */
    public int settings;

    /**
     * Loaded from resources in onCreateView; checkInput indexes entries 0 to 5 in the same order
     * as its required array, so the array needs at least six entries.
     */
    public String[] uploadCriteria;

    /**
     * Style fragments for the description: prepareDescription resets all of them on each call and
     * sets the ones for missing values to RED; uploadPoint then passes them to getFullDescription.
     */
    String categoryColor = "",mahalaColor  = "", townColor = "", personColor = "", phoneColor = "" ;
    /**
     * Inline style attribute inserted into the description markup to paint a missing value red.
     */
    String  RED = "style='color:#FF0000;'";

    /**
     * Binds the location text, the upload button and the image and GPS widgets; setListeners
     * attaches handlers to several of these, so binding must come first.
     */
    void loadImgViews (View v)
    {
        locationTxt = v.findViewById(R.id.location);
        btnUpload = v.findViewById(R.id.btnUpload);
        pointImage = v.findViewById(R.id.pointImage);
        removePointImage = v.findViewById(R.id.removePointImage);
        txtEditImage = v.findViewById(R.id.txtEditImage);
        gpsImg = v.findViewById(R.id.gpsicon1);
        geoImgLayout = v.findViewById(R.id.geoImg_btn);
    } // end of load images


    /**
     * Binds every view the form uses, including the star markers; onCreateView calls it before
     * setListeners and setMandatoryFields, which both dereference these fields.
     */
    void loadViews (View v)
    {
        loadImgViews(v);
        geoName = v.findViewById(R.id.edtPointName);
        spinner = v.findViewById(R.id.spinner_classes);

        townName = v.findViewById(R.id.edtCityName);

        townNumber = v.findViewById(R.id.edtMahalaNumber);

        customerName = v.findViewById(R.id.edtCustomerName);
        customerPhone = v.findViewById(R.id.edtPhoneNumber);

        mandatoryGeoname = v.findViewById(R.id.edtPointNameStar);
        mandatoryClass = v.findViewById(R.id.spinner_classesStar);
        mandatoryTownName = v.findViewById(R.id.edtCityNameStar);
        mandatoryTownNumber = v.findViewById(R.id.edtMahalaNumberStar);
        mandatoryCustomerName = v.findViewById(R.id.edtCustomerNameStar);
        mandatoryCustomerPhone = v.findViewById(R.id.edtPhoneNumberStar);

    } // end of load Viws

    /**
     * Wires the upload, remove-photo and camera controls and fills the category spinner. The
     * upload handler does its work on a new thread, so network and database calls stay off the
     * main thread, and uploadPoint posts its UI updates back through runOnUiThread.
     */
    void setListeners()
    {
        Log.d("wenktag_app","Setting listners");
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button only dismisses the dialog; the upload thread keeps running
                // and finishes regardless.
                dialog = new SpotsDialog(getContext(), R.style.upload);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Without a connection the dialog is never shown, but the thread below still
                // starts; upload then picks the online or offline branch from
                // StaticThings.workingMode, not from this check.
                if(StaticThings.isOnline(getActivity()))
                {
                    Log.d("upload","uploading");
                    dialog.show();
                }

                // uploadPoint runs entirely on this thread, including the HTTP requests and the
                // database insert.
                Thread newTh = new Thread(new Runnable() {
                    public void run() {
                        uploadPoint();
                    }
                });
                newTh.start();
            }
        });

        // Passes true so the compressed photo file is removed from storage as well as from the
        // preview.
        removePointImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearGeoImageAndDelete(true);
            }
        });

        // Tapping the edit label and tapping the photo area (set below) both go through the same
        // permission check before the camera opens.
        txtEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissionAndOpen();
            }
        });

        // Items come from the classes resource array; the listener stores the chosen item's text
        // in selectedClass.
        spinner.setItems(getResources().getStringArray(R.array.classes));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                selectedClass = view.getItems().get(position).toString();

            }
        });

        geoImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissionAndOpen();
            }
        });

    }

    /**
     * The file and the StaticThings path are touched only when isImageCaptured is true. With
     * makeDelete false the compressed file stays on disk and only the reference is cleared; the
     * database save path uses this, because its record keeps that path. The preview reset and the
     * hidden clear button happen in every case.
     */
    void clearGeoImageAndDelete (boolean makeDelete)
    {
        Log.d("step_by_step","clearGeoImageAndDelete is called");
        if(isImageCaptured)
        {
            Log.d("step_by_step","image is captured with delete = " + makeDelete);
            if (makeDelete)
                deleteImage();
            StaticThings.clearImage2upload();
            isImageCaptured = false;
        }
        else
        {
            Log.d("step_by_step","No image is captured");
        }

        // Context.getDrawable(int) exists only from API 21, so older devices set the same resource
        // by id instead.
        if (Build.VERSION.SDK_INT >= 21)
        {
            pointImage.setImageDrawable(getActivity().getDrawable(R.drawable.camera));
        }
        else
        {
            pointImage.setImageResource(R.drawable.camera);
        }
        Log.d("step_by_step","Ending clearGeoImage with delete = " + makeDelete);
        setClearBtnVisible(false);
    } // end of clearGeoImageAndDelete


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views are bound, the listeners set, the GPS icon refreshed, and
        // then the settings read; setMandatoryFields and setCameraGroupVisible need the bound
        // views.
        View v = inflater.inflate(R.layout.upload_fragment, container, false);
        uploadCriteria = getResources().getStringArray(R.array.uploadCriteria);

        loadViews(v);
        setListeners();
        // Forces an unknown state, but on a first creation activityLoaded is still false, so
        // updateGpsState changes nothing until onActivityCreated calls it again.
        gpsState = -1;
        updateGpsState();

        // The default 0b1110000101 (901) sets bit 0 (point name required), bit 2 (town required),
        // bit 7 (upload date shown) and bit 8 (camera group shown). Bit 9 is also set but is
        // not read in this class. sharedPref must already exist here, so onCreate has to run
        // first.
        settings = sharedPref.getInt("settings",StaticThings.DEFAULT_SETTINGS);
        // When the preference is absent the fallback StaticThings.noDataStored is used; the value
        // goes into the description and into saved database records.
        uploader = sharedPref.getString("uploader", StaticThings.noDataStored);

        setCameraGroupVisible((settings & StaticThings.cameraWeight) > 0);
        setMandatoryFields(settings,true);
        // On a fresh instance isImageCaptured is false, so this only shows the camera placeholder;
        // if it were true, the reference would be dropped while the file stays on disk.
        clearGeoImageAndDelete(false); // clear image without delete

        return v;
    }

    // requiredGeoname, requiredgeoClass, requiredTownName, requiredTownNumber, requiredCustomerName, requiredCustomerPhone
    void setMandatoryFields(int setting, boolean gui)
    {
        // Each flag is true when its weight bit is set in the mask; by the default's bits listed
        // in onCreateView, only the point name and town come out required. setPoiTitle calls this
        // with gui false from the upload thread, so there only the flags change and no view is
        // touched.
        requiredGeoname = (setting & StaticThings.geoWeight) > 0;
        requiredgeoClass = (setting & StaticThings.categoryWeight) > 0;
        requiredTownName = (setting & StaticThings.townNameWeight) > 0;
        requiredTownNumber = (setting & StaticThings.townNoWeight) > 0;
        requiredCustomerName = (setting & StaticThings.personWeight) > 0;
        requiredCustomerPhone = (setting & StaticThings.phoneWeight) > 0;

        if (gui) {
            // INVISIBLE rather than GONE keeps each marker's space, so the form layout does not
            // shift when the settings change.
            mandatoryGeoname.setVisibility(requiredGeoname?View.VISIBLE:View.INVISIBLE);
            mandatoryClass.setVisibility(requiredgeoClass?View.VISIBLE:View.INVISIBLE);
            mandatoryTownName.setVisibility(requiredTownName?View.VISIBLE:View.INVISIBLE);
            mandatoryTownNumber.setVisibility(requiredTownNumber?View.VISIBLE:View.INVISIBLE);
            mandatoryCustomerName.setVisibility(requiredCustomerName?View.VISIBLE:View.INVISIBLE);
            mandatoryCustomerPhone.setVisibility(requiredCustomerPhone?View.VISIBLE:View.INVISIBLE);
        }
    } // end of setMandatoryFields

    /**
     * GONE removes the whole photo area from the layout; the null check lets it be called before
     * onCreateView has bound the layout.
     */
    public void setCameraGroupVisible(boolean new_state)
    {
        if (geoImgLayout != null)
        {
            if (new_state)
                geoImgLayout.setVisibility(View.VISIBLE);
            else
                geoImgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the icon and gpsState together, so gpsState always names the icon on screen. An
     * unknown newState, a missing activity or a missing icon leaves both as they were.
     */
    public void setGpsImgAndState(int newState)
    {
        if (!activityLoaded)
            return;
        if (getActivity() != null && gpsImg != null)
        {
            switch (newState)
            {
                case GPS_NONE :
                    gpsImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nogps));
                    gpsState = GPS_NONE;
                    Log.d("GPS_STATE","GPS is set to none");
                    break;
                case GPS_SEARCHING :
                    gpsImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.searching));
                    gpsState = GPS_SEARCHING;
                    Log.d("GPS_STATE","GPS is set to searching");
                    break;
                case GPS_FIXED :
                    gpsImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gpsfixed));
                    gpsState = GPS_FIXED;
                    Log.d("GPS_STATE","GPS is set to fixed");
                    break;
            }
        }
    } // end of set new state

    /**
     * Decides the icon from the shared enabled flag and whether a fix exists. Trace: starting at
     * -1 with location on and lat 0, the icon goes to SEARCHING; the first fix makes lat non-zero
     * and it goes to FIXED; later fixes only log "NOTHING". With location off, any state other
     * than NONE, including -1, goes to NONE.
     */
    public void updateGpsState()
    {
        // The flag is written by onActivityCreated and the two provider callbacks, all through
        // isLocationEnabled.
        boolean gpsStateEnabled = StaticThings.isGPSEnabled;
        Log.i("GPS_STATE","GPS STATE = " + gpsState + ", GPS ENABLED = " + gpsStateEnabled);

        if (gpsStateEnabled)
        {
            // A non-zero StaticThings.lat stands for a received fix, since onLocationChanged is
            // the writer shown; once FIXED the state stays FIXED while location remains enabled.
            if (StaticThings.lat != 0 && (gpsState != GPS_FIXED || gpsState == -1))
            {
                setGpsImgAndState(GPS_FIXED);
                Log.i("GPS_STATE","GPS FIXED");
            }
            else if ((gpsState != GPS_SEARCHING || gpsState == -1) && (gpsState != GPS_FIXED || gpsState == -1))
            {
                setGpsImgAndState(GPS_SEARCHING);
                Log.i("GPS_STATE","GPS SEARCHING");
            }
            else
                Log.i("GPS_STATE","GPS NOTHING");
        }
        else
        {
            if (gpsState != GPS_NONE)
            {
                Log.i("GPS_STATE","GPS GONE");
                setGpsImgAndState(GPS_NONE);
            }
        }
    } // end of updateGpsState

    /**
     * The annotation silences the missing-permission lint warning, because requestLocationUpdates
     * is called here without a runtime permission check.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        activityLoaded = true;
        // activityLoaded is set first so the updateGpsState call below can paint the icon, and the
        // enabled flag is refreshed first so the icon matches the current system location setting.
        StaticThings.isGPSEnabled = isLocationEnabled(getActivity());
        updateGpsState();
        // The form that is shown takes the location updates; onDetach hands them back.
        StaticThings.locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, StaticThings.GPS_PERIOD, StaticThings.GPS_METERS, this);
        StaticThings.locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, StaticThings.GPS_PERIOD, StaticThings.GPS_METERS, this);
        Log.d("GPS_STATE","onActivityCreated : " + StaticThings.isGPSEnabled);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both providers feed this callback with the same period and distance, so the latest report
     * from either one overwrites the shared lat and lon that uploadPoint reads.
     */
    @Override
    public void onLocationChanged(Location location) {
        StaticThings.lat = location.getLatitude();
        StaticThings.lon = location.getLongitude();

        locationTxt.setText(StaticThings.lat + " , " + StaticThings.lon);
        Log.d("GPS_STATE", "GPS AQUIRED");
        updateGpsState();
    }

    /**
     * Rechecks the overall location mode rather than the single provider named, so the flag
     * reflects the system setting as a whole.
     */
    @Override
    public void onProviderEnabled(String provider) {
        StaticThings.isGPSEnabled = isLocationEnabled(getActivity());
        Log.i("GPS_STATE","isGPSenabled after enabling = " + StaticThings.isGPSEnabled);
        updateGpsState();
    }

    /**
     * When one provider is turned off while another stays on, isLocationEnabled can still report
     * true, so the icon may not change.
     */
    @Override
    public void onProviderDisabled(String provider) {
        StaticThings.isGPSEnabled = isLocationEnabled(getActivity());

        Log.i("GPS_STATE","isGPSenabled after disabling = " + StaticThings.isGPSEnabled);
        updateGpsState();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("wenktag_app", "onAttach called from Home Fragment");
    }

    /**
     * Stops the updates registered in onActivityCreated. The reflection then sets the support
     * Fragment's private mChildFragmentManager field to null; if that field is missing or cannot
     * be accessed, the exception is rethrown as a RuntimeException, so detaching throws.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        StaticThings.locationManager.removeUpdates(this);
        Log.e("wenktag_app", "onDetach called from upload Fragment");
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rereads the settings so changes made on another screen take effect when the user returns to
     * this form, without recreating the view.
     */
    @Override
    public void onResume() {
        super.onResume();

        settings = sharedPref.getInt("settings",StaticThings.DEFAULT_SETTINGS);
        setCameraGroupVisible((settings & StaticThings.cameraWeight) > 0);
        setMandatoryFields(settings,true);

        Log.i("wenktag_app", "onResume: isGPSenabled = " + StaticThings.isGPSEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("wenktag_app", "onStart: isGPSenabled = " + StaticThings.isGPSEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("wenktag_app", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w("wenktag_app", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("wenktag_app", "onDestroy");
    }

    /**
     * Restores the camera paths first, so a camera result that arrives after the activity was
     * recreated still finds its file. sharedPref is assigned here, and onCreateView and onResume
     * dereference it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            imagePath = savedInstanceState.getString("path");
            imageFileName = savedInstanceState.getString("fileName");
            StaticThings.setImage2upload(savedInstanceState.getString("image2upload"));
        }

        sharedPref = getActivity().getSharedPreferences(StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE);
        StaticThings.updateSession(sharedPref);

        Log.i("wenktag_app", "onCreate from homefrag");

    }

    /**
     * Names the file from the pattern yyyyMMdd_HHmmss, a fifteen-character stamp, and stores the
     * prefix in imageFileName for setPic. The storage state is only logged. An IOException from
     * createTempFile propagates to captureImage, which then launches nothing.
     */
    private File createImageFile() throws IOException {
        Log.e("camera_wenktag","Create image file started");

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = "JPEG_" + timeStamp + "_";
        String mStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mStorageState)) {
            Log.e("camera_wenktag","mounted");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mStorageState)) {
            Log.e("camera_wenktag","read only");
        } else {
            Log.e("camera_wenktag","nooo");
        }

        // getExternalFilesDir returns null when shared storage is unavailable; createTempFile then
        // falls back to the default temporary directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        Log.e("camera_wenktag","Create image file ended");
        return image;
    } // end of create image file

    /**
     * Opens the camera at once when both permissions are already held; otherwise a request is
     * sent, and onRequestPermissionsResult opens the camera once both are granted.
     */
    void checkCameraPermissionAndOpen()
    {
        if (checkAndRequestPermissions())
        {
            captureImage();
        }
    }

    /**
     * Collects only the permissions not yet granted and requests all of them in a single call with
     * REQUEST_ID_MULTIPLE_PERMISSIONS. It returns false whenever a request was sent, even if it
     * will be granted later.
     */
    private  boolean checkAndRequestPermissions() {

        int camera = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.CAMERA);
        int write =  ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    } // end of checkAndRequestPermissions

    /**
     * For the shared request code, any permission missing from this result counts as granted,
     * since it was held before the request. Example: only CAMERA was asked and granted, so storage
     * stays granted in the map, both flags become true, and the camera opens. An empty
     * grantResults array leaves both flags as they were.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Prefilling every entry as granted is what lets a partial result, covering only
                // the permissions that were asked, still yield a complete answer.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    cameraGranted = perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    storageGranted = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    // Check for both permissions
                    if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("permission_req", "Some permissions are not granted ask again ");
                        // permission is denied but may be asked again, so explain the usage of the permission
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("Camera and Writing Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    Toast.makeText(getContext(), getString(R.string.error_camera_writing), Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(getContext(), "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                }
            }
        }
        // This check sits outside the switch, so flags left at true by an earlier result also open
        // the camera here.
        if (cameraGranted && storageGranted) {
            captureImage();
        }
    } // end of onRequestPermissionsResult
    /**
     * One listener serves both buttons; it tells them apart by the which argument, so OK repeats
     * the request and Cancel shows the error toast.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }//end of show dialog

    /**
     * Proceeds only when an activity is attached and some app can handle the capture intent. It
     * creates the target file and points EXTRA_OUTPUT at it, so the camera writes the full-size
     * photo there. Up to API 19 a plain file URI is passed, and later versions pass a FileProvider
     * content URI whose authority must match the app's provider declaration.
     */
    public void captureImage() {
        Log.e("camera_wenktag","captureImage started");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Log.e("camera_wenktag","captureImage started 2");
        if (getActivity() != null && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            Log.e("camera_wenktag","captureImage started 3");
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
                imagePath = photoFile.getAbsolutePath();
                Log.e("camera_wenktag","original path = " + imagePath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("camera_wenktag","error creating file :" + ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if(Build.VERSION.SDK_INT <= 19)
                {
                    photoURI = Uri.fromFile(photoFile);
                }
                else
                {
                    photoURI = FileProvider.getUriForFile(getActivity(), "com.is.wenktag.fileprovider", photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.putExtra("return-data", imagePath);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        Log.i("camera_wenktag", "captureImage is finished");
    } // end of capture image

    /**
     * True from a camera result with a photo until the image is cleared or deleted. It decides whether
     * clearGeoImageAndDelete removes a file.
     */
    boolean isImageCaptured = false;
    /**
     * INVISIBLE keeps the remove button's space in the layout; a null view, before onCreateView,
     * is only logged.
     */
    public void setClearBtnVisible(boolean new_state)
    {
        if (removePointImage != null)
        {
            if (new_state)
                removePointImage.setVisibility(View.VISIBLE);
            else
                removePointImage.setVisibility(View.INVISIBLE);

        }
        else
        {
            Log.d("wengtag_check", "Clear btn is null");
        }
    }

    /**
     * Acts only on RESULT_OK for the capture request code. The previous compressed photo, if any,
     * is deleted and its reference cleared first, so a new photo replaces the old one instead of
     * leaving it behind. Any other result is only logged, and the previous photo stays attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("camera_wenktag", "onActivityResult from fragment is called");
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Log.e("camera_wenktag","before "+imagePath);

                if (StaticThings.getImage2upload() != null)
                {
                    new File(StaticThings.getImage2upload()).delete();
                    Log.d("wenktag_app", "Image " + StaticThings.getImage2upload() + " deleted");
                    StaticThings.clearImage2upload();
                }

                Log.e("camera_wenktag","after "+imagePath);
                setPic();
                isImageCaptured = true;
            }

        }
        else{
            Log.e("camera_wenktag","error on camera activity");
        }
    } // end of activity result

    /**
     * Produces a small, upright, compressed copy of the camera photo and shows it. Example: a
     * 4000×3000 photo gives min(8, 6) = 6 as the sample size, which the decoder rounds down to the
     * power of two 4, giving a 1000×750 bitmap. A photo smaller than 500 pixels gives 0, which the
     * decoder treats as 1.
     */
    private void setPic() {
        // Target dimensions of the preview
        int targetW = 500;
        int targetH = 500;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call fills in only outWidth and outHeight, without
        // allocating pixel memory.
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        Bitmap rotatedCapturedImage = null;
        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        // Decode the image file into a scaled down Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap capturedImage = BitmapFactory.decodeFile(imagePath, bmOptions);
        // compress bitmap image to reduce its memory usage then open it in imageview
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        int rotationAngle = 0;
        try {
            // check if image is rotated and what is rotation angle
            Log.i("camera_wenktag", "3 " + imagePath);
            // The EXIF orientation is read from the full-size file before that file is deleted
            // below; an IOException leaves the angle at 0, so the image is kept unrotated.
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
        } catch (IOException except) {
            Log.i("camera_wenktag", "error in rotation");
            except.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        Log.i("camera_wenktag", "5");
        // Rotates by the EXIF angle with filtering; at angle 0 it yields an unrotated bitmap with
        // the same size.
        rotatedCapturedImage = Bitmap.createBitmap(capturedImage, 0, 0, capturedImage.getWidth(), capturedImage.getHeight(),
                matrix, true);

        // Compresses at quality 50 into memory, so the original file can be deleted next while the
        // bytes to save are already held.
        rotatedCapturedImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        Log.i("camera_wenktag", "6");
        // delete captured image, only the compressed will be kept
        new File(imagePath).delete();
        Log.d("wenktag_app", "Image " + imagePath + " deleted from setPic method");
        // save the rotated image as <imageFileName>.jpg in the pictures directory
        Log.i("camera_wenktag", "7");
        // Written into the app's external pictures directory as imageFileName + ".jpg"; the path
        // is published to StaticThings before the bytes are written, and a failed write is only
        // printed.
        File outFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator+imageFileName + ".jpg");
        Log.i("camera_wenktag","saved path = " + outFile.getAbsolutePath());
        StaticThings.setImage2upload(outFile.getAbsolutePath());
        setClearBtnVisible(true);

        pointImage.setImageBitmap(rotatedCapturedImage);
        try {
            outFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                out.write(stream.toByteArray());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the three paths that onCreate restores under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("path", imagePath);
        savedInstanceState.putString("fileName",imageFileName);
        savedInstanceState.putString("image2upload", StaticThings.getImage2upload());
    }

    /**
     * Static and safe to call with a null context, which returns false. From API 19 it reads
     * LOCATION_MODE, where any mode other than off counts as enabled and a missing setting counts
     * as disabled; older versions count any non-empty allowed-providers string as enabled.
     */
    public static boolean isLocationEnabled(Context context)
    {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    return locationMode != Settings.Secure.LOCATION_MODE_OFF;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }
        }
        else
            return false;
    }

    /**
     * Written only by setMandatoryFields and read by setPoiTitle and checkInput, so whichever of
     * these runs last sets the flags the others see.
     */
    boolean requiredGeoname, requiredgeoClass, requiredTownName, requiredTownNumber, requiredCustomerName, requiredCustomerPhone;
    /**
     * Refreshes the flags from the given mask, then joins only the required values; each one after
     * the point name carries the " - " separator. Example: with only the name "Shop" and the town
     * "North" required, the title is "Shop - North". When the point name is not required, the
     * title begins with the separator.
     */
    String setPoiTitle(String geo, String Class, String townN, String mahalaNumber, String customer, String customerNo, int settings)
    {
        Log.d("step_by_step", "Setting POI title");
        setMandatoryFields(settings, false);
        String title = "";
        String firstHyphen = " - ";
        title += (requiredGeoname ? geo : "");
        title += (requiredgeoClass ? firstHyphen + "(" + Class + ")" : "");
        title += (requiredTownName ? firstHyphen +  townN : "");
        // The town number gets the literal character from the code as a prefix.
        title += (requiredTownNumber ? firstHyphen + "م" + mahalaNumber : "");
        title += (requiredCustomerName ? firstHyphen +  customer : "");
        title += (requiredCustomerPhone ? firstHyphen +  customerNo : "");

        return title;
    } // end of setPoiTitle

    /**
     * Trims before measuring, so a field holding only spaces counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * The is*Empty and set* pairs wrap the five text inputs; the emptiness checks feed checkInput
     * and prepareDescription.
     */
    public boolean isGeoEmpty()
    {
        return isEmpty(geoName);
    }

    public void setGeo(String new_geo)
    {
        geoName.setText(new_geo);
    }

    public boolean isTownNameEmpty()
    {
        return isEmpty(townName);
    }

    public void setTownName(String new_town_name)
    {
        townName.setText(new_town_name);
    }

    public boolean isTownNoEmpty()
    {
        return isEmpty(townNumber);
    }

    public void setTownNo(String new_town_no)
    {
        townNumber.setText(new_town_no);
    }

    public boolean isPersonEmpty()
    {
        return isEmpty(customerName);
    }

    public void setPerson(String new_person)
    {
        customerName.setText(new_person);
    }

    public boolean isPhoneEmpty()
    {
        return isEmpty(customerPhone);
    }

    public void setPhone(String new_phone)
    {
        customerPhone.setText(new_phone);
    }

    /**
     * The error text lists the criterion of every required field, filled or not, each preceded by
     * a space, and then loses its final character. Validation returns false at the first field
     * that is required but empty, and true otherwise.
     */
    boolean checkInput()
    {
        errStrUpload = "";

        // get the selected options
        boolean[] required = new boolean[6];
        boolean[] filled   = new boolean[6];

        required[0] = requiredGeoname;
        required[1] = requiredgeoClass;
        required[2] = requiredTownName;
        required[3] = requiredTownNumber;
        required[4] = requiredCustomerName;
        required[5] = requiredCustomerPhone;

        filled[0] = !isGeoEmpty();
        // The category always counts as filled, so a required category never blocks an upload.
        filled[1] = true;
        filled[2] = !isTownNameEmpty();
        filled[3] = !isTownNoEmpty();
        filled[4] = !isPersonEmpty();
        filled[5] = !isPhoneEmpty();


        for (int i = 0; i < 6; i++)
        {
            if (required[i])
            {
                errStrUpload += " " + uploadCriteria[i];
            }
        }
        if (errStrUpload.length() > 0)
            errStrUpload = errStrUpload.substring(0, errStrUpload.length()-1);
        for (int i = 0; i < 6; i++)
        {
            if (required[i] && !filled[i])
                return false;
        }

        return true;
    } // end of check input

    /**
     * With fill true, emptiness comes from the input fields; with fill false, it comes from
     * whether the map's value already equals the notAvailable string. Each empty value is replaced
     * by that string and its color set to RED. The category is painted red when its text contains
     * notAvailable. The map is changed in place and returned. With fill false it must contain the
     * town, townNo, person, phone and category keys.
     */
    HashMap<String,String> prepareDescription (boolean fill, HashMap<String,String> fields)
    {
        Log.d("step_by_step", "Preparing description");


        categoryColor = "";
        mahalaColor  = "";
        townColor = "";
        personColor = "";
        phoneColor = "";

        boolean filledTown, filledMahala, filledPerson,filledPhone;

        if (fill)
        {
            filledTown = !isTownNameEmpty();
            filledMahala = !isTownNoEmpty();
            filledPerson = !isPersonEmpty();
            filledPhone = !isPhoneEmpty();

        }
        else
        {
            filledTown = !fields.get("town").equals(getString(R.string.notAvailable));
            filledMahala = !fields.get("townNo").equals(getString(R.string.notAvailable));
            filledPerson = !fields.get("person").equals(getString(R.string.notAvailable));

            filledPhone = !fields.get("phone").equals(getString(R.string.notAvailable));
        }

        if (!filledMahala) {
            fields.put("townNo", getString(R.string.notAvailable));
            mahalaColor = RED;
        }
        if (!filledPerson) {
            fields.put("person", getString(R.string.notAvailable));
            personColor = RED;
        }
        if (!filledTown) {
            fields.put("town", getString(R.string.notAvailable));
            townColor = RED;
        }
        if(!filledPhone)
        {
            fields.put("phone", getString(R.string.notAvailable));
            phoneColor = RED;
        }

        if (fields.get("category").contains(getString(R.string.notAvailable))) {
            categoryColor = RED;
        }

        return fields;
    } // end of prepareDescription


    /**
     * Kept as a field because upload reads the same values again to build the database record when
     * it falls back to local saving.
     */
    HashMap<String,String> params;
    /**
     * Runs on the upload thread. Location must be enabled and both coordinates non-zero, otherwise
     * message 6 or 7 is shown; the required fields must pass checkInput, otherwise message 5. Only
     * then are the title, description and date built and upload called. Every early exit dismisses
     * the dialog first.
     */
    void uploadPoint ()
    {
        boolean gpsEnabled = isLocationEnabled(getContext());

        if (gpsEnabled)
        {
            // A coordinate of exactly 0 is read as "no fix yet", the same convention
            // updateGpsState uses.
            if (StaticThings.lat == 0 || StaticThings.lon == 0)
            {
                dialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        StaticThings.showMsgDialog(6, getContext(), "");
                    }
                });
                return;
            }
        }
        else
        {
            dialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    StaticThings.showMsgDialog(7, getContext(), "");
                }
            });
            return;
        }


        if (!checkInput())
        {
            dialog.dismiss();
            Log.d("wenktag_app", errStrUpload);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                StaticThings.showMsgDialog(5, getContext(), errStrUpload);
                }
            });
            return;
        }

        Log.d("step_by_step", "Getting lccation");

        params = prepareDescription(true,getFieldsDataOnline());
        // Bit 7 of settings shows the upload date in the description.
        boolean showDateTime = (this.settings & StaticThings.dateTimeWeight) > 0;
        // The formatted date has am and pm replaced by localized strings, then is parsed back with
        // the same pattern below; if that parse throws, the catch only prints the trace and no
        // upload happens.
        DateFormat dformat = new SimpleDateFormat(getString(R.string.dateFormat));
        Calendar cal = Calendar.getInstance();
        String cdate = dformat.format(cal.getTime());
        date = cdate.replace("pm", getString(R.string.pm));
        date = date.replace("am", getString(R.string.am));

        // The colors and params come from the prepareDescription call above, so it must run before
        // this call.
        String fullDescription = StaticThings.getFullDescription(getActivity(), showDateTime, params, categoryColor, mahalaColor, townColor, personColor, phoneColor, date, uploader, this.settings);

        // POI_Title comes from setPoiTitle by way of getFieldsDataOnline.
        String title1 = params.get("POI_Title") ;
        try {
            Calendar calItem = Calendar.getInstance();
            Date myDate = dformat.parse(date);
            calItem.setTime(myDate);
            upload(title1,fullDescription, StaticThings.lon,  StaticThings.lat,calItem,  true);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    } // end of upload point

    /**
     * Removes the compressed photo file and its reference, and marks that no photo is captured.
     * The button is hidden through runOnUiThread, so the method can be called from the upload
     * thread as well.
     */
    public void deleteImage()
    {
        // delete image file from memory i.e. (erase it from storage device)
        Log.i("camera_wenktag", "delete from image path = " + StaticThings.getImage2upload());
        Log.d("wenktag_app", "Image " + StaticThings.getImage2upload() + " deleted");
        Log.d("step_by_step", "Deleting : " + StaticThings.getImage2upload());
        // new File throws a NullPointerException when image2upload is null; the clear path calls
        // this only while isImageCaptured is true.
        File fdelete = new File(StaticThings.getImage2upload());
        isImageCaptured = false;
        fdelete.delete();
        StaticThings.clearImage2upload();
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                setClearBtnVisible(false);
            }
        });
    } // end of delete image

    /**
     * Read from preferences in onCreateView; it goes into the description and into saved records.
     */
    private String uploader; // uploader
    /**
     * Set by uploadPoint to the localized date text, which is also the text parsed into the
     * record's Calendar.
     */
    private String date ; // date
    /**
     * A LinkedHashMap keeps the keys in insertion order. The category is taken from the spinner's
     * displayed text, and the title is built from the same raw values before any of them is
     * replaced with notAvailable.
     */
    HashMap<String, String> getFieldsDataOnline()
    {
        Log.d("step_by_step", "Getting Fields Data Online");
        HashMap<String, String> fields = new LinkedHashMap<>();
        String geo = geoName.getText().toString();
        // get the  values
        String category = spinner.getText().toString();
        String town = townName.getText().toString();
        String townNo = townNumber.getText().toString();
        String person = customerName.getText().toString();
        String phone = customerPhone.getText().toString();
        String title = setPoiTitle(geo, category, town, townNo, person, phone, settings);
        fields.put("pointName", geo);
        fields.put("category",category);
        fields.put("town", town);
        fields.put("townNo", townNo);
        fields.put("person", person);
        fields.put("phone", phone);
        fields.put("POI_Title", title);

        return fields;
    } // end of getFieldsDataOnline

    /**
     * Inserts a local record and returns true when insert gives a positive row id. A null image is
     * stored as the string "null". On success the form is cleared without deleting the photo,
     * since the record now refers to that file. An exception is only logged, and the result still
     * follows saved, so an exception after a successful insert still returns true.
     */
    boolean savePoint2Db(final String name, final double lon, final double lat, final String category, final String town, final String townNo, final String person, final String phone, final String uploader, final Calendar cal, final String image,final int settings)
    {
        long saved = 0;
        try {
            Log.d("step_by_step", "saving point to DB");
            PointsDao pointsDao = WenkTagDB.getDatabase(getContext()).pointsDao();
            Log.d("DB_ACCESS","image =" + image);
            String getImage;
            if (image == null)
            {
                getImage = "null";
            }
            else
            {
                getImage = image;
            }

            PointsDatabaseRecord newPoint = new PointsDatabaseRecord(name,lon,lat,category,town,townNo,person,phone,uploader,cal, getImage, settings);
            saved = pointsDao.insert(new PointsTbl(newPoint));

            if(saved <= 0)
            {
                Log.d("step_by_step", "Point cannot be saved into db");
                return false;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    clearDataFromUI(false); // do not delete image file
                }
            });

        }
        catch (Exception ex)
        {
            Log.d("DB_ACCESS","Exception =" + ex.getMessage());
        }

        return saved > 0;
    } // end of savePoint2Db

    /**
     * Touches views, so it runs on the UI thread; callers on the upload thread post it through
     * runOnUiThread. The spinner goes back to its first item, and the flag decides whether the
     * photo file is deleted.
     */
    void clearDataFromUI(boolean deleteImage)
    {
        Log.d("step_by_step", "Clearing data from ui with delete = " + deleteImage);
        geoName.setText("");
        townName.setText("");
        townNumber.setText("");
        customerName.setText("");
        customerPhone.setText("");
        Log.d("step_by_step", "Clearing data from ui done reseting" );
        clearGeoImageAndDelete(deleteImage);
        spinner.setSelectedIndex(0);
    } // end of clear date from ui

    /**
     * Always performs a token login and then checks the device id. In online working mode, an
     * unauthorized device stops with message 1; otherwise a zone is created, and the photo, if
     * any, is uploaded. On a lost connection the point is saved locally and the mode switches to
     * offline; other errors only show a message. In offline mode the point goes straight to the
     * database. Any exception is logged and the dialog dismissed.
     */
    void upload( String geoNameStr, String fullDescription, double lon, double lat, Calendar cdate, boolean isNew) {
        RequestResponse response;
        StaticThings.isOnline(getActivity());
        try {
            response = new RequestResponse();

            // log in with the token in both cases
            if (!StaticThings.isAlive) {
                Log.d("step_by_step", "not alive");
                // Both branches perform the same token login, so a login happens before every
                // upload whatever isAlive holds.
                StaticThings.performTokenLogin(sharedPref);
            }
            else {
                Log.d("step_by_step", "is alive = " + StaticThings.isAlive);
                StaticThings.performTokenLogin(sharedPref);
            }

            String imei_cc  =   StaticThings.getDeviceId(getActivity());
            // The device check runs in both modes, but its result is consulted only in the online
            // branch.
            RequestResponse registerResponse  =   StaticThings.checkIMEI(imei_cc, getActivity());


            if (StaticThings.workingMode) // online mode
            {
                if (!registerResponse.getPostResults()) {
                    Log.d("step_by_step", "Device is not authorized");
                    dialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            StaticThings.showMsgDialog(1, getActivity(), "");
                        }
                    });
                    Log.d("upload", "post results = " + response.getPostResults() + " - error = " + response.getError());
                    return;
                }
                Log.d("step_by_step", "Creating geofence from online" + "\ngeoNameStr = " + geoNameStr + "\nfullDescription = " + fullDescription + "\nlon and lat = " + lon + " - " + lat);
                String createZoneParams = StaticThings.createUpdateAZoneParams("create", geoNameStr, fullDescription, lon, lat, sharedPref);
                String sid = sharedPref.getString("sid", "");
                // The session id defaults to an empty string when none is stored.
                response = StaticThings.httpRequestGeofence("resource/update_zone", createZoneParams, sid);

                if (!response.getPostResults()) {
                    Log.d("step_by_step", "Response not ok for creating geofence - online");
                    dialog.dismiss();
                    if (response.getError().equals(RequestResponse.NO_CONNECTION)) {
                        Log.d("step_by_step", "From online - no connection ");

                        // The point is saved from params as the form holds it, with the current
                        // image2upload path, so a later sync can still find the photo.
                        boolean saved2Db = savePoint2Db(params.get("pointName"), lon, lat, params.get("category"), params.get("town"), params.get("townNo"), params.get("person"), params.get("phone"), uploader, cdate, StaticThings.getImage2upload(), this.settings);

                        Log.d("DB_ACCESS", "Point " + params.get("pointName") + " saved to DB is = " + saved2Db);

                        Log.d("step_by_step", "State is online but no connection");

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (saved2Db)
                                    StaticThings.showMsgDialog(2, getContext(), getString(R.string.savedPoint2Db));
                                else
                                    StaticThings.showMsgDialog(2, getContext(), getString(R.string.notSavedMsgBody));
                            }
                        });
                        // Both flags go false, so later uploads take the offline branch for as
                        // long as workingMode stays false.
                        StaticThings.isAlive = false;
                        if (StaticThings.workingMode) {
                            StaticThings.workingMode = false;
                        }
                    } else {
                        // For errors other than a lost connection, the token login is repeated and
                        // the point is not saved; the form keeps its values.
                        StaticThings.performTokenLogin(sharedPref);
                        try {
                            Log.d("step_by_step", "Error happened - discarding the point");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    StaticThings.showMsgDialog(200, getContext(), "\nيرجى اعادة تسجيل الدخول");
                                }
                            });
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            Log.d("upload", "Exception3: " + response.getError() + " , " + e.getMessage());
                        }
                    }
                } else {
                    Log.d("step_by_step", "Response ok for creating geofence - online");
                    try {
                        String createdGeofenceID = StaticThings.geoId;
                        // upload image
                        Log.d("step_by_step", "Image to upload: " + StaticThings.getImage2upload());
                        if (StaticThings.getImage2upload() != null) {
                            try {
                                Log.d("step_by_step", "Uploading image");
                                String charset = "UTF-8";
                                String urlString = StaticThings.GURTAM_PATH + "ajax.html?svc=resource/upload_zone_image&sid=" + sid;
                                MultipartUtility multipart = new MultipartUtility(urlString, charset);
                                // The JSON is built by concatenation, with resourceID and the zone
                                // id inserted unquoted as numbers.
                                String param = "{\"itemId\":" + StaticThings.resourceID + ",\"id\":" + createdGeofenceID + "}";
                                System.out.println("Parameters values = " + param);
                                System.out.println("Image path = " + StaticThings.getImage2upload());
                                multipart.addFormField("params", param);
                                multipart.addFilePart("zone_create_upload_image", new File(StaticThings.getImage2upload()), true);
                                List<String> responses = multipart.finish();

                                for (int i =0 ; i< responses.size() ; i++)
                                    Log.d("upload", "Multipart response: " + responses.get(i));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The form keeps the point and its photo, so it can be sent again.
                                dialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        StaticThings.showMsgDialog(2, getContext(), "");
                                    }
                                });
                                return;
                            }
                        }
                        // Only after a successful zone create and, when present, a successful
                        // photo upload is the form cleared and the photo file deleted.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), getString(R.string.pointUloaded), Toast.LENGTH_SHORT).show();
                                clearDataFromUI(true); // do delete image file
                            }
                        });
                        // The dialog is dismissed after this 300 ms pause on the worker thread.
                        Thread.sleep(300);

                    } catch (InterruptedException e) {
                        Log.d("upload", "Exception1: " + e.getMessage());
                    }
                    dialog.dismiss();
                }
            }
            else // offline mode
            {
                // In offline mode nothing goes to the network; the point is saved with the same
                // fields as the online fallback.
                dialog.dismiss();

                Log.d("step_by_step", "Creating geofence from offline");

                boolean saved2Db = savePoint2Db(params.get("pointName"), lon, lat, params.get("category"), params.get("town"), params.get("townNo"), params.get("person"), params.get("phone"), uploader, cdate, StaticThings.getImage2upload(), this.settings);
                Log.d("DB_ACCESS", "Point " + params.get("pointName") + " saved to DB is = " + saved2Db);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (saved2Db)
                            Toast.makeText(getContext(), getString(R.string.savedPoint2Db), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), getString(R.string.notSavedMsgBody), Toast.LENGTH_SHORT).show();
                    }
                });
                StaticThings.isAlive = false;
                // Set false again, so the offline state persists for later uploads in this branch.
                StaticThings.workingMode = false;
            }
            Log.d("upload", "post results = " + response.getPostResults() + " - error = " + response.getError());
        }
        catch (Exception ex)
        {
            // Catches everything from the login, the requests and the database work; the user gets
            // no message here, only the dismissed dialog.
            Log.d("upload", "Exception4: " + ex.getMessage() );
            dialog.dismiss();
        }

    } // end of upload

} // end of class
