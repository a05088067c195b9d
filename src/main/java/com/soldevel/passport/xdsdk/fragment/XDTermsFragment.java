/*
 * The checkbox starts from the message switch's saved state, so agreeing without touching it keeps
 * that state. The agree handler writes both values before popping, so anything that reads
 * TERMS_AGREE after the page leaves sees true.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

/**
 * Terms shown before the login buttons when Utils.isNeedTerms says so. Agreeing stores
 * TERMS_AGREE and the Firebase message switch, then shows the login buttons. Back does nothing
 * here.
 */
public class XDTermsFragment extends Fragment implements BackHandlerHelper.FragmentBackHandler {
    private static final String TAG = "SDK XDTermsFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "xd_fragment_terms", "layout"), container, false);
        final CheckBox firebase = view.findViewById(XDHelper.getIdentifier(getActivity(), "cb_firebase", "id"));
        firebase.setChecked(SDKTxwyPassport.isFirbaseMessageSwitchOpen(getActivity()));
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_agree", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "agree, firebase: " + firebase.isChecked());
                SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                SDKTxwyPassport.firebaseMessageSwitch(getActivity(), firebase.isChecked());
                // Applied to the host activity's window, so the setting outlasts this fragment
                // once it is popped.
                Utils.setHideVirtualKey(getActivity().getWindow());
                // popBackStack is asynchronous; the terms page is removed when the FragmentManager
                // runs the pop.
                getParentFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells BackHandlerHelper the key was taken, so it neither pops the stack
        // nor lets the activity handle back; agreeing is the only way out.
        return true;
    }
}
