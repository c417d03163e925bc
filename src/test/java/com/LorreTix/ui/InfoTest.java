/*
 * Checks the callback, voice settings, invite, referral, SMS package, help page and quick tour
 * screens by opening each from the settings screen and asserting on its views, started intents,
 * dialogs or web views. Every test first calls openSettings, and each test uses a different phone
 * number. Waiting and text reads come from helpers in CreditTest and SettingsTest.
 * Host.open(activity, id) reaches the next screen in each chain, so deeper screens are reached by
 * nesting those calls.
 */
package com.LorreTix.ui;

import static com.LorreTix.Host.open;
import static com.LorreTix.ui.CreditTest.awaitMessage;
import static com.LorreTix.ui.SettingsTest.awaitText;
import static com.LorreTix.ui.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Callback, voice settings, invite, referral, SMS package, web pages, quick tour. */
@RunWith(AppTestRunner.class)
public class InfoTest {

    /**
     * The settings activity that openSettings opens; each test reaches its screens from here.
     */
    private Activity settings;

    /**
     * Signs in with country code 60 and the given phone and makes the backend service bindable. It
     * then opens settings from the home screen's fourth tab. The wait on the "Balance: " prefix
     * returns only once the balance text has been set, so no test reads the screen before it is
     * filled.
     */
    private void openSettings(String phone) {
        Host.signedIn("60", phone);
        Host.bindable(httpgetdataserver.class);
        Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
        home.findViewById(R.id.radio_button4).performClick();
        settings = Host.openNext(home);
        Host.idleUntil(() -> text(settings, R.id.acc_balance).startsWith("Balance: "));
    }

    /**
     * Reads the last URL that the shadowed WebView with the given id was asked to load; the cast
     * fails if that view is not a WebView.
     */
    private static String loadedUrl(Activity page, int webView) {
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void callbackShowsTheRateAndRequestsTheCall() {
        // The account is signed in and credited before openSettings, which signs in again with the
        // same number.
        Host.signedIn("60", "123480001");
        Host.credit("60", "123480001", "5.00");
        openSettings("123480001");
        // Callback is two screens deep: settings, then the hub behind the promotion plan row, then
        // the callback screen.
        Activity callback = open(open(settings, R.id.setting_promotionplan_layout), R.id.advancesetting_callback);
        ((EditText) callback.findViewById(R.id.edittext_entry_callingnumber)).setText("441234567890");
        ((EditText) callback.findViewById(R.id.edittext_callback_calling)).setText("60123480001");

        // Checking the rate must show 0.08 per minute before the call request is sent; the send is
        // then expected to show the callback_success text.
        callback.findViewById(R.id.callback_Check_rate).performClick();
        awaitText(callback, R.id.textView_allback_rate_show, "Rate per minute: 0.08");
        callback.findViewById(R.id.callback_CallBack_Send).performClick();
        awaitText(callback, R.id.textView_allback_sending, callback.getString(R.string.callback_success));
    }

    @Test
    public void voiceSettingsAreKeptAndCallForwardIsShown() {
        openSettings("123480002");
        // Sends request 63 with this number, a forward target and flag 1. The voice screen opened
        // below is then expected to show that target and a checked landline-only box.
        Host.request("63&p1=123480002&p2=60111222333&p3=1");
        Activity hub = open(settings, R.id.setting_promotionplan_layout);
        Activity voice = open(hub, R.id.advancesetting_void);
        awaitText(voice, R.id.voipsetting_callforwardto, "60111222333");
        assertTrue(((CompoundButton) voice.findViewById(R.id.voip_landline_only)).isChecked());

        CompoundButton ringer = (CompoundButton) voice.findViewById(R.id.setting_ringer);
        // The ringer check is flipped from whatever state it starts in, so the test holds either
        // way. The stored "ring" preference must follow at once, "1" for on and "0" for off.
        boolean wasOn = ringer.isChecked();
        ringer.setChecked(!wasOn);
        assertEquals(wasOn ? "0" : "1", new PreferencesProviderWrapper(voice).getPreferenceStringValue("ring"));
        // Finishing and reopening the voice screen shows that the flipped ringer state survives
        // into a fresh screen.
        voice.finish();
        voice = open(hub, R.id.advancesetting_void);
        assertEquals(!wasOn, ((CompoundButton) voice.findViewById(R.id.setting_ringer)).isChecked());
    }

    @Test
    public void inviteShowsBalanceAndSendsBySmsOrEmail() {
        openSettings("123480003");
        Activity invite = open(settings, R.id.invite_to_chat);
        // A new account with no credit shows 0.00.
        awaitText(invite, R.id.acc_balance, "Balance: 0.00");
        invite.findViewById(R.id.send_sms).performClick();
        // The SMS invite must start an ACTION_SENDTO intent whose sms_body extra is the invite
        // text.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(invite.getString(R.string.emailscontext), sms.getStringExtra("sms_body"));
        invite.findViewById(R.id.send_email).performClick();
        // For email, the started intent wraps the email intent in EXTRA_INTENT, and that inner
        // intent must carry the same invite text.
        Intent email = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(invite.getString(R.string.emailscontext), email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void referralShowsCodeAndCreditsAndSharesTheCode() {
        openSettings("123480004");
        // The code is read from the backend for this number, so the screen must show exactly that
        // value.
        String code = Host.referralCode("60", "123480004");
        Activity referral = open(settings, R.id.setting_buy_layout);
        awaitText(referral, R.id.referral_code, code);
        // The two credit texts must mention $1.00 and $0.50; only containment is checked, not the
        // full wording.
        assertTrue(text(referral, R.id.yourcredit).contains("$1.00"));
        assertTrue(text(referral, R.id.theycredit).contains("$0.50"));
        referral.findViewById(R.id.refferral_invite_share).performClick();
        Intent share = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void smsPackageOfferIsBoughtFromTheBalance() {
        Host.signedIn("60", "123480005");
        // 10.00 of credit is enough to cover the $1.00 package price asserted below.
        Host.credit("60", "123480005", "10.00");
        openSettings("123480005");
        Activity sms = open(settings, R.id.setting_sms_layout);
        // Waits for the rate text, which shows the screen has loaded, before an offer is picked.
        Host.idleUntil(() -> text(sms, R.id.smsrate).contains("0.05"));
        // Tapping the 5-day option opens a confirm dialog. Its OK button buys the package, and the
        // result comes back as a message read through CreditTest's awaitMessage.
        sms.findViewById(R.id.days5).performClick();
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show);
        assertEquals("Buy this unlimited SMS package for $1.00?", offer.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_ok).performClick();
        assertTrue(awaitMessage().startsWith("Unlimited SMS active until"));
    }

    @Test
    public void helpPagesOpenTheirAddresses() {
        openSettings("123480006");
        Activity terms = open(settings, R.id.setting_pbx_layout);
        assertEquals(terms.getString(R.string.termsofserviceurl), loadedUrl(terms, R.id.webview));
        Activity about = open(settings, R.id.setting_notify_layout);
        assertEquals(about.getString(R.string.aboutus), loadedUrl(about, R.id.webview));
        // The about text must end with the version string.
        assertTrue(text(about, R.id.support_text).endsWith("Version 1.0"));

        // The agreement and help screens are reached through the hub. Privacy is one level
        // further, under help. The agreement page uses a differently named web view.
        Activity hub = open(settings, R.id.setting_promotionplan_layout);
        Activity agreement = open(hub, R.id.advancesetting_personal);
        assertEquals(hub.getString(R.string.termsofserviceurl), loadedUrl(agreement, R.id.webview_support));
        Activity help = open(hub, R.id.advancesetting_log_email_layout);
        Activity privacy = open(help, R.id.advancesetting_void4);
        assertEquals(help.getString(R.string.Privacyitem), loadedUrl(privacy, R.id.webview));
    }

    @Test
    public void quickTourPagesThroughFourPages() {
        openSettings("123480007");
        Activity tour = open(settings, R.id.setting_phonecard_register_layout);
        ViewPager pages = (ViewPager) tour.findViewById(R.id.imageview_viewflipper);
        // The tour has four pages. After jumping to index 3, the last one, the wait lets the pager
        // create that page's text view before it is read.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        Host.idleUntil(() -> tour.findViewById(R.id.frwel_txt4) != null);
        assertEquals(tour.getString(R.string.wel_txt6), text(tour, R.id.frwel_txt4));
    }
}
