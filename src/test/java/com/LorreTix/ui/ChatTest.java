/*
 * Runs two users of the app, in turn, on one simulated phone against the chat server and the
 * backend. startAs closes the previous chat thread, signs the user in, binds httpgetdataserver,
 * opens home and waits for the chat login flag. Sent and received messages are checked in the
 * local history table through last and awaitRow, by column number of a GetAllhistory_number row.
 * Because both users share the one database and preferences, a test at times deletes rows to mimic
 * a second phone. The tests cover receipts and unread counts, picture upload, chat settings and
 * blacklisting, favourites, forwarding, broadcast and group chat.
 */
package com.LorreTix.ui;

import static com.LorreTix.Host.open;
import static com.LorreTix.ui.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Proc_Connect_xmpp_Thread;
import com.LorreTix.utils.httpgetdataserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * One-to-one chat and picture messages between two users of the app on the chat server
 * (prosody): one phone signs in as each user in turn, so every message also waits on the server
 * until its receiver comes online.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {

    /** Each test's own two users, so no message of another test waits for them on the server. */
    private static String ALICE;
    private static String BOB;
    /**
     * run counts the tests run in this JVM so that each test gets unused numbers: the first test's
     * users are 123491001 and 123491002, the second's 123492001 and 123492002.
     */
    private static int run = 0;

    @Before
    public void servers() {
        run++;
        ALICE = "1234" + (90 + run) + "001";
        BOB = "1234" + (90 + run) + "002";
        // The chat server is started before any sign-up at the backend, since the backend makes a
        // chat account with each sign-up only once that server is up.
        Host.chatServer();
        Host.backend();
    }

    @After
    public void leaveChat() {
        Proc_Connect_xmpp_Thread.close();
    }

    /** The app started by a signed-in user, once its chat login is through. */
    private static Activity startAs(String phone) {
        return startAs(phone, null);
    }

    /** The same with another app in front when elsewhere is given (the app in the background). */
    private static Activity startAs(String phone, ComponentName elsewhere) {
        // The previous user's chat session is closed first, so that the login awaited below is the
        // new user's.
        Proc_Connect_xmpp_Thread.close();
        Host.signedIn("60", phone);
        Host.bindable(httpgetdataserver.class);
        Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
        if (elsewhere == null) {
            Host.inFront(home);
        } else {
            Host.inFront(home, elsewhere);
        }
        // Xmppsetting_handle is static and set from the chat thread, so it is checked for null
        // before its have_loging flag is read as 1.
        Host.idleUntil(() -> Proc_Connect_xmpp_Thread.Xmppsetting_handle != null
                && Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
        return home;
    }

    /** Home, Chats, a chat with a typed number. */
    private static Activity chatWith(Activity home, String number) {
        // radio_button3 opens the Chats tab, and more_img opens a picker where a number can be
        // typed rather than chosen.
        Activity picker = open(open(home, R.id.radio_button3), R.id.more_img);
        ((EditText) picker.findViewById(R.id.groupchat_contactindex)).setText(number);
        return open(picker, R.id.group_chat_select_done);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.formclient_text)).setText(text);
        chat.findViewById(R.id.formclient_btsend).performClick();
    }

    /** Column col of the conversation's last row in the given direction ("I" or "O"), or null. */
    private static String last(String number, String inout, int col) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        try (Cursor rows = db.GetAllhistory_number(number)) {
            String found = null;
            while (rows.moveToNext()) {
                // Column 2 holds the direction. The loop keeps overwriting found, so the result is
                // the last matching row in cursor order.
                if (inout.equals(rows.getString(2))) {
                    // Column 12 is read only as present or absent, reported as the word blob,
                    // because it holds binary data; every other column is read as text.
                    found = col == 12 ? (rows.isNull(12) ? null : "blob") : rows.getString(col);
                }
            }
            return found;
        } finally {
            db.close();
        }
    }

    private static void awaitRow(String number, String inout, int col, String expected) {
        // expected.equals(...) is used so that a null from last, meaning no matching row yet,
        // keeps the loop waiting instead of throwing.
        Host.idleUntil(() -> expected.equals(last(number, inout, col)));
    }

    @Test
    public void twoUsersChatBothWaysWithReceiptsAndUnreadCounts() {
        // Bob signs up first, so his accounts exist at the backend and on the chat server before
        // Alice writes to him.
        Host.signedIn("60", BOB);
        Activity chat = chatWith(startAs(ALICE), "60" + BOB);
        send(chat, "Hello Bob");
        awaitRow("60" + BOB, "O", 7, "D"); // the server has it

        // Bob now signs in on the same phone. Alice's message, held by the server, arrives as an
        // incoming row under her full number.
        Activity chats = open(startAs(BOB), R.id.radio_button3);
        awaitRow("60" + ALICE, "I", 4, "Hello Bob");
        ListView sessions = (ListView) chats.findViewById(R.id.xmpp_chat_listview);
        Host.idleUntil(() -> sessions.getAdapter().getCount() == 2); // Bob's, and Alice's on this phone
        int fromAlice = -1;
        for (int i = 0; i < 2; i++) {
            Cursor row = (Cursor) sessions.getAdapter().getItem(i);
            // Column 20 of a session row is the peer's number and column 17 its unread count,
            // which is 1 for Alice's single message.
            if (("60" + ALICE).equals(row.getString(20))) {
                fromAlice = i;
                assertEquals("1", row.getString(17));
            }
        }
        sessions.performItemClick(sessions.getAdapter().getView(fromAlice, null, sessions), fromAlice, 0);
        Activity reply = Host.openNext(chats);
        // Once the conversation is open, Alice's incoming row is marked C.
        assertEquals("C", last("60" + ALICE, "I", 7));
        send(reply, "Hi Alice");
        awaitRow("60" + ALICE, "O", 7, "D");

        // Alice comes back with another app in front, so Bob's reply must be announced by a
        // notification whose text ends with the message.
        Activity home = startAs(ALICE, new ComponentName("com.example.other", "com.example.other.Main"));
        awaitRow("60" + BOB, "I", 4, "Hi Alice");
        awaitRow("60" + BOB, "O", 7, "E"); // Bob's phone has it
        Notification posted = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Hi Alice"));
        // The app is put back in front before its lists are used.
        Host.inFront(home);

        chats = open(home, R.id.radio_button3);
        ListView list = (ListView) chats.findViewById(R.id.xmpp_chat_listview);
        Host.idleUntil(() -> list.getAdapter().getCount() == 2);
        // One session is removed with the single delete, then the remaining one with delete-all.
        deleteFromMenu(list, R.id.callsessiondelone);
        Host.idleUntil(() -> list.getAdapter().getCount() == 1);
        deleteFromMenu(list, R.id.callsessiondelall);
        Host.idleUntil(() -> list.getAdapter().getCount() == 0);
    }

    private static void deleteFromMenu(ListView sessions, int button) {
        // The long-click listener is called directly with row 0's view, which opens the menu
        // dialog whose button is then tapped.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, sessions.getAdapter().getView(0, null, sessions), 0, 0);
        Host.pause(Duration.ofMillis(850)); // the list ignores taps closer than 800 ms
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** A blank PNG picture of the given size in the app's cache folder. */
    private static File picture(String name, int width, int height) throws IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank bitmap compressed to PNG gives a real image file of the asked size for the
            // app to read.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void pictureIsUploadedAndItsThumbnailDownloaded() throws IOException {
        Host.signedIn("60", BOB);
        Activity chat = chatWith(startAs(ALICE), "60" + BOB);
        File picture = picture("beach.png", 400, 300);
        chat.findViewById(R.id.chat_option_exist_image).performClick();
        // The picker request is answered with the file's URI as the chosen picture, which starts
        // the upload to Bob.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitRow("60" + BOB, "O", 7, "D");

        startAs(BOB);
        // Column 5 holds the message kind: 5 for this picture, and 10 for the group invitation
        // further down.
        awaitRow("60" + ALICE, "I", 5, "5");
        // Column 12 is filled once the thumbnail has been downloaded. Column 11 holds the
        // picture's address on the backend, under /files/.
        awaitRow("60" + ALICE, "I", 12, "blob");
        assertNotNull(last("60" + ALICE, "I", 11));
        assertTrue(last("60" + ALICE, "I", 11).startsWith("http://127.0.0.1:18080/files/"));
    }

    /** Chat settings: font size, background and ring switch kept, and a blacklisted sender's messages are dropped. */
    @Test
    public void chatSettingsKeepFontAndRingAndDropABlacklistedSender() throws IOException {
        Activity home = aliceWithBobAsFavourite();
        // Settings (radio_button4), then setting_promotionplan_layout, then advancesetting_chat
        // lead to the chat settings screen.
        Activity settings = open(open(open(home, R.id.radio_button4), R.id.setting_promotionplan_layout), R.id.advancesetting_chat);

        settings.findViewById(R.id.chatsetting_font_size_layout).performClick();
        // answered opens the font screen for the pending request, taps Large, and hands its result
        // back to settings.
        Activity font = answered(settings, fontsizesetting.class, R.id.fontsizesetting_large_layout);
        // Settings now shows the Large label, and the test expects SipHome.fontStyle to be 0.
        assertEquals(settings.getString(R.string.chatsetting_font_size_large), text(settings, R.id.chatsetting_font_size_value));
        assertEquals(0, SipHome.fontStyle);
        File wallpaper = picture("wallpaper.png", 64, 48);
        settings.findViewById(R.id.chatsetting_background_layout).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Host.galleryPicture registers the wallpaper in the media provider, so settings read the
        // image through a content URI rather than a file path.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Host.galleryPicture(wallpaper)));
        CheckBox ring = (CheckBox) settings.findViewById(R.id.chatsetting_voice_switch);
        boolean wasOn = ring.isChecked();
        ring.performClick();
        // The switch is flipped from whatever state it had. The stored ringtone_switch is 0 after
        // turning it off and 1 after turning it on.
        assertEquals(wasOn ? "0" : "1", settings.getSharedPreferences(settings.getString(R.string.pres_chat_setting), 0).getString("ringtone_switch", ""));

        settings.findViewById(R.id.chatsetting_blacklist_layout).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The blacklist screen is built from the settings' request. Its first row is tapped, and
        // the screen's result goes back to settings by hand.
        Activity blacklist = Robolectric.buildActivity(blacklist.class, pick).setup().get();
        ListView people = (ListView) blacklist.findViewById(R.id.blacklist_listview);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        shadowOf(settings).receiveResult(pick, shadowOf(blacklist).getResultCode(), shadowOf(blacklist).getResultIntent());

        // Bob then writes to Alice on the same phone, so the font and background that Alice's
        // settings picked also show in his chat list.
        Activity bobsChat = chatWith(startAs(BOB), "60" + ALICE);
        send(bobsChat, "Are you there?");
        awaitRow("60" + ALICE, "O", 7, "D");
        ListView shown = (ListView) bobsChat.findViewById(R.id.chat_session_listview);
        Host.idleUntil(() -> shown.getAdapter().getCount() == 1);
        View message = shown.getAdapter().getView(0, null, shown).findViewById(R.id.formclient_row_msg_out);
        assertEquals(22f, ((TextView) message).getTextSize(), 0.01f); // large, as picked
        assertEquals(64, shown.getBackground().getIntrinsicWidth()); // the picked picture behind the list
        startAs(ALICE);
        Host.pause(Duration.ofSeconds(2)); // the server hands over what waited for Alice
        // No incoming row from Bob exists, because his waiting message was dropped as coming from
        // a blacklisted sender.
        assertEquals(null, last("60" + BOB, "I", 4));
    }

    /** Opens the screen the given one started for a result, taps a view there and hands its result back. */
    private static Activity answered(Activity from, Class<? extends Activity> screen, int view) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity opened = Robolectric.buildActivity(screen, request).setup().get();
        opened.findViewById(view).performClick();
        // Robolectric does not deliver results between activities, so the opened screen's result
        // code and intent are passed back by hand.
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return opened;
    }

    /** Alice, signed in, with Bob among her favourites and in her phone book. */
    private static Activity aliceWithBobAsFavourite() {
        // Bob is put in both the phone book and the favourites table, under his full number with
        // country code 60.
        Host.phoneContacts("Bob", "60" + BOB);
        Host.signedIn("60", BOB);
        Activity home = startAs(ALICE);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.InsertUserFavorites("Bob", "60" + BOB, "60" + BOB);
        db.close();
        return home;
    }

    /** A favourite stored with a leading 0 is reached under the country code. */
    @Test
    public void favouriteWithALeadingZeroIsReached() {
        // Bob's phone-book number carries a leading 0 instead of 60, yet the chat must still reach
        // 60 + BOB.
        Host.phoneContacts("Bob", "0" + BOB);
        Host.signedIn("60", BOB);
        Activity home = startAs(ALICE);
        // ContactsTest's helpers make the favourite through the screens and open a chat with the
        // newest favourite.
        ContactsTest.favourite(home, 1, 0);
        send(ContactsTest.chatWithLastFavourite(home), "Hi from your favourite");
        // The outgoing row is stored under 60 + BOB, which shows the leading 0 was replaced by the
        // country code.
        awaitRow("60" + BOB, "O", 7, "D");
        startAs(BOB);
        awaitRow("60" + ALICE, "I", 4, "Hi from your favourite");
    }

    /** Ticks every contact row of a picker list (section-letter rows hide their box). */
    private static void tickAll(ListView list) {
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int c = 0; c < row.getChildCount(); c++) { // the rows renumber their box's id
                View box = row.getChildAt(c);
                // Only visible check boxes are ticked, so section-letter rows, whose box is
                // hidden, are skipped.
                if (box instanceof CheckBox && box.getVisibility() == View.VISIBLE) {
                    box.performClick();
                }
            }
        }
    }

    private static int outgoingCount(String number) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        int count = 0;
        try (Cursor rows = db.GetAllhistory_number(number)) {
            while (rows.moveToNext()) {
                // Column 2 marks outgoing rows with O, and only those are counted.
                count += "O".equals(rows.getString(2)) ? 1 : 0;
            }
        } finally {
            db.close();
        }
        return count;
    }

    /** A long press on a message forwards it to a chosen favourite. */
    @Test
    public void messageIsForwardedToAFavourite() {
        Activity chat = chatWith(aliceWithBobAsFavourite(), "60" + BOB);
        send(chat, "See you at eight");
        awaitRow("60" + BOB, "O", 7, "D");
        ListView messages = (ListView) chat.findViewById(R.id.chat_session_listview);
        // The long-click listener is called directly for message 0 without a view; it opens the
        // forward screen.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        Activity forward = Host.openNext(chat);
        ListView people = (ListView) forward.findViewById(R.id.broadcast_listview);
        tickAll(people);
        int last = people.getAdapter().getCount() - 1; // drawn again, as when scrolled back: still ticked
        // Each row numbers its box's id by the row's position, so findViewById(last) finds the
        // last row's box even in a freshly drawn view.
        assertTrue(((CheckBox) people.getAdapter().getView(last, null, people).findViewById(last)).isChecked());
        forward.findViewById(R.id.xmpp_broadcast_send).performClick();
        // The count of 2 is the original message plus the forwarded copy, both stored as outgoing
        // to Bob.
        Host.idleUntil(() -> outgoingCount("60" + BOB) == 2);
        awaitRow("60" + BOB, "O", 4, "See you at eight");
    }

    /** A broadcast from the chats list goes to each chosen favourite. */
    @Test
    public void broadcastReachesTheChosenFavourites() {
        // Chats, then xmpp_chat_broadcast, open the picker listing the chosen favourites.
        Activity pick = open(open(aliceWithBobAsFavourite(), R.id.radio_button3), R.id.xmpp_chat_broadcast);
        tickAll((ListView) pick.findViewById(R.id.broadcast_listview));
        Activity compose = open(pick, R.id.xmpp_broadcast_send);
        ((EditText) compose.findViewById(R.id.xmpp_broadcast_edittext)).setText("Party on Friday");
        compose.findViewById(R.id.broadcast_send).performClick();
        awaitRow("60" + BOB, "O", 4, "Party on Friday");
        awaitRow("60" + BOB, "O", 7, "D");
        startAs(BOB);
        awaitRow("60" + ALICE, "I", 4, "Party on Friday");
    }

    /** A group made from the chats list reaches its member, who gets its messages and answers. */
    @Test
    public void groupIsCreatedAndItsMemberGetsItsMessages() {
        Activity chats = open(aliceWithBobAsFavourite(), R.id.radio_button3);
        chats.findViewById(R.id.xmpp_chat_group).performClick();
        // The group screen is built from the Chats screen's request, and the friend picker from
        // the group screen's request. Each result is then passed back up the chain by hand.
        Intent create = shadowOf(chats).getNextStartedActivityForResult().intent;
        Activity group = Robolectric.buildActivity(groupchat.class, create).setup().get();
        ((EditText) group.findViewById(R.id.group_chat_groupname_txt)).setText("Hikers");
        group.findViewById(R.id.group_chat_adduser).performClick();
        Intent pick = shadowOf(group).getNextStartedActivityForResult().intent;
        Activity friends = Robolectric.buildActivity(selcet_group_chat_friends.class, pick).setup().get();
        ListView people = (ListView) friends.findViewById(R.id.groupchat_listview);
        // Tapping the first friend row picks Bob for the group.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        friends.findViewById(R.id.group_chat_select_done).performClick();
        shadowOf(group).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        group.findViewById(R.id.group_chat_select_done).performClick();
        shadowOf(chats).receiveResult(create, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        awaitRow("Hikers", "O", 5, "10"); // the group's invitation
        Activity groupChat = Host.openNext(openGroupSession(chats));
        send(groupChat, "Hello hikers");
        awaitRow("Hikers", "O", 7, "D");

        // Bob's phone is another phone: none of Alice's rows, which share the group's name and
        // message ids and would be taken for copies Bob already has.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.deleteAllchathistorys();
        db.DelGroupInfoAll();
        db.close();
        Activity bobsChats = open(startAs(BOB), R.id.radio_button3);
        // The group's message reaches Bob as an incoming row stored under the group's name Hikers.
        awaitRow("Hikers", "I", 4, "Hello hikers");
        send(Host.openNext(openGroupSession(bobsChats)), "Count me in");
        awaitRow("Hikers", "O", 7, "D");

        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.deleteAllchathistorys(); // Bob's rows; the group's members are alike on both phones
        db.close();
        Activity alicesChats = open(startAs(ALICE), R.id.radio_button3);
        awaitRow("Hikers", "I", 4, "Count me in");
        Activity alicesGroup = Host.openNext(openGroupSession(alicesChats));
        alicesGroup.findViewById(R.id.chat_option_group_info).performClick();
        Activity leave = answered(alicesGroup, EditGroup.class, R.id.del_group);
        // Leaving the group returns result code 50, and the group chat it returns to finishes.
        assertEquals(50, shadowOf(leave).getResultCode());
        assertTrue(alicesGroup.isFinishing());
    }

    /** Taps the group's session in the chats list. */
    private static Activity openGroupSession(Activity chats) {
        ListView sessions = (ListView) chats.findViewById(R.id.xmpp_chat_listview);
        Host.idleUntil(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            // Column 18 of a session row is 1 for a group session. Every such row is tapped, so
            // with one group the Chats screen starts that group's chat.
            if ("1".equals(((Cursor) sessions.getAdapter().getItem(i)).getString(18))) {
                sessions.performItemClick(sessions.getAdapter().getView(i, null, sessions), i, 0);
            }
        }
        return chats;
    }
}
