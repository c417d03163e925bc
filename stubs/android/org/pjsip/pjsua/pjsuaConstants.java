/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * It lets the app's code run on the host: the engine's calls succeed and do no SIP. The README
 * names it.
 */
package org.pjsip.pjsua;

/** The engine's status and boolean values. */
public interface pjsuaConstants {
    int PJ_SUCCESS = 0;
    int PJ_TRUE = 1;
    int PJ_FALSE = 0;
}
