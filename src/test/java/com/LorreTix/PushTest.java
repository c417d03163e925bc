/*
 * Tests the push path from registration to delivery. The home screen asks for the push service,
 * and the test starts that service by hand. It waits until the registration id in the app's prefs
 * equals the id the backend recorded for 60/123530001. Then, with the launcher in front, it feeds
 * the same service a pushed message and expects two results: a notification under GCM_NOTIFY_ID
 * and a history row for the sender holding the text. Each test ends by closing the chat connection
 * thread.
 */
package com.LorreTix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.LorreTix.db.DBAdapter;
import com.LorreTix.ui.SipHome;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.Proc_Connect_xmpp_Thread;
import com.LorreTix.utils.httpgetdataserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push registration reaches the backend, and a pushed message is stored and notified. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @After
    public void leaveChat() {
        // Proc_Connect_xmpp_Thread is reached through static members, so its connection is closed
        // after each test rather than carried into the next one run in the same JVM.
        Proc_Connect_xmpp_Thread.close();
    }

    @Test
    public void registrationReachesTheBackendAndAPushedMessageIsStoredAndNotified() {
        Application app = RuntimeEnvironment.getApplication();
        Host.signedIn("60", "123530001");
        Host.bindable(httpgetdataserver.class);
        Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
        Host.inFront(home);

        // Robolectric records started services without running them, so the registration intent
        // the home screen started is taken from the application's record. The assertion checks
        // that it names GCMIntentService.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        // The service is created from that intent and given a start command by hand, which plays
        // the part of Android delivering the registration start.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
        // The loop ends only once the stored registrationId is non-empty and equals the push id
        // the backend keeps for the user, showing that the registration reached the backend.
        Host.idleUntil(() -> prefs.getPreferenceStringValue("registrationId", "").length() > 0
                && prefs.getPreferenceStringValue("registrationId").equals(Host.backend().pushId("60", "123530001")));

        // The user has left the app: the phone's launcher is in front.
        Host.inFront(app, new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        // The pushed message carries the sender's full number with its country code, a send time
        // and the text, under the extras the service reads.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("phone_num", "60123530777");
        push.putExtra("sent_time", "2026-12-15 10:00:00");
        push.putExtra("msg_content", "Hello by push");
        // The same service class is started a second time with start id 2, this time with the
        // received message instead of a registration.
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from work done off the main thread, so the looper is run
        // until it appears under GCM_NOTIFY_ID.
        Host.idleUntil(() -> shadowOf(notifications).getNotification(GCMIntentService.GCM_NOTIFY_ID) != null);
        DBAdapter db = new DBAdapter(app).open();
        // Column 4 of a history row holds the message text. moveToLast takes the last stored row
        // for the sender's number, which is the pushed message.
        try (Cursor rows = db.GetAllhistory_number("60123530777")) {
            rows.moveToLast();
            assertEquals("Hello by push", rows.getString(4));
        } finally {
            db.close();
        }
    }
}
