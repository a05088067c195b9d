/*
 * Reads both fields on each click, hashes the password with txwyPassword, and passes the result to
 * CometPassport.model(), whose signIn or registSubmit does the server work. An empty name or an
 * empty hash shows the invalid-params toast instead. The forgot-password link hands control to the
 * host XDWayLoginActivity.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Account login form of XDWayLoginActivity: name and password, log in, register and forgot
 * password. btnSubmit is public so that a queued login can press it again.
 */
public class XDLoginFragment extends Fragment {
    private static final String TAG = "SDK XDLoginFragment";
    private EditText etUsername, etPassword;
    public Button btnSubmit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "xd_fragment_login", "layout"), container, false);
        etUsername = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_username", "id"));
        etPassword = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_password", "id"));
        btnSubmit = view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password is hashed exactly as typed, so spaces in a
                // password count.
                String username = etUsername.getText().toString().trim();
                // An empty result covers three cases: no password, a password of 32 characters or
                // more, or no stored app id. All three end in the same toast.
                String password = txwyPassword(etPassword.getText().toString());
                LogUtil.d(TAG, "signIn: " + username);
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    CometPassport.model().signIn(getActivity(), username, password, "", "", 0, "1");
                } else {
                    XDHelper.showToastByLocale(getActivity(), "XD_SDK_MSG_INVALID_PARAMS");
                }
            }
        });
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString().trim();
                String password = txwyPassword(etPassword.getText().toString());
                LogUtil.d(TAG, "registSubmit: " + username);
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    // Registration applies the same hashing and the same empty checks as sign-in,
                    // so both buttons refuse the same input.
                    CometPassport.model().registSubmit(getActivity(), username, password, "", "");
                } else {
                    XDHelper.showToastByLocale(getActivity(), "XD_SDK_MSG_INVALID_PARAMS");
                }
            }
        });
        // The cast means this fragment works only inside XDWayLoginActivity; under any other host
        // this click throws ClassCastException.
        view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_login_forget_password", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((XDWayLoginActivity) getActivity()).goToWebShow();
            }
        });
        return view;
    }

    /**
     * The password as the server takes it, hashed as the login page's userLogin does: md5 of the
     * app id and the password; "" without an app id or for 32 characters and more.
     */
    private String txwyPassword(String password) {
        // Example: with app id "10" and password "abc", the md5 is taken over "10abc". A
        // 40-character password returns "", and the form shows the invalid-params toast.
        if (!TextUtils.isEmpty(password) && password.length() < 32) {
            // The app id is read from storage on every call, so it must be saved under
            // Constants.APPID before a login is attempted.
            String appid = SP.getString(getActivity(), Constants.APPID, "");
            if (TextUtils.isEmpty(appid)) return "";
            return CometUtility.md5(appid + password);
        }
        return "";
    }
}
