/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * The README names it.
 */
package org.pjsip.pjsua;

/** The media state of a call, valued as pjsua numbers it. */
public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_NONE(0),
    PJSUA_CALL_MEDIA_ACTIVE(1),
    PJSUA_CALL_MEDIA_LOCAL_HOLD(2),
    PJSUA_CALL_MEDIA_REMOTE_HOLD(3),
    PJSUA_CALL_MEDIA_ERROR(4);

    private final int value;

    pjsua_call_media_status(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static pjsua_call_media_status swigToEnum(int value) {
        for (pjsua_call_media_status s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_call_media_status.class + " with value " + value);
    }
}
