/*
 * Reads occupation rows from the dictionary database into UserCandidate objects. Each lookup
 * queries the "occupation" table ordered by _id ascending. The list lookups pass the cursor to
 * readAllOccupations, which maps each row through fillOccupation and then closes the cursor.
 * Top-level entries are rows whose pid is "0", and the children of an entry are found by passing
 * its id as pid.
 */
package com.torleto.client.storage;

import android.database.Cursor;

import app.json.DatabaseHelper;

import com.torleto.client.list.UserCandidate;

import java.util.ArrayList;
import java.util.List;

public class OccupationCache {
    /**
     * Starts at the first row and stops when moveToNext fails, adding one UserCandidate per row. A
     * null or empty cursor gives an empty list, never null.
     */
    private static List<UserCandidate> readAllOccupations(Cursor result) {
        List<UserCandidate> userOccupations = new ArrayList<>();
        if (result != null) {
            if (result.getCount() > 0 && result.moveToFirst()) {
                do {
                    UserCandidate occupationInfo = new UserCandidate();
                    fillOccupation(result, occupationInfo);
                    userOccupations.add(occupationInfo);
                } while (result.moveToNext());
            }
            // The cursor is closed only after every row has been read.
            DatabaseHelper.closeCursor(result);
        }
        return userOccupations;
    }

    public static List<UserCandidate> getOccupationsByPid(String pid) {
        return readAllOccupations(DictionaryDatabase.getInstance().query("occupation", null, "pid=?", new String[]{pid}, null, null, "_id  asc"));
    }

    /**
     * Copies five columns by name, and the "tag" column goes into description.
     */
    private static boolean fillOccupation(Cursor result, UserCandidate occupationInfo) {
        occupationInfo.id = result.getInt(result.getColumnIndex("_id"));
        occupationInfo.parentId = result.getInt(result.getColumnIndex("pid"));
        occupationInfo.name = result.getString(result.getColumnIndex("name"));
        occupationInfo.description = result.getString(result.getColumnIndex("tag"));
        occupationInfo.color = result.getString(result.getColumnIndex("color"));
        return true;
    }

    public static List<UserCandidate> getTopOccupations() {
        // The parent id "0" is passed as a string bind argument, just as the ids are in the other
        // lookups.
        return readAllOccupations(DictionaryDatabase.getInstance().query("occupation", null, "pid=?", new String[]{"0"}, null, null, "_id  asc"));
    }

    public static UserCandidate getOccupationById(String id) {
        // Only the first row of the result is read. The method returns null when the cursor is
        // null or has no rows.
        Cursor result = DictionaryDatabase.getInstance().query("occupation", null, "_id=?", new String[]{id}, null, null, "_id  asc");
        UserCandidate occupationInfo = null;
        if (result != null) {
            if (result.getCount() > 0 && result.moveToFirst()) {
                occupationInfo = new UserCandidate();
                if (!fillOccupation(result, occupationInfo)) {
                    occupationInfo = null;
                }
            }
            DatabaseHelper.closeCursor(result);
        }
        return occupationInfo;
    }
}
