/*
 * Maps a fixed set of server message texts to localized string resources, which it finds by name
 * in the app package. Any unmatched text falls back to the network-failure string.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

public class GameInfo {

	/**
	 * Matching uses exact, case-sensitive equals, so msg must be non-null. Several database and
	 * registration failures map to ERROR_NETWORD_FAILED, the same resource returned at the end for
	 * unknown text, so those branches give the same result as the fallback.
	 */
	public static String getXdLanguage(Activity activity, String msg) {
		if(msg.equals("验证码错误")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_CODE_FAILS", "string"));
		} else if(msg.equals("密码错误")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_PASSWORD_FAILS", "string"));
		} else if(msg.equals("用户名不合法")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_USERNAME_FAILS", "string"));
		} else if(msg.equals("用户名不存在")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_USERNAME_NOT_FOUND", "string"));
		} else if(msg.equals("账号处于锁定中，请通过邮件重置密码！")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_USERNAME_FAILS_LOCK", "string"));
		} else if(msg.equals("账号被冻结，请联系客服")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_USERNAME_FAILS_FREEZE", "string"));
		} else if(msg.equals("账号处于申诉中，请通过邮件重置密码！")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_USERNAME_FAILS_APPEAL", "string"));
		} else if(msg.equals("数据库错误")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		} else if(msg.equals("VeryCD登录暂不可用，请稍后重试")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		} else if(msg.equals("参数不够")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_INVALID_PARAMS", "string"));
		} else if(msg.equals("请输入图片验证码")) {
			// The two picture-code messages here and below both map to
			// XD_SDK_MSG_PICTURE_CODE_FAILS.
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_PICTURE_CODE_FAILS", "string"));
		} else if(msg.equals("图片验证码错误")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_PICTURE_CODE_FAILS", "string"));
		} else if(msg.equals("密码不一致")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_PASSWORD_NOT_MATCH", "string"));
		} else if(msg.equals("2-20个中英文数字")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_REGISTER_FAILS", "string"));
		} else if(msg.equals("用户名已存在，请更换")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_USERNAME_EXISTED", "string"));
		} else if(msg.equals("用户名无效")) {
			return activity.getString(getIdentifier(activity, "XD_SDK_MSG_INVALID_USERNAME", "string"));
		} else if(msg.equals("注册Ucenter失败")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		} else if(msg.equals("数据库错误：保存用户")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		} else if(msg.equals("数据库错误：保存email")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		} else if(msg.equals("数据库错误：保存用户实名")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		} else if(msg.equals("数据库错误：保存用户来源")) {
			return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
		}

		// Any message not listed above, including an empty string, gets the network-failure text.
		return activity.getString(getIdentifier(activity, "ERROR_NETWORD_FAILED", "string"));
	}

	/**
	 * Resolves the name at run time against the app's own package; a missing resource yields 0,
	 * and activity.getString(0) then throws Resources.NotFoundException.
	 */
	private static int getIdentifier(Activity ctx, String name,String type) {
		return ctx.getApplicationContext().getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
