package com.LorreTix.pjsip;

import com.LorreTix.utils.Log;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

/**
 * One account as it is handed to pjsua: SIP identity ("<sip:user@host>"), registrar, outbound
 * proxy and digest credentials. add() gives it a pjsua id and starts its registration.
 */
public class RegAccount {
	private static final String THIS_FILE = "RegAccount";

	private final String id;
	private final String registrar;
	private final String proxy;
	private final String username;
	private final String password;
	private int acc_id = -1;

	public RegAccount(String id, String registrar, String proxy, String username, String password) {
		this.id = id;
		this.registrar = registrar;
		this.proxy = proxy;
		this.username = username;
		this.password = password;
	}

	/** Adds the account to the stack; returns pjsua's status, PJ_SUCCESS with getAcc_id() set. */
	public int add() {
		int[] accId = new int[1];
		int status = pjsua.my_pjsua_app_acc_add(id, registrar, proxy, username, password, accId);
		if (status == pjsuaConstants.PJ_SUCCESS) {
			acc_id = accId[0];
		}
		Log.d(THIS_FILE, "acc_add " + id + " via " + proxy + " status:" + status + " acc_id:" + acc_id);
		return status;
	}

	/** The pjsua id of the account, -1 until add() succeeded. */
	public int getAcc_id() {
		return acc_id;
	}
}
