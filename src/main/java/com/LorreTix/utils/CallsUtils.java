/*
 * Turns a call session's numeric invite state into a localized label read from the app's string
 * resources through the given context.
 */
package com.LorreTix.utils;

import android.content.Context;

import com.LorreTix.R;
import com.LorreTix.api.SipCallSession;

public class CallsUtils {

	public static final String getStringCallState(SipCallSession callInfo, Context ctxt) {
		
		String callStateTxt = "";
		
		// Invite states as numbered by the call session
		switch (callInfo.getCallState()) {
		// States 0 through 6 each map to exactly one resource; any other value yields an empty
		// string, never null.
		case 0:
			callStateTxt = ctxt.getString(R.string.call_state_null);
			break;
		case 2:
			callStateTxt = ctxt.getString(R.string.call_state_incoming);
			break;
		case 1:
			callStateTxt = ctxt.getString(R.string.call_state_calling);
			break;
		case 3:
			callStateTxt = ctxt.getString(R.string.call_state_early);
			break;
		case 4:
			callStateTxt = ctxt.getString(R.string.call_state_connecting);
			break;
		case 5:
			callStateTxt = ctxt.getString(R.string.call_state_confirmed);
			break;
		case 6:
			callStateTxt = ctxt.getString(R.string.call_state_disconnected);
			break;
		default:
			callStateTxt = "";
			break;
		}
		return callStateTxt;
	}

}
