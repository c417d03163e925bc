package com.LorreTix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.android.vending.billing.PlayStoreBilling;

/**
 * Buys call credit through the app store's in-app billing and shows whether it was paid.
 */
public class Purchase extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "Purchase";
	/** The store's product that is call credit. */
	private static final String CALL_CREDIT = "call_credit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.purchase).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.go_back) {
			finish();
			return;
		}
		int result = PlayStoreBilling.purchase(this, CALL_CREDIT);
		Log.d(THIS_FILE, "purchase result " + result);
		((TextView) findViewById(R.id.purchase_result)).setText(
				result == PlayStoreBilling.RESULT_OK ? R.string.purchase_paid : R.string.purchase_unpaid);
	}
}
