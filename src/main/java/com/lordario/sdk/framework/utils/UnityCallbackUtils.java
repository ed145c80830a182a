/*
 * Forwards a string message to a Unity game object by calling UnityPlayer.UnitySendMessage through
 * reflection, which is looked up afresh on each call.
 */
package com.lordario.sdk.framework.utils;

import java.lang.reflect.Method;

public class UnityCallbackUtils {
    public static void sendMessage(String message) {
        Class<?> unityPlayerClass = null;
        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method methodSendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the Class object passed as the receiver is ignored.
            // Any exception, such as Unity being absent, is printed and the message is dropped.
            methodSendMessage.invoke(unityPlayerClass, ConstantUtils.UNITY_GAME_OBJECT_NAME, ConstantUtils.UNITY_FUNCTION_NAME, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same call, with a game object and method chosen by the caller.
     */
    public static void sendMessage(String gameObjectName, String functionName, String message) {
        Class<?> unityPlayerClass = null;
        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method methodSendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            methodSendMessage.invoke(unityPlayerClass, gameObjectName, functionName, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
