/*
 * Stand-in for Unity's UnityPlayer (the Unity engine hosts this plug-in and is not rebuilt
 * here): the activity Unity owns, and a record of the messages sent to its GameObjects.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String[]> SENT_MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        SENT_MESSAGES.add(new String[]{gameObject, methodName, message});
    }

    /** Each message sent so far as {gameObject, methodName, message}. */
    public static List<String[]> getSentMessages() {
        return SENT_MESSAGES;
    }
}
