/*
 * Robolectric tests that drive the contacts and chat screens from the home activity, with three
 * seeded phone contacts and a signed-in user. The setup seeds those contacts, signs in, makes the
 * HTTP data service bindable and then builds home. Each test moves between screens with Host.open
 * or Host.openNext, and waits on list adapters before it taps rows. favourite and
 * chatWithLastFavourite are static so other test classes can reuse the navigation. The after hook
 * closes the chat connection thread so one test's chat does not carry into the next.
 */
package com.LorreTix.ui;

import static com.LorreTix.Host.open;
import static com.LorreTix.ui.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Proc_Connect_xmpp_Thread;
import com.LorreTix.utils.httpgetdataserver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Contacts and favourites, a chat partner picked from them, a contact card shared into a chat. */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    /**
     * Home activity, rebuilt before every test; all navigation starts from it.
     */
    private Activity home;

    @Before
    public void phoneWithContacts() {
        // Name and number pairs. These three are why favourite is later called with a count of 3.
        Host.phoneContacts("Ann Lee", "60123520001", "Bob Tan", "60123520002", "Carl Ng", "60123520003");
        Host.signedIn("60", "123520009");
        Host.bindable(httpgetdataserver.class);
        // The seeding, sign-in and bindable registration above all happen before this setup runs.
        home = Robolectric.buildActivity(SipHome.class).setup().get();
    }

    @After
    public void leaveChat() {
        // Static close of the chat connection, run after every test, including the tests that
        // never open a chat.
        Proc_Connect_xmpp_Thread.close();
    }

    /**
     * Waits until the list has an adapter holding exactly count rows, so a filter result of 0 is
     * awaited as well. A smaller interim count does not satisfy it.
     */
    private static ListView loaded(Activity screen, int list, int count) {
        ListView view = (ListView) screen.findViewById(list);
        Host.idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == count);
        return view;
    }

    /** Makes the phone contact at position (of count) a favourite through the contacts screen. */
    static Activity favourite(Activity home, int count, int position) {
        Activity contacts = open(home, R.id.radio_button2);
        contacts.findViewById(R.id.contact_vsc).performClick();
        ListView all = loaded(contacts, R.id.phonebook_listview_all, count);
        // Calls the long-click listener directly on a freshly inflated row, using the position as
        // the id. The OK button of the dialog that opens then confirms the favourite.
        all.getOnItemLongClickListener().onItemLongClick(all, all.getAdapter().getView(position, null, all), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        return contacts;
    }

    /** Home, Chats, pick a user: the last favourite listed, and Chat in its options. */
    static Activity chatWithLastFavourite(Activity home) {
        // The third tab opens Chats, and gotouser opens the user picker over it.
        Activity picker = open(open(home, R.id.radio_button3), R.id.xmpp_chat_gotouser);
        ListView list = (ListView) picker.findViewById(R.id.selectuser_listview);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int last = list.getAdapter().getCount() - 1; // after the section letter
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        // The row tap opens an options dialog. Its chat button starts the conversation, which
        // openNext returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_process_chat).performClick();
        return Host.openNext(picker);
    }

    @Test
    public void contactsSearchFavouriteAndCallOptionsWithRate() {
        // Position 1 of the three seeded contacts is Bob Tan, so the database's first contact is
        // 60123520002.
        Activity contacts = favourite(home, 3, 1);
        ListView favourites = loaded(contacts, R.id.phonebook_vsc_listview, 1);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        assertEquals("60123520002", db.getListContacts().get(0).usernumber);
        db.close();

        ((EditText) contacts.findViewById(R.id.edittext_contactindex)).setText("carl");
        // "carl" matches only Carl Ng, so one row is left. "qqq" matches none, so the list is
        // awaited at zero rows.
        loaded(contacts, R.id.phonebook_listview_all, 1);
        ((EditText) contacts.findViewById(R.id.edittext_contactindex)).setText("qqq");
        loaded(contacts, R.id.phonebook_listview_all, 0);

        Host.pause(Duration.ofMillis(850)); // the lists ignore taps closer than 800 ms
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        // The rate text fills in asynchronously after the dialog opens, so it is polled rather
        // than read once.
        Host.idleUntil(() -> ((TextView) options.findViewById(R.id.call_process_rate)).getText().toString().contains("0.04"));
    }

    @Test
    public void aLocalNumberIsDialledWithTheCountryCodeOnce() {
        // Replaces the three setup contacts, since the list then loads with a single row.
        Host.phoneContacts("Dan Ho", "0123456");
        Activity contacts = open(home, R.id.radio_button2);
        contacts.findViewById(R.id.contact_vsc).performClick();
        ListView all = loaded(contacts, R.id.phonebook_listview_all, 1);
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        EditText number = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.call_process_usernumber);
        // The signed-in country code 60 replaces the leading 0 of 0123456, giving 60123456 and not
        // 600123456.
        assertEquals("60123456", number.getText().toString());
    }

    @Test
    public void chatPartnerPickedFromFavouritesOpensTheConversation() {
        // Ann Lee at position 0 becomes the only favourite, so she is the last row in the picker.
        favourite(home, 3, 0);
        Activity chat = chatWithLastFavourite(home);
        assertEquals(chat_session.class, chat.getClass());
        assertEquals("Ann Lee", text(chat, R.id.chat_session_username));
    }

    @Test
    public void contactCardIsSharedIntoAChat() {
        // more_img opens a contact picker. Typing a number and pressing done opens a chat with
        // that number.
        Activity picker = open(open(home, R.id.radio_button3), R.id.more_img);
        ((EditText) picker.findViewById(R.id.groupchat_contactindex)).setText("60123520001");
        Activity chat = open(picker, R.id.group_chat_select_done);

        chat.findViewById(R.id.chat_share_contact).performClick();
        // The share button starts a picker for a result. The test builds that activity itself from
        // the captured intent.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity share = Robolectric.buildActivity(share_contact.class, pick).setup().get();
        loaded(share, R.id.groupchat_listview, 3);
        ((EditText) share.findViewById(R.id.groupchat_contactindex)).setText("qqq");
        loaded(share, R.id.groupchat_listview, 0);
        ((EditText) share.findViewById(R.id.groupchat_contactindex)).setText("carl");
        ListView people = loaded(share, R.id.groupchat_listview, 1);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_contact_send).performClick();
        // The picker finishes with result code 1001. Its result is then handed back to the chat
        // with the same request intent.
        assertEquals(1001, shadowOf(share).getResultCode());
        shadowOf(chat).receiveResult(pick, 1001, shadowOf(share).getResultIntent());

        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        try (Cursor rows = db.GetAllhistory_number("60123520001")) {
            // Column 4 of the newest history row for Ann's number holds the sent card, which
            // carries Carl's number as a TEL line.
            assertTrue(rows.moveToLast());
            assertTrue(rows.getString(4), rows.getString(4).contains("TEL;TYPE=CELL:60123520003"));
        } finally {
            db.close();
        }
    }
}
