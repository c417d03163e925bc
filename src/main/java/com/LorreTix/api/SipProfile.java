/*
 * Holds one SIP account's settings and moves them between three forms: a Parcel, a ContentValues
 * for writing a row, and a Cursor row read back by column position. The Parcel constructor and
 * writeToParcel must keep the same field order, as must full_projection and createFromDb. The
 * proxy list lives in one column, joined with "|" on the way in and split on the way out.
 * getDefaultDomain derives the account's domain from reg_uri or acc_id.
 */
package com.LorreTix.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A SIP account: one row of DBAdapter's accounts table, handed between screens and the SIP
 * service as extra "accbody".
 */
public class SipProfile implements Parcelable {

    /**
     * Codes kept in the transport column; a new profile starts on UDP.
     */
    public static final int TRANSPORT_UDP = 1;
    public static final int TRANSPORT_TCP = 2;
    public static final int TRANSPORT_TLS = 3;

    /** Accounts table columns read back by createFromDb, in this order. */
    public static final String[] full_projection = {
        "id", "active", "wizard", "display_name", "priority", "acc_id", "reg_uri", "proxy",
        "transport", "realm", "scheme", "username", "datatype", "data"
    };

    /** Separates the proxies stored in the single proxy column. */
    private static final String PROXIES_SEPARATOR = "|";

    /**
     * -1 marks a profile not yet read from the table; getDbContentValues then leaves the id column
     * out.
     */
    public int id = -1;
    public boolean active = true;
    public String wizard;
    public String display_name;
    public int priority;
    public String acc_id;
    public String reg_uri;
    /**
     * Null when the stored proxy column is null or empty.
     */
    public String[] proxies;
    public int transport = TRANSPORT_UDP;
    public String realm;
    public String scheme;
    public String username;
    public int datatype;
    public String data;

    public SipProfile() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must go
     * at the same place in the other.
     */
    private SipProfile(Parcel in) {
        id = in.readInt();
        active = in.readInt() != 0;
        wizard = in.readString();
        display_name = in.readString();
        priority = in.readInt();
        acc_id = in.readString();
        reg_uri = in.readString();
        // A null proxies array written by writeStringArray comes back as null here.
        proxies = in.createStringArray();
        transport = in.readInt();
        realm = in.readString();
        scheme = in.readString();
        username = in.readString();
        datatype = in.readInt();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(active ? 1 : 0);
        dest.writeString(wizard);
        dest.writeString(display_name);
        dest.writeInt(priority);
        dest.writeString(acc_id);
        dest.writeString(reg_uri);
        dest.writeStringArray(proxies);
        dest.writeInt(transport);
        dest.writeString(realm);
        dest.writeString(scheme);
        dest.writeString(username);
        dest.writeInt(datatype);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
        public SipProfile createFromParcel(Parcel in) {
            return new SipProfile(in);
        }

        public SipProfile[] newArray(int size) {
            return new SipProfile[size];
        }
    };

    public ContentValues getDbContentValues() {
        ContentValues args = new ContentValues();
        if (id >= 0) {
            args.put("id", id);
        }
        args.put("active", active ? 1 : 0);
        args.put("wizard", wizard);
        args.put("display_name", display_name);
        args.put("priority", priority);
        args.put("acc_id", acc_id);
        args.put("reg_uri", reg_uri);
        // {"a","b"} is stored as "a|b"; a null array stays a null column.
        args.put("proxy", proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
        args.put("transport", transport);
        args.put("realm", realm);
        args.put("scheme", scheme);
        args.put("username", username);
        args.put("datatype", datatype);
        args.put("data", data);
        return args;
    }

    /**
     * The cursor must sit on a row whose columns follow full_projection, since fields are read by
     * index 0 to 13.
     */
    public void createFromDb(Cursor c) {
        id = c.getInt(0);
        // Only a stored 1 counts as active here, while the Parcel path takes any non-zero value.
        active = c.getInt(1) == 1;
        wizard = c.getString(2);
        display_name = c.getString(3);
        priority = c.getInt(4);
        acc_id = c.getString(5);
        reg_uri = c.getString(6);
        String proxy = c.getString(7);
        // TextUtils.split takes a regular expression, so the separator is escaped: "a|b" gives
        // ["a","b"].
        proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
        transport = c.getInt(8);
        realm = c.getString(9);
        scheme = c.getString(10);
        username = c.getString(11);
        datatype = c.getInt(12);
        data = c.getString(13);
    }

    /**
     * The SIP domain of the account: the host of reg_uri ("sip:host;params"), else the part of
     * acc_id after '@' ("&lt;sip:user@host&gt;").
     */
    public String getDefaultDomain() {
        String domain = null;
        if (!TextUtils.isEmpty(reg_uri)) {
            // "sip:host;transport=tcp" loses its scheme here (sip or sips, any case) and its
            // parameters below, giving "host"; a reg_uri with no scheme is kept whole.
            domain = reg_uri.replaceFirst("(?i)^sips?:", "");
        } else if (acc_id != null && acc_id.indexOf('@') >= 0) {
            // Only the first '@' counts; everything after it, less any '>', is taken.
            domain = acc_id.substring(acc_id.indexOf('@') + 1).replace(">", "");
        }
        // Parameters after ';' are cut from either source, but a port such as "host:5060" is kept;
        // null comes back when neither field yields a domain.
        if (domain != null && domain.indexOf(';') >= 0) {
            domain = domain.substring(0, domain.indexOf(';'));
        }
        return domain;
    }
}
