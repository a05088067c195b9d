package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;

/**
 * KakaoTalk's results. Nothing in this SDK starts a KakaoTalk screen (SDKTxwyPassport.kakaoFeed
 * shares nothing), so no result is KakaoTalk's: false.
 */
public class KakaoHelper {

    public static boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
