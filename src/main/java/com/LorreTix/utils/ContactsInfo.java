package com.LorreTix.utils;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * One phone-book contact as DB_DATA_OP reads it: name, number, contact id and photo.
 */
public class ContactsInfo {

    private final String username;
    private final Bitmap photo;

    public ContactsInfo(String username, String usernumber, Long contactid, Bitmap photo, InputStream photoStream) {
        this.username = username;
        this.photo = photo;
    }

    public String getUsername() {
        return username;
    }

    public Bitmap Getphoto() {
        return photo;
    }
}
