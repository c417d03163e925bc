/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * It lets the app's code run on the host: the engine's calls succeed and do no SIP. The README
 * names it.
 */
package org.pjsip.pjsua;

/** The engine's status and boolean values, and pjsip's invite states. */
public interface pjsuaConstants {
    int PJ_SUCCESS = 0;
    int PJ_TRUE = 1;
    int PJ_FALSE = 0;

    /** pjlib's "invalid argument" and "invalid operation" status codes. */
    int PJ_EINVAL = 70004;
    int PJ_EINVALIDOP = 70013;
    /** pjsip's "invalid URI" status code. */
    int PJSIP_EINVALIDURI = 171039;

    int PJSIP_INV_STATE_NULL = 0;
    int PJSIP_INV_STATE_CALLING = 1;
    int PJSIP_INV_STATE_INCOMING = 2;
    int PJSIP_INV_STATE_EARLY = 3;
    int PJSIP_INV_STATE_CONNECTING = 4;
    int PJSIP_INV_STATE_CONFIRMED = 5;
    int PJSIP_INV_STATE_DISCONNECTED = 6;
}
