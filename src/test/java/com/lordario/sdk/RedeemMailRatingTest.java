package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.android.play.core.review.ReviewManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IRedeemCodeSwitchListener;
import com.lordario.sdk.framework.listener.IUseRedeemCodeListener;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkTestBase;

/** Redeem codes, mail, the rating view and region codes. */
public class RedeemMailRatingTest extends SdkTestBase {
    /**
     * One recorder serves the redeem and mail callbacks, and the no-argument overloads report the
     * redeem switch as on or off.
     */
    static class Result implements IRedeemCodeSwitchListener, IUseRedeemCodeListener, LeyoEmailInfoCallback, LeyoEmailManageCallback {
        String value;

        public void onSuccess() {
            value = "on";
        }

        public void onFailed() {
            value = "off";
        }

        public void onSuccess(String data) {
            value = data;
        }

        public void onFailed(String error, String message) {
            value = "failed " + error + " " + message;
        }
    }

    private static String await(Result result) throws Exception {
        SdkTestBase.await(() -> result.value != null);
        return result.value;
    }

    private String redeemSwitch() throws Exception {
        Result result = new Result();
        SdkManager.getInstance().getRedeemCodeSwitch(result);
        return await(result);
    }

    private String redeem(String code) throws Exception {
        Result result = new Result();
        // The second argument is a JSON object of extra request data, here the language.
        SdkManager.getInstance().useRedeemCode(code, "{\"lang\":\"en\"}", result);
        return await(result);
    }

    private static boolean logged(String message) {
        // Matches whole log messages under the SDK's log tag exactly, not by substring.
        return ShadowLog.getLogsForTag("sdk_logger").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void redeemSwitchFollowsServerState() throws Exception {
        startServer();
        initAndGuestLogin();
        assertEquals("off", redeemSwitch());
        server.setRedeemSwitch(1);
        assertEquals("on", redeemSwitch());
    }

    @Test
    public void redeemCodeIsTheFirstArgumentAndWorksOncePerUser() throws Exception {
        startServer().addRedeemCode("WELCOME", "{\"gold\":100}");
        initAndGuestLogin();
        // A known code returns its reward JSON the first time, 409 on reuse by the same user and
        // 404 for an unknown code.
        assertEquals("{\"gold\":100}", redeem("WELCOME"));
        assertEquals("failed 409 redeem code already used", redeem("WELCOME"));
        assertEquals("failed 404 redeem code not found", redeem("NOPE"));
    }

    @Test
    public void mailIsListedReadReceivedAndDeleted() throws Exception {
        startServer();
        String userId = initAndGuestLogin();
        // addMail returns the new mail's id, which read, receive and delete take.
        int id = server.addMail(userId, "Welcome", "Hello", "{\"gems\":5}");
        LeyoGameSDK sdk = LeyoGameSDK.getInstance();

        Result list = new Result();
        sdk.getEmailInfo(list);
        JSONObject mail = new JSONArray(await(list)).getJSONObject(0);
        assertEquals("Welcome", mail.getString("title"));
        // New mail is listed unread, with is_read 0, and reading sets it to 1.
        assertEquals(0, mail.getInt("is_read"));

        Result read = new Result();
        sdk.readEmail(id, read);
        assertEquals(1, new JSONObject(await(read)).getInt("is_read"));
        Result receive = new Result();
        sdk.receiveEmail(id, receive);
        assertEquals("{\"gems\":5}", new JSONObject(await(receive)).getString("attachment"));
        Result again = new Result();
        sdk.receiveEmail(id, again);
        // An attachment can be received once, and a second attempt fails with 409.
        assertEquals("failed 409 attachment already received", await(again));

        Result delete = new Result();
        sdk.deleteEmail(id, delete);
        await(delete);
        Result empty = new Result();
        sdk.getEmailInfo(empty);
        // After delete the list is empty, and reading the same id fails with 404.
        assertEquals("[]", await(empty));
        Result missing = new Result();
        sdk.readEmail(id, missing);
        assertEquals("failed 404 mail not found", await(missing));
    }

    @Test
    public void fakeRatingDialogReportsChosenStars() throws Exception {
        initSdk(true);
        // Passing false asks for the in-app prompt, and the last argument colours the stars.
        SdkManager.getInstance().storeReview(false, "Enjoying the game?", "Tell us how we did", "#FFD700");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game?", shadowOf(dialog).getTitle().toString());
        assertEquals("Tell us how we did", shadowOf(dialog).getMessage().toString());
        // The dialog's custom view holds the RatingBar as its first child.
        RatingBar stars = (RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(5, stars.getNumStars());
        // A six-digit colour gets full alpha, so #FFD700 becomes 0xFFFFD700.
        assertEquals(0xFFFFD700, stars.getProgressTintList().getDefaultColor());

        stars.setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button reports the chosen star count, 4, through the SDK log.
        await(() -> logged("leyo sdk fake popup callback success, rating: 4"));
    }

    @Test
    public void realRatingViewRunsPlayReview() throws Exception {
        initSdk(true);
        // Passing true asks for the Play review flow, and the texts and colour are not checked
        // here.
        SdkManager.getInstance().storeReview(true, "", "", "#FFFFFF");
        await(() -> logged("leyo sdk rating view real popup success"));
        // Exactly one review flow is launched.
        assertEquals(1, ReviewManager.getLaunchedFlows());
    }

    @Test
    public void regionCodesFollowTheDefaultLocale() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            // The Japan locale gives country JP and currency JPY.
            assertEquals("JP", LeyoGameSDK.getInstance().getCountryCode());
            assertEquals("JPY", LeyoGameSDK.getInstance().getCurrencyCode());
            Locale.setDefault(Locale.ENGLISH);
            // A language-only locale has no country, so the currency code is empty.
            assertEquals("", LeyoGameSDK.getInstance().getCurrencyCode());
        } finally {
            // Restores the saved default so later tests see the original locale.
            Locale.setDefault(saved);
        }
    }
}
