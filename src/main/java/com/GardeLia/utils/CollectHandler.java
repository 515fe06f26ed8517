/*
 * Checks and adds favourites on the server. Both calls send the same uid/aid/type form built by
 * params, and both set the given ImageView in the UI-thread callback when the JSON reply reports
 * success. getFavorState sends a GET and needs both success and data to be true. addFavorite sends
 * a POST, shows the dialog while the request runs, and needs only success.
 */
package com.GardeLia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ImageView;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** Favourite check and add for an article (type "1") or a video (type "2"). */
public class CollectHandler {

	/** Shows the collect icon if the user has the item among the favourites, otherwise the uncollect icon. */
	public static void getFavorState(Context ctx, String uid, String refId, final ImageView collectImg, String type) {
		// Reset first, so the view shows the uncollected icon unless the reply confirms otherwise,
		// including on any failure.
		collectImg.setImageResource(R.drawable.uncollect);
		// With an empty uid no request is sent and the icon stays uncollected.
		if ("".equals(uid)) {
			return;
		}
		new NetWorkTask(null, 0, StringTools.UURL + StringTools.CHECKFAVOR, params(uid, refId, type), ctx)
				.execute(new NetWorkTask.ResultHandler() {
					@Override
					public void handleResult(String result) {
						if (isSuccess(result, true)) {
							collectImg.setImageResource(R.drawable.collect);
						}
					}
				});
	}

	public static void addFavorite(final Context ctx, String uid, String refId, final ProgressDialog pd,
			final ImageView collectImg, String type) {
		new NetWorkTask(new NetWorkTask.DefaultView() {
			@Override
			public void onPreExecute() {
				pd.show();
			}
		}, 1, StringTools.UURL + StringTools.ADDFAVOR, params(uid, refId, type), ctx)
				.execute(new NetWorkTask.ResultHandler() {
					@Override
					public void handleResult(String result) {
						// Cancelled before the result is checked, so the dialog also closes when
						// the request failed and result is null.
						pd.cancel();
						if (isSuccess(result, false)) {
							collectImg.setImageResource(R.drawable.collect);
							Utils.showToast(ctx, "收藏成功");
						}
					}
				});
	}

	private static HashMap<String, String> params(String uid, String refId, String type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("aid", refId);
		map.put("type", type);
		return map;
	}

	/** Whether the reply says success (and, if dataTrue, also data true). */
	private static boolean isSuccess(String result, boolean dataTrue) {
		// NetWorkTask passes null when the request throws.
		if (result == null || result.equals("")) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject(result);
			// getBoolean throws when "success" is missing or not a boolean, which gives false.
			// optBoolean gives false when data is absent. So {"success":true,"data":false} counts
			// for an add but not for the check.
			return obj.getBoolean("success") && (!dataTrue || obj.optBoolean("data"));
		} catch (JSONException e) {
			return false;
		}
	}
}
