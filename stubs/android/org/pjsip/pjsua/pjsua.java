/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * It lets the app's code run on the host: the engine starts and stops, accounts are added and
 * registered, calls get ids and go through their states, all reported to the callback object as
 * the engine would; it sends no SIP and moves no media. The README names it.
 */
package org.pjsip.pjsua;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's functions, as the app calls them. Every account registers at once (200 OK), every
 * outgoing call is answered by the far end (CALLING, EARLY 180, CONFIRMED 200, on the engine's
 * event thread); a hang-up ends a call at once (DISCONNECTED). remote_incoming_call and
 * remote_hangup stand for the network's side: a call coming in, the other party hanging up.
 * Callbacks run with the engine's lock held, so a call's states arrive in order.
 */
public class pjsua {
    private static final String VERSION = "2.x stand-in";
    private static final String[] CODECS = { "PCMU/8000/1", "PCMA/8000/1", "speex/8000/1", "speex/16000/1",
            "GSM/8000/1", "G722/16000/1", "iLBC/8000/1" };
    /** Seconds a registration lasts, pjsua's default. */
    private static final int REG_TIMEOUT = 300;

    private static final Object lock = new Object();
    private static MyPjsuaAppCallback callback;
    private static boolean started;
    private static ExecutorService events;
    private static final Map<Integer, Account> accounts = new TreeMap<Integer, Account>();
    private static final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
    private static final Map<String, Integer> codecPriorities = new LinkedHashMap<String, Integer>();
    private static int nextAccId;
    private static int nextCallId;
    private static int nextRecorderId;

    private static class Account {
        String id;
        String registrar;
        String proxy;
        String username;
        int regStatus;
        String regText = "";
        int expires;
        int srtp;
    }

    private static class Call {
        int id;
        int accId;
        String remote;
        boolean incoming;
        int state;
        int media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE.swigValue();
        boolean muted;
    }

    public static void my_pjsua_app_setCallbackObject(MyPjsuaAppCallback cb) {
        callback = cb;
    }

    public static int my_pjsua_app_start(String appName, String device, String model, String brand,
            int sdk, int sipPort, int useTls, int rtpPort, int useIce, String stun1, String stun2, int enableVideo,
            int cameraId, int logLevel, String logTag, int ilbcMode) {
        synchronized (lock) {
            if (!started) {
                events = Executors.newSingleThreadExecutor(r -> new Thread(r, "pjsua-events"));
                started = true;
            }
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    /** Ends every call (each reported DISCONNECTED) and drops the accounts, as pjsua_destroy does. */
    public static void my_pjsua_app_destroy() {
        synchronized (lock) {
            for (Call c : new ArrayList<Call>(calls.values())) {
                end(c, 200, "Normal call clearing");
            }
            accounts.clear();
            if (events != null) {
                events.shutdown();
                events = null;
            }
            started = false;
        }
    }

    /** Handles pending engine events for up to the given milliseconds; the stand-in's run on their own thread. */
    public static int my_pjsua_app_handle_events(int msecTimeout) {
        return 0;
    }

    public static String my_pjsua_app_get_lib_version() {
        return VERSION;
    }

    public static String my_pjsua_app_get_error_message(int status) {
        switch (status) {
        case pjsuaConstants.PJ_SUCCESS:
            return "Success";
        case pjsuaConstants.PJ_EINVAL:
            return "Invalid argument (PJ_EINVAL)";
        case pjsuaConstants.PJ_EINVALIDOP:
            return "Invalid operation (PJ_EINVALIDOP)";
        case pjsuaConstants.PJSIP_EINVALIDURI:
            return "Invalid URI (PJSIP_EINVALIDURI)";
        default:
            return "Unknown error " + status;
        }
    }

    public static void my_pjsua_app_logging_reconfigure(int level) {
    }

    public static void my_pjsua_app_logging_enable_highlevel_callback(int enable) {
    }

    public static int my_pjsua_app_aec_soft_enable(int aec, int noiseSuppression) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    // ---- codecs ----

    public static int my_pjsua_app_codecs_get_count() {
        return CODECS.length;
    }

    public static String my_pjsua_app_codecs_get_id(int index) {
        return index >= 0 && index < CODECS.length ? CODECS[index] : "INVALID/" + index;
    }

    public static int my_pjsua_app_codec_set_priority(String codecId, int priority) {
        synchronized (lock) {
            codecPriorities.put(codecId, priority);
        }
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_vid_codec_set_priority(String codecId, int priority) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_vid_codec_set_resolution(String codecId, int width, int height) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_vid_codec_set(String codecId, int fps, int bitrateKbps) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_set_rotation(int cameraId, int rotation) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    // ---- accounts ----

    /** Adds an account ("<sip:user@host>", registrar "sip:host[:port]") and starts its registration. */
    public static int my_pjsua_app_acc_add(String id, String registrar, String proxy, String username,
            String password, int[] accId) {
        synchronized (lock) {
            if (!started) {
                return pjsuaConstants.PJ_EINVALIDOP;
            }
            if (pjsua_verify_url(id) != pjsuaConstants.PJ_SUCCESS || registrar == null
                    || !registrar.toLowerCase().startsWith("sip")) {
                return pjsuaConstants.PJSIP_EINVALIDURI;
            }
            Account a = new Account();
            a.id = id;
            a.registrar = registrar;
            a.proxy = proxy;
            a.username = username;
            int newId = nextAccId++;
            accounts.put(newId, a);
            accId[0] = newId;
            register(newId, a);
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    /** renew 1 registers again, 0 unregisters; the callback hears of it either way. */
    public static int pjsua_acc_set_registration(int accId, int renew) {
        synchronized (lock) {
            Account a = accounts.get(accId);
            if (a == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            if (renew != 0) {
                register(accId, a);
            } else {
                a.regStatus = 200;
                a.regText = "OK";
                a.expires = 0;
                post(() -> callback.on_reg_state(accId));
            }
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    private static void register(int accId, Account a) {
        a.regStatus = 200;
        a.regText = "OK";
        a.expires = REG_TIMEOUT;
        post(() -> callback.on_reg_state(accId));
    }

    /**
     * Only removes the account from the table here and reports nothing; pjsua's own pjsua_acc_del
     * first unregisters an account that holds a registration before freeing it.
     */
    public static int pjsua_acc_del(int accId) {
        synchronized (lock) {
            return accounts.remove(accId) != null ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
        }
    }

    /** The first account added, or -1 without any. */
    public static int pjsua_acc_get_default() {
        synchronized (lock) {
            return accounts.isEmpty() ? -1 : ((TreeMap<Integer, Account>) accounts).firstKey();
        }
    }

    public static int my_pjsua_app_acc_find_for_outgoing(String url) {
        return pjsua_acc_get_default();
    }

    /** The SIP code of the account's last registration answer, PJ_FALSE (0) for no such account. */
    public static int my_pjsua_app_acc_get_registration_status(int accId) {
        synchronized (lock) {
            Account a = accounts.get(accId);
            return a == null ? pjsuaConstants.PJ_FALSE : a.regStatus;
        }
    }

    public static String my_pjsua_app_acc_get_registration_status_text(int accId) {
        synchronized (lock) {
            Account a = accounts.get(accId);
            return a == null ? "" : a.regText;
        }
    }

    public static int my_pjsua_app_acc_get_registration_expires(int accId) {
        synchronized (lock) {
            Account a = accounts.get(accId);
            return a == null ? -1 : a.expires;
        }
    }

    public static int my_pjsua_app_acc_set_srtp(int accId, int useSrtp) {
        synchronized (lock) {
            Account a = accounts.get(accId);
            if (a == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            a.srtp = useSrtp;
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    /** PJ_SUCCESS for a SIP URI with a user and a host, bare or in angle brackets. */
    public static int pjsua_verify_url(String url) {
        // Requires a user part before '@', so "sip:host" or "sip:host:5060" gives
        // PJSIP_EINVALIDURI here, while pjsua's pjsua_verify_url parses the text as a SIP URI and
        // accepts one without a user.
        if (url != null && url.trim().matches("(?i)^(?:\"?[^\"<]*\"?\\s*)?<?sips?:[^@<>\\s]+@[^@<>\\s]+>?$")) {
            return pjsuaConstants.PJ_SUCCESS;
        }
        return pjsuaConstants.PJSIP_EINVALIDURI;
    }

    // ---- calls ----

    /** Places a call; the far end rings and answers, each state reported on the event thread. */
    public static int my_pjsua_app_call_make(int accId, String uri, int[] callId) {
        synchronized (lock) {
            if (!started) {
                return pjsuaConstants.PJ_EINVALIDOP;
            }
            if (!accounts.containsKey(accId)) {
                return pjsuaConstants.PJ_EINVAL;
            }
            if (pjsua_verify_url(uri) != pjsuaConstants.PJ_SUCCESS) {
                return pjsuaConstants.PJSIP_EINVALIDURI;
            }
            Call c = new Call();
            c.id = nextCallId++;
            c.accId = accId;
            c.remote = uri;
            c.state = pjsuaConstants.PJSIP_INV_STATE_CALLING;
            calls.put(c.id, c);
            callId[0] = c.id;
            post(() -> callback.on_call_state(c.id, c.state, 0, "", c.remote));
            post(() -> progress(c, pjsuaConstants.PJSIP_INV_STATE_EARLY, 180, "Ringing"));
            post(() -> progress(c, pjsuaConstants.PJSIP_INV_STATE_CONFIRMED, 200, "OK"));
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    public static int my_pjsua_app_call_make_video(int accId, String uri, int[] callId) {
        return my_pjsua_app_call_make(accId, uri, callId);
    }

    /** Answers an incoming call: 180 rings, 2xx connects, 3xx and above rejects it. */
    public static int my_pjsua_app_call_answer(int callId, int code) {
        synchronized (lock) {
            Call c = calls.get(callId);
            if (c == null || !c.incoming || c.state >= pjsuaConstants.PJSIP_INV_STATE_CONNECTING) {
                return pjsuaConstants.PJ_EINVALIDOP;
            }
            if (code < 200) {
                progress(c, pjsuaConstants.PJSIP_INV_STATE_EARLY, code, "Ringing");
            } else if (code < 300) {
                progress(c, pjsuaConstants.PJSIP_INV_STATE_CONNECTING, code, "OK");
                progress(c, pjsuaConstants.PJSIP_INV_STATE_CONFIRMED, code, "OK");
            } else {
                end(c, code, "Rejected");
            }
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    public static int my_pjsua_app_call_answer_video(int callId, int code) {
        return my_pjsua_app_call_answer(callId, code);
    }

    /** Ends the call at once; the callback hears DISCONNECTED before this returns. */
    public static int my_pjsua_app_call_hangup(int callId, int code, String reason) {
        synchronized (lock) {
            Call c = calls.get(callId);
            if (c == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            end(c, code <= 0 ? 603 : code, reason == null || reason.isEmpty() ? "Decline" : reason);
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    public static int my_pjsua_app_call_xfer(int callId, String dest) {
        synchronized (lock) {
            Call c = calls.get(callId);
            if (c == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            if (pjsua_verify_url(dest) != pjsuaConstants.PJ_SUCCESS) {
                return pjsuaConstants.PJSIP_EINVALIDURI;
            }
            end(c, 200, "Transferred");
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    /**
     * Ignores msgData and sends nothing. The media state turns LOCAL_HOLD at once and
     * on_call_media_state runs on the calling thread before this returns. In pjsua the hold goes
     * out as a re-INVITE and is reported later, when the answer comes.
     */
    public static int pjsua_call_set_hold(int callId, Object msgData) {
        return setMedia(callId, pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
    }

    /**
     * Ignores both unhold and msgData: a confirmed call always goes ACTIVE at once, with
     * on_call_media_state called on the calling thread. In pjsua a re-INVITE with unhold 0 keeps a
     * local hold in place, and the change is reported once the far end answers.
     */
    public static int pjsua_call_reinvite(int callId, int unhold, Object msgData) {
        return setMedia(callId, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
    }

    public static int my_pjsua_app_call_dial_dtmf(int callId, String digits) {
        return exists(callId) && digits != null ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    public static int my_pjsua_app_call_send_info_custom(int callId, String body) {
        return exists(callId) ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    public static int my_pjsua_app_call_mute(int callId) {
        return mute(callId, true);
    }

    public static int my_pjsua_app_call_unmute(int callId) {
        return mute(callId, false);
    }

    public static pjsua_call_media_status my_pjsua_app_call_get_audio_status(int callId) {
        synchronized (lock) {
            Call c = calls.get(callId);
            return c == null ? pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE : pjsua_call_media_status.swigToEnum(c.media);
        }
    }

    /** Video is off in this build: no call has video. */
    public static pjsua_call_media_status my_pjsua_app_call_get_video_status(int callId) {
        return pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    }

    public static int my_pjsua_app_call_vid_enable(int callId, int enable) {
        return exists(callId) ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    public static int my_pjsua_app_call_vid_mute(int callId) {
        return exists(callId) ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    public static int my_pjsua_app_call_vid_unmute(int callId) {
        return exists(callId) ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    public static int my_pjsua_app_call_vid_switch_camera(int callId, int front) {
        return exists(callId) ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    /** No SRTP is used: status[0] is 0 (not in use). */
    public static int my_pjsua_app_call_stream_get_remote_srtp_usage(int callId, long index, long[] status) {
        if (status != null && status.length > 0) {
            status[0] = 0;
        }
        return exists(callId) ? pjsuaConstants.PJ_SUCCESS : pjsuaConstants.PJ_EINVAL;
    }

    // ---- conference bridge and recorder (no media moves) ----

    public static int my_pjsua_conf_adjust_tx_level(int port, float level) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_conf_adjust_rx_level(int port, float level) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    /**
     * Returns PJ_SUCCESS for any pair of numbers and connects nothing. pjsua checks that both
     * slots exist on the conference bridge and fails for an unknown port.
     */
    public static int pjsua_conf_connect(int source, int sink) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static int my_pjsua_app_recorder_create(String filename, int encType, Object encParam, int maxSize,
            int options, int[] recId) {
        synchronized (lock) {
            if (filename == null || recId == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            recId[0] = nextRecorderId++;
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    public static int pjsua_recorder_get_conf_port(int recId) {
        // A fixed formula with no check: recorder 0 gives port 1, recorder 5 gives port 6, even
        // for ids never created. pjsua returns the bridge slot the recorder was actually given.
        return recId + 1;
    }

    /**
     * Succeeds for any id, including one never created, and frees nothing. pjsua returns an error
     * for a recorder id that does not exist.
     */
    public static int pjsua_recorder_destroy(int recId) {
        return pjsuaConstants.PJ_SUCCESS;
    }

    // ---- the network's side ----

    /** A call from fromUri comes in on the account: on_incoming_call, then INCOMING. Returns its id, or -1. */
    public static int remote_incoming_call(int accId, String fromUri) {
        synchronized (lock) {
            if (!started || !accounts.containsKey(accId)) {
                return -1;
            }
            Call c = new Call();
            c.id = nextCallId++;
            c.accId = accId;
            c.remote = fromUri;
            c.incoming = true;
            c.state = pjsuaConstants.PJSIP_INV_STATE_INCOMING;
            calls.put(c.id, c);
            post(() -> {
                callback.on_incoming_call(c.accId, c.id, c.remote);
                callback.on_call_state(c.id, c.state, 0, "", c.remote);
            });
            return c.id;
        }
    }

    /** The other party hangs up (BYE, or CANCEL before an answer). */
    public static int remote_hangup(int callId) {
        synchronized (lock) {
            Call c = calls.get(callId);
            if (c == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            post(() -> end(c, c.state == pjsuaConstants.PJSIP_INV_STATE_CONFIRMED ? 200 : 487,
                    c.state == pjsuaConstants.PJSIP_INV_STATE_CONFIRMED ? "Normal call clearing" : "Request Terminated"));
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    // ---- internals ----

    /** Runs r on the event thread with the engine's lock held. */
    private static void post(Runnable r) {
        ExecutorService ex = events;
        if (ex == null) {
            return;
        }
        ex.execute(() -> {
            synchronized (lock) {
                if (started && callback != null) {
                    r.run();
                }
            }
        });
    }

    /** Moves a live call to the state and tells the callback; media goes active on CONFIRMED. */
    private static void progress(Call c, int state, int code, String text) {
        if (calls.get(c.id) != c) {
            return;
        }
        c.state = state;
        if (callback != null) {
            callback.on_call_state(c.id, state, code, text, c.remote);
        }
        if (state == pjsuaConstants.PJSIP_INV_STATE_CONFIRMED) {
            c.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.swigValue();
            if (callback != null) {
                callback.on_call_media_state(c.id, c.media);
            }
        }
    }

    private static void end(Call c, int code, String text) {
        if (calls.remove(c.id) == null) {
            return;
        }
        c.state = pjsuaConstants.PJSIP_INV_STATE_DISCONNECTED;
        c.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE.swigValue();
        if (callback != null) {
            callback.on_call_state(c.id, c.state, code, text, c.remote);
        }
    }

    private static boolean exists(int callId) {
        synchronized (lock) {
            return calls.containsKey(callId);
        }
    }

    private static int mute(int callId, boolean on) {
        synchronized (lock) {
            Call c = calls.get(callId);
            if (c == null) {
                return pjsuaConstants.PJ_EINVAL;
            }
            c.muted = on;
            return pjsuaConstants.PJ_SUCCESS;
        }
    }

    private static int setMedia(int callId, pjsua_call_media_status status) {
        synchronized (lock) {
            Call c = calls.get(callId);
            if (c == null || c.state != pjsuaConstants.PJSIP_INV_STATE_CONFIRMED) {
                return pjsuaConstants.PJ_EINVALIDOP;
            }
            c.media = status.swigValue();
            if (callback != null) {
                callback.on_call_media_state(c.id, c.media);
            }
            return pjsuaConstants.PJ_SUCCESS;
        }
    }
}
