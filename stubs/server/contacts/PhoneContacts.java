/*
 * Stand-in for the phone's contacts provider (the host's part, which Robolectric leaves out):
 * a run or test registers it under ContactsContract.AUTHORITY with the contacts it needs. It
 * answers the phone-number queries the app makes (Phone.CONTENT_URI with its projection, its
 * selections of "column=?", "column='value'" and "column like ?" clauses on display_name or data1
 * joined by OR, ordered by sort_key; PhoneLookup by number) and hands out each contact's vCard
 * (Contacts.CONTENT_VCARD_URI/<lookup key>).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneContacts extends ContentProvider {

    private static final List<String[]> PEOPLE = new ArrayList<>(); // {name, number}

    /** A contact with one phone number; its lookup key is its row number. */
    public static void add(String name, String number) {
        PEOPLE.add(new String[] { name, number });
    }

    public static void clear() {
        PEOPLE.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().startsWith("/phone_lookup/")) { // PhoneLookup.CONTENT_FILTER_URI/<number>
            selection = "data1=?";
            args = new String[] { uri.getLastPathSegment() };
        }
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < PEOPLE.size(); i++) {
            String name = PEOPLE.get(i)[0], number = PEOPLE.get(i)[1];
            if (matches(selection, args, name, number)) {
                rows.add(i);
            }
        }
        rows.sort((a, b) -> PEOPLE.get(a)[0].compareToIgnoreCase(PEOPLE.get(b)[0]));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i : rows) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                values[c] = column(projection[c], i);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Whether a contact meets the selection: any of its clauses, each with its argument or quoted value. */
    private static boolean matches(String selection, String[] args, String name, String number) {
        if (selection == null) {
            return true;
        }
        int arg = 0;
        for (String clause : selection.split("(?i) OR ")) {
            clause = clause.trim();
            String value = clause.startsWith("display_name") ? name : number;
            String wanted = clause.endsWith("?") ? args[arg++] : clause.substring(clause.indexOf('\'') + 1, clause.length() - 1);
            if (clause.toLowerCase(Locale.ROOT).contains(" like ") ? like(value, wanted) : value.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String value, String pattern) {
        return value.toLowerCase(Locale.ROOT).contains(pattern.replace("%", "").toLowerCase(Locale.ROOT));
    }

    private static Object column(String name, int row) {
        switch (name) {
            case "_id":
            case "contact_id":
                return row + 1;
            case "lookup":
                return String.valueOf(row + 1);
            case "display_name":
            case "sort_key":
                return PEOPLE.get(row)[0];
            case "data1":
                return PEOPLE.get(row)[1];
            default:
                return null; // no photo
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String[] person = PEOPLE.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + person[0] + "\r\nTEL;TYPE=CELL:" + person[1] + "\r\nEND:VCARD\r\n";
        try {
            File file = File.createTempFile("vcard", ".vcf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(vcard.getBytes(StandardCharsets.UTF_8));
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

}
