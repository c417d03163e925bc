/*
 * Tests the settings screen, its top-up hub and purchase screen, and the rate list with its
 * country detail. openSettings runs before each test: it signs in with 60 and 123460001, opens
 * settings from the home screen's fourth tab and waits for a zero balance. text and awaitText are
 * static and not private, and InfoTest imports them. awaitText first advances the clock 300 ms so
 * delayed updates can run, then idles until the text matches exactly.
 */
package com.LorreTix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;
import com.LorreTix.utils.httpgetdataserver;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The settings hub, the top-up hub, purchase, rates. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    private Activity settings;

    @Before
    public void openSettings() {
        Host.backend();
        Host.signedIn("60", "123460001");
        Host.bindable(httpgetdataserver.class);
        Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
        home.findViewById(R.id.radio_button4).performClick();
        settings = Host.openNext(home);
        awaitText(settings, R.id.acc_balance, "Balance: 0.00");
    }

    /**
     * Reads a view's text; it throws if the id has no view or the view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void awaitText(Activity a, int id, String expected) {
        Host.advance(Duration.ofMillis(300));
        Host.idleUntil(() -> text(a, id).equals(expected));
    }

    @Test
    public void hubShowsNumberBalanceAndExpiry() {
        assertEquals(mainsetting.class, settings.getClass());
        assertEquals("123460001", text(settings, R.id.acountnumber));
        // The expected date is LocalDate's ISO text for one year after the test's current date.
        assertEquals("Expiry date: " + LocalDate.now().plusYears(1), text(settings, R.id.acc_expiry));
    }

    @Test
    public void topUpHubShowsBalanceAndPurchaseAnswersUnpaid() {
        settings.findViewById(R.id.register_acc).performClick();
        Activity topUp = Host.openNext(settings);
        awaitText(topUp, R.id.acc_balance, "Balance: 0.00");

        topUp.findViewById(R.id.setting_group_layout).performClick();
        Activity purchase = Host.openNext(topUp);
        purchase.findViewById(R.id.purchase).performClick();
        // One tap on purchase must leave the unpaid result string in the result view.
        assertEquals(purchase.getString(R.string.purchase_unpaid), text(purchase, R.id.purchase_result));
    }

    @Test
    public void ratesListSearchesCountriesAndShowsOne() {
        settings.findViewById(R.id.setting_setting_layout).performClick();
        Activity rates = Host.openNext(settings);
        ListView list = (ListView) rates.findViewById(R.id.selectuser_listview);
        // The list fills later, so the test advances time and then waits for more than 10 rows.
        Host.advance(Duration.ofMillis(300));
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10);

        ((EditText) rates.findViewById(R.id.selectuser_contactindex)).setText("Malay");
        Host.advance(Duration.ofMillis(300));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity country = Host.openNext(rates);
        assertEquals("Malaysia", text(country, R.id.conutrycode_name));
        awaitText(country, R.id.home_rate, "0.02");
        assertEquals("0.04", text(country, R.id.mobile_rate));
    }
}
