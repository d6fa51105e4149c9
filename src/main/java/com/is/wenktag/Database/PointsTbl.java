/*
 * Room entity for points_tbl, one row per point, with an auto-assigned id and a unique index on
 * geoName plus town, so a second row with the same pair is refused; the DAO's IGNORE strategies
 * turn that refusal into a skipped write. It converts to and from PointsDatabaseRecord, which
 * carries neither id nor selected.
 */
package com.is.wenktag.Database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Calendar;

/**
 * SQLite treats NULLs as distinct in a unique index, so rows whose town is null never clash with
 * each other on this pair.
 */
@Entity(tableName = "points_tbl", indices = @Index(value = {"geoName", "town"}, unique = true))
public class PointsTbl {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @NonNull @ColumnInfo(name = "geoName")
    public String geoName;

    @ColumnInfo(name = "lon")
    public double lon;

    @ColumnInfo(name = "lat")
    public double lat;

    // The field geoClass maps to the column named class.
    @ColumnInfo(name = "class")
    public String geoClass;

    @ColumnInfo(name = "town")
    public String town;

    @ColumnInfo(name = "zone")
    public String zone;

    @ColumnInfo(name = "person")
    public String person;

    @ColumnInfo(name = "phone")
    public String phone;

    @ColumnInfo(name = "uploader")
    public String uploader;

    // Saved as epoch milliseconds through DateConverter.
    @ColumnInfo(name = "time")
    public Calendar time;

    @ColumnInfo(name = "image")
    public String image;

    @ColumnInfo(name = "settings")
    public int settings;

    public PointsTbl(int id, String geoName, double lon, double lat, String geoClass, String town, String zone, String person, String phone, String uploader, Calendar time, String image, int settings) {
        this.id = id;
        this.geoName = geoName;
        this.lon = lon;
        this.lat = lat;
        this.geoClass = geoClass;
        this.town = town;
        this.zone = zone;
        this.person = person;
        this.phone = phone;
        this.uploader = uploader;
        this.time = time;
        this.image = image;
        this.settings = settings;
    }

    // id stays 0 and selected false, so inserting this object lets the database assign a new id.
    public PointsTbl(PointsDatabaseRecord r){
        this.geoName = r.getGeoName();
        this.lon = r.getLon();
        this.lat = r.getLat();
        this.geoClass = r.getGeoClass();
        this.town = r.getTown();
        this.zone = r.getZone();
        this.person = r.getPerson();
        this.phone = r.getPhone();
        this.uploader = r.getUploader();
        this.time = r.getTime();
        this.image = r.getImage();
        this.settings = r.getSettings();
    }


    // Drops id and selected, so converting the result back yields id 0.
    public PointsDatabaseRecord getDbRecord(){
        return new PointsDatabaseRecord(this.geoName,
                this.lon,
                this.lat,
                this.geoClass,
                this.town,
                this.zone,
                this.person,
                this.phone,
                this.uploader,
                this.time,
                this.image,
                this.settings);
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getGeoName() {
        return geoName;
    }

    // Has no ColumnInfo, yet the DAO persists it in column selected as 0 or 1 through this getter
    // and setter.
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
