/*
 * Drives calls through the app's screens, with pjsua answering in the same process. Before each
 * test, a user signs up through the login screen against the backend and reaches home, and
 * SipService is started by hand. Setup ends only when GetPhoneBook.sip_connect reports
 * registration. After each test the service is destroyed and the chat thread closed. The tests
 * dial from the keypad, by broadcast and from the call log. They also read and delete rows on both
 * log tabs, check a missed call's options and rate, and switch the account off in settings before
 * registering a calling card.
 */
package com.LorreTix.ui;

import static com.LorreTix.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.api.SipCallSession;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.service.SipService;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.Proc_Connect_xmpp_Thread;
import com.LorreTix.utils.httpgetdataserver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A call from the dialer, the call log, the settings list; the SIP engine is the pjsua stand-in. */
@RunWith(AppTestRunner.class)
public class CallTest {

    /**
     * The controller is kept so that stop() can destroy the same service instance the setup
     * created.
     */
    private ServiceController<SipService> sip;
    private SipService service;
    private Activity home;

    /** Sign-up through the login screen, then home with the SIP service Android starts for it. */
    @Before
    public void signUpAndStart() {
        // sip_connect is static and becomes true on registration. Clearing it first makes the wait
        // at the end of setup observe this test's registration and not one left by an earlier
        // test.
        GetPhoneBook.sip_connect = false; // as at the app's start
        // The phone book gets three name and number pairs. Cal Ong's 60456 is the number the call
        // log later shows by name, and Bob Tan's number is later used for a missed call.
        Host.phoneContacts("Ann Lee", "60123510001", "Bob Tan", "60123510002", "Cal Ong", "60456");
        Host.backend();
        Host.bindable(httpgetdataserver.class);
        startup launcher = Robolectric.buildActivity(startup.class).setup().get();
        // The launcher's start intent is only peeked, not consumed, so openNext can still take it.
        // The same intent is handed back with the login result.
        Intent signUp = shadowOf(launcher).peekNextStartedActivity();
        login screen = (login) Host.openNext(launcher);
        ((EditText) screen.findViewById(R.id.edittext_entry_phone)).setText("123500001");
        screen.findViewById(R.id.Sendtoreq_http_one).performClick();
        // The backend holds an SMS code for 60/123500001 only once the first button's request has
        // reached it.
        Host.idleUntil(() -> Host.backend().lastSmsCode("60", "123500001") != null);
        // The pause sleeps in real time and also advances the looper, because the app's double-tap
        // guard reads the wall clock; 850 ms clears its window.
        Host.pause(Duration.ofMillis(850));
        ((EditText) screen.findViewById(R.id.vrfcode_edt)).setText(Host.backend().lastSmsCode("60", "123500001"));
        screen.findViewById(R.id.Sendtoreq_http_two).performClick();
        // The login screen finishes itself once verification succeeds, which is the sign that the
        // sign-up is through.
        Host.idleUntil(screen::isFinishing);
        // Robolectric does not route results between activities, so the login screen's result
        // intent is delivered to the launcher by hand, with result code 18. The launcher then
        // starts home.
        shadowOf(launcher).receiveResult(signUp, 18, shadowOf(screen).getResultIntent());
        home = Host.openNext(launcher);

        // SipHome.serviceIntent is static. Building the service from it and sending a start
        // command plays the part of Android starting the service for home.
        sip = Robolectric.buildService(SipService.class, SipHome.serviceIntent).create().startCommand(0, 1);
        service = sip.get();
        Host.idleUntil(() -> GetPhoneBook.sip_connect); // registered: free and paid calls offered
    }

    @After
    public void stop() {
        sip.destroy();
        Proc_Connect_xmpp_Thread.close();
    }

    /** Waits for the call in progress to connect, then the far end hangs up. */
    private SipCallSession connectedThenHungUp() {
        // A call must both be in progress and have reached CONFIRMED. The first clause also guards
        // the second against a null session while the call is still being set up.
        Host.idleUntil(() -> service.pjService.getActiveCallInProgress() != null
                && service.pjService.getActiveCallInProgress().getCallState() == SipCallSession.InvState.CONFIRMED);
        SipCallSession call = service.pjService.getActiveCallInProgress();
        // The far end hangs up through pjsua.remote_hangup with the session's call id. The call is
        // over once no call is left in progress.
        pjsua.remote_hangup(call.getCallId());
        Host.idleUntil(() -> service.pjService.getActiveCallInProgress() == null);
        return call;
    }

    private ListView callLog() {
        // radio_button0 on home opens the call log. The All list fills after the screen opens, so
        // the helper waits for an adapter with rows.
        Activity log = open(home, R.id.radio_button0);
        ListView all = (ListView) log.findViewById(R.id.history_lv_all);
        Host.idleUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() > 0);
        return all;
    }

    @Test
    public void callFromTheDialerConnectsEndsAndIsLogged() {
        Activity dialer = open(home, R.id.radio_button1);
        // The keys 0, 1, 2 and 3 type 0123, and the remote contact later starts with exactly these
        // digits, leading 0 kept.
        for (int digit : new int[] { R.id.button0, R.id.button1, R.id.button2, R.id.button3 }) {
            dialer.findViewById(digit).performClick();
        }
        dialer.findViewById(R.id.dialButton).performClick();
        SipCallSession call = connectedThenHungUp();
        // The dialed number reaches pjsua unchanged, addressed to the local server at 127.0.0.1.
        assertTrue(call.getRemoteContact(), call.getRemoteContact().startsWith("<sip:0123@127.0.0.1"));
        assertEquals(1, callLog().getAdapter().getCount());
    }

    @Test
    public void callLogCallsBackShowsDetailsAndDeletes() {
        // This call is placed by broadcast to the home process instead of from the dialer, for
        // number 0456 with calltype 2.
        Intent dial = new Intent(SipService.ACTION_HOME_PROCESS_MAKE_CALL);
        dial.putExtra("number", "0456");
        dial.putExtra("calltype", "2");
        home.sendBroadcast(dial);
        connectedThenHungUp();

        ListView all = callLog();
        View row = all.getAdapter().getView(0, null, all);
        // Tapping the first log row opens an options dialog, read through ShadowDialog, rather
        // than a new screen.
        all.performItemClick(row, 0, all.getAdapter().getItemId(0));
        View paid = ShadowDialog.getLatestDialog().findViewById(R.id.call_process_paid_call);
        assertTrue(paid.isEnabled()); // the account is registered
        paid.performClick();
        String called = connectedThenHungUp().getRemoteContact();
        // The paid call goes to 60456: the logged 0456 is dialed with the country code 60 in place
        // of its leading 0.
        assertTrue(called, called.startsWith("<sip:60456@"));
        ListView again = all; // the open log shows the call that just ended, named from the phone book
        // The count of 2 is the broadcast call plus the paid call back.
        Host.idleUntil(() -> again.getAdapter().getCount() == 2);
        // Row 0 is the newest call, shown as Cal Ong because 60456 matches that phone-book entry.
        assertEquals("Cal Ong", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.line1)).getText().toString());

        again.getAdapter().getView(0, null, again).findViewById(R.id.show_details).performClick();
        Intent details = shadowOf((Activity) again.getContext()).getNextStartedActivity();
        assertEquals(briefint.class.getName(), details.getComponent().getClassName());
        // The number may arrive in either the username or the Outcallnum extra, so the two are
        // joined before the check.
        assertTrue((details.getStringExtra("username") + details.getStringExtra("Outcallnum")).contains("60456"));

        again.getAdapter().getView(0, null, again).performLongClick();
        // The long press opens the delete dialog, and the pause keeps the delete tap beyond the
        // log's double-tap window.
        Host.pause(Duration.ofMillis(850));
        ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
        Host.idleUntil(() -> again.getAdapter().getCount() == 1);

        // a call missed with the log open shows on both tabs; a delete on the Missed tab clears it from both
        Activity log = (Activity) again.getContext();
        ListView missed = (ListView) log.findViewById(R.id.history_lv_miss);
        assertEquals(0, missed.getAdapter().getCount());
        // An incoming call from Bob Tan's number, hung up before it is answered, becomes a missed
        // call. remote_incoming_call returns the id that remote_hangup needs.
        pjsua.remote_hangup(pjsua.remote_incoming_call(pjsua.pjsua_acc_get_default(), "<sip:60123510002@127.0.0.1>"));
        // All goes from 1 to 2, because one of its two rows was deleted above, and Missed goes
        // from 0 to 1.
        Host.idleUntil(() -> missed.getAdapter().getCount() == 1 && again.getAdapter().getCount() == 2);
        // history_miss switches to the Missed tab, and only then is its list visible.
        log.findViewById(R.id.history_miss).performClick();
        assertEquals(View.VISIBLE, missed.getVisibility());
        Host.pause(Duration.ofMillis(850));
        missed.getAdapter().getView(0, null, missed).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
        // One delete on the Missed tab removes the call from both lists, so All falls back to 1.
        Host.idleUntil(() -> missed.getAdapter().getCount() == 0 && again.getAdapter().getCount() == 1);
    }

    /** A missed call's options dial the number with the country code in place of its leading 0, and show its rate. */
    @Test
    public void missedCallOptionsDialWithTheCountryCodeAndShowTheRate() {
        open(home, R.id.radio_button1); // the dialer fetches the balance, and with it the session token rates need
        PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(home);
        // The rate lookup needs the SSOToken that the dialer's balance fetch leaves in prefs, so
        // the test waits until it is stored.
        Host.idleUntil(() -> prefs.getPreferenceStringValue("SSOToken", "").length() > 0);
        Activity log = open(home, R.id.radio_button0);
        ListView missed = (ListView) log.findViewById(R.id.history_lv_miss);
        Host.idleUntil(() -> missed.getAdapter() != null);
        // The caller 0123005555 carries a leading 0. The options dialog then shows 60123005555,
        // with the 0 replaced by the user's country code 60.
        pjsua.remote_hangup(pjsua.remote_incoming_call(pjsua.pjsua_acc_get_default(), "<sip:0123005555@127.0.0.1>"));
        Host.idleUntil(() -> missed.getAdapter().getCount() == 1);
        log.findViewById(R.id.history_miss).performClick();
        Host.pause(Duration.ofMillis(850));
        // A plain tap on a missed row opens the options dialog; the pause before it clears the
        // double-tap window.
        missed.getAdapter().getView(0, null, missed).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("60123005555", ((EditText) options.findViewById(R.id.call_process_usernumber)).getText().toString());
        // The rate comes from the backend after the dialog is open, so its text is polled until it
        // ends with /min.
        Host.idleUntil(() -> ((TextView) options.findViewById(R.id.call_process_rate)).getText().toString().endsWith("/min"));
    }

    /** The settings list, the account's registration shown and switched off, a calling card. */
    @Test
    public void settingsListShowsRegistrationTogglesItAndRegistersACallingCard() {
        // Settings (radio_button4), then acountnumber, open the account list. Row 0 shows the
        // account's registration status.
        Activity prefs = open(open(home, R.id.radio_button4), R.id.acountnumber);
        ListView rows = (ListView) prefs.findViewById(R.id.setting_list);
        View status = rows.getAdapter().getView(0, null, rows);
        assertEquals(prefs.getString(R.string.acct_registered), ((TextView) status.findViewById(android.R.id.summary)).getText().toString());

        // Tapping the row's icon switches the account off. Each poll reopens the database and
        // reads the first account's active flag until it is false.
        status.findViewById(R.id.icon).performClick();
        Host.idleUntil(() -> {
            DBAdapter db = new DBAdapter(prefs).open();
            boolean active = db.getListAccounts().get(0).active;
            db.close();
            return !active;
        });
        assertEquals(prefs.getString(R.string.acct_unregistered), ((TextView) status.findViewById(android.R.id.summary)).getText().toString());
        Host.idleUntil(() -> !GetPhoneBook.sip_connect); // no free or paid calls offered

        // The calling-card row is found by its title, not by a fixed position. card stays -1 if no
        // title matches, and if several match, the last one wins.
        int card = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (prefs.getString(R.string.calllingcard_name).equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                card = i;
            }
        }
        // A null view is enough for performItemClick, because the list's listener uses only the
        // position to open the calling-card screen.
        rows.performItemClick(null, card, card);
        Activity callingCard = Host.openNext(prefs);
        ((EditText) callingCard.findViewById(R.id.edittext_entry_callingcard)).setText(Host.backend().mintCallingCard("5.00"));
        callingCard.findViewById(R.id.callingcard_send).performClick();
        // The welcome dialog is recognised by its welcom_msg_show view, since other dialogs may be
        // the latest while the request is under way. Its text ends with the card's amount.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.welcom_msg_show) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welcom_msg_show)).getText().toString().endsWith("5.00"));
    }
}
