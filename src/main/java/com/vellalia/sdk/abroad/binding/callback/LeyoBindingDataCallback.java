package com.vellalia.sdk.abroad.binding.callback;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;

/**
 * Result of a game data upload, request or delete.
 */
public interface LeyoBindingDataCallback {
    void onSuccess(LeyoBindingDataBean param);
    void onFailed(String errCode, String errMsg);
}
