/*
 * Device facts, clipboard access, an exit dialog and environment checks, all working against the
 * Activity returned by ActivityUtils. The public static os_* fields are filled only by the
 * constructor, so they read as empty strings until getInstance is first called. The constructor
 * also captures the clipboard service from the current Activity, so an Activity must be set or
 * available from Unity by the first getInstance.
 */
package com.lordario.sdk.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class DeviceInfoUtils {
    public static String os_name = "";
    public static String os_version = "";
    public static String os_version_name = "";
    public static String os_language = "";
    private static volatile DeviceInfoUtils m_inst;
    private final ClipboardManager m_clipboard;

    private DeviceInfoUtils() {
        os_name = "Android";
        os_version = String.valueOf(Build.VERSION.SDK_INT);
        os_version_name = String.valueOf(Build.VERSION.RELEASE);
        os_language = Locale.getDefault().getLanguage();
        m_clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static DeviceInfoUtils getInstance() {
        if (m_inst == null) {
            synchronized (DeviceInfoUtils.class) {
                if (m_inst == null) {
                    m_inst = new DeviceInfoUtils();
                }
            }
        }
        return m_inst;
    }

    private Activity getActivity() {
        return ActivityUtils.getInstance().getCurrentActivity();
    }

    public void setClipboard(final String text) {
        // Replaces the primary clip with a plain-text clip labelled "data".
        ClipData clip = ClipData.newPlainText("data", text);
        m_clipboard.setPrimaryClip(clip);
    }

    public String getClipboard() {
        // Reads only the first item, and only when the clip is plain text; otherwise, or with no
        // clipboard, returns an empty string.
        if (m_clipboard != null
                && m_clipboard.hasPrimaryClip()
                && m_clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return m_clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }
        return "";
    }

    public void exitGame(final String title, final String message, final String strOK, final String strCancel) {
        // The dialog is built on the UI thread. OK dismisses it and then ends the process with
        // System.exit(0), while Cancel only dismisses.
        getActivity().runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(strOK, (dialog, which) -> {
                dialog.dismiss();
                System.exit(0);
            });

            builder.setNegativeButton(strCancel, (dialog, which) -> dialog.dismiss());
            builder.create().show();
        });
    }

    public String getPackageName() {
        try {
            // Returns the package name from the ApplicationInfo lookup, or null after printing the
            // stack trace if the lookup throws.
            return getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when android.os.Build marks an emulator image.
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MODEL.startsWith("sdk_gphone")
                || Build.PRODUCT.startsWith("sdk_gphone")
                || Build.PRODUCT.contains("vbox86p");
    }

    /**
     * True when the data directory sits inside another app's package directory, as a cloner app
     * places it. The directory is read at each call.
     */
    public boolean isMultiInstance() {
        String packageName = getActivity().getPackageName();
        boolean insideOtherPackage = false;
        // Walks the data directory path segment by segment, noting whether any earlier segment
        // contains a dot, until a segment starts with this package name. For
        // /data/user/0/com.example.game no earlier segment has a dot, so the result is false. For
        // /data/data/com.example.host/virtual/com.example.game the host segment sets the flag, so
        // the result is true. If no segment starts with the package name, the result is false.
        for (String part : getActivity().getApplicationInfo().dataDir.split("/")) {
            if (part.startsWith(packageName)) {
                return insideOtherPackage;
            }
            insideOtherPackage |= part.contains(".");
        }
        return false;
    }
}
