/*
 * Mail operations for the logged-in user. Each goes through SignedRequest, so it shares that
 * class's signing, encryption, login check and error codes. The list call unwraps the reply's
 * array into a JSON string. Read, receive and delete share one helper that differs only in the
 * path segment and action name. Failures pass to the callback unchanged, as a code and a message.
 */
package com.vellalia.sdk.abroad.mail;

import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.net.SignedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's mail: the list, and reading, receiving (taking the attachment) and
 * deleting one mail by id.
 */
public class EmailManager {
    private static EmailManager instance;

    public static EmailManager getInstance() {
        if (instance == null) {
            synchronized (EmailManager.class) {
                if (instance == null) {
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    /**
     * On success the callback gets the list as a JSON array string.
     */
    public void getEmailInfo(LeyoEmailInfoCallback callback) {
        SignedRequest.post("https://data.sdk-service.example/api/v2.email/list", "emailList", new JSONObject(), new SignedRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A reply without a list array is reported as an empty array string rather than as
                // a failure.
                JSONArray list = data.optJSONArray("list");
                if (callback != null) {
                    callback.onSuccess(list == null ? "[]" : list.toString());
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (callback != null) {
                    // The codes are SignedRequest's, such as -2 when no user is logged in.
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    public void readEmail(int emailId, LeyoEmailManageCallback callback) {
        manage("read", emailId, callback);
    }

    public void receiveEmail(int emailId, LeyoEmailManageCallback callback) {
        manage("receive", emailId, callback);
    }

    public void deleteEmail(int emailId, LeyoEmailManageCallback callback) {
        manage("delete", emailId, callback);
    }

    /**
     * Posts the mail id to .../v2.email/{operation}; success passes on the reply's data JSON.
     */
    private void manage(String operation, int emailId, LeyoEmailManageCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("email_id", emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The operation names both the path and the action, so receive posts to
        // .../v2.email/receive with action receiveEmail. SignedRequest adds uid and user_id to
        // this body.
        SignedRequest.post("https://data.sdk-service.example/api/v2.email/" + operation, operation + "Email", data, new SignedRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess(data.toString());
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }
}
