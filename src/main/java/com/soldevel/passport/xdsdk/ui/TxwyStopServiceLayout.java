/*
 * Builds a dimmed full-screen overlay in code, with a white panel holding a bold title above a
 * body text, and setMessage fills both from the server's notice. setClickable(true) makes the
 * overlay take every touch, so the views below it can't be used while it is shown.
 */
package com.soldevel.passport.xdsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen overlay of the login screen telling that the service is stopped. The server sends
 * the notice (login reply ret 32203) as a JSON text with "title" and "content"; a text that is no
 * JSON is shown as it is.
 */
public class TxwyStopServiceLayout extends FrameLayout {
    private static final String TAG = "SDK TxwyStopServiceLayout";
    private final TextView title;
    private final TextView content;

    public TxwyStopServiceLayout(Context context) {
        super(context);
        // An alpha of 0xCC, 204 of 255, makes the black about 80% opaque.
        setBackgroundColor(0xCC000000);
        setClickable(true);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels; e.g. density 2.0 gives 32 px, used as padding and, doubled, as the side
        // margins.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);

        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        content = new TextView(context);
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(15);
        panel.addView(title);
        panel.addView(content);

        // Full width less the margins and as tall as the text, centered in the frame.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.setMargins(pad * 2, pad, pad * 2, pad);
        addView(panel, params);
    }

    public void setMessage(String json) {
        LogUtil.d(TAG, "setMessage: " + json);
        try {
            JSONObject message = new JSONObject(json);
            // optString gives an empty string for a missing key, so a notice without a title shows
            // an empty title.
            title.setText(message.optString("title"));
            content.setText(message.optString("content"));
        } catch (JSONException e) {
            // Text that doesn't parse as a JSON object, a JSON array included, goes whole into the
            // body, and the title is cleared.
            title.setText("");
            content.setText(json);
        }
    }
}
