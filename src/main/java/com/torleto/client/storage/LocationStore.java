/*
 * Persists one location record per user under record type 4. saveLocation writes latitude,
 * longitude and timestamp into the data2–data4 columns through the inherited upsertWithBlob, and
 * loadLocation reads the same columns back into a GeoPoint, or returns null when no row exists.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;
import app.json.StringUtils;

public class LocationStore extends PrimaryRecordHelper {

    public static Boolean saveLocation(GeoPoint info, String jsonData) {
        ContentValues params = new ContentValues();
        params.put("data2", info.getLatitude());
        params.put("data3", info.getLongitude());
        params.put("data4", info.getTimestamp());
        if (jsonData != null) {
            params.put("blob1", jsonData);
        }
        // The record is keyed by the user id string, and jsonData is also passed as the separate
        // blob argument, where it may be null.
        return upsertWithBlob(4, UserSession.getUserIdString(),
                params, jsonData);
    }

    public static GeoPoint loadLocation() {
        GeoPoint obj = null;
        Cursor cursor = queryRecord(4, String.valueOf(UserSession.userId));
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                obj = new GeoPoint();
                // Coordinates come back as text and are parsed, falling back to 200 when a value
                // does not parse, which lies outside any valid latitude or longitude.
                obj.setLatitude(StringUtils.parseDouble(cursor.getString(cursor.getColumnIndex("data2")), 200d));
                obj.setLongitude(StringUtils.parseDouble(cursor.getString(cursor.getColumnIndex("data3")), 200d));
                obj.setTimestamp(cursor.getLong(cursor.getColumnIndex("data4")));
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return obj;
    }
}
