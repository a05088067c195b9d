/*
 * Static helpers for the Unity side. They give device model and OS text and the default locale's
 * country and language, and they post a push-token registration as a form to a URL held by
 * SDKPlugin on a background thread. init stores the application context that registerNotify later
 * uses to read preferences.
 */
package com.fendanix.help;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fendanix.unity_exchange.SDKPlugin;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obdavex.youli.android.api.DeviceInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class HelpTool {

	/**
	 * Preferences file that holds the PushMessage switch read by registerNotify.
	 */
	private static final String PREFS_NAME = "MyPrefsFile";
	private static Context mContext;

	/**
	 * Called by the launcher activity before Unity can call anything here.
	 */
	public static void init(Context context) {
		// The application context is kept so the static field does not hold on to the launching
		// activity.
		mContext = context.getApplicationContext();
	}

	public static String GetDeviceInfo() {
		return DeviceInfo.getDeviceModel() + "," + DeviceInfo.getOSVersion();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Sends the push registration (device id, push token, server id, language) to the URL that
	 * Unity set with setGcmURL, unless push messages were switched off.
	 */
	public static void registerNotify() {
		// init must have set mContext before this runs, and a PushMessage key that was never
		// written counts as true.
		if (TextUtils.isEmpty(SDKPlugin.mGcmURL)
				|| !mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("PushMessage", true)) {
			return;
		}
		// The values are read on the calling thread, so the worker sends a snapshot taken at call
		// time even if SDKPlugin's fields change later.
		final String url = SDKPlugin.mGcmURL;
		final String deviceId = SDKPlugin.instance().getDeviceId();
		final String token = FirebaseInstanceId.getInstance().getToken();
		final String sid = SDKPlugin.mSid;
		final String lang = SDKPlugin.Lang;
		new Thread(new Runnable() {
			public void run() {
				try {
					// A missing token is sent as an empty value instead of the text null.
					String body = "deviceid=" + URLEncoder.encode(deviceId, "UTF-8")
							+ "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")
							+ "&serverid=" + URLEncoder.encode(sid, "UTF-8")
							+ "&lang=" + URLEncoder.encode(lang, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(body.getBytes("UTF-8"));
					os.close();
					// getResponseCode waits for the server's reply; only the status is logged, and
					// the body is not read.
					Log.d("HelpTool", "registerNotify: " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, including network errors, is only logged and is not retried.
					Log.d("HelpTool", "registerNotify failed", e);
				}
			}
		}).start();
	}
}
