// Stand-in for the Unity engine's player class, which the game's Unity build brings; only what ShareTool uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
