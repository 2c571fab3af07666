/*
 * Stores vehicle location records in the local car_location table and tracks which ones are still
 * pending upload. save writes a row flagged pending, list reads back the pending rows,
 * updateStatus clears the flag on every pending row at once (including any saved after the last
 * list call), and getCount reports the total. Each method opens the database from the shared
 * helper and closes it before returning; close releases the helper itself.
 */
package one.widebox.umbus.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.umbus.dtos.CarLocationRequestWrapper;
import one.widebox.umbus.entities.CarLocation;
import one.widebox.umbus.internal.DeviceInfo;
import one.widebox.umbus.sqlite.MyDBHelp;

public class CarLocationService {
    private MyDBHelp myDBHelp;

    /**
     * The field is always null while the constructor runs, so each service instance builds its own
     * helper.
     */
    public CarLocationService(Context context) {
        if (myDBHelp == null) {
            myDBHelp = new MyDBHelp(context);
        }
    }

    public void close() {
        if (myDBHelp != null) {
            myDBHelp.close();
        }
    }

    /**
     * The device serial comes from DeviceInfo rather than the wrapper, and time is stored as epoch
     * milliseconds so list can rebuild the Date; the wrapper's time must be non-null or getTime
     * throws.
     */
    public void save(CarLocationRequestWrapper wrapper) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("deviceId", DeviceInfo.getSN());
        contentValues.put("stopId", wrapper.getStopId());
        contentValues.put("stopCode", wrapper.getStopCode());
        contentValues.put("inOrOutOrLocation", wrapper.getInOrOutOrLocation());
        contentValues.put("time", wrapper.getTime().getTime());
        contentValues.put("latitude", wrapper.getLatitude());
        contentValues.put("longitude", wrapper.getLongitude());
        contentValues.put("version", wrapper.getVersion());
        // New rows start pending, and only updateStatus changes that flag afterwards.
        contentValues.put("submitStatus", true);
        sqLiteDatabase.insert("car_location", null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Returns only rows matching the pending flag, in table order, or an empty list when none
     * remain; submitStatus is read back as text and becomes true only when it equals "1".
     */
    public List<CarLocation> list() {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from car_location where submitStatus=?", new String[]{"1"});
        List<CarLocation> carLocationList = new ArrayList<>();
        while (cursor.moveToNext()) {
            CarLocation carLocation = new CarLocation();
            String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            Long stopId = cursor.getLong(cursor.getColumnIndex("stopId"));
            String stopCode = cursor.getString(cursor.getColumnIndex("stopCode"));
            String inOrOutOrLocation = cursor.getString(cursor.getColumnIndex("inOrOutOrLocation"));
            Long time = cursor.getLong(cursor.getColumnIndex("time"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String version = cursor.getString(cursor.getColumnIndex("version"));
            String submitStatus = cursor.getString(cursor.getColumnIndex("submitStatus"));

            carLocation.setDeviceId(deviceId);
            carLocation.setStopId(stopId);
            carLocation.setStopCode(stopCode);
            carLocation.setInOrOutOrLocation(inOrOutOrLocation);
            carLocation.setTime(new Date(time));
            carLocation.setLatitude(latitude);
            carLocation.setLongitude(longitude);
            carLocation.setVersion(version);
            carLocation.setSubmitStatus("1".equals(submitStatus));
            carLocationList.add(carLocation);
        }
        cursor.close();
        sqLiteDatabase.close();
        return carLocationList;
    }

    /**
     * Any exception is swallowed, so setTransactionSuccessful is skipped, endTransaction rolls the
     * change back and the caller is not told.
     */
    public void updateStatus() {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("submitStatus", false);
            sqLiteDatabase.update("car_location", contentValues, "submitStatus=?", new String[]{"1"});
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Counts all rows, submitted or not, so this is not the number of pending records.
     */
    public long getCount() {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from car_location", null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }
}
