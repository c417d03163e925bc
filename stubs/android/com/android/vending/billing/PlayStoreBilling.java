package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. It takes no
 * payment, so every purchase answers unpaid (the user cancelled) and nothing is bought.
 */
public class PlayStoreBilling {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	/** Asks the store to sell productId; answers with one of the RESULT_ codes. */
	public static int purchase(Context context, String productId) {
		return RESULT_USER_CANCELED;
	}
}
