/*
 * Holds process-wide switches for crash reporting and event recording, plus a request chance, and
 * can refresh them from a server. configFromServer posts the stored app and channel ids on a
 * background thread through SDKUrlConnection. configParams then applies the JSON reply on the main
 * thread, overwriting any values set through the setters. Set the app and channel ids before
 * calling configFromServer, because the background request reads them when it runs.
 */
package com.obdavex.youli.android.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public class FYDataServerConfig {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static volatile FYDataServerConfig instance; 
	//是否开启上报
	private boolean crashReportSwitch = false;
	//是否开启统计
	private boolean recordEventSwitch = false;
	//请求数据的几率
	private float requestChance = 0.3f;
	
	private Context context = null;
	private String appId = "";
	private String channelId = "";
	
	private FYDataServerConfig(){}
	
	 /* 
     * 获取实例 
     */  
    public static FYDataServerConfig getInstance() {
    	// The outer check skips locking once the instance exists. The inner check stops two
    	// threads that both saw null from each creating an instance.
    	if (instance == null) {
    		synchronized (FYDataServerConfig.class) { //同步处理
    			if (instance == null) {
    				instance = new FYDataServerConfig();  //只会在初始化时被调用一次
    			}
    		}
    	}
    	return instance;  
    }
    
    public void configFromServer(){
    	new ServerConfigAsyncTask().execute();
    }
    
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
    private class ServerConfigAsyncTask extends AsyncTask<Void, Void, String> {  
        /**
         * Runs off the main thread and returns the raw response body, or null when the request
         * fails or the status is not 200.
         */
        @Override  
        protected String doInBackground(Void... params) {
        	String urlParams = "fydata=1&app_id="+FYDataServerConfig.this.getAppId()+"&channel_id="+FYDataServerConfig.this.getChannelId();
            return new SDKUrlConnection().doPost(FYDUrlManager.getInstance().configUrl(), urlParams);
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
        	// A failed or empty reply leaves every current setting untouched.
        	if(result == null || result.length() == 0){
        		return;
        	}
	    	FYDataServerConfig.this.configParams(result);
        }  
    }  
    
    private void configParams(String configJson){
    	if(configJson == null || configJson.length() == 0){
    		return;
    	}
    	// stringToJson gives an empty object for unparseable text, so a non-JSON reply turns both
    	// switches off and keeps the current requestChance.
    	JSONObject json = SDKJsonUtil.stringToJson(configJson);
    	// Only the exact string "1" turns a switch on; a missing key, "0" or "true" all turn it
    	// off.
    	if ("1".equals(json.optString("crashReportSwitch", ""))){
    		this.crashReportSwitch = true;
    	}
    	else{
    		this.crashReportSwitch = false;
    	}
    	if ("1".equals(json.optString("recordEventSwitch", ""))){
    		this.recordEventSwitch = true;
    	}
    	else{
    		this.recordEventSwitch = false;
    	}
    	// A missing key keeps the current chance, and a value such as "0.5" replaces it. An
    	// unparseable value is logged and ignored, and no range check is applied.
    	String ratio = json.optString("requestChance", "");
    	if(ratio != null && ratio.length() != 0){
    		try{
    			this.requestChance = Float.parseFloat(ratio);
    		}
    		catch(Exception e){
    			Log.e(FYData.TAG, e.toString());
    		}
    	}
    }
    
	/**
	 * @return the crashReportSwitch
	 */
	public boolean getCrashReportSwitch() {
		return crashReportSwitch;
	}

	/**
	 * @param crashReportSwitch the crashReportSwitch to set
	 */
	public void setCrashReportSwitch(boolean crashReportSwitch) {
		this.crashReportSwitch = crashReportSwitch;
	}

	/**
	 * @return the recordEventSwitch
	 */
	public boolean getRecordEventSwitch() {
		return recordEventSwitch;
	}

	/**
	 * @param recordEventSwitch the recordEventSwitch to set
	 */
	public void setRecordEventSwitch(boolean recordEventSwitch) {
		this.recordEventSwitch = recordEventSwitch;
	}

	/**
	 * @return the requestChance
	 */
	public float getRequestChance() {
		return requestChance;
	}

	/**
	 * @param requestChance the requestChance to set
	 */
	public void setRequestChance(float requestChance) {
		this.requestChance = requestChance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
