// Stand-in for Unity's UnityPlayer (Unity is the host engine and is not rebuilt): only the
// activity that the haptics helpers read. The host, or UnityHostExample, sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
