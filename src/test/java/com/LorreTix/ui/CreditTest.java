/*
 * Robolectric tests for the credit screens: voucher top-up, credit transfer, airtime, top-up
 * history, referral codes, card and PayPal balance screens, service unbinding, and news. Each test
 * signs a user in and often credits them through Host. It then reaches a screen via
 * openFromSettings or openFromTopUp, which first wait for the hub to show a balance. Actions run
 * against the backend that Host exposes. Results are read from the message dialog by awaitMessage,
 * which dismisses it so that the next call waits for a fresh dialog. Times are advanced explicitly
 * so that delayed loads and replies arrive.
 */
package com.LorreTix.ui;

import static com.LorreTix.ui.SettingsTest.awaitText;
import static com.LorreTix.ui.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.AutoCompleteTextView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.topcallshowDialog;
import com.LorreTix.utils.httpgetdataserver;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Voucher, transfer, airtime, history, a friend's referral code, balance screens, news. */
@RunWith(AppTestRunner.class)
public class CreditTest {

    /** Home, Settings, then (once the hub shows the balance) a row of the hub, as the signed-in user goes. */
    static Activity openFromSettings(int row) {
        // Registered here, so every test that navigates through this helper has the HTTP service
        // available.
        Host.bindable(httpgetdataserver.class);
        Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
        // The fourth home tab opens Settings.
        home.findViewById(R.id.radio_button4).performClick();
        Activity settings = Host.openNext(home);
        // The hub stores the session token from its balance reply, and stops listening once hidden.
        Host.idleUntil(() -> !text(settings, R.id.acc_balance).isEmpty());
        settings.findViewById(row).performClick();
        return Host.openNext(settings);
    }

    /** A row of the top-up hub, once it has shown the balance (and stored the session token). */
    static Activity openFromTopUp(String balance, int row) {
        Activity topUp = openFromSettings(R.id.register_acc);
        // Waits for the top-up hub's own balance text before any row is tapped, for example
        // "Balance: 0.00".
        awaitText(topUp, R.id.acc_balance, "Balance: " + balance);
        topUp.findViewById(row).performClick();
        return Host.openNext(topUp);
    }

    static String awaitMessage() {
        // Waits for a dialog that is showing. Because the previous dialog was dismissed, a second
        // call cannot return the old message.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(R.id.error_msg_show)).getText().toString();
        shown.dismiss();
        return message;
    }

    /**
     * Splits the PIN across three fields as 4, 4 and the rest, so a 12-character PIN fills 4/4/4.
     * A PIN shorter than 8 characters would make substring throw.
     */
    private static void enterPin(Activity card, String pin) {
        ((EditText) card.findViewById(R.id.pin_number_txt)).setText(pin.substring(0, 4));
        ((EditText) card.findViewById(R.id.pin_number_txt2)).setText(pin.substring(4, 8));
        ((EditText) card.findViewById(R.id.pin_number_txt3)).setText(pin.substring(8));
        card.findViewById(R.id.topup_submit).performClick();
    }

    @Test
    public void voucherTopsUpOnceAndAUsedPinShowsTheError() {
        Host.signedIn("60", "123470001");
        Activity card = openFromTopUp("0.00", R.id.setting_setting_layout);
        awaitText(card, R.id.acc_balance, "Balance: 0.00");
        // Minted only after the card screen shows 0.00, so the top-up is the only change to the
        // balance.
        String pin = Host.backend().mintVoucher("10.00");

        enterPin(card, pin);
        assertEquals("Top-up successful. Your balance is now 10.00.", awaitMessage());
        assertEquals("Balance: 10.00", text(card, R.id.acc_balance));
        // A successful top-up clears the first PIN field.
        assertEquals("", text(card, R.id.pin_number_txt));

        enterPin(card, pin);
        assertEquals("This PIN has already been used", awaitMessage());
        // After the failure the submit button is enabled again, and the balance is left at 10.00.
        assertTrue(card.findViewById(R.id.topup_submit).isEnabled());
        assertEquals("Balance: 10.00", text(card, R.id.acc_balance));
    }

    @Test
    public void creditTransferMovesCreditToAnotherUser() {
        Host.signedIn("60", "123470003");
        // The later sign-in is the sender. Its 5.00 becomes 3.00 after sending 2, while 123470003
        // only has to exist.
        Host.signedIn("60", "123470002");
        Host.credit("60", "123470002", "5.00");
        Activity transfer = openFromSettings(R.id.credittransfer_layout);
        Host.advance(Duration.ofMillis(300));
        ((TextView) transfer.findViewById(R.id.conutrycode_name)).setText("Malaysia+60");
        ((EditText) transfer.findViewById(R.id.mobilenumber)).setText("123470003");
        ((EditText) transfer.findViewById(R.id.topupamout)).setText("2");
        // The country is given as the name followed by "+60" in the country field, and the amount
        // as a whole number.
        transfer.findViewById(R.id.mobileairtime_submit).performClick();
        Host.advance(Duration.ofMillis(300));
        assertEquals("Credit transferred. Your balance is now 3.00.", awaitMessage());
    }

    @Test
    public void historyListsTopUpsAndShowsOneInDetail() {
        Host.signedIn("60", "123470004");
        Host.credit("60", "123470004", "7.50");
        Activity history = openFromTopUp("7.50", R.id.topuphistory_layout);
        ListView list = (ListView) history.findViewById(R.id.history_topup);
        Host.advance(Duration.ofMillis(300));
        // The history loads after the delay, and exactly one row is expected for the one 7.50
        // credit.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof topcallshowDialog);
        // The date begins with today's ISO date, so the entry comes from this run's credit.
        assertTrue(((TextView) detail.findViewById(R.id.payhistory_date_txt)).getText().toString().startsWith(LocalDate.now().toString()));
        assertEquals("Voucher top-up", ((TextView) detail.findViewById(R.id.payhistory_des_txt)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.payhistory_amt_txt)).getText().toString().endsWith("7.50"));
    }

    @Test
    public void creditCardAndPaypalScreensShowTheBalance() {
        Host.signedIn("60", "123470005");
        Host.credit("60", "123470005", "4.00");
        awaitText(openFromTopUp("4.00", R.id.setting_buy_layout), R.id.acc_balance, "Balance: 4.00");
        awaitText(openFromTopUp("4.00", R.id.register_acc), R.id.acc_balance, "Balance: 4.00");
    }

    @Test
    public void friendsReferralCodeCreditsBoth() {
        Host.signedIn("60", "123470006");
        String code = Host.referralCode("60", "123470006");
        Host.signedIn("60", "123470007");
        Activity redeem = openFromTopUp("0.00", R.id.referral_code_ly);
        ((EditText) redeem.findViewById(R.id.referralcode)).setText(code);
        redeem.findViewById(R.id.refferal_submit).performClick();
        Host.advance(Duration.ofMillis(300));
        // Redeeming the first user's code gives the second user 0.50, starting from 0.00.
        assertEquals("Referral code accepted. Your balance is now 0.50.", awaitMessage());
    }

    /** Airtime: a number of a listed operator is offered its amounts and topped up; any other is "not valid". */
    @Test
    public void airtimeTopsUpANumberOfAListedOperator() {
        Host.signedIn("60", "123470008");
        Host.credit("60", "123470008", "10.00");
        Activity airtime = openFromTopUp("10.00", R.id.conf_servagree_layout);
        AutoCompleteTextView countries = (AutoCompleteTextView) airtime.findViewById(R.id.conutrycode_name);
        Host.advance(Duration.ofMillis(300));
        // The adapter must exist and the latest dialog must be dismissed, which marks the end of
        // the loading.
        Host.idleUntil(() -> countries.getAdapter() != null && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing()); // catalogue and prefix file loaded
        assertEquals(4, countries.getAdapter().getCount());
        countries.setText("Philippines");
        // Invokes the listener directly for position 0 of the filtered list, after setting the
        // text.
        countries.getOnItemClickListener().onItemClick(null, null, 0, 0);

        EditText number = (EditText) airtime.findViewById(R.id.mobilenumber);
        AutoCompleteTextView amount = (AutoCompleteTextView) airtime.findViewById(R.id.topupamout);
        number.setText("5551234567");
        amount.performClick();
        // 5551234567 matches no listed operator, so tapping the amount field shows the
        // invalid-number message instead of amounts.
        assertEquals(airtime.getString(R.string.numbernnvalid), awaitMessage());

        number.setText("9171234567"); // Globe
        // The Globe number offers two amounts, and the first one is picked.
        assertEquals(2, amount.getAdapter().getCount());
        amount.setText(amount.getAdapter().getItem(0).toString());
        amount.getOnItemClickListener().onItemClick(null, null, 0, 0);
        airtime.findViewById(R.id.mobileairtime_submit).performClick();
        Host.advance(Duration.ofMillis(300));
        // The balance falls from 10.00 to 8.00, so the first amount costs 2.00 of credit.
        assertEquals("100 PHP Globe airtime sent to 9171234567. Your balance is now 8.00.", awaitMessage());
    }

    @Test
    public void aScreenLeftBeforeItsServiceConnectsReleasesIt() throws ClassNotFoundException {
        Host.signedIn("60", "123470012");
        Activity topUp = openFromSettings(R.id.register_acc);
        awaitText(topUp, R.id.acc_balance, "Balance: 0.00");
        // Robolectric's list of the app's bound connections, read again after each screen is torn
        // down.
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        for (int row : new int[] { R.id.conf_servagree_layout, R.id.setting_setting_layout, R.id.topuphistory_layout,
                R.id.referral_code_ly }) {
            topUp.findViewById(row).performClick();
            Intent next = shadowOf(topUp).getNextStartedActivity();
            int before = bound.size();
            // Each screen runs its full lifecycle to destroy before its bind is answered. The
            // bound count must then equal the count taken before, named by class in any failure.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .create().start().resume().pause().stop().destroy(); // back, before the binding is answered
            assertEquals(next.getComponent().getClassName(), before, bound.size());
        }
    }

    @Test
    public void newsListsTheFeedAndOpensAnItem() {
        Host.signedIn("60", "123470009");
        Activity news = openFromTopUp("0.00", R.id.setting_notify_layout);
        ExpandableListView list = (ExpandableListView) news.findViewById(R.id.list);
        Host.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The one feed group holds three items.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));

        list.expandGroup(0);
        View item = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        String title = ((TextView) item.findViewById(R.id.child_text)).getText().toString();
        item.findViewById(R.id.childlayout).performClick();
        Activity page = Host.openNext(news);
        // The opened page shows the tapped item's title as its heading.
        assertEquals(title, text(page, R.id.support_text));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/news/"));
    }

    @Test
    public void storedNewsOfAChannelWithoutATitleOpens() {
        Host.signedIn("60", "123470013");
        Application app = RuntimeEnvironment.getApplication();
        // The stored news is current, so the screen shows it without asking the server again.
        app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE).edit()
                .putString("pubdate", "Mon, 14 Dec 2026").putString("pubdaterss", "Mon, 14 Dec 2026").commit();
        // Writes one stored bulletin directly, before the news screen opens and reads it.
        DBAdapter db = new DBAdapter(app).open();
        HashMap<String, Object> item = new HashMap<>();
        item.put("GroupID", "news90002");
        // The channel title is empty, which is the case this test covers.
        item.put("channelTITLE", "");
        item.put("title", "Welcome");
        item.put("read", 0);
        db.InsertBulletine(item);
        db.close();

        Activity news = openFromTopUp("0.00", R.id.setting_notify_layout);
        ExpandableListView list = (ExpandableListView) news.findViewById(R.id.list);
        Host.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        // The group appears, but its items are not listed.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
