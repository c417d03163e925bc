/*
 * Stand-in for Google's GCM client library (com.google.android.gcm, a push service that isn't
 * rebuilt here and that no registry serves). Written from the app's calls in GCMIntentService,
 * not from Google's sources.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push service extends this. Each intent it is started with (startService, then
 * onStartCommand, handled on the IntentService worker) goes to one callback:
 * <ul>
 * <li>com.google.android.c2dm.intent.REGISTRATION with "registration_id": the id is kept
 *     (GCMRegistrar.getRegistrationId) and passed to onRegistered;</li>
 * <li>the same action with "unregistered": the kept id is cleared and passed to onUnregistered;</li>
 * <li>the same action with "error": onRecoverableError for SERVICE_NOT_AVAILABLE, else onError;</li>
 * <li>com.google.android.c2dm.intent.RECEIVE: onMessage with the intent itself, whose extras are
 *     the pushed data; with message_type "deleted_messages", onDeletedMessages(total_deleted).</li>
 * </ul>
 * onHandleIntent is public so that a host can also deliver an intent on its own thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /** The senders are GCMRegistrar.register's business; the stand-in needs none here. */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Returns whether registration should be tried again; the stand-in never retries by itself. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = this;
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
