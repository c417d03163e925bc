package com.LorreTix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.LorreTix.utils.PreferencesProviderWrapper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import contacts.PhoneContacts;
import media.PhoneImages;

import operator.OperatorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric leaves out: the operator's server stand-in, the app's
 * services created and bound as Android would, and waiting for replies from worker threads.
 */
public final class Host {

    /** The port the app's server URL strings name. */
    public static final int BACKEND_PORT = 18080;
    private static final String API = "http://127.0.0.1:" + BACKEND_PORT + "/vscapi/softapidigest?req_type=";

    private Host() {
    }

    /** The running stand-in, started once for the whole JVM (shared by every Robolectric sandbox). */
    public static synchronized OperatorServer backend() {
        OperatorServer server = (OperatorServer) System.getProperties().get(OperatorServer.class.getName());
        if (server == null) {
            server = OperatorServer.start(BACKEND_PORT);
            System.getProperties().put(OperatorServer.class.getName(), server);
        }
        return server;
    }

    /**
     * A user who signed up earlier: the stand-in holds the account (SMS code asked for and
     * verified over its API) and the app's prefs hold the number, as login leaves them.
     */
    public static void signedIn(String countryCode, String phone) {
        backend();
        get(API + "1001&p1=" + countryCode + "&p2=" + phone);
        String account = get(API + "1002&p1=" + countryCode + "&p2=" + phone + "&p3=" + backend().lastSmsCode(countryCode, phone));
        PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(RuntimeEnvironment.getApplication());
        prefs.setPreferenceStringValue("sipAccount", field(account, "sipAccount"));
        prefs.setPreferenceStringValue("password", field(account, "sipPassword"));
        prefs.setPreferenceStringValue("username", phone);
        prefs.setPreferenceStringValue("countrycode", countryCode);
    }

    /** Sends a request straight to the stand-in's API ("type&p1=.."), as the operator's own tools would. */
    public static String request(String query) {
        return get(API + query);
    }

    /** Tops the user's account up with a fresh voucher over the stand-in's API. */
    public static void credit(String countryCode, String phone, String amount) {
        get(API + "1010&p3=" + token(countryCode, phone) + "&p4=" + backend().mintVoucher(amount));
    }

    /** The user's own referral code, as the stand-in hands it out. */
    public static String referralCode(String countryCode, String phone) {
        return field(get(API + "1011&p1=" + token(countryCode, phone)), "ReferralCode");
    }

    private static String token(String countryCode, String phone) {
        return field(get(API + "1004&p1=" + phone + "&p2=" + countryCode), "SSOToken");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"(\\w+)\"").matcher(json);
        if (!m.find()) {
            throw new AssertionError("no " + name + " in " + json);
        }
        return m.group(1);
    }

    private static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The chat server, prosody with the config in stubs/prosody, started once for the whole JVM
     * and stopped with it; from then on each sign-up at the backend stand-in makes a chat account.
     */
    public static synchronized void chatServer() {
        if (System.getProperty("operator.xmppConfig") != null) {
            return;
        }
        try {
            for (int wait = 0; wait < 100 && listening(5222); wait++) {
                Thread.sleep(50); // a server of an earlier run still shutting down
            }
            Path dir = Files.createTempDirectory("lorretix-xmpp");
            File config = new File("stubs/prosody/prosody.cfg.lua").getAbsoluteFile();
            ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config", config.getPath());
            pb.environment().put("LORRETIX_XMPP_DIR", dir.toString());
            pb.environment().put("LORRETIX_XMPP_MODULES", config.getParent());
            pb.redirectErrorStream(true).redirectOutput(dir.resolve("console.log").toFile());
            Process server = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int wait = 0; !listening(5222); wait++) {
                if (wait > 200) {
                    throw new AssertionError("prosody did not start, see " + dir);
                }
                Thread.sleep(50);
            }
            System.setProperty("operator.xmppDir", dir.toString());
            System.setProperty("operator.xmppConfig", config.getPath());
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean listening(int port) {
        try (Socket probe = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException closed) {
            return false;
        }
    }

    /** The phone names the app's task as the one in front, as Android does once the app shows a screen. */
    public static void inFront(Activity top) {
        inFront(top, top.getComponentName());
    }

    /** The phone's task list names the given screen (the app's or another app's) as the one in front. */
    public static void inFront(Context context, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Creates the service and makes bindService hand its binder to the app, as Android does. */
    public static <S extends Service> S bindable(Class<S> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        S service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    /** The phone's contacts ({name, number} pairs), in the contacts provider stand-in the app reads. */
    public static void phoneContacts(String... nameNumber) {
        PhoneContacts.clear();
        for (int i = 0; i < nameNumber.length; i += 2) {
            PhoneContacts.add(nameNumber[i], nameNumber[i + 1]);
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** The gallery's address of a picture file, in the media store stand-in the app reads. */
    public static Uri galleryPicture(File picture) {
        Uri uri = PhoneImages.add(picture.getPath());
        Robolectric.setupContentProvider(PhoneImages.class, MediaStore.AUTHORITY);
        return uri;
    }

    /**
     * Runs the main looper, its clock going on as real time does, until the condition holds;
     * fails after about ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int wait = 0; ; wait++) {
            advance(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (wait > 500) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the given one asked for last, as Android would (created, started, resumed). */
    public static Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view of the screen and starts the screen that asked for, as Android would. */
    public static Activity open(Activity from, int view) {
        from.findViewById(view).performClick();
        return openNext(from);
    }

    /** Lets the app's main-thread clock run on, for its delayed posts. */
    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A user's pause between two taps: the app's double-tap guards read the wall clock. */
    public static void pause(Duration time) {
        try {
            Thread.sleep(time.toMillis());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        advance(time);
    }
}
