package com.GardeLia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo access token in SharedPreferences. */
public class AccessTokenKeeper {
	private static final String PREFS = "weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// The key expires_in holds the absolute expiry time from getExpiresTime, not a duration;
		// commit writes synchronously.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime()).commit();
	}

	/** The kept token, or null when none is kept or it has expired. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// Missing entries give an empty token and zero expiry, so readAccessToken returns null.
		token.setToken(sp.getString("access_token", ""));
		token.setExpiresTime(sp.getLong("expires_in", 0));
		return token.isSessionValid() ? token : null;
	}
}
