/*
 * Exercises the backend service through its Messenger interface. bind runs first: it binds the
 * service, waits for the binder and sends a what-1 registration with ModuleName and the client
 * Messenger as replyTo. Each request sends a what-3 message with the type in arg1 and the string
 * parameters as obj. It then waits until the client handler stores a what-4 reply whose requestid
 * echoes that type. Replies carry an errorcode string and a serializable msgbody map, read through
 * body.
 */
package com.LorreTix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.LorreTix.AppTestRunner;
import com.LorreTix.Host;
import com.LorreTix.R;

import java.util.HashMap;
import java.util.Map;

import operator.OperatorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The backend service as its clients use it: bind, register, send, read the what-4 reply. */
@RunWith(AppTestRunner.class)
public class httpgetdataserverTest {

    private Application app;
    private Messenger service;
    /**
     * Last what-4 reply seen; request clears it before sending so the wait sees only the new
     * reply.
     */
    private Bundle reply;
    /**
     * The handler runs on the main looper, so replies are stored only while the test idles that
     * looper.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                reply = msg.getData();
            }
        }
    });

    @Before
    public void bind() throws RemoteException {
        app = RuntimeEnvironment.getApplication();
        Host.bindable(httpgetdataserver.class);
        app.bindService(new Intent(app, httpgetdataserver.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously, and sending before service is set would throw a
        // NullPointerException.
        Host.idleUntil(() -> service != null);
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        Bundle b = new Bundle();
        b.putString("ModuleName", "test");
        register.setData(b);
        service.send(register);
    }

    private Bundle request(int type, String... para) throws RemoteException {
        reply = null;
        Message msg = Message.obtain(null, 3, type, 0, para);
        msg.replyTo = client;
        service.send(msg);
        Host.idleUntil(() -> reply != null);
        // A reply for a different request type fails here rather than being returned.
        assertEquals(String.valueOf(type), reply.getString("requestid"));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Bundle reply) {
        return (Map<String, Object>) reply.getSerializable("msgbody");
    }

    @Test
    public void signUpChainGivesAccountProfileAndBalance() throws RemoteException {
        OperatorServer backend = Host.backend();
        String url = app.getString(R.string.httpurl_str_othe);
        // Type 1001 for country 852 and number 61230001 must give errorcode 0. The backend then
        // holds the SMS code used in the 1002 steps.
        assertEquals("0", request(1001, url, "852", "61230001", null, null).getString("errorcode"));

        // A wrong code gives errorcode 1 with the server's resultDesc. The real code then gives 0
        // and a sipPassword.
        Bundle wrong = request(1002, url, "852", "61230001", "000000x", "", null);
        assertEquals("1", wrong.getString("errorcode"));
        assertNotNull(body(wrong).get("resultDesc"));

        Bundle verified = request(1002, url, "852", "61230001", backend.lastSmsCode("852", "61230001"), "", null);
        assertEquals("0", verified.getString("errorcode"));
        assertNotNull(body(verified).get("sipPassword"));

        Bundle profile = request(1003, url, "852", "61230001", null);
        assertEquals("0", profile.getString("errorcode"));
        assertNotNull(body(profile).get("sipDomain02"));

        // The balance request uses the other URL string and takes the number before the country. A
        // new account reads 0.00 and gets an SSOToken.
        Bundle balance = request(1004, app.getString(R.string.httpurl_str), "61230001", "852", "", null);
        assertEquals("0", balance.getString("errorcode"));
        assertEquals("0.00", body(balance).get("balance"));
        assertNotNull(body(balance).get("SSOToken"));
    }

    @Test
    public void voucherTopsUpOnceAndUsedPinFails() throws RemoteException {
        OperatorServer backend = Host.backend();
        String url = app.getString(R.string.httpurl_str);
        // These replies are not checked; they only create the account and supply the token needed
        // for the top-up.
        request(1001, url, "852", "61230002");
        request(1002, url, "852", "61230002", backend.lastSmsCode("852", "61230002"), "");
        String token = (String) body(request(1004, url, "61230002", "852", "")).get("SSOToken");
        // mintVoucher makes a 10.00 PIN. The first 1010 request takes the balance from 0.00 to
        // 10.00, and the second with the same PIN gets errorcode 1.
        String pin = backend.mintVoucher("10.00");

        Bundle topped = request(1010, url, "61230002", "852", token, pin, null, null, null);
        assertEquals("0", topped.getString("errorcode"));
        assertEquals("10.00", body(topped).get("balance"));

        Bundle again = request(1010, url, "61230002", "852", token, pin, null, null, null);
        assertEquals("1", again.getString("errorcode"));
        assertNotNull(body(again).get("resultDesc"));
    }

    @Test
    public void newsReplyHoldsOnlyItems() throws RemoteException {
        Host.backend();
        // The news body must hold only item maps, each with a title, and at least one of them.
        Bundle news = request(90002, app.getString(R.string.httpurl_str), "61230003", "news90002", "id", null);
        HashMap<String, Object> items = (HashMap<String, Object>) body(news);
        assertTrue(items.size() > 0);
        for (Object item : items.values()) {
            assertNotNull(((Map<?, ?>) item).get("title"));
        }
    }

    @Test
    public void serverDownGivesNumericFailureWithText() throws RemoteException {
        // The request goes to an address the test expects to fail. The reply's errorcode must
        // equal FAILURE_CODE, and its resultDesc must be the connection_not_valid text.
        Bundle failed = request(1004, "http://127.0.0.1:9/vscapi/", "61230004", "852", "", null);
        assertEquals(httpgetdataserver.FAILURE_CODE, failed.getString("errorcode"));
        // Integer.valueOf throws if the code is not numeric, which fails the test.
        Integer.valueOf(failed.getString("errorcode"));
        assertEquals(app.getString(R.string.connection_not_valid), body(failed).get("resultDesc"));
    }
}
