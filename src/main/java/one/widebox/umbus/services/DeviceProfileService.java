/*
 * Keeps the device's profile (car id, car number, route and status) as a single row with id 1 in
 * the device_profile table. The three write paths differ when that row already exists: save only
 * inserts, update only changes the existing row, and saveOrUpdate replaces it either way. Each
 * write that reports success posts a MAIN_UPDATE_CAR_NO event through EventBusUtils so listeners
 * can refresh. find returns the row or null, and every method opens and closes the database
 * itself.
 */
package one.widebox.umbus.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import one.widebox.umbus.dtos.DeviceProfileDto;
import one.widebox.umbus.entities.BaseEvent;
import one.widebox.umbus.entities.DeviceProfile;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.sqlite.MyDBHelp;
import one.widebox.umbus.utils.EventBusUtils;
import one.widebox.umbus.utils.EventFactory;
import one.widebox.umbus.utils.StringHelper;

public class DeviceProfileService {
    private MyDBHelp myDBHelp;

    /**
     * The field is always null here, so each instance builds its own helper.
     */
    public DeviceProfileService(Context context) {
        if (myDBHelp == null) {
            myDBHelp = new MyDBHelp(context);
        }
    }

    public void close(){
        if (myDBHelp != null) {
            myDBHelp.close();
        }
    }

    /**
     * insert returns -1 when it fails, so the event is posted only when a row was actually
     * written.
     */
    public void save(DeviceProfileDto dto){
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 1);
        contentValues.put("carId",dto.getCarId());
        contentValues.put("carNo",dto.getCarNo());
        contentValues.put("routeId",dto.getRouteId());
        contentValues.put("status",dto.getStatus());
        long num = sqLiteDatabase.insert("device_profile", null, contentValues);
        if (num > 0){
            BaseEvent baseEvent = EventFactory.getInstance();
            baseEvent.type = ApplicationConstants.MAIN_UPDATE_CAR_NO;
            EventBusUtils.post(baseEvent);
        }
        sqLiteDatabase.close();
    }

    /**
     * replace returns the new row id or -1 on failure, and only a positive result posts the event.
     */
    public void saveOrUpdate(DeviceProfileDto dto) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 1);
        contentValues.put("carId",dto.getCarId());
        contentValues.put("carNo",dto.getCarNo());
        contentValues.put("routeId",dto.getRouteId());
        contentValues.put("status",dto.getStatus());
        long num = sqLiteDatabase.replace("device_profile", null, contentValues);
        if (num > 0){
            BaseEvent baseEvent = EventFactory.getInstance();
            baseEvent.type = ApplicationConstants.MAIN_UPDATE_CAR_NO;
            EventBusUtils.post(baseEvent);
        }
        sqLiteDatabase.close();
    }

    /**
     * Changes only the row with id 1; when that row is missing, update returns 0, nothing is
     * written and no event is posted.
     */
    public void update(DeviceProfileDto dto){
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("carId",dto.getCarId());
        contentValues.put("carNo",dto.getCarNo());
        contentValues.put("routeId",dto.getRouteId());
        contentValues.put("status",dto.getStatus());
        int num = sqLiteDatabase.update("device_profile", contentValues, "id=?", new String[]{"1"});
        if (num > 0){
            BaseEvent baseEvent = EventFactory.getInstance();
            baseEvent.type = ApplicationConstants.MAIN_UPDATE_CAR_NO;
            EventBusUtils.post(baseEvent);
        }
        sqLiteDatabase.close();
    }

    /**
     * Reads the first row only and returns null when the table is empty. Blank carNo and status
     * come back as "", so callers can compare them without a null check.
     */
    public DeviceProfile find(){
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from device_profile", null);
        DeviceProfile deviceProfile = null;
        if (cursor.moveToFirst()) {
            Long id = cursor.getLong(cursor.getColumnIndex("id"));
            Long carId = cursor.getLong(cursor.getColumnIndex("carId"));
            String carNo = cursor.getString(cursor.getColumnIndex("carNo"));
            Long routeId = cursor.getLong(cursor.getColumnIndex("routeId"));
            String status = cursor.getString(cursor.getColumnIndex("status"));


            deviceProfile = new DeviceProfile();
            deviceProfile.setId(id);
            deviceProfile.setCarId(carId);
            deviceProfile.setCarNo(StringHelper.isBlank(carNo) ? "" : carNo);
            deviceProfile.setRouteId(routeId);
            deviceProfile.setStatus(StringHelper.isBlank(status) ? "" : status);

        }
        cursor.close();
        sqLiteDatabase.close();
        return deviceProfile;
    }

    /**
     * Lets callers tell whether a profile has been stored without reading it.
     */
    public long getCount() {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from device_profile", null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }
}
