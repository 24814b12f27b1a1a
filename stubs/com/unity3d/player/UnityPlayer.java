// Stand-in for Unity's UnityPlayer. Unity is the host engine that loads this plug-in and is not
// rebuilt here: this holds only the members the plug-in calls, and logs each message under the tag
// "UnityPlayer" where a real player would hand it to the named game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
