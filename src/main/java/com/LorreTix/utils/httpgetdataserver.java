package com.LorreTix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.LorreTix.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screens' only way to the operator's server. Clients bind, register their Messenger (what 1,
 * Bundle ModuleName), unregister (what 2) and send requests (what 3: arg1 the request type, obj a
 * String[] whose slot 0 is the server URL and the rest the parameters). Each request is fetched
 * on a worker thread as GET slot0 + "softapidigest?req_type=TYPE&p1=..&p2=.." (null slots left
 * out, header deviceid) and answered with what 4 to the request's own replyTo: a Bundle with
 * requestid, errorcode, msgbody (the Readxml map) and, for the replies no reader knows, each field
 * of the reply's flat JSON object.
 */
public class httpgetdataserver extends Service {
    private static final String THIS_FILE = "httpgetdataserver";
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;
    /** The errorcode of a request that got no usable answer. */
    static final String FAILURE_CODE = "-1";
    private static final int NEWS_REQUEST = 90002;
    private static final int TIMEOUT_MS = 30000;

    /** Registered clients and their ModuleName; several screens share one name. */
    private final HashMap<Messenger, String> clients = new HashMap<Messenger, String>();
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                clients.put(msg.replyTo, msg.getData().getString("ModuleName"));
                break;
            case MSG_UNREGISTER_CLIENT:
                clients.remove(msg.replyTo);
                break;
            case MSG_SET_INT_VALUE:
                final int type = msg.arg1;
                final String[] para = (String[]) msg.obj;
                final Messenger replyTo = msg.replyTo;
                Log.d(THIS_FILE, "request " + type + " from " + clients.get(replyTo));
                worker.execute(new Runnable() {
                    public void run() {
                        answer(replyTo, type, para);
                    }
                });
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    private void answer(Messenger replyTo, int type, String[] para) {
        Bundle b;
        try {
            b = read(type, fetch(type, para));
        } catch (Exception e) {
            Log.e(THIS_FILE, "request " + type + " failed", e);
            b = new Bundle();
            b.putString("errorcode", FAILURE_CODE);
            if (type != NEWS_REQUEST) {
                HashMap<String, Object> msgbody = new HashMap<String, Object>();
                String text = getString(R.string.connection_not_valid);
                msgbody.put("resultDesc", text);
                msgbody.put("error_msg", text);
                b.putSerializable("msgbody", msgbody);
            }
        }
        b.putString("requestid", String.valueOf(type));
        if (replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, MSG_SET_STRING_VALUE);
        reply.setData(b);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            Log.e(THIS_FILE, "client gone", e);
        }
    }

    private byte[] fetch(int type, String[] para) throws IOException {
        StringBuilder url = new StringBuilder(para[0]).append("softapidigest?req_type=").append(type);
        for (int i = 1; i < para.length; i++) {
            if (para[i] != null) {
                url.append("&p").append(i).append('=').append(URLEncoder.encode(para[i], "UTF-8"));
            }
        }
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpGet get = new HttpGet(url.toString());
            get.setHeader("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("HTTP " + response.getStatusLine());
            }
            return EntityUtils.toByteArray(response.getEntity());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /** Turns a reply body into the Bundle the clients read. A new Readxml each time: its map is never cleared. */
    private Bundle read(int type, byte[] body) throws JSONException {
        Readxml reader = new Readxml();
        StringBuffer text = new StringBuffer(new String(body, StandardCharsets.UTF_8));
        Bundle b = new Bundle();
        switch (type) {
        case 1001: reader.readJsonMsgID1001(text); break;
        case 1002: reader.readJsonMsgID1002(text); break;
        case 1003: reader.readJsonMsgID1003(text); break;
        case 1004: reader.readJsonMsgID1004(text); break;
        case 1005: reader.readJsonMsgID1005(text); break;
        case 1006: reader.readJsonMsgID1006(text); break;
        case 1007: reader.readJsonMsgID1007(text); break;
        case 1008: reader.readJsonMsgID1008(text); break;
        case 1009: reader.readJsonMsgID1009(text); break;
        case 1010: reader.readJsonMsgID1010(text); break;
        case 1011: reader.readJsonMsgID1011(text); break;
        case 1012: reader.readJsonMsgID1012(text); break;
        case 1013: reader.readJsonMsgID1013(text); break;
        case 1014: reader.readJsonMsgID1014(text); break;
        case 1015: reader.readJsonMsgID1015(text); break;
        case 1016: reader.readJsonMsgID1016(text); break;
        case 1017: reader.readJsonMsgID1017(text); break;
        case 1018: reader.readJsonMsgID1018(text); break;
        case 44: reader.readXMLMsgID44(text); break;
        case NEWS_REQUEST:
            // The items only: news casts every value of msgbody to a map.
            b.putString("errorcode", "0");
            b.putSerializable("msgbody", reader.readXMLMsgID900(new ByteArrayInputStream(body)));
            return b;
        default:
            JSONObject flat = new JSONObject(text.toString());
            for (Iterator<String> keys = flat.keys(); keys.hasNext();) {
                String key = keys.next();
                reader.readmap.put(key, flat.getString(key));
                b.putString(key, flat.getString(key));
            }
        }
        // Some readers return null after an empty list; what they read so far stays in readmap.
        HashMap<String, Object> msgbody = reader.readmap;
        String code = (String) (msgbody.containsKey("resultcode") ? msgbody.get("resultcode") : msgbody.get("errorcode"));
        b.putString("errorcode", code == null ? FAILURE_CODE : code.trim());
        b.putSerializable("msgbody", msgbody);
        return b;
    }
}
