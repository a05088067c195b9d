/*
 * Singleton coordinator: start validates the init info, loads meta-data config, builds storage and
 * the connection queue on the first call only, requests server config and installs the crash
 * handler. The do* methods forward user, role and crash reports to the ConnectionQueue, while
 * recorded events collect in an EventQueue and are sent once ten are stored or by a one-minute
 * timer. A second one-minute timer re-requests server config at a rate taken from that config,
 * whose switches also gate event recording and crash reporting. start must precede doRecordEvent,
 * since the event queue is null until then.
 */
package com.obdavex.youli.android.api;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FYData {
	
    /**
     * Stored-event count at which sendEventsIfNeeded sends a batch.
     */
    private static final int EVENT_QUEUE_SIZE_THRESHOLD = 10;
    /**
     * Seconds before the first onTimer run and between later runs.
     */
    private static final long TIMER_DELAY_IN_SECONDS = 60;
    private static final long SERVER_CONFIG_TIMER_DELAYS = 60;
    /**
     * Counts onTimer runs made while a session is active; static, so shared by the process.
     */
    private static int onlineMinutes;
    
    private FYDataServerConfig serverConfig;
    
    private static final class SingletonHolder {
        static final FYData instance = new FYData();
    }

    private ConnectionQueue connectionQueue;
	private EventQueue eventQueue;
	
	private ScheduledExecutorService timerService;
	private ScheduledExecutorService serverConfigTimer;
	
	private boolean enableLogging;
	public static String TAG = "FYData";
	
	/**
	 * Starts true, so the timer sends even before doStart is called.
	 */
	private boolean hasActiveSession = true;
	
	/**
	 * Never reset, so at most one crash report is sent per process.
	 */
	private boolean hasSentCrashReport = false;
	
	public static String gameVersion = "";
	
	/**
	 * The executors are created here but scheduled only on the first start.
	 */
	FYData() {
		connectionQueue = new ConnectionQueue();
        serverConfig = FYDataServerConfig.getInstance();
		timerService = Executors.newSingleThreadScheduledExecutor();
		serverConfigTimer = Executors.newSingleThreadScheduledExecutor();
	}
	
	public static FYData getInstance() {
		return SingletonHolder.instance;
	}

    public void start(final Context context, final FYDataInitInfo initInfo) {
        if (context == null) {
        	throw new IllegalArgumentException("valid context is required");
        }
        if (initInfo.getAppId() == null) {
        	throw new IllegalArgumentException("valid appId is required");
        }
        if (initInfo.getAppKey() == null) {
            throw new IllegalArgumentException("valid appKey is required");
        }
        if (initInfo.getChannelId() == null) {
            throw new IllegalArgumentException("valid channelId is required");
        }
        
        //初始化deviceId
		String deviceId = getDeviceId(context);
		// A null or empty device UUID aborts start before any config or queue state changes.
		if(deviceId == null || "".equals(deviceId)){
			throw new IllegalArgumentException("valid deviceId is required");
		}
		
		// Must come before baseUrl, which reads the region_code entry from the game extra JSON.
		FYDConfig.initConfig(context);

        FYDUrlManager urlManager = FYDUrlManager.getInstance();
        // Set before baseUrl is computed so that this region takes precedence.
        urlManager.setRegionCode(initInfo.getRegionCode());

        // Storage, ids, host and timers are set only on the first start; later starts just update
        // the context, the game version and config.
        boolean firstStart = this.eventQueue == null;
        if(this.eventQueue == null) {
			DataStorage storage = new DataStorage(context);
			this.eventQueue = new EventQueue(storage);
			this.connectionQueue.setAppHost(urlManager.baseUrl());
			this.connectionQueue.setDeviceId(deviceId);
	        this.connectionQueue.setAppId(initInfo.getAppId());
            this.connectionQueue.setAppKey(initInfo.getAppKey());
	        this.connectionQueue.setChannelId(initInfo.getChannelId());
	        this.connectionQueue.setStorage(storage);

            // A blank game version falls back to the package versionName.
            if(initInfo.getGameVersion() == null || "".equals(initInfo.getGameVersion())){
                initInfo.setGameVersion(DeviceInfo.getAppVersion(context));
            }

            this.connectionQueue.setGameVersion(initInfo.getGameVersion());
		}
        // Updated on every start, whereas the connection queue takes the version only on the first
        // start or through setGameVersion.
        FYData.gameVersion = initInfo.getGameVersion();
		this.connectionQueue.setContext(context);
        this.connectionQueue.activity();

        // Server config is requested again on every start.
        configFromServer(context, initInfo);

		/**********************************************重写系统异常捕捉方法************************************************/
		CrashHandler.getInstance().init(context);
		/**********************************************重写系统异常捕捉方法************************************************/
		
		/**********************************************初始化定时器************************************************/
		if(!firstStart){
			// Returning here keeps later starts from scheduling duplicate timers.
			return;
		}

		this.timerService.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				onTimer();
			}
		}, TIMER_DELAY_IN_SECONDS, TIMER_DELAY_IN_SECONDS, TimeUnit.SECONDS);


        this.serverConfigTimer.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Captures the context and init info of the first start; later starts never change
                // what this timer uses.
                reconfigFromServer(context, initInfo);
            }
        }, SERVER_CONFIG_TIMER_DELAYS, SERVER_CONFIG_TIMER_DELAYS, TimeUnit.SECONDS);
		/**********************************************初始化定时器************************************************/
	}
    
    /**
     * 登录接口
     * @param userId  用户ID
     * @param serverId 服务器ID
     * @param sessionId
     */
    public void doLogin(String userId, String serverId, String sessionId){
        this.connectionQueue.login(userId, serverId, sessionId);
    }
    
    /**
     * 登出接口
     */
    public void doLogout(){
        this.connectionQueue.logout();
    }
    
    /**
     * 创建用户接口
     * @param userId 用户ID
     * @param userName 用户名
     */
    public void doCreatUser(String userId, String userName){
    	this.connectionQueue.createUser(userId, userName);
    }
    
    /**
     * 创建角色接口
     * @param serverId 服务器ID
     * @param roleId 角色ID
     * @param roleName 角色名
     */
    public void doCreateRole(String serverId, String roleId, String roleName){
    	this.connectionQueue.createRole(serverId, roleId, roleName);
    }
    
    /**
     * 更新角色接口
     * @param roleInfo 角色信息
     */
    public void doUpdateRole(String roleInfo){
    	this.connectionQueue.updateRole(roleInfo);
    }
    
    /**
     * 记录事件表接口
     * @param eventId 事件ID
     * @param eventInfo 事件信息
     */
    public void doRecordEvent(String eventId, Map<String, String> eventInfo){
        // With the switch off the event is dropped, not stored.
        if(!this.serverConfig.getRecordEventSwitch()){
            return;
        }

        this.eventQueue.recordEvent(eventId, eventInfo);
        sendEventsIfNeeded();
    }

    /**
     * 上报崩溃日志，每次运行只上报一次
     * @param crashId
     * @param crashInfo
     * @param crashDetails
     */
    public void doReportCrash(String crashId, String crashInfo, String crashDetails){
    	
    	if(!this.serverConfig.getCrashReportSwitch()){
            return;
        }
    	
        // The flag is set before the call, so later reports are skipped even if this one throws.
        if(hasSentCrashReport){
    		return;
    	}
        
        hasSentCrashReport = true;
        this.connectionQueue.reportCrash(crashId, crashInfo, crashDetails);
    }
    
    public void doStart(){
    	hasActiveSession = true;
    }
    
    public void doStop(){
    	hasActiveSession = false;
    }
	
	/**
	 * If event queue size is bigger than threshold, sends all recorded events to the server.
	 */
	public synchronized void sendEventsIfNeeded() {
		// events() drains storage, so every stored event goes out in one batch.
		if (this.eventQueue.size() >= EVENT_QUEUE_SIZE_THRESHOLD) {
			this.connectionQueue.recordEvents(this.eventQueue.events());
		}
	}
	
	/**
	 * Returns the device UUID used to identify this device in requests
	 */
	public String getDeviceId(Context context) {
		return DeviceInfo.getDeviceUUID(context);
	}
    
    /**
     * 定时调用，发送数据和15分钟上报一次游戏信息
     */
    protected synchronized void onTimer() {
        // While stopped, nothing is sent and the minute counter stays paused.
        if(hasActiveSession){
        	/**************************************发送数据****************************************/

	    	if (eventQueue.size() > 0 ) {
	        	connectionQueue.recordEvents(eventQueue.events());
	        }
	    	
    		onlineMinutes ++;
    		// Every 15 active runs, about 15 minutes at 60-second spacing, resume is called and
    		// the count restarts.
    		if(onlineMinutes == 15){
    			connectionQueue.resume();
            	onlineMinutes = 0;
    		}
        }
    }
    
    /**
     * 设置平台ID
     * @param channel
     * 		平台名称
     */
    public void setChannelId(String channel) {
    	this.connectionQueue.setChannelId(channel);
    }

    /**
     * 设置游戏版本
     * @param gameVersion 游戏版本
     */
    public void setGameVersion(String gameVersion){
        this.connectionQueue.setGameVersion(gameVersion);
    }
	
	/**
     * Enables or disables logging of SDK.
     * 
     * @param enabled boolean to use for setting the logging
     */
    public synchronized void setLoggingEnabled(boolean enabled) {
        enableLogging = enabled;
    }
    
    /**
     * Get state of logging.
     */
    public synchronized boolean isLoggingEnabled() {
       return enableLogging;
    }

    /**
     * Read remote server config
     * @param context
     * @param initInfo
     */
    private void configFromServer(Context context, FYDataInitInfo initInfo){
        this.serverConfig.setContext(context);
        this.serverConfig.setAppId(initInfo.getAppId());
        this.serverConfig.setChannelId(initInfo.getChannelId());

        this.serverConfig.configFromServer();
    }

    /**
     * Re-request remote server config
     * @param context
     * @param initInfo
     */
    private void reconfigFromServer(final Context context, final FYDataInitInfo initInfo){
        // A request chance of 0.3 gives 30, so draws of 30 or lower trigger a request.
        float random = FYUtils.randomNumber(1, 100);
        float requestChance = this.serverConfig.getRequestChance() * 100;
        if(random <= requestChance){
            configFromServer(context, initInfo);
        }
    }

}
