/*
 * Hands the framework the hospital_gp channel's user, purchase and SDK implementations, returning
 * whatever each of those classes' getInstance() gives back.
 */
package com.lordario.sdk.channel.hospital_gp;

import com.lordario.sdk.framework.base.IFactoryBase;
import com.lordario.sdk.framework.base.IPurchaseBase;
import com.lordario.sdk.framework.base.ISdkBase;
import com.lordario.sdk.framework.base.IUserBase;

public class Factory implements IFactoryBase {
    @Override
    public IUserBase getUser() {
        return User.getInstance();
    }

    @Override
    public IPurchaseBase getPurchase() {
        return Purchase.getInstance();
    }

    @Override
    public ISdkBase getSdk() {
        return Sdk.getInstance();
    }
}
