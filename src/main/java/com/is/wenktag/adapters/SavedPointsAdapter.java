/*
 * Shows saved points as a RecyclerView list, one card per row with a checkbox, a composed title, a
 * formatted date and a delete button. Binding builds each title from the flag bits in the record's
 * settings and restores the checkbox from the stored selection. It reports the checkbox state to
 * the listener on every click and also once per bind. Deleting removes the database row, deletes
 * the point's image file through the shared StaticThings upload slot, and drops the item from the
 * list. setListener must be called before any row binds, because binding calls the listener
 * without a null check.
 */
package com.is.wenktag.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.is.wenktag.Database.PointsDao;
import com.is.wenktag.Database.PointsTbl;
import com.is.wenktag.Database.WenkTagDB;
import com.is.wenktag.R;
import com.is.wenktag.interfaces.OnPointClickListener;
import com.is.wenktag.models.StaticThings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SavedPointsAdapter extends RecyclerView.Adapter<SavedPointsAdapter.ClassHolder> {

    /**
     * Replaced by the constructor and by setList; getItemCount treats null as an empty list.
     */
    public List<PointsTbl> pointsList = new ArrayList<>();
    public LayoutInflater inflater;
    private SharedPreferences sharedPref;
    private Context context;
    private int row_index;
    /**
     * These flags are shared by all rows and overwritten by setMandatoryFields for each title, so
     * they only hold meaning right after that call.
     */
    boolean requiredGeoname,
            requiredgeoClass,
            requiredTownName,
            requiredTownNumber,
            requiredCustomerName,
            requiredCustomerPhone;
    public OnPointClickListener listener;

    public void setListener(OnPointClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the card's views so binding can reuse them without looking them up again.
     */
    public class ClassHolder extends RecyclerView.ViewHolder {
        private SparseBooleanArray sparseBooleanArray;
        CheckBox chkPoint;
        TextView txtPointName, txtDate;
        ImageView deleteImg;

        public ClassHolder(View itemView, int i) {
            super(itemView);
            sparseBooleanArray = new SparseBooleanArray();
            chkPoint = itemView.findViewById(R.id.pointCheckbox);
            txtPointName = itemView.findViewById(R.id.txtPointName);
            txtDate = itemView.findViewById(R.id.txtDate);
            deleteImg = itemView.findViewById(R.id.btnDelPoint);
        }

        void setChecked(boolean isChecked) {
            chkPoint.setChecked(isChecked);
        }
    }

    public SavedPointsAdapter(List<PointsTbl> pointsList, Context ctx) {
        this.pointsList = pointsList;
        this.inflater = LayoutInflater.from(ctx);
        this.context   = ctx;
        sharedPref = context.getSharedPreferences(StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    @NonNull
    public ClassHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.saved_point_card, viewGroup, false);
        return new ClassHolder(view, i);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClassHolder classHolder, final int i) {
        Log.d("notifying", "onBindViewHolder");
        final PointsTbl point = pointsList.get(i);
        String geoName = setPoiTitle(point);
        // Formats the record's time with the localized pattern, then swaps the literal lowercase
        // "pm" and "am" for localized strings.
        String date = new SimpleDateFormat(context.getString(R.string.dateFormat)).format(point.getDbRecord().getTime().getTime()).replace("pm", context.getString(R.string.pm)).replace("am", context.getString(R.string.am));
        classHolder.txtPointName.setText(geoName);
        classHolder.txtDate.setText(date);

        classHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is toggled first, so the listener receives the new state.
                classHolder.setChecked(!classHolder.chkPoint.isChecked());
                listener.onClick(i, classHolder.chkPoint.isChecked(), point.getId());
            }
        });

        classHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bind-time position i is the list index that deleteFromDb removes.
                deleteFromDb(i, point.getId(), point.getGeoName());
                StaticThings.markedForDeletion = 0;
            }
        });

        classHolder.chkPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(i, classHolder.chkPoint.isChecked(), point.getId());
            }
        });
        // The stored selection is restored and reported immediately, so the listener matches the
        // screen even without a click.
        classHolder.setChecked(point.isSelected());
        listener.onClick(i, classHolder.chkPoint.isChecked(), point.getId());
    }

    /**
     * Joins the enabled fields with " - " in a fixed order. For example, if only the geo and
     * town-name bits are set, with geoName "Well" and town "Hama", the result is "Well - Hama". If
     * the geo bit is clear, the title starts with " - ".
     */
    String setPoiTitle(PointsTbl point) {
        int settings = point.getDbRecord().getSettings();
        String geoname = point.getDbRecord().getGeoName();
        String geoclass = point.getDbRecord().getGeoClass();
        String townname = point.getDbRecord().getTown();
        String zone = point.getDbRecord().getZone();
        String customername = point.getDbRecord().getPerson();
        String customerphone = point.getDbRecord().getPhone();
        Log.d("step_by_step", "Setting POI title");
        setMandatoryFields(settings);
        String realname = "";

        realname += requiredGeoname ? geoname : "";
        realname += requiredgeoClass ? " - (" + geoclass + ")" : "";
        realname += requiredTownName ? " - " + townname : "";
        // The zone value is written after a fixed one-character prefix.
        realname += requiredTownNumber ? " - م" + zone : "";
        realname += requiredCustomerName ? " - " + customername : "";
        realname += requiredCustomerPhone ? " - " + customerphone : "";
        return realname;
    }

    void setMandatoryFields(int settings) {
        // Each flag is true when any bit of its weight mask is set in settings. A settings value
        // of 0 clears every flag and gives an empty title.
        requiredGeoname = (settings & StaticThings.geoWeight) > 0;
        requiredgeoClass = (settings & StaticThings.categoryWeight) > 0;
        requiredTownName = (settings & StaticThings.townNameWeight) > 0;
        requiredTownNumber = (settings & StaticThings.townNoWeight) > 0;
        requiredCustomerName = (settings & StaticThings.personWeight) > 0;
        requiredCustomerPhone = (settings & StaticThings.phoneWeight) > 0;
    }

    @Override
    public int getItemCount() {
        return pointsList != null ? pointsList.size() : 0;
    }

    public void setList(List<PointsTbl> points) {
        this.pointsList = points;
        // Rebinds every row, which also re-reports every checkbox state to the listener.
        notifyDataSetChanged();
    }

    void deleteImage() {
        Log.i("camera_wenktag", "delete from image path = " + StaticThings.getImage2upload());
        Log.d("wenktag_app", "Image " + StaticThings.getImage2upload() + " deleted");
        Log.d("step_by_step", "Deleting : " + StaticThings.getImage2upload());
        // A null path skips the file delete, but the slot is cleared either way.
        if (StaticThings.getImage2upload() != null) {
            File fdelete = new File(StaticThings.getImage2upload());
            fdelete.delete();
        }
        StaticThings.clearImage2upload();
    }

    void deleteFromDb(int id, int pointId, String geoName) {
        PointsDao pDao = WenkTagDB.getDatabase(context).pointsDao();
        // The image path is read before the delete, because the row is gone afterwards.
        String image = pDao.getPointById(pointId).getDbRecord().getImage();
        if (pDao.deletePointAtId(pointId) > 0) {
            Log.d("DB_ACCESS", "Deleteing point = " + geoName);
        } else {
            Log.d("DB_ACCESS", "Error deleteing point = " + geoName);
        }
        // The path is routed through the shared StaticThings slot so deleteImage can find it. This
        // overwrites whatever path was stored there.
        StaticThings.setImage2upload(image);
        deleteImage();
        // Removes by index through the int overload, not by object.
        pointsList.remove(id);
        notifyDataSetChanged();
    }
}
