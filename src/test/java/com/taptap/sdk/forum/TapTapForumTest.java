/*
 * Opens the TapTap forum from a plain game activity and follows the started intent into a
 * TapTapActivity, then checks the loaded URL, the requested orientation and the close and loading
 * views. Messages the activity sends to the page are read back by parsing the last evaluated
 * JavaScript, which is the bridge call prefix followed by a JSON object. Bridge tests post page
 * messages and check which handlers ran and what was answered. The last test drives
 * KeyboardStatusDetector by setting the visible frame a view reports and dispatching a global
 * layout.
 */
package com.taptap.sdk.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taptap.sdk.KeyboardStatusDetector;
import com.taptap.sdk.TapTapActivity;
import com.taptap.sdk.TapTapSdk;
import com.taptap.sdk.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TapTapForumTest {
    /**
     * Every message sent to the page is evaluated as this text, then a JSON object, then ")".
     */
    private static final String PREFIX = "window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromNative(";

    /** Opens the forum as CometPassport.openTapTapForum does, returns the started TapTapActivity. */
    private TapTapActivity open(String site, int orientation) {
        TapTapActivity activity = start(site, orientation).get();
        // Runs the work posted to the main looper so the page load and view updates have happened
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ActivityController<TapTapActivity> start(String site, int orientation) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TapTapSdk.Config config = new TapTapSdk.Config();
        config.appid = "58881";
        config.orientation = orientation;
        config.uri = null;
        // Locale.US is what makes getDeviceInfo answer "en_US".
        config.locale = Locale.US;
        config.site = site;
        TapTapSdk.openTapTapForum(game, config);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(TapTapActivity.class.getName(), started.getComponent().getClassName());
        // Builds TapTapActivity from the started intent, so it receives the config the game
        // passed, and takes it through setup.
        return Robolectric.buildActivity(TapTapActivity.class, started).setup();
    }

    private static <T extends View> T view(Activity activity, String name) {
        // Resolves the view id from its resource name through Utils.getViewId.
        return activity.findViewById(Utils.getViewId(activity, name));
    }

    private static JSONObject lastMessage(JavaScriptBridgeWebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Fails with the actual script as the message when it is not a bridge call.
        assertTrue(js, js.startsWith(PREFIX) && js.endsWith(")"));
        // Strips the prefix and the closing ")", so PREFIX + "{…}" + ")" leaves "{…}".
        return new JSONObject(js.substring(PREFIX.length(), js.length() - 1));
    }

    @Test
    public void opensForumPageOfAppId() {
        TapTapActivity activity = open("", TapTapSdk.ORIENTATION_PORTRAIT);
        JavaScriptBridgeWebView webView = view(activity, "webview");
        // The page is the host, then /bbs/sdk/, then the appid, then "/". An empty site uses
        // taptap.com and "io" uses tap.io.
        assertEquals("https://innerapp.taptap.com/bbs/sdk/58881/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The loading view stays visible until the page posts loadComplete.
        assertEquals(View.VISIBLE, view(activity, "loading").getVisibility());
    }

    @Test
    public void opensIoSiteInLandscape() {
        TapTapActivity activity = open("io", TapTapSdk.ORIENTATION_LANDSCAPE);
        JavaScriptBridgeWebView webView = view(activity, "webview");
        assertEquals("https://innerapp.tap.io/bbs/sdk/58881/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void closeFinishes() {
        TapTapActivity activity = open("", TapTapSdk.ORIENTATION_PORTRAIT);
        view(activity, "close").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadCompleteHidesLoading() {
        TapTapActivity activity = open("", TapTapSdk.ORIENTATION_PORTRAIT);
        JavaScriptBridgeWebView webView = view(activity, "webview");
        webView.postMessage("loadComplete", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The loading view is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(activity, "loading").getVisibility());
    }

    @Test
    public void getDeviceInfoAnswersPage() throws Exception {
        TapTapActivity activity = open("", TapTapSdk.ORIENTATION_PORTRAIT);
        JavaScriptBridgeWebView webView = view(activity, "webview");
        // A null payload with callback id "cb_1"; the answer echoes that id as responseId and
        // carries the info as a JSON string in responseData.
        webView.postMessage("getDeviceInfo", null, "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = lastMessage(webView);
        assertEquals("cb_1", answer.getString("responseId"));
        JSONObject info = new JSONObject(answer.getString("responseData"));
        assertEquals("Android", info.getString("PLT"));
        assertEquals(Build.MODEL, info.getString("MODEL"));
        assertEquals("en_US", info.getString("LANG"));
    }

    @Test
    public void batteryChangeReachesPageUntilDestroyed() throws Exception {
        ActivityController<TapTapActivity> controller = start("", TapTapSdk.ORIENTATION_PORTRAIT);
        TapTapActivity activity = controller.get();
        JavaScriptBridgeWebView webView = view(activity, "webview");
        // Level 3 on a scale of 4 is pushed as 3 × 100 / 4 = 75 percent.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject pushed = lastMessage(webView);
        assertEquals("deviceStatusDidChange", pushed.getString("handlerName"));
        assertEquals(75, new JSONObject(pushed.getString("data")).getInt("batteryLevel"));

        // After destroy, a new battery broadcast sends nothing, so the last evaluated message is
        // still the one pushed before.
        controller.destroy();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pushed.toString(), lastMessage(webView).toString());
    }

    @Test
    public void bridgeDispatchesPageMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JavaScriptBridgeWebView webView = new JavaScriptBridgeWebView(activity);
        // The constructor adds the view itself as the JavaScript interface under BRIDGE_NAME.
        assertSame(webView, shadowOf(webView).getJavascriptInterface(JavaScriptBridgeWebView.BRIDGE_NAME));
        final List<Object> got = new ArrayList<>();
        webView.registerHandler("echo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object msg, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback cb) {
                got.add(msg);
                cb.onResult(msg);
            }
        });

        // The JSON text reaches the handler as a JSONObject. Its echo comes back under responseId
        // "7", with responseData as an object rather than a string.
        webView.postMessage("echo", "{\"duration\":300}", "7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, ((JSONObject) got.get(0)).getInt("duration"));
        JSONObject answer = lastMessage(webView);
        assertEquals("7", answer.getString("responseId"));
        assertEquals(300, answer.getJSONObject("responseData").getInt("duration"));

        // A call without data produces a message that carries only the handler name.
        webView.callHandler("onActionSheetButtonClick");
        JSONObject call = lastMessage(webView);
        assertEquals("onActionSheetButtonClick", call.getString("handlerName"));
        assertFalse(call.has("data"));

        // no callback id: nothing answers; an unknown name reaches no handler
        webView.postMessage("echo", "plain", "");
        webView.postMessage("missing", "{}", "8");
        shadowOf(Looper.getMainLooper()).idle();
        // Text that is not JSON reaches the handler unparsed, and the empty callback id produced
        // no answer.
        assertEquals("plain", got.get(1));
        assertEquals(2, got.size());
        // Neither the unanswered echo nor the unknown handler evaluated anything, so the last
        // message is still the earlier call.
        assertEquals("onActionSheetButtonClick", lastMessage(webView).getString("handlerName"));
    }

    /**
     * A view whose visible display frame comes from its `frame` field, so a test can set what the
     * detector measures.
     */
    public static class FrameView extends View {
        final Rect frame = new Rect();

        public FrameView(android.content.Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(frame);
        }
    }

    /**
     * A fragment whose root view is a FrameView.
     */
    public static class PlainFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameView(getContext());
        }
    }

    @Test
    public void keyboardDetectorTellsOpeningAndClosing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlainFragment fragment = new PlainFragment();
        // Commits and idles so the fragment's view exists before the detector is registered.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        final List<Boolean> told = new ArrayList<>();
        new KeyboardStatusDetector().registerFragment(fragment)
                .setVisibilityListener(new KeyboardStatusDetector.KeyboardVisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean keyboardVisible) {
                        told.add(keyboardVisible);
                    }
                });
        FrameView view = (FrameView) fragment.getView();
        int height = view.getRootView().getHeight();
        // The fractions below are only meaningful for a laid-out root with a positive height.
        assertTrue(height > 0);

        // a fifth hidden (navigation bar) is no keyboard; each change is told once
        int[] bottoms = {height - height / 5, height / 2, height / 2 - 10, height};
        String[] expected = {"[]", "[true]", "[true]", "[true, false]"};
        for (int i = 0; i < bottoms.length; i++) {
            view.frame.set(0, 0, 100, bottoms[i]);
            // Dispatching a global layout by hand makes the detector measure the frame just set,
            // as a layout pass would.
            view.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(expected[i], told.toString());
        }
    }
}
