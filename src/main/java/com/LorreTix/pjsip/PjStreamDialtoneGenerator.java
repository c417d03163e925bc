package com.LorreTix.pjsip;

import com.LorreTix.utils.Log;

/**
 * The dial tone played into a call's stream. Nothing in this build starts one, so stopping finds
 * nothing to stop.
 */
public class PjStreamDialtoneGenerator {
	private static final String THIS_FILE = "PjStreamDialtoneGenerator";

	public void stopDialtoneGenerator() {
		Log.d(THIS_FILE, "stopDialtoneGenerator");
	}
}
