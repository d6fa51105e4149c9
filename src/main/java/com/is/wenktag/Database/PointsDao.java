/*
 * Declares the reads and writes on points_tbl that PointsDao_Impl carries out; the delete queries
 * return how many rows they removed, and getPointById yields null when no row has that id.
 */
package com.is.wenktag.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface PointsDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(PointsTbl points);

    @Delete
    void deleteItemByObject(PointsTbl point);

    /**
     * IGNORE leaves the row unchanged, with no error, when the new values would duplicate another
     * row's geoName and town pair.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(PointsTbl points);

    @Query("DELETE FROM points_tbl")
    void deleteAll();

    @Query("SELECT * FROM points_tbl ORDER BY id ASC")
    List<PointsTbl> getAllPoints();

    @Query("DELETE FROM points_tbl where lon=:lon and lat=:lat")
    int deletePointAtLocation(double lon, double lat);

    @Query("DELETE FROM points_tbl where id=:id")
    int deletePointAtId(int id);

    @Query("SELECT * FROM points_tbl where id=:id")
    PointsTbl getPointById(int id);

    @Query("DELETE FROM points_tbl WHERE geoName = :geoName")
    int deleteGeoName(String geoName);
}
