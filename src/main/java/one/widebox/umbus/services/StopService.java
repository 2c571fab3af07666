/*
 * Keeps the local copy of stops in the stop table, one row per stop with its id, sequence, code,
 * name, latitude, longitude, four x/y pairs and a radius. Server responses are written by one of
 * three methods that differ in what happens to existing rows: merge by stopId, replace the whole
 * table, or update matching rows only. Each of them runs in a single transaction. find and list
 * read stops back, list can leave out the school stop, and two of the writers report to an Android
 * Handler when done. Every method opens the database and closes it before returning.
 */
package one.widebox.umbus.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import one.widebox.umbus.dtos.CarStopResponseDto;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.sqlite.MyDBHelp;
import one.widebox.umbus.utils.StringHelper;

public class StopService {
    private MyDBHelp myDBHelp;

    /**
     * The field is always null here, so each instance gets its own helper.
     */
    public StopService(Context context) {
        if (myDBHelp == null) {
            myDBHelp = new MyDBHelp(context);
        }
    }

    /**
     * Releases the helper; each method has already closed its own database handle.
     */
    public void close() {
        if (myDBHelp != null) {
            myDBHelp.close();
        }
    }

    /**
     * Saves every dto in one transaction without removing other rows: a row with the dto's stopId
     * is updated, else a new row is inserted.
     */
    public void saveOrUpdate(CarStopResponseDto[] dtos) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // An empty array commits without changing anything.
            for (CarStopResponseDto dto : dtos) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("stopId", dto.getStopId());
                contentValues.put("seq", dto.getSeq());
                contentValues.put("code", dto.getCode());
                contentValues.put("name", dto.getName());
                contentValues.put("latitude", dto.getLatitude());
                contentValues.put("longitude", dto.getLongitude());
                // Blank x/y values become "", so this path never writes null into those columns;
                // updateAll stores them as given.
                contentValues.put("x1", StringHelper.isBlank(dto.getX1()) ? "" : dto.getX1());
                contentValues.put("y1", StringHelper.isBlank(dto.getY1()) ? "" : dto.getY1());
                contentValues.put("x2", StringHelper.isBlank(dto.getX2()) ? "" : dto.getX2());
                contentValues.put("y2", StringHelper.isBlank(dto.getY2()) ? "" : dto.getY2());
                contentValues.put("x3", StringHelper.isBlank(dto.getX3()) ? "" : dto.getX3());
                contentValues.put("y3", StringHelper.isBlank(dto.getY3()) ? "" : dto.getY3());
                contentValues.put("x4", StringHelper.isBlank(dto.getX4()) ? "" : dto.getX4());
                contentValues.put("y4", StringHelper.isBlank(dto.getY4()) ? "" : dto.getY4());
                contentValues.put("radius", dto.getRadius());
                // Update first, insert only when nothing matched. If stopId 5 is already stored,
                // update returns 1 and there is no insert; if stopId 9 is not stored, it returns 0
                // and a new row is added. Two dtos with the same unstored stopId give one insert
                // and then one update.
                if (sqLiteDatabase.update("stop", contentValues, "stopId=?", new String[]{String.valueOf(dto.getStopId())}) == 0) {
                    sqLiteDatabase.insert("stop", null, contentValues);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Rethrowing leaves setTransactionSuccessful uncalled, so endTransaction in finally
            // rolls back every dto written so far.
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Replaces the whole table. The delete and the new rows share one transaction, so the old
     * stops remain if anything inside the try block throws. The handler gets what=0 once the rows
     * are committed and what=1 on failure.
     */
    public void saveOrUpdate(CarStopResponseDto[] dtos, Handler handler) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Clears every stop, including those not in dtos, so after commit the table holds exactly
        // the rows built from this array; an empty array leaves it empty.
        sqLiteDatabase.delete("stop", null, null);
        try {
            for (CarStopResponseDto dto : dtos) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("stopId", dto.getStopId());
                contentValues.put("seq", dto.getSeq());
                contentValues.put("code", dto.getCode());
                contentValues.put("name", dto.getName());
                contentValues.put("latitude", dto.getLatitude());
                contentValues.put("longitude", dto.getLongitude());
                // Same blank-to-"" rule as the merging variant.
                contentValues.put("x1", StringHelper.isBlank(dto.getX1()) ? "" : dto.getX1());
                contentValues.put("y1", StringHelper.isBlank(dto.getY1()) ? "" : dto.getY1());
                contentValues.put("x2", StringHelper.isBlank(dto.getX2()) ? "" : dto.getX2());
                contentValues.put("y2", StringHelper.isBlank(dto.getY2()) ? "" : dto.getY2());
                contentValues.put("x3", StringHelper.isBlank(dto.getX3()) ? "" : dto.getX3());
                contentValues.put("y3", StringHelper.isBlank(dto.getY3()) ? "" : dto.getY3());
                contentValues.put("x4", StringHelper.isBlank(dto.getX4()) ? "" : dto.getX4());
                contentValues.put("y4", StringHelper.isBlank(dto.getY4()) ? "" : dto.getY4());
                contentValues.put("radius", dto.getRadius());
                // The table was just emptied, so replace only differs from insert when dtos repeat
                // a key the schema treats as unique; in that case the later dto's row remains.
                sqLiteDatabase.replace("stop", null, contentValues);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // The handler hears of the failure before the exception propagates, so the caller gets
            // both the message and the throw.
            if (null != handler) {
                Message message = new Message();
                message.what = ApplicationConstants.ADDITIONAL;
                handler.sendMessage(message);
            }
            // The finally block still ends the transaction without committing.
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        // what=0 is sent only after endTransaction has committed the rows.
        if (null != handler) {
            Message message = new Message();
            message.what = ApplicationConstants.REQUEST_SUCCESSFUL;
            handler.sendMessage(message);
        }
    }

    /**
     * Updates only stops already stored: a dto whose stopId has no row is skipped without error,
     * and no row is inserted or removed. x/y values go in unchanged, so null or blank values
     * overwrite stored ones. On success the handler gets REQUEST_SUCCESSFUL after commit; on
     * failure it gets no message, the transaction rolls back and the exception propagates.
     */
    public void updateAll(CarStopResponseDto[] dtos, Handler handler) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (CarStopResponseDto dto : dtos) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("stopId", dto.getStopId());
                contentValues.put("seq", dto.getSeq());
                contentValues.put("code", dto.getCode());
                contentValues.put("name", dto.getName());
                contentValues.put("latitude", dto.getLatitude());
                contentValues.put("longitude", dto.getLongitude());
                contentValues.put("x1", dto.getX1());
                contentValues.put("y1", dto.getY1());
                contentValues.put("x2", dto.getX2());
                contentValues.put("y2", dto.getY2());
                contentValues.put("x3", dto.getX3());
                contentValues.put("y3", dto.getY3());
                contentValues.put("x4", dto.getX4());
                contentValues.put("y4", dto.getY4());
                contentValues.put("radius", dto.getRadius());
                // The return value is ignored, so zero matched rows is not treated as an error.
                sqLiteDatabase.update("stop", contentValues, "stopId=?", new String[]{String.valueOf(dto.getStopId())});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        // Posted only after finally has committed and closed the database, so a handler reading
        // the table sees the new rows.
        if (null != handler) {
            Message message = new Message();
            message.what = ApplicationConstants.REQUEST_SUCCESSFUL;
            handler.sendMessage(message);
        }
    }

    /**
     * Never returns null. When no row has this stopId, the result is a Stop fresh from its
     * constructor, so callers must inspect a field such as getStopId to detect a miss. The
     * parameter is overwritten with the stored value before being copied.
     */
    public Stop find(Long stopId) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from stop where stopId=?", new String[]{String.valueOf(stopId)});
        Stop stop = new Stop();
        if (cursor.moveToFirst()) {
            // Only find copies the row's own id; list leaves it unset.
            Long id = cursor.getLong(cursor.getColumnIndex("id"));
            stopId = cursor.getLong(cursor.getColumnIndex("stopId"));
            Integer seq = cursor.getInt(cursor.getColumnIndex("seq"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String x1 = cursor.getString(cursor.getColumnIndex("x1"));
            String y1 = cursor.getString(cursor.getColumnIndex("y1"));
            String x2 = cursor.getString(cursor.getColumnIndex("x2"));
            String y2 = cursor.getString(cursor.getColumnIndex("y2"));
            String x3 = cursor.getString(cursor.getColumnIndex("x3"));
            String y3 = cursor.getString(cursor.getColumnIndex("y3"));
            String x4 = cursor.getString(cursor.getColumnIndex("x4"));
            String y4 = cursor.getString(cursor.getColumnIndex("y4"));
            Integer radius = cursor.getInt(cursor.getColumnIndex("radius"));

            stop.setId(id);
            stop.setStopId(stopId);
            stop.setSeq(seq);
            stop.setCode(code);
            stop.setName(name);
            stop.setLatitude(latitude);
            stop.setLongitude(longitude);
            stop.setX1(x1);
            stop.setY1(y1);
            stop.setX2(x2);
            stop.setY2(y2);
            stop.setX3(x3);
            stop.setY3(y3);
            stop.setX4(x4);
            stop.setY4(y4);
            stop.setRadius(radius);
        }
        cursor.close();
        sqLiteDatabase.close();
        return stop;
    }

    /**
     * Returns every stop in table order, or all except the one whose stopId equals Stop.SCHOOL_ID
     * when includeSchool is false; that filter is appended to the SQL text rather than bound.
     */
    public List<Stop> list(boolean includeSchool) {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from stop" + (includeSchool ? "" : " where stopId !=" + Stop.SCHOOL_ID), null);
        List<Stop> stopList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Stop stop = new Stop();
            Long stopId = cursor.getLong(cursor.getColumnIndex("stopId"));
            Integer seq = cursor.getInt(cursor.getColumnIndex("seq"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String x1 = cursor.getString(cursor.getColumnIndex("x1"));
            String y1 = cursor.getString(cursor.getColumnIndex("y1"));
            String x2 = cursor.getString(cursor.getColumnIndex("x2"));
            String y2 = cursor.getString(cursor.getColumnIndex("y2"));
            String x3 = cursor.getString(cursor.getColumnIndex("x3"));
            String y3 = cursor.getString(cursor.getColumnIndex("y3"));
            String x4 = cursor.getString(cursor.getColumnIndex("x4"));
            String y4 = cursor.getString(cursor.getColumnIndex("y4"));
            Integer radius = cursor.getInt(cursor.getColumnIndex("radius"));

            stop.setStopId(stopId);
            stop.setSeq(seq);
            stop.setCode(code);
            stop.setName(name);
            stop.setLatitude(latitude);
            stop.setLongitude(longitude);
            stop.setX1(x1);
            stop.setY1(y1);
            stop.setX2(x2);
            stop.setY2(y2);
            stop.setX3(x3);
            stop.setY3(y3);
            stop.setX4(x4);
            stop.setY4(y4);
            stop.setRadius(radius);
            stopList.add(stop);
        }
        cursor.close();
        sqLiteDatabase.close();
        return stopList;
    }

    /**
     * Counts every stop, the school stop included, whatever list's filter would return.
     */
    public long getCount() {
        SQLiteDatabase sqLiteDatabase = myDBHelp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from stop", null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }
}
