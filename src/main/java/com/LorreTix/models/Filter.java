/*
 * Maps one outgoing filter between its fields, a ContentValues for writing the row, and a Cursor
 * row read back by column position.
 */
package com.LorreTix.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the outgoing_filters table (DBAdapter.TABLE_FILTERS_CREATE).
 */
public class Filter {

    /**
     * createFromDb reads columns by index, so a query must list them in this order.
     */
    public static final String[] full_projection = {
        "_id", "priority", "account", "matches", "replace", "action"
    };

    public int id = -1;
    public int priority;
    public int account;
    public String matches;
    public String replace;
    public int action;

    public ContentValues getDbContentValues() {
        ContentValues args = new ContentValues();
        // An id of -1 leaves _id out of the values.
        if (id >= 0) {
            args.put("_id", id);
        }
        args.put("priority", priority);
        args.put("account", account);
        args.put("matches", matches);
        args.put("replace", replace);
        args.put("action", action);
        return args;
    }

    public void createFromDb(Cursor c) {
        id = c.getInt(0);
        priority = c.getInt(1);
        account = c.getInt(2);
        matches = c.getString(3);
        replace = c.getString(4);
        action = c.getInt(5);
    }
}
