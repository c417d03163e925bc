/*
 * Exercises DBAdapter directly against the app's database. Each test works on a freshly opened
 * adapter that is closed afterwards. The first test writes an account and reads it back with its
 * fields and its active flag. The second checks which call-log rows are listed, and in what order,
 * for all calls and for missed calls. The third shows that corporate contacts replace their own
 * row for a number while leaving the ordinary contact for that number as it was.
 */
package com.LorreTix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.LorreTix.AppTestRunner;
import com.LorreTix.api.SipProfile;
import com.LorreTix.ui.contactbody;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DBAdapterTest {

    private DBAdapter db;

    @Before
    public void open() {
        // open() returns the adapter itself, so the opened adapter is kept for the test and closed
        // in close().
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void accountIsStoredAndReadBack() {
        // getAccount(-1) supplies a blank profile to fill in. Asking for the id of a row that does
        // not exist gives null, as the last assertion shows.
        SipProfile account = db.getAccount(-1);
        account.acc_id = "<sip:85291234567@sip.example.org>";
        account.reg_uri = "sip:sip.example.org:5060";
        account.proxies = new String[] { account.reg_uri };
        account.username = "85291234567";
        account.data = "secret";
        account.transport = SipProfile.TRANSPORT_TCP;
        account.wizard = "BASIC";
        // The row id returned by insertAccount becomes the profile's id, and every later lookup
        // and the active switch use it.
        account.id = (int) db.insertAccount(account);
        assertTrue(db.setAccountActive1(account.id, false));

        List<SipProfile> all = db.getListAccounts();
        assertEquals(1, all.size());
        // getListAccounts(true) lists only active accounts. It is empty once the flag has been
        // cleared, while the unfiltered list still holds the one row.
        assertTrue(db.getListAccounts(true).isEmpty());

        SipProfile stored = db.getAccount(account.id);
        assertEquals("85291234567", stored.username);
        assertEquals("secret", stored.data);
        assertEquals(SipProfile.TRANSPORT_TCP, stored.transport);
        assertEquals("sip:sip.example.org:5060", stored.proxies[0]);
        assertFalse(stored.active);
        // The default domain is the registrar URI without its scheme: sip:sip.example.org:5060
        // gives sip.example.org:5060.
        assertEquals("sip.example.org:5060", stored.getDefaultDomain());
        assertNull(db.getAccount(account.id + 1));
    }

    @Test
    public void callLogListsNewestFirstAndMissedOnly() {
        ContentValues call = new ContentValues();
        call.put("number", "85291234567");
        call.put("date", 1000L);
        // Type 3 is the type getAllMissCallLogs later returns; the type 2 row inserted next is
        // left out of that list.
        call.put("type", 3);
        db.insertCallLog(call);
        ContentValues later = new ContentValues();
        later.put("number", "85298765432");
        later.put("date", 2000L);
        later.put("type", 2);
        db.insertCallLog(later);
        // A row with an empty number and no type is stored but not listed, which is why three
        // inserts give a count of two.
        ContentValues empty = new ContentValues();
        empty.put("number", "");
        empty.put("date", 3000L);
        db.insertCallLog(empty);

        Cursor c = db.getAllCallLogs();
        assertEquals(2, c.getCount());
        // Newest first: the row dated 2000 comes before the row dated 1000.
        c.moveToFirst();
        assertEquals("85298765432", c.getString(DBAdapter.NUMBER_COLUMN_INDEX));
        c.close();

        Cursor missed = db.getAllMissCallLogs();
        assertEquals(1, missed.getCount());
        missed.moveToFirst();
        assertEquals("85291234567", missed.getString(DBAdapter.NUMBER_COLUMN_INDEX));
        missed.close();
    }

    @Test
    public void aCorporateUserReplacesItsOwnRowAndLeavesTheContact() {
        db.InsertUserContactMapingname("Ann", "85291234567", "85291234567");
        // Two corporate inserts for the same number keep a single row holding the later name. The
        // ordinary contact row for that number keeps its own name, Ann.
        db.InsertCorporateUserContactMapingname("Ann Ltd", "85291234567", null);
        db.InsertCorporateUserContactMapingname("Ann Limited", "85291234567", null);

        assertEquals("Ann", db.getContact("85291234567").username);
        List<contactbody> corporate = db.getCorporateListContacts();
        assertEquals(1, corporate.size());
        assertEquals("Ann Limited", corporate.get(0).username);
    }
}
