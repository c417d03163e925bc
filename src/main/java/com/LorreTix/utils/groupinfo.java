package com.LorreTix.utils;

/**
 * Columns of the groupinfo table (DBAdapter.TABLE_GROUP_INFO), in table order: callers read a
 * cursor of full_projection by DBAdapter's GROUPNAME/MEMBERNAME/MEMBENUMBER/MEMBERICON indexes.
 */
public class groupinfo {

    public static final String FIELD_ID = "_id";
    public static final String GROUPNAME = "groupname";
    public static final String MEMBERNAME = "membername";
    public static final String MEMBENUMBER = "membenumber";
    public static final String USERICON = "usericon";

    public static final String[] full_projection = {
        FIELD_ID, GROUPNAME, MEMBERNAME, MEMBENUMBER, USERICON
    };
}
