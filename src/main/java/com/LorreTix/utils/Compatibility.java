package com.LorreTix.utils;

import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;

/**
 * What differs between Android versions and devices, as the SIP stack asks for it.
 */
public class Compatibility {

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/** The device's preferred ABI ("armeabi-v7a", "arm64-v8a", "x86_64"...). */
	public static String getCpuAbi() {
		if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
			return Build.SUPPORTED_ABIS[0];
		}
		return Build.CPU_ABI;
	}

	/** The intent that picks a phone number from the contacts. */
	public static Intent getContactPhoneIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		return intent;
	}
}
