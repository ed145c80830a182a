/*
 * Tests cloud save through SdkManager, which takes a role id, version and type, and through the
 * LeyoGameSDK facade, which works by user key and version, against a local test server.
 * server.replyNext queues a reply for the next request to a path, and setParams and setConfigs
 * store the values that later requests read. Result implements every save, config and record
 * callback and keeps only the latest outcome as one string. The local await waits until some
 * callback has filled that string. Save calls fail with -1 before initSDK and -2 before login.
 */
package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IGameDataDeleteListener;
import com.lordario.sdk.framework.listener.IGameDataRequestListener;
import com.lordario.sdk.framework.listener.IGameDataRequestVersionListener;
import com.lordario.sdk.framework.listener.IGameDataUploadListener;
import com.lordario.sdk.framework.listener.IGetCommonConfigsListener;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.server.GameServerData;

import org.junit.Test;

import testsupport.SdkTestBase;

/** Cloud save, common configs and records, after initSDK and a guest login. */
public class CloudSaveTest extends SdkTestBase {
    /** Records the last callback of every save listener and facade callback as one string. */
    static class Result implements IGameDataUploadListener, IGameDataRequestListener, IGameDataDeleteListener,
            IGameDataRequestVersionListener, IGetCommonConfigsListener, LeyoGameServerDataUploadCallback,
            LeyoGameServerDataRequestCallback, LeyoGameServerDataDeleteCallback, LeyoRecordCallback, LeyoConfigsCallback {
        /**
         * Stays null until a callback fills it, and await waits for that. Each call needs a fresh
         * Result, because a reused one would return its old value at once.
         */
        String value;
        /**
         * The timestamp from an upload or request. The test compares these to check that a request
         * returns the time of the upload.
         */
        long time;

        public void onSuccess(long timestamp, String type) {
            time = timestamp;
            value = "uploaded " + type;
        }

        /**
         * The request callback joins the data, the version it receives as md5, and the type. For
         * example, it gives "{\"gold\":5} 3 request_data".
         */
        public void onSuccess(String data, long timestamp, String md5, String type) {
            time = timestamp;
            value = data + " " + md5 + " " + type;
        }

        public void onSuccess() {
            value = "deleted";
        }

        /**
         * The version callback, which receives only the version string.
         */
        public void onSuccess(String jsonData) {
            value = "ver " + jsonData;
        }

        /**
         * The common-config callback, which joins its four strings in the order they arrive.
         */
        public void onSuccess(String type, String sign, String signType, String jsonData) {
            value = type + " " + sign + " " + signType + " " + jsonData;
        }

        /**
         * The facade upload callback, which keeps the bean's last time.
         */
        public void onSuccess(LeyoUploadDataBean bean) {
            time = bean.getLastTime();
            value = "uploaded";
        }

        public void onSuccess(LeyoRequestDataBean bean) {
            time = bean.getLastTime();
            value = bean.getData() + " " + bean.getVer();
        }

        /**
         * The record callback, which gives the login md5 and the pay flag separated by a space.
         */
        public void onSuccess(LeyoRecordBean bean) {
            value = bean.getLoginMd5() + " " + bean.isPay();
        }

        /**
         * The configs callback, which gives key and xmlKey.
         */
        public void onSuccess(String key, String xmlKey) {
            value = key + " " + xmlKey;
        }

        /**
         * Failures that carry a code and a message, such as "-4 ..." or "404 game data not found".
         */
        public void onFailed(String error, String message) {
            value = "failed " + error + " " + message;
        }

        /**
         * Failures that carry only one string, as the version request and the facade calls report
         * them.
         */
        public void onFailed(String error) {
            value = "failed " + error;
        }
    }

    /**
     * Waits until the Result has a value and returns it, so calls can be chained, as in
     * request("role-1").value.
     */
    private static Result await(Result result) throws Exception {
        SdkTestBase.await(() -> result.value != null);
        return result;
    }

    private Result upload(String data, String roleId, String version) throws Exception {
        Result result = new Result();
        SdkManager.getInstance().uploadGameData(data, roleId, version, result);
        return await(result);
    }

    private Result request(String roleId) throws Exception {
        Result result = new Result();
        // The empty string and the 1 are passed as they are in every request this test makes.
        SdkManager.getInstance().requestGameData(roleId, "", 1, result);
        return await(result);
    }

    @Test
    public void uploadRequestVersionAndDeleteGameData() throws Exception {
        startServer();
        initAndGuestLogin();
        // The upload reports type upload_data and a positive time. Reading the same role back
        // returns the data, version "3" and that same time.
        Result uploaded = upload("{\"gold\":5}", "role-1", "3");
        assertEquals("uploaded upload_data", uploaded.value);
        assertTrue(uploaded.time > 0);

        Result requested = request("role-1");
        assertEquals("{\"gold\":5} 3 request_data", requested.value);
        assertEquals(uploaded.time, requested.time);

        Result version = new Result();
        SdkManager.getInstance().requestGameDataVersion("role-1", "", 1, version);
        assertEquals("ver 3", await(version).value);

        Result deleted = new Result();
        SdkManager.getInstance().deleteGameData("role-1", deleted);
        assertEquals("deleted", await(deleted).value);
        // Once the data is deleted, reading the role fails with 404.
        assertEquals("failed 404 game data not found", request("role-1").value);
    }

    @Test
    public void gameDataNeedsInitAndLogin() throws Exception {
        startServer();
        unityActivity();
        // Saving before initSDK fails with -1, and saving after init but before login fails with
        // -2. The version request reports the login failure without a code.
        assertEquals("failed -1 sdk not initialized", upload("d", "role-1", "1").value);
        initSdk(false);
        assertEquals("failed -2 user not login", upload("d", "role-1", "1").value);
        Result version = new Result();
        SdkManager.getInstance().requestGameDataVersion("role-1", "", 1, version);
        assertEquals("failed user not login", await(version).value);
    }

    @Test
    public void unreadableRepliesReachTheSaveCallbacks() throws Exception {
        startServer();
        initAndGuestLogin();
        // An HTML error page is not JSON, so SdkManager save calls fail with code -4 and the
        // version request fails.
        String page = "<html>502 Bad Gateway</html>";
        server.replyNext("/api/v2.Third/saveFile", page);
        assertTrue(upload("d", "role-1", "1").value.startsWith("failed -4 "));
        server.replyNext("/api/v2.Third/getFile", page);
        assertTrue(request("role-1").value.startsWith("failed -4 "));
        server.replyNext("/api/v2.Third/getVersion", page);
        Result version = new Result();
        SdkManager.getInstance().requestGameDataVersion("role-1", "", 1, version);
        assertTrue(await(version).value.startsWith("failed "));

        LeyoGameSDK sdk = LeyoGameSDK.getInstance();
        Result[] results = {new Result(), new Result(), new Result(), new Result()};
        // Each facade call below first gets an HTML reply queued on the path given just before it.
        server.replyNext("/api/v2.user/saveFile", page);
        sdk.uploadGameData("save", results[0]);
        server.replyNext("/api/v2.user/getFile", page);
        sdk.requestGameData(results[1]);
        server.replyNext("/api/v2.user/logout", page);
        sdk.deleteGameData(results[2]);
        server.replyNext("/api/v2.Game/getRecord", page);
        sdk.getRecord(results[3]);
        // All four facade callbacks must end in a failure.
        for (Result result : results) {
            assertTrue(await(result).value.startsWith("failed "));
        }
    }

    @Test
    public void commonConfigsComeFromServerParams() throws Exception {
        startServer();
        initAndGuestLogin();
        // Params are stored per platform key, and each key returns its own four values. A key with
        // nothing configured fails with the server's message.
        server.setParams("android", "https://survey.example", "https://terms.example", "help@game.example", "12345");
        server.setParams("ios", "https://survey.example/ios", "https://terms.example/ios", "ios@game.example", "67890");
        Result android = new Result();
        SdkManager.getInstance().getCommonConfigs("android", "{}", android);
        assertEquals("https://survey.example https://terms.example help@game.example 12345", await(android).value);
        Result ios = new Result();
        SdkManager.getInstance().getCommonConfigs("ios", "{}", ios);
        assertEquals("https://survey.example/ios https://terms.example/ios ios@game.example 67890", await(ios).value);
        Result unknown = new Result();
        SdkManager.getInstance().getCommonConfigs("zz-unknown-key", "{}", unknown);
        assertEquals("failed 后台未配置有公共参数", await(unknown).value);
    }

    @Test
    public void facadeSavesByUserKeyAndVersion() throws Exception {
        startServer();
        String userId = initAndGuestLogin();
        LeyoGameSDK sdk = LeyoGameSDK.getInstance();

        // An upload with no key or version is read back with version "1.0.0".
        Result saved = new Result();
        sdk.uploadGameData("default save", saved);
        assertEquals("uploaded", await(saved).value);
        Result loaded = new Result();
        sdk.requestGameData(loaded);
        assertEquals("default save 1.0.0", await(loaded).value);

        Result versioned = new Result();
        // A versioned upload without a key replaces the default save. Reading by the logged-in
        // user id returns it with version 7.
        sdk.uploadGameDataByVer("versioned save", "7", versioned);
        await(versioned);
        Result byLogin = new Result();
        sdk.requestGameData(userId, byLogin);
        assertEquals("versioned save 7", await(byLogin).value);

        Result keyed = new Result();
        // A keyed upload goes to slot-2 with version "1.0.0" and leaves the user's own save
        // untouched.
        sdk.uploadGameData("slot-2", "keyed save", keyed);
        await(keyed);
        Result byKey = new Result();
        sdk.requestGameData("slot-2", byKey);
        assertEquals("keyed save 1.0.0", await(byKey).value);

        Result deleteKey = new Result();
        // Deleting slot-2 makes later reads of that key fail, and deleting without a key does the
        // same for the user's own save.
        sdk.deleteGameData("slot-2", deleteKey);
        assertEquals("deleted", await(deleteKey).value);
        Result gone = new Result();
        sdk.requestGameData("slot-2", gone);
        assertEquals("failed game data not found", await(gone).value);
        Result deleteOwn = new Result();
        sdk.deleteGameData(deleteOwn);
        await(deleteOwn);
        Result ownGone = new Result();
        sdk.requestGameData(ownGone);
        assertEquals("failed game data not found", await(ownGone).value);
    }

    @Test
    public void facadeRecordsConfigsAndOnlineTime() throws Exception {
        startServer();
        String userId = initAndGuestLogin();
        // Writes a record with a login md5 and paid set to true.
        LeyoGameSDK.getInstance().setRecord(new LeyoRecordParam.Builder().setLoginMd5("c4ca4238a0b9").setIsPay(true).build());
        // setRecord has no callback: read the record until the write has landed
        String record = null;
        // Reads at most 100 times and stops as soon as the written record comes back.
        for (int i = 0; i < 100 && !"c4ca4238a0b9 true".equals(record); i++) {
            Result read = new Result();
            LeyoGameSDK.getInstance().getRecord(read);
            record = await(read).value;
        }
        assertEquals("c4ca4238a0b9 true", record);

        Result none = new Result();
        // Before setConfigs, the read fails with "no configs set". Afterwards it returns the
        // stored key and xmlKey.
        GameServerData.getInstance().getConfigs(activity, none);
        assertEquals("failed no configs set", await(none).value);
        server.setConfigs("k-1", "x-1");
        Result configs = new Result();
        GameServerData.getInstance().getConfigs(activity, configs);
        assertEquals("k-1 x-1", await(configs).value);

        // Idling 42 seconds between onResume and onPause must leave 42 online seconds recorded on
        // the server for this user.
        SdkManager.getInstance().onResume();
        idleFor(42);
        SdkManager.getInstance().onPause();
        await(() -> server.getOnlineSeconds(userId) == 42);
    }
}
