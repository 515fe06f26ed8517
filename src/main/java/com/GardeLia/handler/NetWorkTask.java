package com.GardeLia.handler;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Runs one request (method 1 = POST form, 0 = GET) off the UI thread and hands the raw body, or
 * null on failure, to the ResultHandler on the UI thread.
 */
public class NetWorkTask extends AsyncTask<String, Void, String> {

	public interface DefaultView {
		void onPreExecute();
	}

	public interface ResultHandler {
		void handleResult(String result);
	}

	private DefaultView view;
	private int method;
	private String url;
	private HashMap<String, String> params;
	private ResultHandler handler;

	public NetWorkTask(DefaultView view, int method, String url, HashMap<String, String> params, Context context) {
		this.view = view;
		this.method = method;
		this.url = url;
		this.params = params;
	}

	/**
	 * An AsyncTask runs only once, so each instance serves a single request; the empty string
	 * argument is ignored.
	 */
	public void execute(ResultHandler handler) {
		this.handler = handler;
		execute("");
	}

	@Override
	protected void onPreExecute() {
		if (view != null) {
			view.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(String... args) {
		try {
			// Any method value other than 1 is sent as GET; any exception becomes a null result.
			return method == 1 ? HttpHandler.sendPost(url, params) : HttpHandler.sendGet(url, params);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (handler != null) {
			handler.handleResult(result);
		}
	}
}
