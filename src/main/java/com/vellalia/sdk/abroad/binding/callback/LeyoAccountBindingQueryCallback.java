/*
 * Receives the outcome of a binding query: a LeyoBindingQueryBean on success, or an error code and
 * message.
 */
package com.vellalia.sdk.abroad.binding.callback;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;

/**
 * Result of bind_query.
 */
public interface LeyoAccountBindingQueryCallback {
    void onSuccess(LeyoBindingQueryBean param);
    void onFailed(String errCode, String errMsg);
}
