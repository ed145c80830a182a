/*
 * Read-only save record: data, version and lastTime are fixed in the constructor and only exposed
 * through getters.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * A loaded save: its data, version and upload time.
 */
public class LeyoRequestDataBean {
    private String data;
    private String ver;
    private long lastTime;

    /**
     * Arguments are stored as given, without null checks.
     */
    public LeyoRequestDataBean(String data, String ver, long lastTime) {
        this.data = data;
        this.ver = ver;
        this.lastTime = lastTime;
    }

    public String getData() {
        return data;
    }

    public String getVer() {
        return ver;
    }

    public long getLastTime() {
        return lastTime;
    }
}
