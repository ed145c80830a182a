/*
 * Immutable holder handed to a save upload's success callback, set once in the constructor.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Upload time of a save.
 */
public class LeyoUploadDataBean {
    private long lastTime;

    public LeyoUploadDataBean(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }
}
