/*
 * Hosts the Unity player in one activity and forwards lifecycle, focus, permission and activity
 * results to it and to the passport SDK. It also runs the camera and gallery pickers that produce
 * an avatar file. onCreate sets up HelpTool, the account wrapper and SDKPlugin, and only then
 * gives the passport SDK its app info. onActivityResult routes by request code: the two picker
 * codes save the image, and every other code goes to the passport SDK.
 */
package com.fendanix.slg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.fendanix.help.HelpTool;
import com.fendanix.unity_exchange.SDKPlugin;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's launcher activity: shows the Unity view, connects SDKPlugin and starts the passport
 * SDK with the app ids from the manifest's settings.
 */
public class SlgMain extends Activity {

	private static final String TAG = "SlgMain";
	/**
	 * The picker request codes are kept back from the passport SDK by onActivityResult, so they
	 * must differ from any code that SDK starts activities with.
	 */
	private static final int REQUEST_CAMERA = 3001;
	private static final int REQUEST_GALLERY = 3002;

	// The domestic build; SDKPlugin.setRegion sets it.
	public static boolean mGuoNei = false;

	protected UnityPlayer mUnityPlayer;
	private XinDongAccount mXinDongAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// HelpTool gets its context first, so registerNotify can read preferences once Unity calls
		// it.
		HelpTool.init(this);
		mXinDongAccount = new XinDongAccount(this);
		SDKPlugin.instance().initPlugin(this, mUnityPlayer);
		SDKPlugin.instance().init(this);
		SDKTxwyPassport.setAppInfo(this, XDHelper.getThirdParty(this, ThirdParty.CONFIG_TXWY_APPID),
				XDHelper.getThirdParty(this, "txwysdk_config_appkey"),
				XDHelper.getThirdParty(this, ThirdParty.CONFIG_TXWY_FUID));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKTxwyPassport.onResume(this);
		mUnityPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKTxwyPassport.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// SDKPlugin is torn down while the Unity player still runs, and super.onDestroy comes
		// last.
		SDKPlugin.instance().destroy(this);
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKTxwyPassport.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results end here whatever their outcome; a cancel or missing data saves nothing
		// and still does not reach the passport SDK.
		if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) {
			if (resultCode == RESULT_OK && data != null) {
				saveAvatar(requestCode, data);
			}
			return;
		}
		// Every other request code, including those started by the passport SDK, goes to its
		// handler.
		SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data);
	}

	public XinDongAccount getXinDongAccount() {
		return mXinDongAccount;
	}

	public void setLanguage(String lang) {
		SDKTxwyPassport.setLanguage(this, lang);
	}

	public void openCamera() {
		// Without an output URI the camera app returns only a small thumbnail Bitmap in the extras
		// under "data", which saveAvatar reads.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Any image MIME type is accepted; saveAvatar copies the returned URI byte for byte.
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	// Writes the taken or picked picture to SDKPlugin.avatarSavePath.
	private void saveAvatar(int requestCode, Intent data) {
		try {
			// Opening the stream replaces any earlier avatar at that path.
			OutputStream out = new FileOutputStream(SDKPlugin.avatarSavePath);
			if (requestCode == REQUEST_CAMERA) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// The camera thumbnail is re-encoded as PNG; PNG is lossless, so the quality value
				// of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				// Gallery picks are copied raw in 8 KB chunks, so the file keeps the source
				// format, which need not be PNG.
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
			}
			out.close();
		} catch (Exception e) {
			// Any failure, such as an unwritable path or an unreadable URI, is only logged.
			Log.e(TAG, "saveAvatar", e);
		}
	}
}
