/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * The README names it.
 */
package org.pjsip.pjsua;

/**
 * The events the engine reports to the app; the app subclasses it. Call states are pjsip's
 * invite states (pjsuaConstants.PJSIP_INV_STATE_*), media states those of
 * pjsua_call_media_status.
 */
public class MyPjsuaAppCallback {

    /** The registration of an account changed; its status is read with my_pjsua_app_acc_get_registration_*. */
    public void on_reg_state(int accId) {
    }

    /** A call came in on the account from the remote party remoteContact ("<sip:user@host>"). */
    public void on_incoming_call(int accId, int callId, String remoteContact) {
    }

    /** A call changed state; lastStatusCode and lastStatusText are those of the last SIP answer. */
    public void on_call_state(int callId, int state, int lastStatusCode, String lastStatusText, String remoteContact) {
    }

    /** The media of a call changed (a pjsua_call_media_status value). */
    public void on_call_media_state(int callId, int mediaStatus) {
    }
}
