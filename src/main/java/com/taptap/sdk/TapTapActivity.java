/*
 * Hosts one ForumFragment over the content view and sets the screen orientation from the intent's
 * "orientation" extra. The fragment gets the first chance to handle back before the activity
 * closes.
 */
package com.taptap.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.taptap.sdk.forum.ForumFragment;

/**
 * Shows ForumFragment with the extras of its intent as arguments
 * (the forum page, or with type=common_webview a plain web page).
 */
public class TapTapActivity extends FragmentActivity {
    private ForumFragment forumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra or any value other than ORIENTATION_LANDSCAPE gives portrait.
        if (getIntent().getIntExtra("orientation", TapTapSdk.ORIENTATION_PORTRAIT) == TapTapSdk.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // On recreation the fragment manager restores the fragment itself, and adding another
        // would stack two; the field is looked up again so onBackPressed reaches the restored one.
        if (savedInstanceState == null) {
            forumFragment = new ForumFragment();
            Bundle arguments = getIntent().getExtras();
            forumFragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, forumFragment)
                    .commit();
        } else {
            forumFragment = (ForumFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // true from back() means the fragment used the press, so the activity stays open.
        if (forumFragment != null && forumFragment.back()) {
            return;
        }
        super.onBackPressed();
    }
}
