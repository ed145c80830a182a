/*
 * Channel factory giving the SDK, user and purchase implementations; FactoryUtils loads it
 * reflectively.
 */
package com.lordario.sdk.framework.base;

public interface IFactoryBase {
    public ISdkBase getSdk();
    public IUserBase getUser();
    public IPurchaseBase getPurchase();
}
