package com.fendanix.slg;

import android.app.Activity;

import com.fendanix.unity_exchange.SDKPlugin;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's passport account: signs in through the passport SDK and hands the session id back
 * to Unity.
 */
public class XinDongAccount {

	private final Activity mActivity;

	public XinDongAccount(Activity activity) {
		mActivity = activity;
	}

	public void xdLogin() {
		SDKTxwyPassport.signIn(mActivity, new SDKTxwyPassport.SignInDelegete() {
			@Override
			public void txwyDidPassport() {
				// The delegate also fires when the login screen is closed without a sign-in.
				SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(mActivity);
				SDKPlugin.instance().xdCallBack(info == null ? "" : info.sid);
			}
		});
	}

	public void xdChangeLogin() {
		SDKTxwyPassport.signOut(mActivity);
		xdLogin();
	}

	public String getInitAccountInfo() {
		SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(mActivity);
		if (info == null) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put("sid", info.sid);
			json.put("uid", info.uid);
			json.put("uname", info.uname);
			json.put("isGuest", info.isGuest);
			json.put("isBindPhoneNum", info.isBindPhoneNum);
			json.put("platform_uid", info.platform_uid);
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
