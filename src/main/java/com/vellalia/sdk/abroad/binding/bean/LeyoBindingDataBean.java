/*
 * Mutable result holder with a getter and setter per field, filled in through the setters and
 * handed to LeyoBindingDataCallback.onSuccess.
 */
package com.vellalia.sdk.abroad.binding.bean;

/**
 * Result of a game data call; bindingDataType tells which call (LeyoBindingData.Param).
 */
public class LeyoBindingDataBean {
    private String bindingDataType;
    /**
     * lastTime and the strings start as 0 and null; nothing here checks that a setter was called.
     */
    private long lastTime;
    private String gameData;
    private String ver;

    public String getBindingDataType() {
        return bindingDataType;
    }

    public void setBindingDataType(String bindingDataType) {
        this.bindingDataType = bindingDataType;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getGameData() {
        return gameData;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
