/*
 * Tests for the country-code picker, run over the table that the startup activity seeds. Setup
 * builds startup first, then the picker, and lets 200 ms pass so the list loads. The tests read
 * rows through the adapter, either as inflated views or as Map items with a "number" key. One test
 * filters and picks a country and checks the returned code and name. The other marks a country as
 * a favourite and checks that it is listed first.
 */
package com.LorreTix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The country picker over the table the launcher seeds. */
@RunWith(AppTestRunner.class)
public class CountryCodeTest {

    /**
     * Both fields are assigned in open() before each test.
     */
    private CountryCode_name picker;
    private ListView list;

    @Before
    public void open() {
        // Built only for its side effect of seeding the country table that the picker reads.
        Robolectric.buildActivity(startup.class).setup();
        picker = Robolectric.buildActivity(CountryCode_name.class, new Intent()).setup().get();
        list = (ListView) picker.findViewById(R.id.selectuser_listview);
        // Lets the picker's delayed list load finish before any assertion.
        Host.advance(Duration.ofMillis(200));
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void searchAndPickReturnsTheCode() {
        // The seeded table lists 200 countries before any filter.
        assertEquals(200, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.selectuser_contactindex)).setText("Malay");
        Host.advance(Duration.ofMillis(200));
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the code with a leading "+", while the result extra below carries the bare
        // "60".
        assertEquals("+60", ((TextView) row(0).findViewById(R.id.number)).getText().toString());

        list.performItemClick(row(0), 0, 0);
        assertTrue(picker.isFinishing());
        // Picking a row finishes the picker with result code 100, and puts the code and country
        // name in extras.
        assertEquals(100, shadowOf(picker).getResultCode());
        assertEquals("60", shadowOf(picker).getResultIntent().getStringExtra("countrycode"));
        assertEquals("Malaysia", shadowOf(picker).getResultIntent().getStringExtra("countryname"));
    }

    @Test
    public void favouriteComesFirst() {
        ListAdapter adapter = list.getAdapter();
        // -1 marks "not found". The loop keeps the last row whose number is "81".
        int japan = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("81".equals(((Map<?, ?>) adapter.getItem(i)).get("number"))) {
                japan = i;
            }
        }
        // Japan must not already be first, or the move to the top would prove nothing.
        assertTrue(japan > 0);
        row(japan).findViewById(R.id.copy_to_common).performClick();
        Host.advance(Duration.ofMillis(300));
        // The count goes from 200 to 201, so the favourite is added as an extra top row and the
        // original row stays in place.
        assertEquals(201, list.getAdapter().getCount());
        assertEquals("Japan", name(0));
        assertEquals("81", ((Map<?, ?>) list.getAdapter().getItem(0)).get("number"));
    }
}
