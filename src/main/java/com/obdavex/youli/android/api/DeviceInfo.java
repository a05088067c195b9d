/*
 * Collects device and app facts from Android system services, secure settings and /proc/meminfo
 * through static methods. Identifier lookups check a permission first and fall back to an empty
 * string or null when it is missing or the lookup throws. The three memory getters return a cached
 * figure and refresh it on a background thread, so a caller sees the new value only on a later
 * call. The available- and app-memory getters share call counters with a daemon timer from
 * initTimer that zeroes them every ten seconds, allowing at most one refresh per getter per
 * window.
 */
package com.obdavex.youli.android.api;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DeviceInfo {
	
	/**
	 * Timer period in seconds; multiplied by 1000, it gives the 10000 ms reset interval.
	 */
	private static final int MAX_SECOND = 10;
	
	/**
	 * Raw kB figure taken from the first line of /proc/meminfo; stays null until the background
	 * read in getTotalMemory succeeds.
	 */
	private static volatile String totalMemory = null;
	
	/**
	 * Megabyte figures written by refresh threads and read by callers; volatile so other threads
	 * see the update. Both start at 0, which is what the first call returns.
	 */
	private static volatile long availMemory = 0;
	private static volatile long appMemory = 0;
	/**
	 * Calls since the last timer reset, guarded by the class lock that the synchronized getters
	 * and the timer task both take.
	 */
	private static int availMemoryCount = 0;
	private static int appMemoryCount = 0;
	private static Timer timer;
	
	/**
	 * Created on the first permitted getDeviceID call and reused afterwards.
	 */
	private static TelephonyManager tm = null;
    private static DeviceUuidFactory deviceUuidFactory = null;
	
    private static void telephonyManager(Context context) {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     *  获取设备ID
     */
    public static String getDeviceID(Context context) {
		// The empty string is returned when the permission is missing or the lookup throws.
		String deviceId = "";
		try {
			if(checkPermission(context, "android.permission.READ_PHONE_STATE")) {
				if (tm == null) {
					telephonyManager(context);
				}
				deviceId = tm.getDeviceId();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (FYData.getInstance().isLoggingEnabled()) {
				Log.i(FYData.TAG, "DeviceID cannot be determined");
			}
		}
		return deviceId;
    }
    
    /**
     *  获取Android ID
     */
    public static String getAndroidID(Context context) {
    	// Read directly from secure settings, with no permission check.
    	return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * 获取MAC地址
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
    	String macAddress = null;
    	try {
			// Null is returned without permission, with Wi-Fi off, or with no connection info.
			if(!checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				return macAddress;
			}
			WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wf.isWifiEnabled()) {
				return macAddress;
			}
			WifiInfo wi=wf.getConnectionInfo();
			if (wi == null) {
				return macAddress;
			}
			macAddress = wi.getMacAddress();
			if (macAddress == null) {
				return macAddress;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (FYData.getInstance().isLoggingEnabled()) {
				Log.i(FYData.TAG, "MAC Address cannot be determined");
			}
		}
    	//检验MAC地址的合法性
    	if (macAddress != null) {
	    	try {
	    		// Uppercasing first lets the pattern accept only A-F, so "aa:bb:cc:dd:ee:0f "
	    		// becomes "AA:BB:CC:DD:EE:0F" and passes.
	    		macAddress = macAddress.toUpperCase().trim();
	    		// An address whose six octets are all zero is treated as unknown.
	    		if ("00:00:00:00:00:00".equals(macAddress)) {
	    			macAddress = null;
	    			return macAddress;
	    		} 
	    		// Requires exactly six colon-separated pairs of hex digits; dashes or missing
	    		// separators give null.
	    		Pattern p = Pattern.compile("^([0-9A-F]{2}:){5}([0-9A-F]{2})$");
	    		Matcher m = p.matcher(macAddress);
	    		if (!m.matches()) {
	    			macAddress = null;
	    			return macAddress;
	    		}
	    	} catch (Throwable e) {
	    		e.printStackTrace();
	    		if (FYData.getInstance().isLoggingEnabled()) {
	    			Log.i(FYData.TAG, "MAC Address cannot be determined");
	    		}
	    	}
    	}
    	return macAddress;
    }
    
    /**
     *  获取设备UUID
     */
    public static String getDeviceUUID(Context context) {
		// The factory is built on the first call and its result reused on every later one.
		if (deviceUuidFactory == null) {
			deviceUuidFactory = new DeviceUuidFactory(context);
		}
		return deviceUuidFactory.getDeviceUUID();
    }
    
    /**
     *  获取设备OS
     */
    public static String getOSVersion() {
    	return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     *  获取设备型号
     */
    public static String getDeviceModel() {
    	// Maker "Acme" with model "X1" gives "Acme-X1"; String.valueOf turns a null maker into
    	// "null".
    	return new StringBuilder(String.valueOf(android.os.Build.MANUFACTURER)).append("-").append(android.os.Build.MODEL).toString();
    }
    
    /**
     * 获取设备分辨率
     */
    public static String getResolution(Context context) {
    	String resolution;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
			Display display = wm.getDefaultDisplay(); 
			DisplayMetrics dm = new DisplayMetrics();    
			display.getMetrics(dm); 
			// A 1080 by 1920 display gives "1080*1920"; any failure gives "".
			resolution = new StringBuilder(String.valueOf(dm.widthPixels)).append("*").append(dm.heightPixels).toString(); 
		} catch (Throwable e) {
			e.printStackTrace();
			if (FYData.getInstance().isLoggingEnabled()) {
				Log.i(FYData.TAG, "Device resolution cannot be determined");
			}
			resolution = "";
		}
		return resolution;
    }
    
    /**
     *  获取应用版本号
     */
    public static String getAppVersion(Context context) {
    	String appVersion;
		try {
			// Flags 0 suffice because only versionName is read; an unknown package yields "".
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if (FYData.getInstance().isLoggingEnabled()) {
				Log.i(FYData.TAG, "No app version found");
			}
			appVersion = "";
		}
		return appVersion;
    }
    
	/**
	 * 检查权限
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean checkPermission(Context context, String permission) {
		// True when either the calling process or this app holds the permission.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}	
	
	/**
	 * 获取系统总内存，首次调用时在后台读取并返回0
	 * @param context
	 * @return
	 */
	public static long getTotalMemory(Context context) {
		// Cached path: the kB text divided by 1024 gives megabytes, so "2048000" yields 2000.
		if (totalMemory != null) {
			int total = Integer.valueOf(totalMemory).intValue();
			return total / 1024;
		} else {
			
			// Each call made while the figure is still null starts a new reader thread and returns
			// 0.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
				
				try {
					FileReader fileReader = new FileReader("/proc/meminfo");
					BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
					// Only the first line is read; splitting "MemTotal:   2048000 kB" on
					// whitespace puts the number at index 1.
					String tempLine  = bufferedReader.readLine();
					String tempMeminfo[] = tempLine.split("\\s+");
					if (tempMeminfo[1] == null) {
						totalMemory = "";
					} else {
						totalMemory = tempMeminfo[1];
					}
					bufferedReader.close();
				} catch (IOException e) {
					
				}
				
				}
			}).start();
		}
		return 0;
	}
	
	/**
	 * 获取系统可用内存
	 * @param context
	 * @return
	 */
	public static synchronized long getAvailMemory(final Context context) {
		initTimer();
		// Only the first call in each ten-second window starts a refresh; the previous value is
		// returned immediately.
		if(availMemoryCount == 0){
			new Thread(new Runnable() {
				
				@Override
				public void run() {	
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.MemoryInfo mmi = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(mmi);
					// availMem is in bytes, so 3221225472 becomes 3072 MB.
					availMemory = mmi.availMem / (1024 * 1024);
				}
			}).start();
		}
		availMemoryCount++;
		return availMemory;
	}
    
	/**
	 * 判断系统是否处于低内存状态
	 * @param context
	 * @return
	 */
    public static boolean getIsLowMemory(Context context) {
    	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();   
        activityManager.getMemoryInfo(memoryInfo);   
        return memoryInfo.lowMemory;   
    }
    
    /**
     * 获取应用使用的内存
     * @param context
     * @return
     */
    public static synchronized long getAppMemory(final Context context) {
		initTimer();
		if(appMemoryCount == 0){
			new Thread(new Runnable() {
				public void run() {	
					ActivityManager activityManager =  
							(ActivityManager) context.getSystemService(  
							Context.ACTIVITY_SERVICE);  
							List<ActivityManager.RunningAppProcessInfo> appProcList = activityManager  
							.getRunningAppProcesses();  
							// Matching on the exact package name selects only the process named
							// after the package.
							String packageName = context.getPackageName();
							if(appProcList != null){
								try {
									for (Iterator<ActivityManager.RunningAppProcessInfo> itr = appProcList  
											.iterator(); itr.hasNext();) {  
										ActivityManager.RunningAppProcessInfo appProcessInfo = itr  
												.next();  
										int pid = appProcessInfo.pid;  
										if (packageName.equals(appProcessInfo.processName)){
											int[] pids = new int[]{pid};
											// dalvikPrivateDirty is in kB, so dividing by 1024
											// gives megabytes.
											Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids); 
											appMemory = memoryInfo[0].dalvikPrivateDirty / 1024;
											break;
										}
									}  
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
				}
			}).start();
		}
		appMemoryCount++;
		return appMemory;
    }
    
    /**
     * 初始化内存监听器
     */
    public static void initTimer(){
    	// Only the first call creates the timer; later calls do nothing.
    	if(timer == null){
    		timer = new Timer(true);
        	// Runs immediately, then every 10000 ms.
        	timer.schedule(new TimerTask(){
        		  @Override
        		   public void run() {
        			  // Locks the class so the reset cannot interleave with the static
        			  // synchronized getters.
        			  synchronized (DeviceInfo.class) {
        				  availMemoryCount = 0;
        				  appMemoryCount = 0;
        			  }
        		   }
        		}, 0, MAX_SECOND * 1000);
    	}
    }
}
