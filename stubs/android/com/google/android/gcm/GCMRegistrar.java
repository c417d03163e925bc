/*
 * Stand-in for Google's GCM client library (com.google.android.gcm, a push service that isn't
 * rebuilt here and that no registry serves). Written from the app's calls in GCMIntentService,
 * not from Google's sources. There is no push network: register() makes up a registration id
 * on the device and hands it to the app's push service as the network's answer would.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

/**
 * The registrar the app calls. register/unregister send their answer to the app's push service,
 * &lt;package&gt;.GCMIntentService, with startService: an intent of action
 * com.google.android.c2dm.intent.REGISTRATION carrying "registration_id" (register) or
 * "unregistered" (unregister). On a phone that service is then created and runs it; under
 * Robolectric the host builds the service with that intent (shadowOf(app).getNextStartedService()).
 * The id is kept (getRegistrationId) only once the service has handled the answer.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_SENDER = "sender";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";
    private static final SecureRandom RANDOM = new SecureRandom();

    private GCMRegistrar() {
    }

    /** Any device will do: the stand-in needs no Google services on it. */
    public static void checkDevice(Context context) {
    }

    /** Fails when the manifest does not declare the push service the answers go to. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(service(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Manifest declares no service " + service(context).getClassName(), e);
        }
    }

    /** Asks for an id for the given senders; the service's onRegistered receives it. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        StringBuilder id = new StringBuilder(64);
        for (byte x : b) {
            id.append(String.format("%02x", x & 0xff));
        }
        context.startService(answer(context)
                .putExtra(EXTRA_REGISTRATION_ID, id.toString())
                .putExtra(EXTRA_SENDER, String.join(",", senderIds)));
    }

    /** Gives the id up; the service's onUnregistered receives the old one. */
    public static void unregister(Context context) {
        context.startService(answer(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    /** The id kept from the last registration, "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /** The app's own note that its server has the id. */
    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /** Called by the service when an answer arrives: the new id, or "" once unregistered. */
    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    static ComponentName service(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

    private static Intent answer(Context context) {
        return new Intent(ACTION_REGISTRATION).setComponent(service(context));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
