/*
 * Sends blocking HTTP POST and GET requests and returns the response body as text, or null on any
 * failure. FYDataServerConfig calls doPost from a background task for this reason. Both methods
 * close the stream and disconnect whatever the outcome.
 */
package com.obdavex.youli.android.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SDKUrlConnection {
	
	public String doPost(String url, String params) {

		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection http = null;
		String result = null;

		try {
			Log.i(FYData.TAG, "#post->" + url + "?" + params);
			URL sdkUrl = new URL(url);
			http = (HttpURLConnection) sdkUrl.openConnection();
			// Waits up to 15 seconds to connect and up to 10 seconds for each read.
			http.setReadTimeout(10 * 1000);
			http.setConnectTimeout(15 * 1000);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setDoInput(true);

			os = http.getOutputStream();
			// Sends the parameter string exactly as given, so the caller must form-encode it
			// first. It is converted to bytes with the platform default charset.
			os.write(params.getBytes());
			os.flush();

			// getResponseCode sends the request and waits for the status. Any status other than
			// 200 yields null without reading the body.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = http.getInputStream();
				result = readStream(is);
				Log.i(FYData.TAG, "#response->" + result);
			} else {
				Log.i(FYData.TAG, "#response->failure");
			}
		} catch (Exception e) {
			Log.e(FYData.TAG, "#response->" + e.toString());
		} finally {
			try {
				// Runs on both success and failure, so the connection is released whenever it was
				// opened.
				if (http != null)
					http.disconnect();
				if(is != null)
					is.close();
				if(os != null)
					os.close();
			} catch (IOException e) {
				Log.e(FYData.TAG, "#response->" + e.toString());
			}
		}

		return result;
	}

	
	
	public String doGet(String url) {

		InputStream is = null;
		HttpURLConnection http = null;
		String result = null;

		try {
			Log.i(FYData.TAG, "#get->" + url);
			URL sdkUrl = new URL(url);
			http = (HttpURLConnection) sdkUrl.openConnection();
			http.setReadTimeout(10 * 1000);
			http.setConnectTimeout(15 * 1000);
			http.setRequestMethod("GET");
			http.setDoInput(true);

			http.connect();

			// As in doPost, only a 200 reply yields a body.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = http.getInputStream();
				result = readStream(is);
				Log.i(FYData.TAG, "#response->" + result);
			} else {
				Log.i(FYData.TAG, "#response->failure");
			}
		} catch (Exception e) {
			Log.e(FYData.TAG, "#response->" + e.toString());
		} finally {
			try {
				if (http != null)
					http.disconnect();
				if (is != null)
					is.close();
			} catch (IOException e) {
				Log.e(FYData.TAG, "#response->" + e.toString());
			}
		}

		return result;
	}
	
	private String readStream(InputStream is) throws IOException,
			UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		// Reads the body as UTF-8 line by line and joins the lines without their line breaks, so a
		// two-line reply "a\nb" becomes "ab".
		String readerLine = reader.readLine();

		StringBuffer resultBuffer = new StringBuffer();
		while (readerLine != null) {
			resultBuffer.append(readerLine);
			readerLine = reader.readLine();
		}

		return resultBuffer.toString();
	}
}
