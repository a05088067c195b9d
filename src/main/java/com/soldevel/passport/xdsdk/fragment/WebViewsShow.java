/*
 * Hosts one web page and passes its JavaScript calls to whichever listener the constructor
 * received. onCreateView saves the requested orientation before forcing landscape, and
 * onDestroyView restores it; both are guarded by the same isLand value. The close button and the
 * back key both ask finishHost whether to leave. It ends the host activity only when that activity
 * has a non-empty "type" extra and the back stack holds at most one entry. Otherwise the fragment
 * is popped, or the WebView steps back through its history.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Shows the page of the "url" argument in a WebView (user center, bug report, web pay, phone
 * login, verify code, ...). The page reaches the login or verify listener it was opened with
 * through the JavaScript object "txwysdk", e.g. txwysdk.cellphone(phone, code) or
 * txwysdk.submit(code); the calls arrive on the main thread. isLand keeps the screen in landscape
 * while the page shows. Close (or back at the first page) leaves the page; when the activity was
 * opened only for this page, it ends the activity.
 */
public class WebViewsShow extends Fragment implements BackHandlerHelper.FragmentBackHandler {
    private static final String TAG = "SDK WebViewsShow";
    /**
     * Fixed at construction. The no-argument constructor leaves it false, and Android uses that
     * constructor when it recreates a fragment, so a recreated page keeps the current orientation
     * and has no listener.
     */
    private boolean isLand = false;
    /**
     * At most one of these two listeners is set by a constructor. Bridge methods meant for the
     * other listener fail their null check and are dropped.
     */
    private IWebLoginListener webLoginListener;
    private IVerifyListener verifyListener;
    private WebView webView;
    /**
     * Orientation the activity requested before landscape was forced; it only holds a value when
     * isLand is true.
     */
    private int oldOrientation;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewsShow() {
    }

    public WebViewsShow(boolean isLand) {
        this.isLand = isLand;
    }

    public WebViewsShow(boolean isLand, IWebLoginListener webLoginListener) {
        this.isLand = isLand;
        this.webLoginListener = webLoginListener;
    }

    public WebViewsShow(boolean isLand, IVerifyListener verifyListener) {
        this.isLand = isLand;
        this.verifyListener = verifyListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (isLand) {
            // Read before the change so that onDestroyView can put it back.
            oldOrientation = activity.getRequestedOrientation();
            // Sensor landscape lets the device turn between the two landscape sides.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        View view = inflater.inflate(XDHelper.getIdentifier(activity, "xd_fragment_web", "layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(activity, "btn_web_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        webView = view.findViewById(XDHelper.getIdentifier(activity, "wv_content", "id"));
        WebSettings settings = webView.getSettings();
        // Without JavaScript the page could not reach the txwysdk object. DOM storage lets pages
        // that use localStorage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than opening a
        // browser. That is why canGoBack in onBackPressed can see the page history.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "txwysdk");
        // A missing Bundle and a missing "url" key both fall back to "" instead of throwing.
        String url = getArguments() == null ? "" : getArguments().getString("url", "");
        LogUtil.d(TAG, "url: " + url);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity can be null if the fragment is already detached; the orientation is then
        // left unchanged.
        if (isLand && getActivity() != null) {
            getActivity().setRequestedOrientation(oldOrientation);
        }
        // Frees the WebView once its view is gone. If the view is built again, onCreateView
        // creates and assigns a new one.
        webView.destroy();
    }

    @Override
    public boolean onBackPressed() {
        // Page history comes first: back walks through the pages loaded in this WebView, and only
        // at the first page does it try to end the host.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // A false result lets BackHandlerHelper pop the back stack instead.
        return finishHost();
    }

    private void close() {
        // If the host activity stays, the top back stack entry is popped to leave the page.
        if (!finishHost()) {
            getParentFragmentManager().popBackStack();
        }
    }

    /** Ends the activity opened with a "type" only for this page; false when there is more to go back to. */
    private boolean finishHost() {
        FragmentActivity activity = getActivity();
        // For example, a "type" extra with one back stack entry finishes the activity. Two
        // entries, no "type" extra, or a detached fragment all return false.
        if (activity == null || getParentFragmentManager().getBackStackEntryCount() > 1
                || TextUtils.isEmpty(activity.getIntent().getStringExtra("type"))) {
            return false;
        }
        activity.finish();
        return true;
    }

    /** What the page may call; each call goes to the listener on the main thread. */
    private class JsBridge {
        /**
         * Each method checks its listener on the bridge thread and posts only when it is set, so a
         * dropped call never reaches the main thread.
         */
        @JavascriptInterface
        public void cellphone(final String phoneNumber, final String code) {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.cellphone(phoneNumber, code);
                }
            });
        }

        @JavascriptInterface
        public void googleLogin() {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.googleLogin();
                }
            });
        }

        @JavascriptInterface
        public void twitterLogin() {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.twitterLogin();
                }
            });
        }

        @JavascriptInterface
        public void facebookLogin() {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.facebookLogin();
                }
            });
        }

        @JavascriptInterface
        public void guestLogin() {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.guestLogin();
                }
            });
        }

        @JavascriptInterface
        public void tokenLogin(final int logintype, final String accesstoken) {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.tokenLogin(logintype, accesstoken);
                }
            });
        }

        @JavascriptInterface
        public void userLogin(final String username, final String password) {
            if (webLoginListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    webLoginListener.userLogin(username, password);
                }
            });
        }

        /**
         * submit and requestVerifyCode use verifyListener, so they do nothing in a page opened
         * with a login listener. Likewise, the login methods do nothing in a page opened for
         * verification.
         */
        @JavascriptInterface
        public void submit(final String verifycode) {
            if (verifyListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    verifyListener.submit(verifycode);
                }
            });
        }

        @JavascriptInterface
        public void requestVerifyCode(final boolean needcode) {
            if (verifyListener != null) mainHandler.post(new Runnable() {
                public void run() {
                    verifyListener.requestVerifyCode(needcode);
                }
            });
        }
    }
}
