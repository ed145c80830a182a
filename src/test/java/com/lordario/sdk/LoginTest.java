package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IAuthBindChangedListener;
import com.lordario.sdk.framework.listener.IAuthBindListener;
import com.lordario.sdk.framework.listener.IAuthBindQueryListener;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.GameServerStandIn;
import testsupport.SdkTestBase;

/** Login and account binding against the game server stand-in. */
public class LoginTest extends SdkTestBase {
    /**
     * Request code the SDK is expected to use when it starts the Google sign-in screen.
     */
    private static final int GOOGLE_SIGN_IN = 233333;

    /** Records what the login listener receives. */
    static class Login implements IAuthLoginListener {
        String userId;
        Integer error;
        String message;

        @Override
        public void onSuccess(String openId, String token, long expire, int id) {
            userId = openId;
            message = token + "|" + expire + "|" + id;
        }

        @Override
        public void onFailed(int error, String message) {
            this.error = error;
            this.message = message;
        }

        /**
         * A listener is finished once either callback has stored something, and await polls this.
         */
        boolean done() {
            return userId != null || error != null;
        }
    }

    /**
     * One recorder serves all three bind listener types. Each overload writes a prefixed string,
     * so a test can tell from result alone which callback fired and with what values.
     */
    static class Bind implements IAuthBindListener, IAuthBindQueryListener, IAuthBindChangedListener {
        String result;

        @Override
        public void onSuccess(String openId, String nickname) {
            result = "bound " + openId + " " + nickname;
        }

        @Override
        public void onSuccess(boolean status, String platform, String openId, int id) {
            result = "query " + status + " " + platform + " " + openId + " " + id;
        }

        @Override
        public void onSuccess(String openId, int status) {
            result = "changed " + openId + " " + status;
        }

        @Override
        public void onFailed(String error, String message) {
            result = "failed " + error + " " + message;
        }
    }

    private Login login(String type) {
        Login listener = new Login();
        SdkManager.getInstance().login(type, listener);
        return listener;
    }

    /** The sign-in screen the SDK started, answered with resultCode and the given extra. */
    private void answer(int requestCode, int resultCode, String extra, String accountId) {
        // Takes the next activity started for a result and checks its request code, so the answer
        // goes to the screen the SDK really opened. The assertion fails if the SDK started
        // nothing.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        // A null extra sends a null intent, as a cancelled sign-in does.
        Intent data = extra == null ? null : new Intent().putExtra(extra, accountId);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private String bindQuery() throws Exception {
        Bind query = new Bind();
        SdkManager.getInstance().bindQuery(query);
        // Bind queries finish asynchronously, and the listener's result stays null until a
        // callback fires.
        await(() -> query.result != null);
        return query.result;
    }

    @Test
    public void guestLoginGetsServerUserId() throws Exception {
        startServer();
        initSdk(false);
        Login listener = login("1");
        await(listener::done);
        assertEquals("10001", listener.userId);
        // The success message is token|expire|id, and for a guest the assertions expect an empty
        // token and an id of 0.
        assertTrue(listener.message.startsWith("|"));
        assertTrue(listener.message.endsWith("|0"));
    }

    @Test
    public void loginFailsOnServerStatusAndBeforeInit() throws Exception {
        unityActivity();
        // Before initSdk the login fails with code -1 and the not-init message.
        Login early = login("1");
        await(early::done);
        assertEquals(Integer.valueOf(-1), early.error);
        assertEquals("LeyoGameSDK not init", early.message);

        server = new GameServerStandIn("another-app", XmlUtils.getValueForKey("leyo_secret_key"));
        initSdk(false);
        Login listener = login("1");
        await(listener::done);
        assertEquals(Integer.valueOf(403), listener.error);
        assertEquals("unknown app id", listener.message);
    }

    @Test
    public void googleLoginUsesTheSignInResult() throws Exception {
        startServer();
        initSdk(false);
        Login cancelled = login("4");
        // A cancelled sign-in carries no intent and fails the login with the Google cancel
        // message.
        answer(GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null, null);
        await(cancelled::done);
        assertEquals("Google Login --->>> sign cancel", cancelled.message);

        Login listener = login("4");
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.EXTRA_ACCOUNT_ID, "google-7");
        await(listener::done);
        assertEquals("10001", listener.userId);
        // The Google account id becomes the uid kept by the server login object.
        assertEquals("google-7", LeyoGameServerLogin.getInstance().getUid());
    }

    @Test
    public void facebookLoginUsesTheLoginResultThenTheToken() throws Exception {
        startServer();
        initSdk(false);
        Login listener = login("2");
        // Facebook login opens its screen under the Facebook request code, and the user id extra
        // from the result leads to the server user id.
        answer(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, "fb-42");
        await(listener::done);
        assertEquals("10001", listener.userId);

        Login again = login("2");
        await(again::done);
        // A second Facebook login starts no new screen and still logs in as 10001, relying on
        // state left by the first login.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("10001", again.userId);
    }

    @Test
    public void bindLogsInToGoogleThenBindsDeviceUid() throws Exception {
        startServer();
        initSdk(false);
        // Before any binding, the query reports false, this device's uid, an empty open id (hence
        // the two spaces) and 0.
        assertEquals("query false " + LeyoGameSDK.getInstance().getUid(activity) + "  0", bindQuery());

        Bind bind = new Bind();
        Login loginListener = new Login();
        SdkManager.getInstance().login("1", loginListener);
        await(loginListener::done);
        // Clearing the user id lets the later asserts show that binding does not call the login
        // listener again.
        loginListener.userId = null;
        SdkManager.getInstance().bind("4", bind);
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.EXTRA_ACCOUNT_ID, "google-1");
        await(() -> bind.result != null);
        // Binding reports the Google account id, with 4 in the nickname slot.
        assertEquals("bound google-1 4", bind.result);
        assertNull(loginListener.userId);
        // After binding, the query reports true, the device uid, the bound Google id and 1.
        assertEquals("query true " + LeyoGameSDK.getInstance().getUid(activity) + " google-1 1", bindQuery());

        Bind failed = new Bind();
        SdkManager.getInstance().bind("4", failed);
        answer(GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null, null);
        await(() -> failed.result != null);
        // A cancelled sign-in during bind ends the bind with code -1, with the sign-in message
        // wrapped in a third-platform failure text. The login listener gets neither callback.
        assertEquals("failed -1 login third platform failed: Google Login --->>> sign cancel", failed.result);
        assertNull(loginListener.userId);
        assertNull(loginListener.error);
    }

    @Test
    public void bindChangeMovesTheBindingToTheLastLogin() throws Exception {
        startServer();
        initSdk(false);
        Login guest = login("1");
        await(guest::done);
        Bind unbound = new Bind();
        SdkManager.getInstance().bindChange(unbound);
        await(() -> unbound.result != null);
        // bindChange fails with 404 when nothing is bound yet.
        assertEquals("failed 404 uid is not bound", unbound.result);

        Bind bind = new Bind();
        SdkManager.getInstance().bind("4", bind);
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.EXTRA_ACCOUNT_ID, "google-1");
        await(() -> bind.result != null);
        // A second Google login with another account, google-2, becomes the last login that
        // bindChange uses.
        Login second = login("4");
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.EXTRA_ACCOUNT_ID, "google-2");
        await(second::done);

        Bind change = new Bind();
        SdkManager.getInstance().bindChange(change);
        await(() -> change.result != null);
        // The binding moves from google-1 to google-2 with status 1, and the query then reports
        // google-2.
        assertEquals("changed google-2 1", change.result);
        assertEquals("query true " + LeyoGameSDK.getInstance().getUid(activity) + " google-2 1", bindQuery());
    }

    @Test
    public void unreadableRepliesEndLoginAndBinding() throws Exception {
        startServer();
        initSdk(false);
        String page = "<html>502 Bad Gateway</html>";
        // replyNext replaces only the next reply on that path, here with an HTML error page that
        // is not JSON, so the login fails with -4.
        server.replyNext("/api/v1.index/token", page);
        Login failed = login("1");
        await(failed::done);
        assertEquals(Integer.valueOf(-4), failed.error);

        // Logs in again so the bind calls below run for a logged-in user.
        Login guest = login("1");
        await(guest::done);
        server.replyNext("/api/v2.Third/bind_query", page);
        // An unreadable reply fails bind query and bind change with the same -4 code.
        assertTrue(bindQuery().startsWith("failed -4 "));
        server.replyNext("/api/v2.Third/bind_change", page);
        Bind change = new Bind();
        SdkManager.getInstance().bindChange(change);
        await(() -> change.result != null);
        assertTrue(change.result.startsWith("failed -4 "));
    }

    @Test
    public void replyWithWrongSignFails() throws Exception {
        // Replies are signed with a secret other than the app's, so the client rejects them with
        // -3 check sign fail and stays logged out.
        startServer().setReplySecret("not-the-app-secret");
        initSdk(false);
        assertEquals("failed -3 check sign fail", bindQuery());
        assertFalse(LeyoGameServerLogin.getInstance().isLogin());
    }
}
