// Stand-in for Unity's UnityPlayer (the engine that hosts the plug-in): only the two members NativeConsent uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    // The game's activity; Unity sets it, here the example or a test does.
    public static Activity currentActivity;

    // In Unity this calls methodName on the GameObject gameObject with message; here it writes that call to the log.
    public static void UnitySendMessage(String gameObject, String methodName, String message){
        Log.i("Unity", gameObject+"."+methodName+"("+message+")");
    }
}
