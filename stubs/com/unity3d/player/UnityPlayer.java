// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): a plain view the
// start activity can show and tell its state (resume, pause, quit, windowFocusChanged: each only
// logged), and UnitySendMessage, which logs each message and keeps it so a run can read what the
// Java side told the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final List<String[]> sMessages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
        Log.d(TAG, "UnityPlayer created");
    }

    public void resume() {
        Log.d(TAG, "resume()");
    }

    public void pause() {
        Log.d(TAG, "pause()");
    }

    public void quit() {
        Log.d(TAG, "quit()");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        synchronized (sMessages) {
            sMessages.add(new String[]{gameObject, method, message});
        }
    }

    /** The messages sent so far, oldest first, each as {gameObject, method, message}. */
    public static List<String[]> sentMessages() {
        synchronized (sMessages) {
            return new ArrayList<String[]>(sMessages);
        }
    }
}
