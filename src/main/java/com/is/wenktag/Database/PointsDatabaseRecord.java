/*
 * Holds the same point fields as PointsTbl minus id and selected, as a plain mutable object;
 * PointsTbl converts to it with getDbRecord and back through its copy constructor. getParams turns
 * eight of the text fields into an ordered string map, leaving lon, lat, time and settings out of
 * it. Getters and setters read and write fields directly without checks, so null strings and a
 * null time are kept as given.
 */
package com.is.wenktag.Database;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PointsDatabaseRecord {


    private String geoName;
    private double lon;
    private double lat;
    private String geoClass;
    private String town;
    private String zone;
    private String person;
    private String phone;
    private String uploader;
    /**
     * Stored by reference, so later changes to the caller's Calendar show through here.
     */
    private Calendar time;
    private String image;
    private int settings;

    /**
     * Takes values in the same order as the PointsTbl constructor, minus its leading id.
     */
    public PointsDatabaseRecord(String geoName, double lon, double lat, String geoClass, String town, String zone, String person, String phone, String uploader, Calendar time, String image, int settings) {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setGeoName(String geoName) {
        this.geoName = geoName;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setGeoClass(String geoClass) {
        this.geoClass = geoClass;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public String getGeoName() {
        return geoName;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getGeoClass() {
        return geoClass;
    }

    public String getTown() {
        return town;
    }

    public String getZone() {
        return zone;
    }

    public String getPerson() {
        return person;
    }

    public String getPhone() {
        return phone;
    }

    public String getUploader() {
        return uploader;
    }

    public Calendar getTime() {
        return time;
    }

    public int getSettings() {
        return settings;
    }

    public void setSettings(int settings) {
        this.settings = settings;
    }

    public HashMap<String, String> getParams(){
        // LinkedHashMap keeps insertion order, so iterating yields geoName, geoClass, town, zone,
        // person, phone, image, uploader in that order; null fields are stored as null values
        // rather than left out.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("geoName", getGeoName());
        map.put("geoClass", getGeoClass());
        map.put("town", getTown());
        map.put("zone", getZone());
        map.put("person", getPerson());
        map.put("phone", getPhone());
        map.put("image", getImage());
        map.put("uploader", getUploader());


        return map;
    }



}
