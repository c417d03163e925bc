/*
 * Checks launch routing and the home screen. With no stored username, startup starts login. A
 * second launch in the same test checks that the country table holds code 60 only once, as
 * Malaysia. A stored username sends startup straight to SipHome and finishes it. The home test
 * checks the tab bar and that back must be pressed twice to close.
 */
package com.LorreTix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.LorreTix.AppTestRunner;
import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.PreferencesProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launch and home. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void newUserGetsSignUpAndCountryListOnce() {
        startup first = Robolectric.buildActivity(startup.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());

        // After a second launch, the count for code 60 must still be 1.
        Robolectric.buildActivity(startup.class).setup();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor countries = db.GetCountryCode_By_code("60");
        assertEquals(1, countries.getCount());
        countries.moveToFirst();
        // Column 1 of the row holds the country name.
        assertEquals("Malaysia", countries.getString(1));
        countries.close();
        db.close();
    }

    @Test
    public void signedInUserGoesHome() {
        // Storing a username alone is enough for startup to go home here.
        new PreferencesProviderWrapper(RuntimeEnvironment.getApplication()).setPreferenceStringValue("username", "61230001");
        startup launcher = Robolectric.buildActivity(startup.class).setup().get();
        assertEquals(SipHome.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void homeShowsFiveTabsAndBackTwiceCloses() {
        Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio);
        assertEquals(5, tabs.getChildCount());
        assertEquals(home.getString(R.string.homemain_tabhost_chat),
                ((RadioButton) home.findViewById(R.id.radio_button3)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.radio_button4).getVisibility());

        // The first back press must leave home open, and the second closes it. Idling the main
        // looper after each press runs posted work before the check.
        home.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
