package com.obdavex.youli.android.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Sends the analytics requests to the server at appHost plus the endpoint, one at a time and in
 * order on a background thread. Each request carries the common ids, a timestamp and a sign made
 * by FYUtils.generateSign from all its other parameters and the app key.
 */
public class ConnectionQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String appHost;
    private String appId;
    private String appKey;
    private String channelId;
    private String deviceId;
    private String gameVersion;
    private Context context;
    private DataStorage storage;

    /**
     * The player set by login; later requests carry them until logout.
     */
    private String userId = "";
    private String serverId = "";

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setStorage(DataStorage storage) {
        this.storage = storage;
    }

    /**
     * Reports a start of the game with the device's details.
     */
    public void activity() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("os_version", DeviceInfo.getOSVersion());
        params.put("device_model", DeviceInfo.getDeviceModel());
        params.put("resolution", DeviceInfo.getResolution(context));
        params.put("android_id", DeviceInfo.getAndroidID(context));
        params.put("imei", DeviceInfo.getDeviceID(context));
        params.put("mac", DeviceInfo.getMacAddress(context));
        send("activity", params);
    }

    public void login(String userId, String serverId, String sessionId) {
        this.userId = userId;
        this.serverId = serverId;
        Map<String, String> params = userParams();
        params.put("session_id", sessionId);
        send("login", params);
    }

    public void logout() {
        send("logout", userParams());
        userId = "";
        serverId = "";
    }

    public void createUser(String userId, String userName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("user_name", userName);
        send("create_user", params);
    }

    public void createRole(String serverId, String roleId, String roleName) {
        Map<String, String> params = userParams();
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        send("create_role", params);
    }

    public void updateRole(String roleInfo) {
        Map<String, String> params = userParams();
        params.put("role_info", roleInfo);
        send("update_role", params);
    }

    /**
     * Sends the events as one JSON array; when the send fails they go back into the storage, so a
     * later send takes them again.
     */
    public void recordEvents(final List<Event> events) {
        if (events.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.toJSON());
        }
        final Map<String, String> params = userParams();
        params.put("events", array.toString());
        executor.execute(new Runnable() {
            public void run() {
                if (post("event", params) == null) {
                    for (Event event : events) {
                        storage.addEvent(event.key, event.segmentation, event.timestamp);
                    }
                }
            }
        });
    }

    /**
     * Waits up to 5 seconds for the send, so that a report made from the uncaught-exception
     * handler goes out before the handler after it ends the process.
     */
    public void reportCrash(String crashId, String crashInfo, String crashDetails) {
        Map<String, String> params = userParams();
        params.put("crash_id", crashId);
        params.put("crash_info", crashInfo);
        params.put("crash_details", crashDetails);
        Future<?> sent = send("crash", params);
        try {
            sent.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(FYData.TAG, "#crash report->" + e.toString());
        }
    }

    /**
     * Reports that the player is still online.
     */
    public void resume() {
        send("resume", userParams());
    }

    private Map<String, String> userParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("server_id", serverId);
        return params;
    }

    private Future<?> send(final String endpoint, final Map<String, String> params) {
        return executor.submit(new Runnable() {
            public void run() {
                post(endpoint, params);
            }
        });
    }

    /**
     * Posts params with the common ids and sign, form-encoded; returns the reply, or null on
     * failure. Parameters without a value are left out.
     */
    private String post(String endpoint, Map<String, String> params) {
        params.put("app_id", appId);
        params.put("channel_id", channelId);
        params.put("device_id", deviceId);
        params.put("game_version", gameVersion);
        params.put("timestamp", FYUtils.getCurrentTimestamp());
        params.values().removeAll(Collections.singleton((String) null));
        params.put("sign", FYUtils.generateSign(params, appKey));

        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(FYData.TAG, e.toString());
        }
        return new SDKUrlConnection().doPost(appHost + endpoint, body.toString());
    }
}
