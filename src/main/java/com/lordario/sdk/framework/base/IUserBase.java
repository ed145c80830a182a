/*
 * Channel user operations: login, cloud game data fetch, upload, version check and delete, redeem
 * codes, account binding, and analytics user properties. An implementation is obtained through
 * IFactoryBase.getUser, and every method returns void.
 */
package com.lordario.sdk.framework.base;

public interface IUserBase {
    public void login(String playId);

    public void requestGameData(String key, String type,int version);

    public void uploadGameData(String data,String key,String type);

    public void requestGameDataVersion(String key, String type,int version);

    public void deleteGameData(String type);

    public void useRedeemCode(String code,String lang);

    public void bind(String platform);

    public void bindQuery();

    public void bindChange();

    public void redeemCodeSwitch();

    public void setUserProperties(String key, String value);

    public void setCreateRoleTimestamp(long timestamp);

    public void setSuperProperties(String jsonData);
}
