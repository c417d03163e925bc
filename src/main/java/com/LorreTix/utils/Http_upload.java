package com.LorreTix.utils;

import android.content.Context;

import com.LorreTix.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Puts chat attachments on the file server, where the receiver downloads them.
 */
public class Http_upload {
	private static final String THIS_FILE = "Http_upload";

	/**
	 * Uploads the file to file_proxyaddress + "/yyyy/MM/" + its name (this month), the address the
	 * senders put in their messages. Returns the HTTP status, or -1 when the upload failed.
	 */
	public static int UpLoadFileToServer(String path, Context context) {
		File file = new File(path);
		if (!file.isFile()) {
			Log.d(THIS_FILE, "no file " + path);
			return -1;
		}
		String url = context.getString(R.string.file_proxyaddress)
				+ new SimpleDateFormat("/yyyy/MM/").format(new Date()) + file.getName();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new FileEntity(file, "application/octet-stream"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			int status = response.getStatusLine().getStatusCode();
			Log.d(THIS_FILE, "upload " + url + ": " + status);
			return status / 100 == 2 ? status : -1;
		} catch (IOException | RuntimeException e) {
			Log.d(THIS_FILE, "upload " + url + " failed: " + e);
			return -1;
		}
	}
}
