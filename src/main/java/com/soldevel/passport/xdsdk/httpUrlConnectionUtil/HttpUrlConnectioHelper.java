/*
 * Every request goes through request, which starts a new thread, calls send for the network
 * exchange, and posts the outcome to the main looper. The listener gets onError for any exception
 * and onFinish otherwise. A model listener receives what parse returns: a JSONObject for a reply
 * starting with "{", a JSONArray for "[", or the raw text for anything else, including JSON that
 * fails to parse. form builds each POST body, and doPostQueue wraps the caller's listener to
 * detect queued logins and schedule the retry broadcast.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP requests of the SDK: each runs on its own thread and answers on the main thread.
 * Parameter maps hold values that are already url-encoded. The passport server's form gets the
 * device fields of CometUtility.setPost and a "sig" made with the app key; the wegames API's
 * (TYPE_WEGAMES) is signed with the game's secret over its parameters in name order.
 */
public class HttpUrlConnectioHelper {
    private static final String TAG = "SDK HttpUrlConnectioHelper";
    public static final String TYPE_WEGAMES = "wegames";
    /**
     * Used for both the connect and the read timeout, in milliseconds (15 s each).
     */
    private static final int TIMEOUT = 15000;

    /**
     * A null body is what makes send issue a GET.
     */
    public static void doGet(Context ctx, String url, HttpCallbackModelListener listener) {
        request(url, null, listener, null);
    }

    public static void doGet(Context ctx, String url, HttpCallbackStringListener listener) {
        request(url, null, null, listener);
    }

    /** Posts body as it is (PayHelper's receipt check). */
    public static void doPost(Context ctx, String url, String body, HttpCallbackModelListener listener) {
        request(url, body, listener, null);
    }

    /**
     * type picks the signing scheme in form: TYPE_WEGAMES, or any other value including null for
     * the passport server.
     */
    public static void doPost(Activity ctx, String url, HttpCallbackModelListener listener, Map<String, Object> params, String type) {
        request(url, form(ctx, params, type), listener, null);
    }

    /**
     * A login request. When the server queues the login, its reply carries "queue", the seconds to
     * wait: the listener gets null, and after the wait the "SIGNIN_WITH_QUEUE" broadcast asks
     * the login screen to try this login again ("inType"); isFromQueue tells the screen so until
     * a login request is answered otherwise.
     */
    public static void doPostQueue(final Activity ctx, final String url, final HttpCallbackModelListener listener, Map<String, Object> params, String type) {
        request(url, form(ctx, params, type), new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                // A reply that is not a JSONObject, or has no positive "queue" field, counts as
                // not queued and reaches the listener unchanged.
                boolean queued = response instanceof JSONObject && ((JSONObject) response).optInt("queue") > 0;
                // Set on every answered login request, so a later normal reply clears a flag that
                // an earlier queued reply set.
                XDWayLoginActivity.isFromQueue = queued;
                if (queued) {
                    JSONObject reply = (JSONObject) response;
                    LogUtil.d(TAG, "queued: " + reply);
                    if (!TextUtils.isEmpty(reply.optString("msg"))) {
                        XDHelper.showToast(ctx, reply.optString("msg"));
                    }
                    // Resolved now rather than when the timer fires, so a stored type that changes
                    // during the wait does not change the retry.
                    final String inType = queueInType(ctx, url);
                    // Example: "queue": 5 delays the broadcast by 5 * 1000L = 5000 ms; multiplying
                    // by a long keeps large waits from overflowing int.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("SIGNIN_WITH_QUEUE");
                            // Limiting the broadcast to this package means only receivers in this
                            // app get it.
                            intent.setPackage(ctx.getPackageName());
                            intent.putExtra("inType", inType);
                            ctx.sendBroadcast(intent);
                        }
                    }, reply.optInt("queue") * 1000L);
                    // The caller gets null here, so its onFinish must accept a null reply; the
                    // real answer comes only from the retried login.
                    listener.onFinish(null);
                } else {
                    listener.onFinish(response);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request also clears the queue flag.
                XDWayLoginActivity.isFromQueue = false;
                listener.onError(e);
            }
        }, null);
    }

    /** The login type of a login request, from its path; a token login keeps the stored type. */
    private static String queueInType(Context ctx, String url) {
        // Example: a url ending in "/guest" gives LOGIN_TYPE_GUEST, and a query string does not
        // change the last path segment. An unknown or empty path falls back to the type stored
        // under Constants.INTYPE.
        String name = Uri.parse(url).getLastPathSegment();
        switch (name == null ? "" : name) {
            case "guest":
                return XDWayLoginActivity.LOGIN_TYPE_GUEST;
            case "signin":
                return XDWayLoginActivity.LOGIN_TYPE_TXWY;
            case "fb":
                return XDWayLoginActivity.LOGIN_TYPE_FACEBOOK;
            case "twitter":
                return XDWayLoginActivity.LOGIN_TYPE_TWITTER;
            case "google":
                return XDWayLoginActivity.LOGIN_TYPE_GOOGLE;
            case "phonelogin":
                return XDWayLoginActivity.LOGIN_TYPE_PHONE_NUMBER;
            default:
                return SP.getString(ctx, Constants.INTYPE, "");
        }
    }

    private static String form(Activity ctx, Map<String, Object> params, String type) {
        boolean wegames = TYPE_WEGAMES.equals(type);
        StringBuilder form = new StringBuilder();
        // A TreeMap sorts the signed API's parameters by name so the signature covers a fixed
        // order; other maps keep their own iteration order.
        for (Map.Entry<String, Object> e : (wegames ? new TreeMap<>(params) : params).entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Example: {b=2, a=1} for TYPE_WEGAMES becomes "a=1&b=2" before signing.
            form.append(e.getKey()).append('=').append(e.getValue());
        }
        if (wegames) {
            String secret = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_WEGAMES_GAME_SECRET);
            // The signature is computed over the joined parameters and then appended, so it does
            // not cover itself.
            return form + "&wg_sign=" + CometUtility.getWegamesSig(form.toString(), secret);
        }
        // setPost adds the device fields first and sig is computed over the whole result, so a
        // field appended after this line would fall outside the signature.
        String post = CometUtility.setPost(ctx, form.toString());
        return post + "&sig=" + CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
    }

    private static void request(final String url, final String body, final HttpCallbackModelListener modelListener,
                                final HttpCallbackStringListener stringListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copied into finals below because the main-thread runnable can only use
                // effectively final locals.
                String reply = null;
                Exception error = null;
                try {
                    reply = send(url, body);
                } catch (Exception e) {
                    LogUtil.e(TAG, url + ": " + e);
                    error = e;
                }
                final String finalReply = reply;
                final Exception finalError = error;
                // Parsing runs on the worker thread, and only when a model listener will use the
                // result; a string listener gets the raw text.
                final Object model = reply == null || modelListener == null ? null : parse(reply);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // modelListener wins when both are set; the string listener is used only
                        // when modelListener is null.
                        if (modelListener != null) {
                            if (finalError != null) {
                                modelListener.onError(finalError);
                            } else {
                                modelListener.onFinish(model);
                            }
                        } else if (finalError != null) {
                            stringListener.onError(finalError);
                        } else {
                            stringListener.onFinish(finalReply);
                        }
                    }
                });
            }
        }).start();
    }

    private static String send(String url, String body) throws IOException {
        LogUtil.d_permission(TAG, (body == null ? "GET " : "POST ") + url + (body == null ? "" : " " + body));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Only a non-null body turns the request into a form POST, and the body is written as
            // UTF-8.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException that
            // request delivers to onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            String reply = bytes.toString("UTF-8");
            LogUtil.d_permission(TAG, "reply " + reply);
            return reply;
        } finally {
            // disconnect runs even when send throws, so the connection is released on errors too.
            conn.disconnect();
        }
    }

    private static Object parse(String reply) {
        // The trimmed text is used only for the type check and parsing; a non-JSON reply is
        // returned untrimmed.
        String text = reply.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "not JSON: " + text);
        }
        return reply;
    }
}
