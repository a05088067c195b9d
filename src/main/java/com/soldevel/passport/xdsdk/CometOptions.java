/*
 * Static fields and getters shared by the whole SDK. Nothing is cached here: each getter reads the
 * config again on every call, and the two pay-host getters read the saved preferences first.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

/**
 * The SDK's shared options: protocol version, the language's locale, the game's delegates and the
 * server hosts from the config (the pay hosts the server sent at login come first).
 */
public class CometOptions {
    public static int version = 1;
    public static Locale lang = Locale.ENGLISH;
    /**
     * The game's delegates, held statically: they stay null until other code assigns them, and
     * every caller sees the same instance.
     */
    public static SDKTxwyPassport.SignInDelegete m_signin_delegete;
    public static SDKTxwyPassport.PaymentListener m_payment_delegete;

    public static String getHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_HOST);
    }

    public static String getApi(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_API);
    }

    public static String getPayHost(Context ctx) {
        // An empty saved string counts as unset, so a pay host saved as "" falls back to the
        // config's value, as it does in getThirdPayHost below.
        String host = SP.getString(ctx, Constants.PAY_HOST, "");
        return TextUtils.isEmpty(host) ? XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_PAY_HOST) : host;
    }

    public static String getThirdPayHost(Context ctx) {
        String host = SP.getString(ctx, Constants.THIRD_PAY_HOST, "");
        return TextUtils.isEmpty(host) ? XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_THIRD_PAY_HOST) : host;
    }

    public static String getUserCenterHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_USER_CENTER_HOST);
    }

    public static String getServiceCenterHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_SERVICE_CENTER_HOST);
    }

    public static String getForgetPasswordHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_FORGET_PASSWORD_HOST);
    }

    public static String getWegamesGameCode(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_WEGAMES_GAME_CODE);
    }
}
