package com.LorreTix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches files the app needs over HTTP.
 */
public class HttpDownLoad {
	private static final String THIS_FILE = "HttpDownLoad";

	/**
	 * Returns the body of the JSON file at url as text, or null when it can't be had (no network,
	 * an error status or a malformed address).
	 */
	public static String downloadjsonFileByhttp(String url) {
		try {
			HttpEntity body = get(url);
			return body == null ? null : EntityUtils.toString(body, "UTF-8");
		} catch (IOException | RuntimeException e) {
			Log.d(THIS_FILE, "download " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * Saves the file at url into dir (made when missing) under a name starting with name, and
	 * returns that file's name in dir, or null when it can't be had.
	 */
	public static String downloadPicByhttp(String url, String dir, String name) {
		try {
			HttpEntity body = get(url);
			if (body == null) {
				return null;
			}
			new File(dir).mkdirs();
			// Callers download at the same time under one name: each file gets its own.
			String saved = name + "-" + System.nanoTime();
			FileOutputStream out = new FileOutputStream(new File(dir, saved));
			try {
				body.writeTo(out);
			} finally {
				out.close();
			}
			return saved;
		} catch (IOException | RuntimeException e) {
			Log.d(THIS_FILE, "download " + url + " failed: " + e);
			return null;
		}
	}

	/** The body of a 200 answer to GET url, or null for any other status. */
	private static HttpEntity get(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.d(THIS_FILE, "download " + url + ": " + response.getStatusLine());
			return null;
		}
		return response.getEntity();
	}
}
