/*
 * Opens the app's SQLite database, umbus.db in the cache directory. On first creation it makes the
 * device_profile, car_location and stop tables, each with IF NOT EXISTS. The schema version comes
 * from ApplicationConstants.DB_VERSION.
 */
package one.widebox.umbus.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import one.widebox.umbus.internal.ApplicationConstants;

public class MyDBHelp extends SQLiteOpenHelper {

    public MyDBHelp(@Nullable Context context ) {
        super(context ,getName(context), null, ApplicationConstants.DB_VERSION);
    }

    private static String getName(Context context){
        // An absolute path makes SQLiteOpenHelper open the file here instead of in the default
        // databases folder.
        return context.getCacheDir().getAbsolutePath() + "/umbus.db" ;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        // Coordinates, corner points and radius are all stored as TEXT. Only car_location uses
        // AUTOINCREMENT, so its ids are never reused.
        String DEVICE_PROFILE = "CREATE TABLE IF NOT EXISTS device_profile(id INTEGER PRIMARY KEY,carId INTEGER,carNo TEXT,routeId TEXT," +
                "status TEXT ,x1 TEXT,y1 TEXT,x2 TEXT,y2 TEXT," +
                "x3 TEXT,y3 TEXT,x4 TEXT,y4 TEXT)";
        String CAR_LOCATION = "CREATE TABLE IF NOT EXISTS car_location(id INTEGER PRIMARY KEY AUTOINCREMENT,deviceId TEXT,stopId INTEGER,stopCode TEXT," +
                "inOrOutOrLocation TEXT,time INTEGER,latitude TEXT,longitude TEXT," +
                "version TEXT,submitStatus BOOLEAN)";
        String STOP = "CREATE TABLE IF NOT EXISTS stop(id INTEGER PRIMARY KEY,stopId INTEGER,seq INTEGER,code TEXT,name TEXT,latitude TEXT," +
                "longitude TEXT,x1 TEXT,y1 TEXT,x2 TEXT,y2 TEXT," +
                "x3 TEXT,y3 TEXT,x4 TEXT,y4 TEXT," +
                "radius TEXT)";

        sqliteDatabase.execSQL(DEVICE_PROFILE);
        sqliteDatabase.execSQL(CAR_LOCATION);
        sqliteDatabase.execSQL(STOP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
