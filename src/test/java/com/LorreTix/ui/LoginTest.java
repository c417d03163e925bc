/*
 * Covers sign-up from first launch. The startup activity starts the login screen, and the phone
 * number is sent to request a code. The code is then entered by hand or arrives in an SMS_RECEIVED
 * broadcast. openSignUp keeps the intent startup sent so assertSignedIn can hand login's result
 * back to startup. assertSignedIn checks the outcome in the result code, the stored preferences
 * and the single account row in the database.
 */
package com.LorreTix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.api.SipProfile;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import operator.OperatorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up through login, and the SMS that fills the code. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Backend handle used to read the code it last sent by SMS for a number.
     */
    private OperatorServer backend;
    private startup launcher;
    private Intent signUp;
    private login screen;

    @Before
    public void openSignUp() {
        backend = Host.backend();
        Host.bindable(httpgetdataserver.class);
        launcher = Robolectric.buildActivity(startup.class).setup().get();
        // peek leaves the started intent queued for Host.openNext below; it is kept so
        // assertSignedIn can return the login result against it.
        signUp = shadowOf(launcher).peekNextStartedActivity();
        screen = (login) Host.openNext(launcher);
    }

    /**
     * Types the number and taps the first send button. The code entry area becoming visible marks
     * the request as answered.
     */
    private void requestCode(String phone) {
        ((EditText) screen.findViewById(R.id.edittext_entry_phone)).setText(phone);
        screen.findViewById(R.id.Sendtoreq_http_one).performClick();
        Host.idleUntil(() -> screen.findViewById(R.id.smsvrfcode_scl).getVisibility() == View.VISIBLE);
    }

    /**
     * Waits 850 ms before typing the code, then taps the second send button.
     */
    private void submitCode(String code) {
        Host.pause(Duration.ofMillis(850));
        ((EditText) screen.findViewById(R.id.vrfcode_edt)).setText(code);
        screen.findViewById(R.id.Sendtoreq_http_two).performClick();
    }

    private void assertSignedIn(String phone) {
        // On success, login finishes itself with result code 18.
        Host.idleUntil(() -> screen.isFinishing());
        assertEquals(18, shadowOf(screen).getResultCode());
        PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(screen);
        assertEquals(phone, prefs.getPreferenceStringValue("username"));
        // The saved country code is 60 even when the typed number has a leading 0: the first test
        // types 0123450001 and expects 123450001 as the username.
        assertEquals("60", prefs.getPreferenceStringValue("countrycode"));
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        List<SipProfile> accounts = db.getListAccounts();
        db.close();
        assertEquals(1, accounts.size());
        // The SIP account stores the country code plus the number as its username, and the saved
        // SIP password in its data field.
        assertEquals("60" + phone, accounts.get(0).username);
        assertEquals(prefs.getPreferenceStringValue("sipPassword"), accounts.get(0).data);

        // Feeds login's result back to the launcher as the answer to the captured intent; startup
        // must then start SipHome.
        shadowOf(launcher).receiveResult(signUp, 18, shadowOf(screen).getResultIntent());
        assertEquals(SipHome.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsServerTextThenRightCodeSignsUp() {
        requestCode("0123450001");
        // A wrong code shows the server's text in a LoginErrorshowDialog. After it is dismissed,
        // the real code still works on the same screen.
        submitCode("999999x");
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginErrorshowDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Invalid verification code",
                ((TextView) error.findViewById(R.id.error_msg_show)).getText().toString());
        error.dismiss();

        submitCode(backend.lastSmsCode("60", "123450001"));
        assertSignedIn("123450001");
    }

    @Test
    public void smsWithTheCodeSignsIn() {
        requestCode("123450002");
        // The broadcast carries one PDU in "pdus"; the screen must pick the code out of the text
        // and sign in without a tap.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {
                deliverPdu("Your verification code: " + backend.lastSmsCode("60", "123450002")) });
        screen.sendBroadcast(sms);
        assertSignedIn("123450002");
    }

    /** A GSM SMS-DELIVER PDU (7-bit text from +60123) as the phone's radio hands it over. */
    private static byte[] deliverPdu(String text) {
        // Fixed header bytes come first, then the packed text. The header's last byte is the
        // character count, not the byte count.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        int[] head = { 0x00, 0x04, 0x05, 0x91, 0x06, 0x21, 0xF3, 0x00, 0x00,
                0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00, text.length() };
        for (int b : head) {
            pdu.write(b);
        }
        // Packs each 7-bit character low bits first: buffer holds bits not yet written and bits
        // counts them. For "Yo", Y (0x59) fills 7 bits. o (0x6F) shifted by 7 makes buffer 0x37D9
        // with 14 bits, so 0xD9 is written and 0x37 is left with 6 bits.
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            // Masking with 0x7F keeps only 7 bits, so any character above 127 loses its high bits.
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        // Writes leftover bits as a final zero-padded byte; for "Yo" that byte is 0x37.
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }
}
