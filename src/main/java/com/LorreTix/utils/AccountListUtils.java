package com.LorreTix.utils;

import android.content.Context;
import android.graphics.Color;

import com.LorreTix.R;
import com.LorreTix.api.ISipService;
import com.LorreTix.api.SipProfile;
import com.LorreTix.ui.GetPhoneBook;

import java.lang.reflect.Method;

/**
 * The registration status of an account as the settings list shows it.
 */
public class AccountListUtils {
	private static final String THIS_FILE = "AccountListUtils";
	/** The SIP code of a successful registration. */
	public static final int REGISTERED_CODE = 200;

	/** What getAccountDisplay found: a label from the acct_* strings, a colour, an indicator and the raw status. */
	public static final class AccountStatusDisplay {
		/** acct_registered, acct_unregistered or acct_inactive. */
		public String statusLabel;
		public int statusColor;
		/** The drawable of the status dot: ic_green registered, ic_red not registered, blue2 inactive. */
		public int checkBoxIndicator;
		/** The registrar's reason text, "" when unknown. */
		public String statusText = "";
		/** The registrar's SIP code (200 registered), -1 when unknown. */
		public int statusCode = -1;
	}

	/**
	 * The status of the account with this database id. The live state comes from the SIP
	 * service's getSipProfileState(int) (its isActive, getStatusCode, getStatusText); with no
	 * service, or no such state, the cached account's active flag decides between "not
	 * registered" and "inactive".
	 */
	public static AccountStatusDisplay getAccountDisplay(Context context, ISipService service, int accountId) {
		AccountStatusDisplay display = new AccountStatusDisplay();
		Object state = profileState(service, accountId);
		boolean active;
		if (state != null) {
			active = Boolean.TRUE.equals(call(state, "isActive"));
			Object code = call(state, "getStatusCode");
			Object text = call(state, "getStatusText");
			display.statusCode = code instanceof Integer ? (Integer) code : -1;
			display.statusText = text == null ? "" : text.toString();
		} else {
			SipProfile account = GetPhoneBook.GetAccount(accountId);
			active = account != null && account.active;
		}
		if (!active) {
			display.statusLabel = context.getString(R.string.acct_inactive);
			display.statusColor = Color.GRAY;
			display.checkBoxIndicator = R.drawable.blue2;
		} else if (display.statusCode == REGISTERED_CODE) {
			display.statusLabel = context.getString(R.string.acct_registered);
			display.statusColor = Color.rgb(0x00, 0xc8, 0x53);
			display.checkBoxIndicator = R.drawable.ic_green;
		} else {
			display.statusLabel = context.getString(R.string.acct_unregistered);
			display.statusColor = Color.rgb(0xd5, 0x00, 0x00);
			display.checkBoxIndicator = R.drawable.ic_red;
		}
		Log.d(THIS_FILE, "account " + accountId + " " + display.statusLabel + " code:" + display.statusCode);
		return display;
	}

	/** service.getSipProfileState(accountId), or null without a service or such a method. */
	private static Object profileState(ISipService service, int accountId) {
		if (service == null) {
			return null;
		}
		try {
			Method m = service.getClass().getMethod("getSipProfileState", int.class);
			return m.invoke(service, accountId);
		} catch (Exception e) {
			Log.e(THIS_FILE, "no profile state for " + accountId, e);
			return null;
		}
	}

	private static Object call(Object target, String name) {
		try {
			return target.getClass().getMethod(name).invoke(target);
		} catch (Exception e) {
			return null;
		}
	}
}
