/*
 * Carries messages both ways between the page's scripts and native handlers kept in a name map.
 * Page calls arrive through postMessage on the JavaBridge thread and are moved to the main thread.
 * There their data is parsed as JSON where possible and handed to the named handler, along with a
 * callback that answers under the page's callbackId. callHandler sends a native call to the page
 * in the same message format, and every outgoing message goes through send.
 */
package com.taptap.sdk.forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView that joins the page's scripts with named native handlers.
 * The page calls window.WebViewJavascriptBridgeNative.postMessage(handlerName, data, callbackId);
 * native code answers and calls the page through window.WebViewJavascriptBridge._handleMessageFromNative(message),
 * message being {"responseId", "responseData"} for an answer or {"handlerName", "data"} for a call.
 */
public class JavaScriptBridgeWebView extends WebView {
    /**
     * The name of the window object the page calls; init registers this view under it.
     */
    static final String BRIDGE_NAME = "WebViewJavascriptBridgeNative";

    public interface WebViewJavascriptBridgeHandler {
        void handler(Object msg, WebViewJavascriptBridgeResponseCallback cb);
    }

    public interface WebViewJavascriptBridgeResponseCallback {
        void onResult(Object result);
    }

    /**
     * LinkedHashMap keeps registration order for getRegisteredHandlerNameList; registering a name
     * again replaces its handler and keeps its place.
     */
    private final Map<String, WebViewJavascriptBridgeHandler> handlers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JavaScriptBridgeWebView(Context context) {
        super(context);
        init();
    }

    public JavaScriptBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Exposes the view's @JavascriptInterface methods, here postMessage, to the page's
        // scripts.
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void registerHandler(String name, WebViewJavascriptBridgeHandler handler) {
        handlers.put(name, handler);
    }

    public List<String> getRegisteredHandlerNameList() {
        // A copy, so changes to the returned list don't touch the map.
        return new ArrayList<>(handlers.keySet());
    }

    public void callHandler(String name) {
        callHandler(name, null);
    }

    public void callHandler(String name, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            // put with null data drops the key, so callHandler(name) sends only {"handlerName":
            // name}.
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(message);
    }

    /**
     * Entry for the page (called on the JavaBridge thread): runs the handler named on the main thread.
     */
    @JavascriptInterface
    public void postMessage(final String handlerName, final String data, final String callbackId) {
        // WebView calls, evaluateJavascript included, must run on the main thread, so the lookup,
        // the handler and any answer all run there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewJavascriptBridgeHandler handler = handlers.get(handlerName);
                // An unknown handler name is ignored, and the page's callback never fires.
                if (handler != null) {
                    handler.handler(parse(data), new WebViewJavascriptBridgeResponseCallback() {
                        @Override
                        public void onResult(Object result) {
                            // A page call without a callbackId expects no answer, so the result is
                            // dropped.
                            if (callbackId == null || callbackId.isEmpty()) {
                                return;
                            }
                            JSONObject message = new JSONObject();
                            try {
                                message.put("responseId", callbackId);
                                message.put("responseData", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            send(message);
                        }
                    });
                }
            }
        });
    }

    private static Object parse(String data) {
        if (data == null) {
            return null;
        }
        try {
            // nextValue reads the first JSON value: '{...}' gives a JSONObject, '[...]' a
            // JSONArray, '42' a number; text it can't read is handed over as the raw string.
            return new JSONTokener(data).nextValue();
        } catch (JSONException e) {
            return data;
        }
    }

    private void send(JSONObject message) {
        // The message's JSON text is also a valid script object literal, so it is pasted in as the
        // argument; the && skips the call while the page has no bridge object.
        evaluateJavascript("window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromNative("
                + message + ")", null);
    }
}
