package com.lordario.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.net.Uri;
import android.view.DisplayCutout;
import android.view.View;

import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.utils.SharePreferenceUtils;
import com.lordario.sdk.framework.utils.UnityCallbackUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import testsupport.SdkTestBase;

/** Notch, clipboard, exit dialog, Unity messages and preferences. */
public class DeviceUtilsTest extends SdkTestBase {
    /** Gives the window a display cutout with this top inset, as a notched screen reports it. */
    private void addCutout(int top) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Walks by reflection from the decor view to its ViewRootImpl, then its insets controller,
        // then that controller's insets state, because these classes and getters are hidden from
        // the public SDK.
        Object viewRoot = decor.getClass().getMethod("getViewRootImpl").invoke(decor);
        Object insetsController = viewRoot.getClass().getMethod("getInsetsController").invoke(viewRoot);
        Object state = insetsController.getClass().getMethod("getState").invoke(insetsController);
        // The cutout has only a top inset and no bounding rectangles, so the top value alone is
        // what the notch height should report.
        state.getClass().getMethod("setDisplayCutout", DisplayCutout.class).invoke(state, new DisplayCutout(Insets.of(0, top, 0, 0), null, null, null, null));
        // Calling the private getWindowInsets(true) recomputes the window insets, so the cutout
        // placed in the state above is picked up by code that reads the insets afterwards.
        Method windowInsets = viewRoot.getClass().getDeclaredMethod("getWindowInsets", boolean.class);
        windowInsets.setAccessible(true);
        windowInsets.invoke(viewRoot, true);
    }

    @Test
    public void notchFollowsTheDisplayCutout() throws Exception {
        initSdk(false);
        // With no cutout the screen counts as notch-free and the height is 0.
        assertFalse(SdkManager.getInstance().isNotchScreen());
        assertEquals(0, SdkManager.getInstance().getNotchScreenHeight());
        addCutout(96);
        assertTrue(SdkManager.getInstance().isNotchScreen());
        // The height matches the top inset exactly: a cutout of 96 reads back as 96, with no
        // density scaling.
        assertEquals(96, SdkManager.getInstance().getNotchScreenHeight());
    }

    @Test
    public void clipboardReadsBackPlainTextOnly() throws Exception {
        initSdk(false);
        SdkManager.getInstance().setClipboard("invite-42");
        assertEquals("invite-42", SdkManager.getInstance().getClipboard());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding only a raw content URI has no plain text, so getClipboard returns an
        // empty string rather than the URI.
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/1")));
        assertEquals("", SdkManager.getInstance().getClipboard());
    }

    @Test
    public void exitDialogShowsTextsAndCancelDismisses() throws Exception {
        initSdk(false);
        // The four strings are title, message, positive button and negative button, in that order,
        // as the assertions below check.
        SdkManager.getInstance().exitGame("Quit?", "Leave the game now?", "Quit", "Stay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the game now?", shadowOf(dialog).getMessage().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Pressing the negative button must dismiss the dialog, and await polls until it stops
        // showing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());
    }

    @Test
    public void unityMessagesReachUnitySendMessage() {
        // The one-argument form addresses a fixed object and method, UGlobalGameObject and
        // OnAndroidMessage, with the text as payload. The three-argument form passes object,
        // method and payload through unchanged.
        UnityCallbackUtils.sendMessage("{\"event\":\"login\"}");
        UnityCallbackUtils.sendMessage("Shop", "OnPurchase", "gem_1");
        List<String[]> sent = UnityPlayer.getSentMessages();
        assertArrayEquals(new String[]{"UGlobalGameObject", "OnAndroidMessage", "{\"event\":\"login\"}"}, sent.get(0));
        assertArrayEquals(new String[]{"Shop", "OnPurchase", "gem_1"}, sent.get(1));
    }

    @Test
    public void preferencesRoundTripAndClean() {
        // Only an activity is prepared here, and the SDK is not initialized for preference
        // storage.
        unityActivity();
        SharePreferenceUtils.setString("name", "Ann");
        SharePreferenceUtils.setInt("level", 7);
        SharePreferenceUtils.setFloat("volume", 0.5f);
        SharePreferenceUtils.setDouble("gold", 1.0);
        SharePreferenceUtils.setLong("since", 1700000000000L);
        SharePreferenceUtils.setBoolean("muted", true);
        assertEquals("Ann", SharePreferenceUtils.getString("name"));
        assertEquals(7, SharePreferenceUtils.getInt("level"));
        assertEquals(0.5f, SharePreferenceUtils.getFloat("volume"), 0f);
        assertEquals(1.0, SharePreferenceUtils.getDouble("gold"), 0d);
        // Doubles are kept as their raw IEEE 754 bits in a long, so 1.0 is stored as
        // 0x3FF0000000000000. It sits under the key in a preferences file that is also named after
        // the key, here gold.
        assertEquals(0x3FF0000000000000L, activity.getSharedPreferences("gold", Context.MODE_PRIVATE).getLong("gold", 0));
        assertEquals(1700000000000L, SharePreferenceUtils.getLong("since"));
        assertTrue(SharePreferenceUtils.getBoolean("muted"));

        // clean removes just the named key: name and gold fall back to an empty string and 0.0,
        // while level keeps 7.
        SharePreferenceUtils.clean("name");
        SharePreferenceUtils.clean("gold");
        assertEquals("", SharePreferenceUtils.getString("name"));
        assertEquals(0.0, SharePreferenceUtils.getDouble("gold"), 0d);
        assertEquals(7, SharePreferenceUtils.getInt("level"));
    }

    @Test
    public void emulatorIsToldFromBuild() {
        unityActivity();
        // Build values of a physical device, including a release-keys fingerprint, must not be
        // taken for an emulator.
        ShadowBuild.setFingerprint("google/husky/husky:14/UQ1A.240105.004/11206848:user/release-keys");
        ShadowBuild.setHardware("husky");
        ShadowBuild.setModel("Pixel 8 Pro");
        ShadowBuild.setProduct("husky");
        assertFalse(SdkManager.getInstance().isEmulator());
        // Emulator build values must be detected: an sdk_gphone fingerprint, product and model,
        // with ranchu hardware.
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:14/UE1A.230829.036/10795356:userdebug/dev-keys");
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setModel("sdk_gphone64_x86_64");
        ShadowBuild.setProduct("sdk_gphone64_x86_64");
        assertTrue(SdkManager.getInstance().isEmulator());
    }

    @Test
    public void multiInstanceIsToldFromTheDataDirectory() {
        unityActivity();
        // A data directory in the usual per-user location means a single install.
        activity.getApplicationInfo().dataDir = "/data/user/0/com.lordario.sdk";
        assertFalse(SdkManager.getInstance().isMultiInstance());
        // The same package's data directory nested under another app's directory is reported as a
        // multi-instance run.
        activity.getApplicationInfo().dataDir = "/data/data/com.lbe.parallel.intl/parallel_intl/0/com.lordario.sdk";
        assertTrue(SdkManager.getInstance().isMultiInstance());
    }
}
