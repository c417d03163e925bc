/*
 * Loads text assets as lists of lines, one method per asset file. Both decode the asset as UTF-8
 * and return null when it cannot be opened or read.
 */
package com.LorreTix.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class faceFileUtils {

	/**
	 * Reads the asset named "emoji" line by line, one list entry per line with line terminators
	 * removed. Any IOException, including a missing asset, is printed and turns into a null
	 * return, so callers must check for null.
	 */
	public static List<String> getEmojiFile(Context context) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets().open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works the same way as getEmojiFile, but on the asset named "emoj_map".
	 */
	public static List<String> getEmojiFile_Unicode(Context context) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets().open("emoj_map");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
