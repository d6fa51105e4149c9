/*
 * Implements PointsDao on a RoomDatabase: the constructor prepares one statement source per write,
 * and each write method runs inside its own transaction that commits only when
 * setTransactionSuccessful is reached and rolls back if an exception escapes first. Inserts and
 * updates copy every PointsTbl field into positional placeholders, converting time through
 * DateConverter and selected to 0 or 1; the two readers reverse that mapping from a Cursor. Shared
 * statements are acquired before use and released in finally, so their compiled form is reused
 * across calls.
 */
package com.is.wenktag.Database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class PointsDao_Impl implements PointsDao {
  // Every method transacts and queries against this database, and each statement source below is
  // built from it.
  private final RoomDatabase __db;

  // Insert source whose bind order must match the column list of its INSERT text.
  private final EntityInsertionAdapter __insertionAdapterOfPointsTbl;

  // Deletes by primary key only; every other field of the passed point is ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPointsTbl;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPointsTbl;

  // Each SharedSQLiteStatement hands out a compiled statement on acquire that must be given back
  // with release, which the methods do in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeletePointAtLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeletePointAtId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGeoName;

  public PointsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPointsTbl = new EntityInsertionAdapter<PointsTbl>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next rowid; for example a
        // PointsTbl built from a PointsDatabaseRecord has id 0 and gets a fresh id, while id 7 is
        // stored as 7. OR IGNORE skips a row that clashes with an existing id or the unique
        // geoName/town pair instead of throwing.
        return "INSERT OR IGNORE INTO `points_tbl`(`id`,`geoName`,`lon`,`lat`,`class`,`town`,`zone`,`person`,`phone`,`uploader`,`time`,`image`,`settings`,`selected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PointsTbl value) {
        // Indexes 1 to 14 follow the column list in the query text; reordering either side shifts
        // values into the wrong columns.
        stmt.bindLong(1, value.id);
        // Null strings go through bindNull because bindString does not accept null.
        if (value.geoName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.geoName);
        }
        stmt.bindDouble(3, value.lon);
        stmt.bindDouble(4, value.lat);
        if (value.geoClass == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.geoClass);
        }
        if (value.town == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.town);
        }
        if (value.zone == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.zone);
        }
        if (value.person == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.person);
        }
        if (value.phone == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.phone);
        }
        if (value.uploader == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.uploader);
        }
        final Long _tmp;
        // time is stored as epoch milliseconds; a null Calendar becomes a NULL column.
        _tmp = DateConverter.dateToTimestamp(value.time);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.image == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.image);
        }
        stmt.bindLong(13, value.settings);
        final int _tmp_1;
        // The boolean is stored as 1 or 0, which the readers turn back with != 0.
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
      }
    };
    this.__deletionAdapterOfPointsTbl = new EntityDeletionOrUpdateAdapter<PointsTbl>(__db) {
      @Override
      public String createQuery() {
        // Because only the id is bound, a point whose other fields are stale still removes the
        // right row.
        return "DELETE FROM `points_tbl` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PointsTbl value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfPointsTbl = new EntityDeletionOrUpdateAdapter<PointsTbl>(__db) {
      @Override
      public String createQuery() {
        // id appears twice: placeholder 1 rewrites the key and placeholder 15 selects the row,
        // both from value.id, so the key stays the same. OR IGNORE makes an update that would
        // duplicate another row's geoName/town pair change nothing, without an error.
        return "UPDATE OR IGNORE `points_tbl` SET `id` = ?,`geoName` = ?,`lon` = ?,`lat` = ?,`class` = ?,`town` = ?,`zone` = ?,`person` = ?,`phone` = ?,`uploader` = ?,`time` = ?,`image` = ?,`settings` = ?,`selected` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PointsTbl value) {
        stmt.bindLong(1, value.id);
        if (value.geoName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.geoName);
        }
        stmt.bindDouble(3, value.lon);
        stmt.bindDouble(4, value.lat);
        if (value.geoClass == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.geoClass);
        }
        if (value.town == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.town);
        }
        if (value.zone == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.zone);
        }
        if (value.person == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.person);
        }
        if (value.phone == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.phone);
        }
        if (value.uploader == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.uploader);
        }
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.time);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.image == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.image);
        }
        stmt.bindLong(13, value.settings);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        // Binds the WHERE id; a point whose id has no row updates nothing.
        stmt.bindLong(15, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM points_tbl";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePointAtLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Coordinates match by exact double equality, so a value that differs in its last digit
        // removes no row.
        final String _query = "DELETE FROM points_tbl where lon=? and lat=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePointAtId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM points_tbl where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteGeoName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM points_tbl WHERE geoName = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(PointsTbl points) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls the insert back.
    __db.beginTransaction();
    try {
      // With an id of 0 this is the key SQLite just assigned, which callers need because the
      // passed object keeps id 0.
      long _result = __insertionAdapterOfPointsTbl.insertAndReturnId(points);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItemByObject(PointsTbl point) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPointsTbl.handle(point);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PointsTbl points) {
    __db.beginTransaction();
    try {
      // No result is returned, so an update that matched no row or was ignored is
      // indistinguishable from one that succeeded.
      __updateAdapterOfPointsTbl.handle(points);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction so finally can always release it, and release comes after
    // endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deletePointAtLocation(double lon, double lat) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePointAtLocation.acquire();
    __db.beginTransaction();
    try {
      // Placeholder 1 is lon and 2 is lat, matching their order in the query text.
      int _argIndex = 1;
      _stmt.bindDouble(_argIndex, lon);
      _argIndex = 2;
      _stmt.bindDouble(_argIndex, lat);
      // Counts deleted rows: 0 when nothing matched, more than 1 if several points share the exact
      // coordinates.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePointAtLocation.release(_stmt);
    }
  }

  @Override
  public int deletePointAtId(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePointAtId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Since id is the primary key, this is 1 when the id existed and 0 otherwise.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePointAtId.release(_stmt);
    }
  }

  @Override
  public int deleteGeoName(String geoName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGeoName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null geoName binds NULL, and geoName = NULL is never true in SQL, so the call deletes
      // nothing and returns 0.
      if (geoName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, geoName);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGeoName.release(_stmt);
    }
  }

  @Override
  public List<PointsTbl> getAllPoints() {
    // Reads outside any transaction; rows come back in ascending id order.
    final String _sql = "SELECT * FROM points_tbl ORDER BY id ASC";
    // Zero bound arguments; the query object is released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once by name before the loop; getColumnIndexOrThrow throws
      // if a column is absent.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoName = _cursor.getColumnIndexOrThrow("geoName");
      final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfGeoClass = _cursor.getColumnIndexOrThrow("class");
      final int _cursorIndexOfTown = _cursor.getColumnIndexOrThrow("town");
      final int _cursorIndexOfZone = _cursor.getColumnIndexOrThrow("zone");
      final int _cursorIndexOfPerson = _cursor.getColumnIndexOrThrow("person");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfUploader = _cursor.getColumnIndexOrThrow("uploader");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfSettings = _cursor.getColumnIndexOrThrow("settings");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
      // Presized to the row count so the list does not grow while filling.
      final List<PointsTbl> _result = new ArrayList<PointsTbl>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PointsTbl _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpGeoName;
        _tmpGeoName = _cursor.getString(_cursorIndexOfGeoName);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpGeoClass;
        _tmpGeoClass = _cursor.getString(_cursorIndexOfGeoClass);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpZone;
        _tmpZone = _cursor.getString(_cursorIndexOfZone);
        final String _tmpPerson;
        _tmpPerson = _cursor.getString(_cursorIndexOfPerson);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpUploader;
        _tmpUploader = _cursor.getString(_cursorIndexOfUploader);
        final Long _tmp;
        // NULL is checked first so an absent time stays a null Calendar instead of being read as a
        // number; a stored 0 still becomes a calendar at the epoch.
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTime);
        }
        final Calendar _tmpTime;
        _tmpTime = DateConverter.fromTimestamp(_tmp);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final int _tmpSettings;
        _tmpSettings = _cursor.getInt(_cursorIndexOfSettings);
        // The constructor has no selected parameter, so selected is applied afterwards through
        // setSelected; any nonzero stored value reads as true.
        _item = new PointsTbl(_tmpId,_tmpGeoName,_tmpLon,_tmpLat,_tmpGeoClass,_tmpTown,_tmpZone,_tmpPerson,_tmpPhone,_tmpUploader,_tmpTime,_tmpImage,_tmpSettings);
        final boolean _tmpSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_1 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PointsTbl getPointById(int id) {
    final String _sql = "SELECT * FROM points_tbl where id=?";
    // One argument slot, filled with the id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoName = _cursor.getColumnIndexOrThrow("geoName");
      final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfGeoClass = _cursor.getColumnIndexOrThrow("class");
      final int _cursorIndexOfTown = _cursor.getColumnIndexOrThrow("town");
      final int _cursorIndexOfZone = _cursor.getColumnIndexOrThrow("zone");
      final int _cursorIndexOfPerson = _cursor.getColumnIndexOrThrow("person");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfUploader = _cursor.getColumnIndexOrThrow("uploader");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfSettings = _cursor.getColumnIndexOrThrow("settings");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
      final PointsTbl _result;
      // moveToFirst is false on an empty result, giving null; with id as the primary key at most
      // one row exists, and only the first is read.
      if(_cursor.moveToFirst()) {
        final PointsTbl _tmp;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpGeoName;
        _tmpGeoName = _cursor.getString(_cursorIndexOfGeoName);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpGeoClass;
        _tmpGeoClass = _cursor.getString(_cursorIndexOfGeoClass);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpZone;
        _tmpZone = _cursor.getString(_cursorIndexOfZone);
        final String _tmpPerson;
        _tmpPerson = _cursor.getString(_cursorIndexOfPerson);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpUploader;
        _tmpUploader = _cursor.getString(_cursorIndexOfUploader);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTime);
        }
        final Calendar _tmpTime;
        _tmpTime = DateConverter.fromTimestamp(_tmp_1);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final int _tmpSettings;
        _tmpSettings = _cursor.getInt(_cursorIndexOfSettings);
        _tmp = new PointsTbl(_tmpId,_tmpGeoName,_tmpLon,_tmpLat,_tmpGeoClass,_tmpTown,_tmpZone,_tmpPerson,_tmpPhone,_tmpUploader,_tmpTime,_tmpImage,_tmpSettings);
        final boolean _tmpSelected;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_2 != 0;
        _tmp.setSelected(_tmpSelected);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
