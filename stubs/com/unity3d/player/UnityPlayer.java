/*
 * Keeps only currentActivity; Unity's class is also the engine's view.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer class, which is not rebuilt here.
 * Unity sets currentActivity to the game's running activity; the example and the tests do that here.
 */
public class UnityPlayer
{
	public static Activity currentActivity;
}
