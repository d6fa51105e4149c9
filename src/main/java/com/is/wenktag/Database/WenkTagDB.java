/*
 * Builds and holds the single Room database, file wenktag.db, with PointsTbl as its one table and
 * DateConverter for Calendar columns; pointsDao is the way to its data.
 */
package com.is.wenktag.Database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

@Database(entities = {PointsTbl.class}, version = 1)
@TypeConverters({DateConverter.class})
public abstract class WenkTagDB extends RoomDatabase {
    private static final String DB_NAME = "wenktag.db";
    private static volatile WenkTagDB INSTANCE;

    public static WenkTagDB getDatabase(final Context context){
        // Double-checked locking: volatile makes a finished instance visible to other threads, and
        // the second check inside the lock stops two racing callers from building twice.
        if (INSTANCE == null) {
            synchronized (WenkTagDB.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the singleton holds no caller's context;
                    // allowMainThreadQueries lets DAO calls run on the UI thread without Room
                    // throwing, and onCreate runs once when the file is first made and only logs.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), WenkTagDB.class, DB_NAME)
                            .allowMainThreadQueries()
                            .addCallback(new Callback() {
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    super.onCreate(db);
                                        Log.d("trace", "populating with data...");
                                }
                            })
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract PointsDao pointsDao();

}
