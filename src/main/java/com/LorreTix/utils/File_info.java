package com.LorreTix.utils;

/**
 * Columns of the fileinfo table (DBAdapter.TABLE_FILE_INFO), in table order: callers read a
 * cursor of full_projection by the DBAdapter FIELD_*_COLUMN_INDEX positions.
 */
public class File_info {

    public static final String FIELD_ID = "_id";
    public static final String FIELD_MSGID = "msgid";
    public static final String FIELD_FILE_TYPE = "filetype";
    public static final String FIELD_FILE_SIZE = "filesize";
    public static final String FIELD_FILEURL = "fileurl";
    public static final String FIELD_FILEPATH = "filepath";
    public static final String FIELD_FILELOAD = "fileload";
    public static final String FIELD_FROMWHO = "fromwho";
    public static final String FIELD_THUMB_FILEURL = "thumbfileurl";
    public static final String FIELD_THUMB_FILEPATH = "thumbfilepath";

    public static final String[] full_projection = {
        FIELD_ID, FIELD_MSGID, FIELD_FILE_TYPE, FIELD_FILE_SIZE, FIELD_FILEURL,
        FIELD_FILEPATH, FIELD_FILELOAD, FIELD_FROMWHO, FIELD_THUMB_FILEURL, FIELD_THUMB_FILEPATH
    };
}
