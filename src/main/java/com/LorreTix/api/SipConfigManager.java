package com.LorreTix.api;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Names of the SIP settings kept by PreferencesProviderWrapper.
 */
public class SipConfigManager {

	public static final String LOG_LEVEL = "log_level";
	public static final String ENABLE_TURN = "enable_turn";
	/** The codec ids the stack offers, joined by CODECS_SEPARATOR. */
	public static final String CODECS_LIST = "codecs_list";
	public static final String CODECS_SEPARATOR = "|";

	/**
	 * The setting that holds the band ("nb" or "wb") used on this kind of network: band_for_wifi,
	 * band_for_3g, band_for_gprs, band_for_edge or band_for_other.
	 */
	public static String getBandTypeKey(int networkType, int subType) {
		String suffix = "other";
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			suffix = "wifi";
		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			if (subType == TelephonyManager.NETWORK_TYPE_GPRS) {
				suffix = "gprs";
			} else if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				suffix = "edge";
			} else {
				suffix = "3g";
			}
		}
		return "band_for_" + suffix;
	}

	/** The setting that holds a codec's priority on a band: "PCMU/8000/1" on "wb" is codec_pcmu_8000_1_wb. */
	public static String getCodecKey(String codecId, String band) {
		return "codec_" + codecId.toLowerCase().replaceAll("/", "_") + "_" + band;
	}
}
