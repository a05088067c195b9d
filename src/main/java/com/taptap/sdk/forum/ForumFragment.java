/*
 * Hosts a web page in a fragment and links it to native controls through a JavaScript bridge.
 * onCreateView reads the launch arguments and picks a base URL by site and a layout by type.
 * onViewCreated wires the buttons, registers the bridge handlers, starts a battery and
 * connectivity receiver and loads the start URL. Page calls either get a direct JSON reply or post
 * a message to ForumHandler, which changes the close, action-sheet and loading views or clears the
 * cache. File picks and child web pages are started for a result and routed back by request code
 * to the waiting WebView callback.
 */
package com.taptap.sdk.forum;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taptap.sdk.KeyboardStatusDetector;
import com.taptap.sdk.TapTapActivity;
import com.taptap.sdk.TapTapSdk;
import com.taptap.sdk.Utils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumFragment extends Fragment {
    /**
     * Used only as Message.what values that ForumHandler.handleMessage matches in its switch.
     */
    private static final int SHOW_CLOSE               = 17;
    private static final int HIDE_CLOSE               = 16;
    private static final int HIDE_ACTION_SHEET_BUTTON = 18;
    private static final int SHOW_ACTION_SHEET_BUTTON = 19;
    private static final int SHOW_LOADING             = 21;
    private static final int HIDE_LOADING             = 20;
    private static final int KEYBOARD_OPEN            = 48;
    private static final int KEYBOARD_CLOSE           = 49;
    private static final int CLEAR_CACHE              = 32;

    /**
     * Response callback of the latest openWebView request; onActivityResult answers it with the
     * child page's content. A newer request replaces it, and onDestroy sets it to null.
     */
    private JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback;

    /**
     * Views looked up in onViewCreated; close, other and loading are shown and hidden by
     * ForumHandler.
     */
    private RelativeLayout forum;
    private ImageButton    close;
    private ImageButton    other;
    private ImageButton    back;
    private ProgressBar    loading;

    /**
     * Set in onViewCreated; destroyed and set to null in onDestroy.
     */
    private JavaScriptBridgeWebView mWebView;
    private              String                app_id      = "";
    private              String                uri         = "";

    private Locale       locale;

    /**
     * True only when the "type" argument equals "common_webview"; selects the plain web view
     * layout instead of the forum layout.
     */
    private boolean      isCommonWebview;

    /**
     * When true, back() reloads lastInnerAppUrl instead of walking history, and
     * onConfigurationChanged adds a top margin to the WebView and positions the back button.
     */
    private boolean      isLoggingIn   = false;
    /**
     * URL that the back button and back() return to; a null or empty value turns that path off.
     */
    private String       lastInnerAppUrl = "";

    private FrameLayout       root;
    private KeyboardStatusDetector keyboardStatusDetector;
    private ForumHandler          handler;
    private DeviceStatusReceiver  deviceStatusReceiver;

    /**
     * Orientation argument, portrait by default; passed unchanged to child pages opened through
     * openWebView.
     */
    private int orientation;
    /**
     * Prefix of every page this fragment loads itself; chosen from site in onCreateView.
     */
    private String baseUrl;
    /**
     * Site argument, "cn" by default; used to pick baseUrl and forwarded to child pages.
     */
    private String site;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null, because every lookup below dereferences the bundle.
        // "locale" is optional and stays null when absent, and deviceInfo2Json then falls back to
        // the default locale.
        Bundle bundle = getArguments();
        app_id = bundle.getString("app_id");
        uri = bundle.getString("uri");
        if (bundle.getSerializable("locale") != null) {
            locale = (Locale) bundle.getSerializable("locale");
        }
        orientation = bundle.getInt("orientation", TapTapSdk.ORIENTATION_PORTRAIT);
        isCommonWebview = bundle.getString("type", "default").equals("common_webview");

        site = bundle.getString("site", "cn");
        // Only the exact value "io" selects the first base URL; "cn", any other string or a
        // missing key selects the second.
        if (site != null && site.equals("io")) {
            baseUrl = "https://innerapp.tap.io/bbs/sdk/";
        } else {
            baseUrl = "https://innerapp.taptap.com/bbs/sdk/";
        }

        if (isCommonWebview) {
            return inflater.inflate(Utils.getLayoutId(getActivity(), "fragment_webview"), container, false);
        } else {
            return inflater.inflate(Utils.getLayoutId(getActivity(), "fragment_forum"), container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initWebView because the bridge handlers and the keyboard listener post to
        // it. A Handler built with no looper binds to the current thread's looper, which is the
        // main thread here.
        handler = new ForumHandler(this);

        mWebView = view.findViewById(Utils.getViewId(getActivity(), "webview"));
        root = view.findViewById(Utils.getViewId(getActivity(), "root"));
        forum = view.findViewById(Utils.getViewId(getActivity(), "sdk_fg_forum_container"));
        close = view.findViewById(Utils.getViewId(getActivity(), "close"));
        back = view.findViewById(Utils.getViewId(getActivity(), "back"));
        other = view.findViewById(Utils.getViewId(getActivity(), "other"));
        loading = view.findViewById(Utils.getViewId(getActivity(), "loading"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment, and sets no result,
                // unlike closeWebView.
                getActivity().finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the stored URL whatever isLoggingIn is; with no stored URL the tap does
                // nothing.
                if (lastInnerAppUrl != null && !lastInnerAppUrl.equals("")) {
                    mWebView.loadUrl(lastInnerAppUrl);
                }
            }
        });

        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the page through the bridge; the native side does nothing else.
                mWebView.callHandler("onActionSheetButtonClick");
            }
        });

        initWebView();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and the page gets a deviceStatusDidChange push soon after; each
        // later battery or connectivity change pushes again.
        IntentFilter statusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        statusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        deviceStatusReceiver = new DeviceStatusReceiver(this);
        // Registered on the activity, not the fragment, so onDestroy must unregister it on that
        // same activity. Not exported, so other apps cannot send to it.
        ContextCompat.registerReceiver(getActivity(), deviceStatusReceiver, statusFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The prefix is set before the first loadUrl below, so the initial request already carries
        // it.
        mWebView.getSettings().setUserAgentString("TapitkAndroid/1.1.1.a without-native-login " +
                mWebView.getSettings().getUserAgentString());
        // With a deep-link uri, {"uri": uri} is serialised, backslashes are stripped and the
        // result is passed through Utils.encodeToBase64 as the "to" value of the redirect entry.
        // Android's JSONObject writes "/" as "\/", so {"uri":"a\/b"} becomes {"uri":"a/b"} before
        // encoding. Without a uri, baseUrl + app_id + "/" is loaded; app_id "123" gives baseUrl
        // followed by "123/".
        if (uri != null && !uri.equals("")) {
            JSONObject main = new JSONObject();
            try {
                main.put("uri", uri);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            mWebView.loadUrl(String.format(baseUrl + "%s%s", "entry-redirect?to=", Utils.encodeToBase64(main.toString().replace("\\", ""))));
        } else {
            mWebView.loadUrl(String.format(baseUrl + "%s/", app_id));
        }
        // Keyboard changes go through the handler, which calls the page's addKeyboardListener with
        // type "open" or "close".
        keyboardStatusDetector = new KeyboardStatusDetector()
                .registerFragment(this)
                .setVisibilityListener(new KeyboardStatusDetector.KeyboardVisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean keyboardVisible) {
                        if (handler == null) {
                            return;
                        }
                        if (keyboardVisible) {
                            handler.sendMessage(handler.obtainMessage(KEYBOARD_OPEN));
                        } else {
                            handler.sendMessage(handler.obtainMessage(KEYBOARD_CLOSE));
                        }
                    }
                });
    }

    /**
     * 返回
     */
    public boolean back() {
        // Returns true when it used the back action, either by loading lastInnerAppUrl (only while
        // isLoggingIn) or by going back in WebView history. False means nothing was done, so the
        // caller can handle back itself.
        if (mWebView != null) {
            if (isLoggingIn && lastInnerAppUrl != null && !lastInnerAppUrl.equals("")) {
                mWebView.loadUrl(lastInnerAppUrl);
                return true;
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return false;
    }

    private void initWebView() {
        // Replies with {"name": [...]} listing each handler name the WebView has registered. The
        // list is read when the page calls, so it also holds the handlers registered after this
        // one.
        mWebView.registerHandler("supportHandlers", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                JSONObject object = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    for(String name: mWebView.getRegisteredHandlerNameList()){
                        array.put(name);
                    }
                    object.put("name", array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.onResult(object);
            }
        });

        // loadComplete and hideLoading both post HIDE_LOADING, so either signal hides the spinner;
        // neither replies through cb.
        mWebView.registerHandler("loadComplete", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_LOADING));
                }
            }
        });

        // Visibility handlers post messages instead of touching views here, so the view change
        // runs on the handler's thread.
        mWebView.registerHandler("showCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_CLOSE));
                }
            }
        });

        mWebView.registerHandler("hideCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                // Expects a JSONObject with an integer "duration" in milliseconds; any other
                // payload, or a missing key (JSONException), changes nothing.
                // removeCallbacksAndMessages(null) first drops all pending messages, an earlier
                // delayed SHOW_CLOSE among them, so only the latest duration decides when the
                // button returns. With duration 3000 the button hides now and shows again after 3
                // seconds.
                if (msg instanceof JSONObject) {
                    if (handler != null) {
                        try {
                            int duration = ((JSONObject) msg).getInt("duration");
                            handler.removeCallbacksAndMessages(null);
                            handler.sendMessage(handler.obtainMessage(HIDE_CLOSE));
                            handler.sendMessageDelayed(handler.obtainMessage(SHOW_CLOSE), duration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        mWebView.registerHandler("showActionSheetButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_ACTION_SHEET_BUTTON));
                }
            }
        });

        mWebView.registerHandler("hideActionSheetButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_ACTION_SHEET_BUTTON));
                }
            }
        });

        mWebView.registerHandler("hideLoading", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_LOADING));
                }
            }
        });

        mWebView.registerHandler("showLoading", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_LOADING));
                }
            }
        });

        // Both device handlers reply at once with a JSON string, which is "{}" if building it
        // fails.
        mWebView.registerHandler("getDeviceStatus", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                cb.onResult(deviceStatus2Json());
            }
        });

        mWebView.registerHandler("getDeviceInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                cb.onResult(deviceInfo2Json());
            }
        });

        // Posted rather than run here, so clearCache runs on the handler's thread; see
        // ForumHandler.
        mWebView.registerHandler("clearCache", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(CLEAR_CACHE));
                }
            }
        });

        mWebView.registerHandler("openWebView", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                // Opens another instance of the host activity in common_webview mode. The extras
                // use the argument keys read in onCreateView, so the child inherits app_id,
                // orientation, locale and site. The child starts only when msg is a JSONObject
                // holding a "uri" string; otherwise cb is never answered.
                if (getContext() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), TapTapActivity.class);
                    intent.putExtra("type", "common_webview");
                    intent.putExtra("app_id", app_id);
                    intent.putExtra("orientation", orientation);

                    if (locale != null) {
                        intent.putExtra("locale", locale);
                    }
                    if (site != null) {
                        intent.putExtra("site", site);
                    }

                    if (msg instanceof JSONObject) {
                        try {
                            String url = ((JSONObject) msg).getString("uri");
                            if (url != null) {
                                intent.putExtra("uri", url);
                            }
                            callback = cb;
                            startActivityForResult(intent, OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        // Ends the host activity with RESULT_OK and msg.toString() as "content". In a child opened
        // by openWebView, this becomes the reply the parent's onActivityResult sends to its
        // waiting callback. A null msg leaves the Intent without extras, and the parent then
        // replies "".
        mWebView.registerHandler("closeWebView", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent data = new Intent();
                    if (msg != null) {
                        data.putExtra("content", msg.toString());
                    }
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // A page asking for a new window gets a fresh WebView that is never shown. Its
                // first navigation goes to an ACTION_VIEW intent for an outside app and is
                // cancelled by returning true. The transport hands this WebView to the requesting
                // one, and sendToTarget completes the request.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // These openFileChooser overloads carry no @Override; older WebView versions call them
            // by these exact signatures, so renaming them or changing their parameters stops
            // uploads there. Accept type and capture hint are ignored, since the chooser always
            // asks for images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this fragment will answer
                // filePathCallback, which onActivityResultAboveL does, with null on cancel.
                // fileChooserParams is not read.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Shows full-screen content by adding it to root and hiding the WebView and the
                // forum container. If a custom view is already shown, the new one is refused at
                // once with onCustomViewHidden.
                super.onShowCustomView(view, callback);
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                root.addView(mCustomView);
                mWebView.setVisibility(View.GONE);
                forum.setVisibility(View.GONE);
                mCustomView.setVisibility(View.VISIBLE);
                mCustomView.bringToFront();
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // Does nothing when no view is shown. Otherwise it undoes onShowCustomView, tells
                // the page through the saved callback that the view is gone, and clears
                // mCustomView so a new one can be shown.
                if (mCustomView == null) {
                    return;
                }

                root.removeView(mCustomView);
                mWebView.setVisibility(View.VISIBLE);
                forum.setVisibility(View.VISIBLE);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                super.onHideCustomView();
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves each key event to the WebView's default handling.
                return false;
            }
        });

    }

    private static class DeviceStatusReceiver extends BroadcastReceiver {
        /**
         * Passes each battery or connectivity broadcast to onDeviceStatusDidChange. The weak
         * reference keeps the registration from holding a discarded fragment; once it is
         * collected, broadcasts are ignored.
         */
        private final WeakReference<ForumFragment> mFragmentRef;

        public DeviceStatusReceiver(ForumFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ForumFragment fragment = mFragmentRef.get();
            if (fragment == null) return;
            fragment.onDeviceStatusDidChange();
        }
    }


    /**
     * Pending upload callback on the legacy openFileChooser path. A request sets this or
     * uploadMessageAboveL, and each is set to null once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request codes that onActivityResult uses to tell a file pick from a child page result; they
     * must differ.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 10000;
    private final static int OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE = 10001;

    private void openImageChooserActivity() {
        // Lets the user pick one openable image from any content app. It is started from the
        // fragment, so the result returns to this fragment's onActivityResult.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"),
                FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Returns early when no upload is waiting. The Uri computed here is used only on the
            // legacy path; the newer path reads the intent itself.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE) {
            // Reads the "content" extra that a child's closeWebView set. A cancelled child, or one
            // finished without extras, gives a null intent or null extras; the
            // NullPointerException is caught and the page gets "". callback is kept after
            // answering.
            if (callback != null) {
                try {
                    String content = intent.getExtras().getString("content");
                    callback.onResult(content);
                } catch (Exception e) {
                    callback.onResult("");
                }

            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(
            int requestCode, int resultCode, Intent intent) {
        // Turns the picker result into the Uri[] the WebView expects: null on cancel or with no
        // intent, every ClipData item for a multiple pick, and, when getDataString() is non-null,
        // a one-element array that replaces the ClipData list. The callback is answered even with
        // null, then cleared, so the WebView can finish the request.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE
                || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the header for the new orientation, turning dp into pixels with the display
        // density; at density 3.0 the portrait close button gets a 27 px top margin and a 30 px
        // end margin. Any failure, such as a null context or params that are not margin params, is
        // printed and stops the remaining changes.
        try {
            Context context = this.getContext();
            float scale = context.getResources().getDisplayMetrics().density;
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.MarginLayoutParams closelp = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
                closelp.setMargins(0, (int) (9 * scale), (int) (10 * scale), 0);
                closelp.setMarginEnd((int) (10 * scale));
                close.setLayoutParams(closelp);

                ViewGroup.MarginLayoutParams otherlp = (ViewGroup.MarginLayoutParams) other.getLayoutParams();
                otherlp.setMargins(0, (int) (10 * scale), (int) (14 * scale), 0);
                otherlp.setMarginEnd((int) (14 * scale));
                other.setLayoutParams(otherlp);

                // While isLoggingIn, the WebView is pushed below a 44 dp bar in portrait (32 dp in
                // landscape) and the back button is placed in that bar; otherwise the WebView
                // starts at the top.
                if (isLoggingIn) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                    lp.topMargin = Utils.dip2px(getActivity(), 44);
                    mWebView.setLayoutParams(lp);
                    ViewGroup.MarginLayoutParams lpb = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
                    lpb.topMargin = Utils.dip2px(getActivity(), 9);
                    lpb.setMarginStart(Utils.dip2px(getActivity(), 9));
                    back.setLayoutParams(lpb);
                } else {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                    lp.topMargin = 0;
                    mWebView.setLayoutParams(lp);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.MarginLayoutParams closelp = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
                closelp.setMargins(0, (int) (3 * scale), (int) (20 * scale), 0);
                closelp.setMarginEnd((int) (20 * scale));
                close.setLayoutParams(closelp);

                ViewGroup.MarginLayoutParams otherlp = (ViewGroup.MarginLayoutParams) other.getLayoutParams();
                otherlp.setMargins(0, (int) (4 * scale), (int) (14 * scale), 0);
                otherlp.setMarginEnd((int) (14 * scale));
                other.setLayoutParams(otherlp);

                if (isLoggingIn) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                    lp.topMargin = Utils.dip2px(getActivity(), 32);
                    mWebView.setLayoutParams(lp);
                    ViewGroup.MarginLayoutParams lpb = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
                    lpb.topMargin = Utils.dip2px(getActivity(), 3);
                    lpb.setMarginStart(Utils.dip2px(getActivity(),20));
                    back.setLayoutParams(lpb);
                } else {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                    lp.topMargin = 0;
                    mWebView.setLayoutParams(lp);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Order matters here. The callback and pending messages are dropped first so no queued
        // message reaches the WebView being destroyed. The listener and receiver are detached
        // next, and the WebView is removed from its parent before destroy(). Expects onViewCreated
        // to have run and the activity to be present.
        super.onDestroy();
        callback = null;
        handler.removeCallbacksAndMessages(null);
        keyboardStatusDetector.setVisibilityListener(null);
        getActivity().unregisterReceiver(deviceStatusReceiver);
        deviceStatusReceiver = null;
        if (mWebView != null) {
            mWebView.removeAllViews();
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void onDeviceStatusDidChange() {
        // Pushes the current status to the page; the receiver calls this on each broadcast.
        mWebView.callHandler("deviceStatusDidChange", deviceStatus2Json());
    }

    private String deviceStatus2Json() {
        // registerReceiver with a null receiver returns the sticky battery Intent without
        // registering anything. batteryLevel is level/scale as a truncated percentage: 45 of 50
        // gives 90, and 1 of 3 gives 33. batteryStatus is 2 when full, 1 when charging, otherwise
        // 0. Any failure, such as a detached fragment, returns "{}".
        String result = "{}";
        try {
            Context context = getActivity().getApplicationContext();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, intentFilter);

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int batteryPct = (int) ((level / (float) scale) * 100);

            int batteryStatusInt = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = batteryStatusInt == BatteryManager.BATTERY_STATUS_CHARGING;
            boolean isFull = batteryStatusInt == BatteryManager.BATTERY_STATUS_FULL;

            int batteryStatusNum = 0;
            if (isFull) {
                batteryStatusNum = 2;
            } else if (isCharging) {
                batteryStatusNum = 1;
            }

            JSONObject object = new JSONObject();
            object.put("batteryStatus", batteryStatusNum);
            object.put("batteryLevel", batteryPct);
            object.put("networkType", getNetworkState(getActivity()));
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String deviceInfo2Json() {
        // LANG uses the locale argument when given, else the default locale, while LOC is always
        // the default locale's country. VERSION_RELEASE holds the API level, so 30 becomes "30",
        // and ORIENTATION holds the Configuration orientation number as text. Any failure returns
        // "{}".
        String result = "{}";
        try {
            JSONObject object = new JSONObject();
            object.put("PN", "TapTap");
            object.put("VN", "1.1.1.a");
            object.put("LANG", (this.locale == null ? Locale.getDefault() : this.locale).toString());
            object.put("LOC", Locale.getDefault().getCountry());
            object.put("PLT", "Android");
            object.put("MANUFACTURER", Build.MANUFACTURER);
            object.put("MODEL", Build.MODEL);
            object.put("VERSION_RELEASE", String.format(Locale.getDefault(), "%d",
                    Build.VERSION.SDK_INT));
            object.put("CPU_ARCHITECTURE", getCpuArchitecture());
            object.put("ORIENTATION", String.valueOf(getOrientation()));
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private int getOrientation() {
        return this.getResources().getConfiguration().orientation;
    }

    // 0: no network, 2: Wi-Fi, otherwise a code for the mobile network type
    public static int getNetworkState(Context context) {

        // Returns 0 when there is no connectivity service or no available active network, and 2
        // when Wi-Fi is connected or connecting, before any mobile check. Otherwise it starts at 1
        // and maps the telephony network type to a code; LTE without Wi-Fi gives 10, and HSPA
        // gives 9. Types not listed, such as NETWORK_TYPE_NR, keep 1.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return 0;
        }
        networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            NetworkInfo.State wifiState = networkInfo.getState();
            if (wifiState != null && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                return 2;
            }
        }
        int type = 1;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = 5;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = 7;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = 9;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = 6;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = 10;
                break;
            default:
                break;

        }
        return type;
    }

    public static String getCpuArchitecture() {
        // Reports the first non-null supported ABI, shortened to "arm" if it contains "arm" or
        // "x86" if it contains "x86": "arm64-v8a" gives "arm", "x86_64" gives "x86", and any other
        // ABI is returned unchanged. Before Lollipop the single CPU_ABI value is handled the same
        // way. With nothing usable the result is "unKnow".
        String cpuAbi = "unKnow";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            for (String abi : abis) {
                if (abi == null) {
                    continue;
                }
                cpuAbi = abi;
                if (cpuAbi.contains("arm")) {
                    cpuAbi = "arm";
                } else if (cpuAbi.contains("x86")) {
                    cpuAbi = "x86";
                }
                break;
            }
        } else {
            cpuAbi = Build.CPU_ABI;
            if (cpuAbi != null) {
                if (cpuAbi.contains("arm")) {
                    cpuAbi = "arm";
                } else if (cpuAbi.contains("x86")) {
                    cpuAbi = "x86";
                }
                return cpuAbi;
            } else {
                cpuAbi = "unKnow";
            }
        }
        return cpuAbi;
    }

    private String errResponse2Json(String err) {
        // Wraps a message as {"err": err}, so "timeout" gives {"err":"timeout"}. A null err
        // removes the key and gives "{}", as does a failure.
        String result = "{}";
        try {
            JSONObject object = new JSONObject();
            object.put("err", err);
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the page's UI requests on the thread whose looper it was built on. The fragment is held
     * weakly, so queued or delayed messages do not keep it alive, and each case does nothing once
     * it has been collected.
     */
    private static class ForumHandler extends Handler {
        private final WeakReference<ForumFragment> mFragmentRef;

        ForumHandler(ForumFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ForumFragment fragment = mFragmentRef.get();
            switch (msg.what) {
                case KEYBOARD_OPEN:
                    if (null != fragment) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "open");
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        // The page hears of keyboard changes through its addKeyboardListener
                        // handler, as {"type":"open"} or {"type":"close"}.
                        fragment.mWebView.callHandler("addKeyboardListener", jsonObject);
                    }
                    break;
                case KEYBOARD_CLOSE:
                    if (null != fragment) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "close");
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        fragment.mWebView.callHandler("addKeyboardListener", jsonObject);
                    }
                    break;
                case SHOW_CLOSE:
                    if (null != fragment) {
                        fragment.close.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_CLOSE:
                    if (null != fragment) {
                        // INVISIBLE rather than GONE keeps the button's space, so the header does
                        // not reflow while it is hidden.
                        fragment.close.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_LOADING:
                    if (null != fragment) {
                        fragment.loading.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_LOADING:
                    if (null != fragment) {
                        fragment.loading.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_ACTION_SHEET_BUTTON:
                    if (null != fragment) {
                        fragment.other.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_ACTION_SHEET_BUTTON:
                    if (null != fragment) {
                        fragment.other.setVisibility(View.INVISIBLE);
                    }
                    break;
                case CLEAR_CACHE:
                    if (null != fragment) {
                        // clearCache(true) also removes disk files. Cookies are removed next:
                        // before Lollipop synchronously through CookieSyncManager, and from
                        // Lollipop on asynchronously with a callback that ignores the result.
                        fragment.mWebView.clearCache(true);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CookieSyncManager.getInstance().startSync();
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            CookieSyncManager.getInstance().stopSync();
                            CookieSyncManager.getInstance().sync();
                        } else {
                            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                @Override
                                public void onReceiveValue(Boolean value) {

                                }
                            });
                        }
                    }
                    break;
            }
        }
    }
}
