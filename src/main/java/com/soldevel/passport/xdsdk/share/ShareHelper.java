package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Sharing images with other apps: the image is written to the external cache directory and
 * handed out through the FileProvider whose authority is the "twitter_provider_authorities"
 * config value.
 */
public class ShareHelper {
    private static final String TAG = "SDK ShareHelper";

    public static Uri getImgUri(Context ctx, Bitmap bmp) throws IOException {
        File file = new File(ctx.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return FileProvider.getUriForFile(ctx, XDHelper.getThirdParty(ctx, "twitter_provider_authorities"), file);
    }

    /** Opens the Twitter app's composer with the text, the link and the image (each optional). */
    public static void shareToTwitter(Activity ctx, String text, URL url, Bitmap bmp) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.twitter.android");
        String tweet = text == null ? "" : text;
        if (url != null) {
            tweet = tweet + " " + url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, tweet.trim());
        intent.setType("text/plain");
        if (bmp != null) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, getImgUri(ctx, bmp));
                intent.setType("image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                LogUtil.e(TAG, "shareToTwitter: no image, " + e);
            }
        }
        ctx.startActivity(intent);
    }
}
