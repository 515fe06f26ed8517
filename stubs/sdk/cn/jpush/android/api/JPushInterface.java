// Stand-in for the JPush SDK: no push service; init gives this device a registration id, kept
// from then on.
package cn.jpush.android.api;

import android.content.Context;

import java.security.SecureRandom;

public class JPushInterface {
	private static volatile String registrationId = "";

	/**
	 * Does nothing here, unlike JPush, which turns its debug logging on or off.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static synchronized void init(Context context) {
		if (registrationId.isEmpty()) {
			registrationId = String.format("%016x", new SecureRandom().nextLong());
		}
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}
}
