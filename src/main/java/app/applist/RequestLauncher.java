/*
 * Runs an HttpTask by calling doInBackground directly, so the request and the listener callback
 * happen on the calling thread; exceptions are printed and swallowed.
 */
package app.applist;

import android.app.Activity;
import android.content.Context;

import app.callback.PermissionCallback;
import app.net.connectivity.HttpTask;

import org.json.JSONObject;

public class RequestLauncher {
	public static void start(JSONObject json, PermissionCallback listener,
			Context context,Activity activity) {
		try {
			HttpTask httpTask = new HttpTask(listener, json, context,activity);
			httpTask.doInBackground(json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
