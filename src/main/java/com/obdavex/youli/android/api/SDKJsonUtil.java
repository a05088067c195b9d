/*
 * Converts between maps, JSON objects and JSON text. stringToJson never returns null; it gives an
 * empty object for null or invalid input.
 */
package com.obdavex.youli.android.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKJsonUtil {

	public static String mapToJsonString(Map<String, Object> map) {

		if (map == null) {
			return "";
		}
		try {
			JSONObject mapJsonObject = new JSONObject();
			for (String key : map.keySet()) {
				Object value = map.get(key);
				// A nested map is stored as its JSON text, which is a string value rather than a
				// nested JSON object.
				if (map.get(key) instanceof Map) {
					value = mapToJsonString((Map) map.get(key));
				}
				mapJsonObject.put(key, value);
			}

			return mapJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null on a JSON error, but "" for a null map.
			return null;
		}
	}
	
	public static JSONObject stringToJson(String jsonStr){
		JSONObject obj = new JSONObject();
		if(jsonStr != null){
			try {
				obj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				// invalid JSON yields an empty object
			}
		}
		return obj;
	}

	public static String JsonToString(JSONObject mapJsonObject){
		return (mapJsonObject!=null)?mapJsonObject.toString():"";
	}
}
