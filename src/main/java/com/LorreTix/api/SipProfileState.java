package com.LorreTix.api;

import java.util.Comparator;

import org.pjsip.pjsua.pjsuaConstants;

/**
 * The live state of one SIP account in the stack: its database id, its pjsua id once added, the
 * status of the add, and the last registration answer (code, text, seconds left).
 */
public class SipProfileState {

	private int databaseId;
	private boolean active;
	private String displayName;
	private int priority;
	private int pjsuaId = -1;
	/** PJ_SUCCESS once the stack accepted the account; -1 before. */
	private int addedStatus = -1;
	private int statusCode = -1;
	private String statusText = "";
	private int expires;

	public SipProfileState(SipProfile acc) {
		databaseId = acc.id;
		active = acc.active;
		displayName = acc.display_name;
		priority = acc.priority;
	}

	/** Added to the stack: the add succeeded and a pjsua id is known. */
	public boolean isAddedToStack() {
		return addedStatus == pjsuaConstants.PJ_SUCCESS && pjsuaId >= 0;
	}

	/** An active account in the stack whose registration is in force (2xx, not expired). */
	public boolean isValidForCall() {
		return active && isAddedToStack() && statusCode >= 200 && statusCode < 300 && expires > 0;
	}

	/** Accounts by priority, highest first, as the accounts table lists them. */
	public static Comparator<SipProfileState> getComparator() {
		return new Comparator<SipProfileState>() {
			@Override
			public int compare(SipProfileState a, SipProfileState b) {
				return Integer.compare(b.priority, a.priority);
			}
		};
	}

	public int getDatabaseId() {
		return databaseId;
	}

	public boolean isActive() {
		return active;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getPjsuaId() {
		return pjsuaId;
	}

	public void setPjsuaId(int pjsuaId) {
		this.pjsuaId = pjsuaId;
	}

	public int getAddedStatus() {
		return addedStatus;
	}

	public void setAddedStatus(int addedStatus) {
		this.addedStatus = addedStatus;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText == null ? "" : statusText;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	@Override
	public String toString() {
		return "SipProfileState[db:" + databaseId + " pjsua:" + pjsuaId + " added:" + addedStatus + " code:"
				+ statusCode + " " + statusText + " expires:" + expires + "]";
	}
}
