package com.LorreTix;

import android.content.Context;
import android.provider.Settings;

import com.LorreTix.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The push service's part in the app: its keys, and sending the push registration (channel and
 * user id) to the operator's server.
 */
public class MyPushMessageReceiver {
	private static final String THIS_FILE = "MyPushMessageReceiver";
	public static String apikey = "YOUR_PUSH_API_KEY";
	public static String secretkey = "YOUR_PUSH_SECRET_KEY";

	/** GETs the URL with the device id header and returns the reply body. */
	public static String sendhttp(String outurl, Context context) throws ClientProtocolException, IOException,
			KeyManagementException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException {
		Log.d(THIS_FILE, "sendhttp " + outurl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(new java.net.URI(outurl));
			get.setHeader("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			HttpResponse response = httpClient.execute(get);
			return EntityUtils.toString(response.getEntity());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
