package com.soldevel.passport.xdsdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * Declared for XDWayLoginActivity's field; the verify code page is shown by WebViewsShow.
 */
public class XDVerifyFragmentV4 extends Fragment {
}
