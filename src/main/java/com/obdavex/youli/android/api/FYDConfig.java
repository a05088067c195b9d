/*
 * Loads settings from the app's meta-data into public static fields and looks up single entries in
 * the two fields that hold JSON text. initConfig must run before the fields are read; until then
 * every field is null and both lookups return the empty string. Each lookup parses its JSON text
 * again on every call rather than keeping the parsed object, so a later initConfig is picked up at
 * once.
 */
package com.obdavex.youli.android.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class FYDConfig {

    public static final String LOG_TAG = "FYData";
	/**
	 * Overwritten on every initConfig call, so the latest call wins.
	 */
	public static String FY_GAME_CODE;
	public static String FY_GAME_NAME;
	public static String FY_GAME_ORIENTATION;
	public static String FY_GAME_ACTIVITY;
    public static String FY_GAME_VERSION;
    public static String FY_GAME_EXTRA_JSON;
    public static String FY_DATA_APPID;
    public static String FY_DATA_APPKEY;
    public static String FY_DATA_SWITCH;
    public static String FY_DATA_CHANNELID;
    public static String FY_PLATFORM_NAME;
    public static String FY_PLATFORM_SERVER_VERSION;
    public static String FY_PLATFORM_APPID;
    public static String FY_PLATFORM_APPKEY;
    public static String FY_PLATFORM_PAYID;
    public static String FY_PLATFORM_PAYKEY;
    public static String FY_PLATFORM_EXTRA_JSON;
    public static String FY_PLATFORM_EXIT_DIALOG;
    public static String FY_PLATFORM_SERVERID;
    public static String FY_PLATFORM_HAS_SPLASH;
    public static String FY_PLATFORM_TYPE;

	/**
	 * 初始化配置参数
	 * @param context
	 */
	public static void initConfig(Context context){
		// Each field is read from the meta-data entry whose name matches the field name.
		FY_GAME_CODE = FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_CODE");
        FY_GAME_NAME = FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_NAME");
        FY_GAME_ORIENTATION = FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_ORIENTATION");
        FY_GAME_ACTIVITY = FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_ACTIVITY");
        FY_GAME_VERSION = FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_VERSION");
        FY_GAME_EXTRA_JSON = FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_EXTRA_JSON");
        FY_DATA_APPID = FYDMetaDataUtil.getStringMetaData(context, "FY_DATA_APPID");
        FY_DATA_APPKEY = FYDMetaDataUtil.getStringMetaData(context, "FY_DATA_APPKEY");
        FY_DATA_SWITCH = FYDMetaDataUtil.getStringMetaData(context, "FY_DATA_SWITCH");
        FY_DATA_CHANNELID = FYDMetaDataUtil.getStringMetaData(context, "FY_DATA_CHANNELID");
        FY_PLATFORM_NAME = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_NAME");
        FY_PLATFORM_SERVER_VERSION = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_SERVER_VERSION");
        FY_PLATFORM_APPID = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_APPID");
        FY_PLATFORM_APPKEY = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_APPKEY");
        FY_PLATFORM_PAYID = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_PAYID");
        FY_PLATFORM_PAYKEY = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_PAYKEY");
        FY_PLATFORM_EXTRA_JSON = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_EXTRA_JSON");
        FY_PLATFORM_EXIT_DIALOG = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_EXIT_DIALOG");
        FY_PLATFORM_SERVERID = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_SERVERID");
        FY_PLATFORM_HAS_SPLASH = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_HAS_SPLASH");
        FY_PLATFORM_TYPE = FYDMetaDataUtil.getStringMetaData(context, "FY_PLATFORM_TYPE");
        // Logged once every field has been read.
        Log.i(LOG_TAG, "#init config finish");
	}
	
	/**
	 * 获取游戏配置参数
	 * @param key
	 * @return
	 */
	public static String getGameExtra(String key){
		// Null or empty text returns "" without any parsing.
		if(FY_GAME_EXTRA_JSON == null || "".equals(FY_GAME_EXTRA_JSON)){
			return "";
		}
		// For {"region_code":"ap"} and key region_code this gives "ap"; an absent key gives the ""
		// default.
		JSONObject json = SDKJsonUtil.stringToJson(FY_GAME_EXTRA_JSON);
		return json.optString(key, "");
	}

	/**
	 * 获取平台配置参数
	 * @param key
	 * @return
	 */
	public static String getPlatformExtra(String key){
		// Same handling as getGameExtra, applied to the platform JSON.
		if(FY_PLATFORM_EXTRA_JSON == null || "".equals(FY_PLATFORM_EXTRA_JSON)){
			return "";
		}
		JSONObject json = SDKJsonUtil.stringToJson(FY_PLATFORM_EXTRA_JSON);
		return json.optString(key, "");
	}
}
