/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * It lets the app's code run on the host: the engine starts and stops and its calls succeed, but
 * it sends no SIP and moves no media. The README names it.
 */
package org.pjsip.pjsua;

/** The engine's functions, as the app calls them. */
public class pjsua {
    private static MyPjsuaAppCallback callback;
    private static boolean started;

    public static void my_pjsua_app_setCallbackObject(MyPjsuaAppCallback cb) {
        callback = cb;
    }

    public static synchronized int my_pjsua_app_start(String appName, String device, String model, String brand,
            int sdk, int sipPort, int useTls, int rtpPort, int useIce, String stun1, String stun2, int enableVideo,
            int cameraId, int logLevel, String logTag, int ilbcMode) {
        started = true;
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static synchronized void my_pjsua_app_destroy() {
        started = false;
    }

    /** Handles pending engine events for up to the given milliseconds; the stand-in has none. */
    public static int my_pjsua_app_handle_events(int msecTimeout) {
        return 0;
    }

    public static int my_pjsua_app_aec_soft_enable(int aec, int noiseSuppression) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_vid_codec_set_priority(String codecId, int priority) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_set_rotation(int cameraId, int rotation) {
        return pjsuaConstants.PJ_SUCCESS;
    }
}
