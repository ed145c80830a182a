/*
 * Notice callback: an int flag, content and url on success, a code on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IRequestNoticeListener {
    void onSuccess(int isContainMessage, String content, String url);

    void onFailed(String code);
}
