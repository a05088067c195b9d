package com.taptap.sdk;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

/**
 * Tells when the soft keyboard opens or closes over a fragment: the keyboard counts as open
 * while it hides more than a quarter of the window below the visible part.
 */
public class KeyboardStatusDetector {
    private KeyboardVisibilityListener visibilityListener;
    private boolean                    keyboardVisible = false;

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean keyboardVisible);
    }

    public KeyboardStatusDetector registerFragment(Fragment fragment) {
        final View view = fragment.getView();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int height = view.getRootView().getHeight();
                boolean open = height - visible.bottom > height / 4;
                if (open != keyboardVisible) {
                    keyboardVisible = open;
                    if (visibilityListener != null) {
                        visibilityListener.onVisibilityChanged(open);
                    }
                }
            }
        });
        return this;
    }

    public KeyboardStatusDetector setVisibilityListener(KeyboardVisibilityListener listener) {
        visibilityListener = listener;
        return this;
    }
}
