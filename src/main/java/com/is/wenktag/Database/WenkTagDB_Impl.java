/*
 * Builds and manages the SQLite schema behind a single `points_tbl` table, and hands out one
 * points DAO per database instance. createOpenHelper wraps a RoomOpenHelper delegate at schema
 * version 1 inside the helper made by the configuration's factory. That delegate creates or drops
 * the table and its unique index, and checks the table after an upgrade. On open it also stores
 * the database, starts invalidation tracking and then runs any registered callbacks.
 * clearAllTables empties the table inside a transaction and then checkpoints and vacuums.
 */
package com.is.wenktag.Database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class WenkTagDB_Impl extends WenkTagDB {
  /**
   * Volatile so that the unlocked first read in pointsDao sees a fully built instance that another
   * thread published.
   */
  private volatile PointsDao _pointsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string passed below is the same value that createAllTables writes into
    // room_master_table, so the two must change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `points_tbl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `geoName` TEXT NOT NULL, `lon` REAL NOT NULL, `lat` REAL NOT NULL, `class` TEXT, `town` TEXT, `zone` TEXT, `person` TEXT, `phone` TEXT, `uploader` TEXT, `time` INTEGER, `image` TEXT, `settings` INTEGER NOT NULL, `selected` INTEGER NOT NULL)");
        // Unique over the (geoName, town) pair, so a second row with the same name and town is
        // rejected. In SQLite, NULLs count as distinct in a unique index, so two rows named "A"
        // with a null town can both exist.
        _db.execSQL("CREATE UNIQUE INDEX `index_points_tbl_geoName_town` ON `points_tbl` (`geoName`, `town`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8c89ed7361bab92adf2d2e2b1e6a59b3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the points table is dropped; room_master_table is left for the helper to rewrite.
        _db.execSQL("DROP TABLE IF EXISTS `points_tbl`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before tracker setup and the user callbacks, so both can already
        // reach it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // This must mirror the CREATE statement exactly. There are 14 columns, `id` is the only
        // primary-key column, and only id, geoName, lon, lat, settings and selected are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPointsTbl = new HashMap<String, TableInfo.Column>(14);
        _columnsPointsTbl.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPointsTbl.put("geoName", new TableInfo.Column("geoName", "TEXT", true, 0));
        _columnsPointsTbl.put("lon", new TableInfo.Column("lon", "REAL", true, 0));
        _columnsPointsTbl.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsPointsTbl.put("class", new TableInfo.Column("class", "TEXT", false, 0));
        _columnsPointsTbl.put("town", new TableInfo.Column("town", "TEXT", false, 0));
        _columnsPointsTbl.put("zone", new TableInfo.Column("zone", "TEXT", false, 0));
        _columnsPointsTbl.put("person", new TableInfo.Column("person", "TEXT", false, 0));
        _columnsPointsTbl.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsPointsTbl.put("uploader", new TableInfo.Column("uploader", "TEXT", false, 0));
        _columnsPointsTbl.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        _columnsPointsTbl.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPointsTbl.put("settings", new TableInfo.Column("settings", "INTEGER", true, 0));
        _columnsPointsTbl.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPointsTbl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPointsTbl = new HashSet<TableInfo.Index>(1);
        _indicesPointsTbl.add(new TableInfo.Index("index_points_tbl_geoName_town", true, Arrays.asList("geoName", "town")));
        final TableInfo _infoPointsTbl = new TableInfo("points_tbl", _columnsPointsTbl, _foreignKeysPointsTbl, _indicesPointsTbl);
        final TableInfo _existingPointsTbl = TableInfo.read(_db, "points_tbl");
        // Any difference in a column's type, nullability or key, or in the unique index, throws
        // here instead of letting the app run on a mismatched table.
        if (! _infoPointsTbl.equals(_existingPointsTbl)) {
          throw new IllegalStateException("Migration didn't properly handle points_tbl(com.is.wenktag.Database.PointsTbl).\n"
                  + " Expected:\n" + _infoPointsTbl + "\n"
                  + " Found:\n" + _existingPointsTbl);
        }
      }
    }, "8c89ed7361bab92adf2d2e2b1e6a59b3", "27cb759248172c2aeb6384b3bd23faa8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only points_tbl is watched, so observers are notified only on writes to that table.
    return new InvalidationTracker(this, "points_tbl");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `points_tbl`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it happens even after a failed delete. It flushes the write-ahead
      // log first, and VACUUM only runs outside a transaction because SQLite rejects it inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PointsDao pointsDao() {
    // Double-checked locking: the common path reads without the lock, and the second null check
    // stops two threads from each creating a DAO.
    if (_pointsDao != null) {
      return _pointsDao;
    } else {
      synchronized(this) {
        if(_pointsDao == null) {
          _pointsDao = new PointsDao_Impl(this);
        }
        return _pointsDao;
      }
    }
  }
}
