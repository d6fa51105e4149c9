/*
 * Lists the points saved in the local WenkTagDB database. The user can tick single rows or all of
 * them, delete the ticked rows together with their image files, and upload every saved point.
 * Selection is kept on each PointsTbl; readSelection copies it into stateArray and posId for
 * counting and deletion. Upload runs on a worker thread: token login, then a device check, then
 * for each point a title and an HTML description are built and a geofence is created. The point's
 * image follows, sent through the shared StaticThings image path. On success the point and its
 * file are removed. Shared fields carry per-point colours and flags between these steps, so the
 * steps must run in order.
 */
package com.is.wenktag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.is.wenktag.Database.PointsDao;
import com.is.wenktag.Database.PointsTbl;
import com.is.wenktag.Database.WenkTagDB;
import com.is.wenktag.adapters.SavedPointsAdapter;
import com.is.wenktag.interfaces.OnPointClickListener;
import com.is.wenktag.models.RequestResponse;
import com.is.wenktag.models.StaticThings;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SavedFragment extends Fragment {

    private ImageView delSelectedPoints;
    private CheckBox checkbox_all;
    private AlertDialog dialog;
    /**
     * Replaced by a new list each time the database is read, so the adapter must be handed the new
     * object through setList.
     */
    List<PointsTbl> pointsLst;
    private SavedPointsAdapter pointsAdapter;
    private RecyclerView recycleViewPoints;
    private SharedPreferences sharedPref;
    // The upload thread reports here; it runs on after the fragment is detached.
    private Activity activity;
    //click listener fields
    //make sure that the initial value is false to all points
    Boolean[] stateArray;
    /**
     * Maps adapter position to point id. readSelection fills it, with stateArray, for every point
     * in pointsLst.
     */
    HashMap<Integer, Integer> posId;
    private Button btnUploadDb;
    private TextView txtSelectedLabel;
    /**
     * Mirrors the select-all check box at its last click.
     */
    boolean selected = false;
    List<PointsTbl> dbRecords;
    /**
     * Count shown in txtSelectedLabel between the openBrace and closeBrace strings.
     */
    int noSelected = 0;
    //create a description
    String categoryColor = "";
    /**
     * Each colour is either empty or RED. getFieldsDataOffline sets them for one point, and
     * getFullDescription reads them for that same point, so no other point may be prepared between
     * the two calls.
     */
    String mahalaColor = "";
    String townColor = "";
    String personColor = "";
    String phoneColor = "";
    /**
     * An inline style attribute, placed into the HTML description for fields that hold the
     * notAvailable text.
     */
    String RED = "style='color:#FF0000;'";
    /**
     * Written by the upload thread for each point just before its description is built.
     */
    private String date;
    /**
     * Filled by setMandatoryFields from a point's settings bits and read right after by
     * setPoiTitle.
     */
    boolean requiredGeoname, requiredgeoClass, requiredTownName, requiredTownNumber, requiredCustomerName, requiredCustomerPhone;

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the current list when the fragment returns, so rows shown match pointsLst.
        pointsAdapter.setList(pointsLst);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_fragment, container, false);

        delSelectedPoints = view.findViewById(R.id.delSelectedPoints);
        txtSelectedLabel = view.findViewById(R.id.txtSelectedLabel);
        delSelectedPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Delete Selected", Toast.LENGTH_SHORT).show();
                // Rebuilds stateArray from the points' flags first, so the loop deletes what is
                // ticked now.
                readSelection();
                boolean[] chk = new boolean[stateArray.length];
                for (int i = 0; i < stateArray.length; i++) {
                    chk[i] = stateArray[i]; //backup
                    if (stateArray[i]) {
                        // posId.get(i) is unboxed to int. readSelection gives every position an
                        // entry.
                        deleteSavedPointById(posId.get(i), i);
                        // Each deleted point had been ticked, so the count drops by one for each
                        // deletion.
                        noSelected--;
                    }
                }
                txtSelectedLabel.setText(getString(R.string.openBrace) + noSelected + getString(R.string.closeBrace));
                // Reloads from the database, so deleted rows drop out of the list and of later
                // position lookups.
                refresh();
            }
        });
        checkbox_all = view.findViewById(R.id.checkbox_all);
        checkbox_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all follows its own check box and writes it to every point in pointsLst.
                selected = checkbox_all.isChecked();
                for (int i = 0; i < pointsLst.size(); i++) {
                    pointsLst.get(i).setSelected(selected);
                }
                pointsAdapter.setList(pointsLst);
                Log.d("c", "notifying from fragment " + selected);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pointsAdapter.notifyDataSetChanged();
                    }
                });
                // Select-all makes every point count, and clearing it makes none count; for
                // example, with 5 points the label becomes the count 5 or 0.
                if (selected)
                    noSelected = pointsLst.size();
                else noSelected = 0;
                txtSelectedLabel.setText(getString(R.string.openBrace) + noSelected + getString(R.string.closeBrace));
            }
        });
        //upload from database
        btnUploadDb = view.findViewById(R.id.btnUploadDb);
        btnUploadDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads a fresh list for the upload, separate from pointsLst, which refresh
                // replaces while the upload runs.
                dbRecords = readDB();
                uploadFromDb(dbRecords);
            }
        });

        recycleViewPoints = view.findViewById(R.id.recycleViewPoints);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recycleViewPoints.setLayoutManager(gridLayoutManager);
        recycleViewPoints.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list; the database rows reach it through setList
        // further down.
        pointsLst = new ArrayList<>();
        pointsAdapter = new SavedPointsAdapter(pointsLst, getActivity());
        recycleViewPoints.setAdapter(pointsAdapter);
        pointsLst = readDB();
        // Created before the listener is set, because readSelection clears and fills it on every
        // tap.
        posId = new HashMap<>();
        pointsAdapter.setListener(new OnPointClickListener() {
            @Override
            public void onClick(int position, boolean state, int pointId) {
                // A tap or a bind keeps the state on the point, so rows that are not drawn count.
                pointsLst.get(position).setSelected(state);
                // Rebuilding from every point, not only the tapped row, keeps the count right when
                // rows are off screen.
                readSelection();
                //count no of checked
                noSelected = 0;
                for (int i = 0; i < stateArray.length; i++)
                    if (stateArray[i]) {
                        noSelected++;
                    }
                txtSelectedLabel.setText(getString(R.string.openBrace) + noSelected + getString(R.string.closeBrace));
                //set the check box all to false when any item is unchecked
                checkbox_all.setChecked(!Arrays.asList(stateArray).contains(false));
            }
        });
        pointsAdapter.setList(pointsLst);
        // The cancel button only hides the progress dialog; a running upload thread goes on.
        dialog = new SpotsDialog(getActivity(), R.style.upload);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return view;
    }

    /** stateArray and posId follow the selected flag of every point in pointsLst, drawn or not. */
    void readSelection() {
        // The array is sized to the current list, so after a refresh or deletion the old positions
        // are dropped.
        stateArray = new Boolean[pointsLst.size()];
        posId.clear();
        for (int i = 0; i < stateArray.length; i++) {
            stateArray[i] = pointsLst.get(i).isSelected();
            posId.put(i, pointsLst.get(i).getId());
        }
    }

    void refresh() {
        pointsLst.clear();
        // Always a new list from the DAO, so pointsLst no longer refers to the list that was just
        // cleared.
        pointsLst = WenkTagDB.getDatabase(getActivity()).pointsDao().getAllPoints();
        pointsAdapter.setList(pointsLst);
        pointsAdapter.notifyDataSetChanged();
    }

    /**
     * The image file goes before the row, because its path is read from that row. The path is
     * placed in StaticThings first, because deleteImage works only on that shared path.
     */
    void deleteSavedPointById(int id, int pos) {
        PointsDao pointsDao = WenkTagDB.getDatabase(getActivity()).pointsDao();
        String point = pointsDao.getPointById(id).getGeoName();
        Log.d("delete_image", "pos = " + pos + " - Name = " + point);
        //delete the image
        String path = pointsDao.getPointById(id).getDbRecord().getImage();
        StaticThings.setImage2upload(path);
        deleteImage();
        pointsDao.deletePointAtId(id);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field so the upload thread can reach strings and the UI thread through it.
        activity = getActivity();
        //mandoob name init
        sharedPref = getActivity().getSharedPreferences(StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    List<PointsTbl> readDB() {
        return WenkTagDB.getDatabase(getActivity()).pointsDao().getAllPoints();
    }

    /**
     * An empty list only logs. Otherwise the dialog shows and a worker thread uploads the points
     * one by one, in list order. This method returns false on every path; results reach the user
     * only through the dialog and toasts.
     */
    boolean uploadFromDb(final List<PointsTbl> pointsLst) {
        if (!(pointsLst.size() == 0))

        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });

            new Thread(new Runnable() {
                public void run() {
                    // Points are sent only after both the token login and the device check
                    // succeed; either failure shows a toast and sends nothing.
                    final boolean loggedIn = performTokenLogin();
                    if (loggedIn) {
                        final boolean imei = StaticThings.checkIMEI(StaticThings.getDeviceId(activity), activity).getPostResults();
                        if (imei) {
                            Log.d("step_by_step", pointsLst.size() + " records found");
                            for (PointsTbl point : pointsLst) {
                                HashMap<String, String> dbFields = getFieldsDataOffline(point);

                                int recSettings = point.getDbRecord().getSettings();
                                String uploader = point.getDbRecord().getUploader();
                                //get settings
                                boolean showDateTime = (recSettings & StaticThings.dateTimeWeight) > 0;
                                Calendar calendarTime = point.getDbRecord().getTime();
                                DateFormat simpleDateFormat = new SimpleDateFormat(activity.getString(R.string.dateFormat));
                                date = simpleDateFormat.format(calendarTime.getTime());
                                // The formatted text carries lowercase am or pm, and these are
                                // swapped for the app's own strings.
                                date = date.replace("pm", activity.getString(R.string.pm));
                                date = date.replace("am", activity.getString(R.string.am));
                                //prepare the description
                                String fullDesc = StaticThings.getFullDescription(activity, showDateTime, dbFields, categoryColor, mahalaColor, townColor, personColor, phoneColor, date, uploader, recSettings);
                                String GeonameTitle = dbFields.get("POI_Title");
                                // Clearing matters because the image path is shared; otherwise a
                                // point with no image could be sent with one left from an earlier
                                // point.
                                if (point.getDbRecord().getImage() == null)
                                    StaticThings.clearImage2upload();
                                else StaticThings.setImage2upload(point.getDbRecord().getImage());
                                upload(GeonameTitle, fullDesc, point.getDbRecord().getLon(), point.getDbRecord().getLat(), false);
                                //refresh UI
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refresh();
                                    }
                                });
                            }
                            //done
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh();
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.deviceNotAuthorized), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.connectionTimout), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    dialog.dismiss();
                }
            }).start();

        } else
        {
            //nothing to upload
            Log.d("step_by_step", "0 records");
        }
        return false;
    }

    /**
     * Resets all five colours first, because they are fields left from the previous point. It
     * builds an ordered map of the point's values plus POI_Title, and marks as RED each field
     * whose text equals notAvailable. The "townNo" key holds the zone value.
     */
    HashMap<String, String> getFieldsDataOffline(PointsTbl dbRecord) {
        //prepare the descripton
        Log.d("step_by_step", "Preparing description");
        categoryColor = "";
        mahalaColor = "";
        townColor = "";
        personColor = "";
        phoneColor = "";
        //declare ordered map
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        String name = dbRecord.getDbRecord().getGeoName();
        String category = dbRecord.getDbRecord().getGeoClass();
        String town = dbRecord.getDbRecord().getTown();
        String mahla = dbRecord.getDbRecord().getZone();
        String receivingPerson = dbRecord.getDbRecord().getPerson();
        String tel = dbRecord.getDbRecord().getPhone();
        // The title is built from the raw values before any of them are looked at.
        String PoITitle = setPoiTitle(name, category, town, mahla, receivingPerson, tel, dbRecord.getDbRecord().getSettings());
        fields.put("pointName", name);
        fields.put("category", category);
        fields.put("town", town);
        fields.put("townNo", mahla);
        fields.put("person", receivingPerson);
        fields.put("phone", tel);
        fields.put("POI_Title", PoITitle);
        boolean townField = !fields.get("town").equals(activity.getString(R.string.notAvailable));
        boolean townNoField = !fields.get("townNo").equals(activity.getString(R.string.notAvailable));
        boolean personField = !fields.get("person").equals(activity.getString(R.string.notAvailable));
        boolean telField = !fields.get("phone").equals(activity.getString(R.string.notAvailable));
        if (!townNoField) {
            fields.put("townNo", activity.getString(R.string.notAvailable));
            mahalaColor = RED;
        }
        if (!personField) {
            fields.put("person", activity.getString(R.string.notAvailable));
            personColor = RED;
        }
        if (!townField) {
            fields.put("town", activity.getString(R.string.notAvailable));
            townColor = RED;
        }
        if (!telField) {
            fields.put("phone", activity.getString(R.string.notAvailable));
            phoneColor = RED;
        }
        // Unlike the other fields, category is marked red when it only contains the notAvailable
        // text, not only when it is equal to it.
        if (fields.get("category").contains(activity.getString(R.string.notAvailable))) categoryColor = RED;

        return fields;
    }

    /**
     * Joins only the fields whose settings bit is set, each after a " - ". For example, with only
     * the name and category bits set, "Shop" and "Food" give "Shop - (Food)". Without the name
     * bit, the title starts with " - ".
     */
    String setPoiTitle(String name, String category, String town, String mahla, String receivingPerson, String tel, int recSettings) {
        //prepare name
        Log.d("step_by_step", "Setting POI title");
        // Must run first, because the required flags it sets are what choose each part below.
        setMandatoryFields(recSettings);
        String geoNameStr = "";
        geoNameStr += (!requiredGeoname) ? "" : name;
        //add category
        geoNameStr += (requiredgeoClass) ? " - (" + category + ")" : "";
        //town
        geoNameStr += (requiredTownName) ? " - " + town : "";
        //town no
        geoNameStr += (requiredTownNumber) ? " - " + "م" + mahla : "";
        //receiving person
        geoNameStr += (requiredCustomerName) ? " - " + receivingPerson : "";
        //customer number
        geoNameStr += (requiredCustomerPhone) ? " - " + tel : "";
        return geoNameStr;
    }

    void setMandatoryFields(int settings) {
        requiredGeoname = (settings & StaticThings.geoWeight) > 0;
        requiredgeoClass = (settings & StaticThings.categoryWeight) > 0;
        requiredTownName = (settings & StaticThings.townNameWeight) > 0;
        requiredTownNumber = (settings & StaticThings.townNoWeight) > 0;
        requiredCustomerName = (settings & StaticThings.personWeight) > 0;
        requiredCustomerPhone = (settings & StaticThings.phoneWeight) > 0;
    }

    /**
     * Sends the stored token as JSON; with no token saved, the noDataStored default is sent. On
     * success the resource id and sid held in StaticThings are saved to preferences, and the
     * working mode and alive flags are switched on. On failure both flags are switched off.
     */
    boolean performTokenLogin() {
        Log.d("step_by_step", "Performing token login");
        //checks for valid token and sets the sid
        String tokenOrPassParams = "{\"token\":\"" + sharedPref.getString("token", StaticThings.noDataStored) + "\"}";
        RequestResponse requestResponse = StaticThings.httpRequest("token/login", tokenOrPassParams);

        boolean loginResults = requestResponse.getPostResults();
        //save the resourceID and sid
        if (loginResults) {
            Log.d("step_by_step", "Logged in");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("resourceId", StaticThings.resourceID);
            editor.putString("sid", StaticThings.sid);
            editor.apply();
            StaticThings.workingMode = true;
            Log.d("step_by_step", "Changing to online");
            StaticThings.isAlive = true;
        } else {
            Log.d("step_by_step", "Changing to offline");
            StaticThings.workingMode = false;
            StaticThings.isAlive = false;
        }
        return loginResults;
    }

    void deleteImage() {
        Log.i("camera_wenktag", "delete from image path = " + StaticThings.getImage2upload());
        Log.d("wenktag_app", "Image " + StaticThings.getImage2upload() + " deleted");
        Log.d("step_by_step", "Deleting : " + StaticThings.getImage2upload());
        // A null path means no image; the shared path is cleared either way, so the next point
        // starts with none.
        if (StaticThings.getImage2upload() != null) {
            File file = new File(StaticThings.getImage2upload());
            file.delete();
        }
        StaticThings.clearImage2upload();
    }

    /**
     * Does nothing unless StaticThings.workingMode is true; a login is tried first when the
     * session is not marked alive. A geofence is created from the title, description and
     * coordinates. Only if that succeeds is the shared image uploaded against the new geofence id,
     * and then the image file and the point are deleted. A failed geofence leaves the point for a
     * later upload; any other exception is logged and also leaves it.
     */
    void upload(final String geoNameStr, final String fullDescription, final double lon, final double lat, boolean serverOnline) {
        try {
            RequestResponse requestResponse = new RequestResponse();
            if (!StaticThings.isAlive) {
                StaticThings.performTokenLogin(sharedPref);
            }
            if (StaticThings.workingMode) {
                Log.d("step_by_step", "Creating geofence from online" + "\n" + "geoNameStr = " + geoNameStr + "\n" + "fullDescription = " + fullDescription + "\n" + "lon and lat = " + lon + " - " + lat);
                //create parameters
                String AzoneParams = StaticThings.createUpdateAZoneParams("create", geoNameStr, fullDescription, lon, lat, sharedPref);
                // The sid saved by the last successful login is used both for the geofence request
                // and for the image upload URL.
                String sid = sharedPref.getString("sid", "");
                requestResponse = StaticThings.httpRequestGeofence("resource/update_zone", AzoneParams, sid);
                if (requestResponse.getPostResults()) {
                    Log.d("step_by_step", "Response ok for creating geofence - online");
                    String geofenceId = StaticThings.geoId;
                    Log.d("step_by_step", "Image to upload: " + StaticThings.getImage2upload());
                    // The stored path may be the text "null" as well as a real null; both mean
                    // there is no image to send.
                    if ((StaticThings.getImage2upload() != null) && !StaticThings.getImage2upload().equals("null")) {
                        try {
                            Log.d("step_by_step", "Uploading image");
                            MultipartUtility multipart = new MultipartUtility(StaticThings.GURTAM_PATH + "ajax.html?svc=resource/upload_zone_image&sid=" + sid, "UTF-8");

                            // StaticThings.geoId, read right after a successful create, names the
                            // geofence that the image is attached to.
                            String params = "{\"itemId\":" + StaticThings.resourceID + ",\"id\":" + geofenceId + "}";
                            System.out.println("Parameters values = " + params);
                            System.out.println("Image path = " + StaticThings.getImage2upload());

                            multipart.addFormField("params", params);
                            //add file
                            multipart.addFilePart("zone_create_upload_image", new File(StaticThings.getImage2upload()), true);
                            List<String> results = multipart.finish();
                            for (int i = 0; i < results.size(); i++) {
                                Log.d("upload", "Multipart response: " + results.get(i));
                            }
                        } catch (IOException e) {
                            // The point and its image stay for the next upload.
                            e.printStackTrace();
                            return;
                        }
                    }
                    deleteImage();
                    StaticThings.clearImage2upload();
                    //delete from database
                    int deletePosResults = WenkTagDB.getDatabase(getActivity()).pointsDao().deletePointAtLocation(lon, lat);
                    if (deletePosResults > 0)
                        Log.d("DB_ACCESS", "Deleteing point = " + geoNameStr);
                    else
                        Log.d("DB_ACCESS", "Error deleteing point = " + geoNameStr);
                }

                // Logged whether or not the geofence was created.
                Log.d("upload_offline", "post results = " + requestResponse.getPostResults() + " - error = " + requestResponse.getError());
            }
        } catch (Exception e) {

            Log.d("upload_offline", "Exception4: " + e.getMessage());
        }
    }
}
