package example;

import android.app.Activity;

import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.IGameDataRequestListener;
import com.lordario.sdk.framework.listener.IGameDataUploadListener;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import standin.GameServerStandIn;
import testsupport.SdkTestBase;

/**
 * Does Unity's part and no more: the activity Unity owns, then SdkManager calls as a game makes
 * them, printing every callback. Run it with the command in the README.
 */
public class UnityHostExample extends SdkTestBase {
    /**
     * Set by whichever callback fires, success or failure, and cleared again by waitForCallback,
     * so each step waits for its own reply and not a stale one.
     */
    private boolean done;

    /**
     * A failure also sets done, so a failed step is printed and the run moves on; only a step with
     * no callback at all makes await throw its 10 s TimeoutException.
     */
    private void waitForCallback() throws Exception {
        await(() -> done);
        done = false;
    }

    @Test
    public void run() throws Exception {
        // The server is opened here rather than through startServer, so the server field stays
        // null and resetStatics does not close it; try-with-resources does.
        try (GameServerStandIn ignored = new GameServerStandIn(XmlUtils.getValueForKey("leyo_app_id"), XmlUtils.getValueForKey("leyo_secret_key"))) {
            Activity unityActivity = unityActivity();
            System.out.println("Unity activity: " + UnityPlayer.currentActivity);
            SdkManager sdk = SdkManager.getInstance();

            sdk.initSDK(unityActivity, true, new ISdkInitializeListener() {
                public void onSuccess() {
                    System.out.println("initSDK -> onSuccess()");
                    done = true;
                }

                public void onFailed(String code) {
                    System.out.println("initSDK -> onFailed(" + code + ")");
                    done = true;
                }
            });
            waitForCallback();

            // "1" is the same argument SdkTestBase.initAndGuestLogin passes for a guest login.
            sdk.login("1", new IAuthLoginListener() {
                public void onSuccess(String openId, String token, long expire, int id) {
                    System.out.println("login -> onSuccess(userId=" + openId + ", curTime=" + expire + ", isBan=" + id + ")");
                    done = true;
                }

                public void onFailed(int error, String message) {
                    System.out.println("login -> onFailed(" + error + ", " + message + ")");
                    done = true;
                }
            });
            waitForCallback();

            sdk.uploadGameData("{\"level\":12,\"gold\":340}", "role-1", "1", new IGameDataUploadListener() {
                public void onSuccess(long timestamp, String type) {
                    System.out.println("uploadGameData -> onSuccess(" + timestamp + ", " + type + ")");
                    done = true;
                }

                public void onFailed(String error, String message) {
                    System.out.println("uploadGameData -> onFailed(" + error + ", " + message + ")");
                    done = true;
                }
            });
            waitForCallback();

            // Reads back data for "role-1", the role id the upload step above just wrote.
            sdk.requestGameData("role-1", "", 1, new IGameDataRequestListener() {
                public void onSuccess(String data, long timestamp, String md5, String type) {
                    System.out.println("requestGameData -> onSuccess(" + data + ", " + timestamp + ", ver=" + md5 + ", " + type + ")");
                    done = true;
                }

                public void onFailed(String error, String message) {
                    System.out.println("requestGameData -> onFailed(" + error + ", " + message + ")");
                    done = true;
                }
            });
            waitForCallback();

            // These return their values directly, so no wait follows them.
            System.out.println("rewardAdsIsReady -> " + sdk.rewardAdsIsReady());
            System.out.println("isNotchScreen -> " + sdk.isNotchScreen());
        }
    }
}
