package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;

import org.junit.Test;

import testsupport.SdkTestBase;

public class SmokeTest extends SdkTestBase {
    @Test
    public void guestLogin() throws Exception {
        startServer();
        String userId = initAndGuestLogin();
        assertNotNull(userId);
        assertEquals(userId, LeyoGameServerLogin.getInstance().getLoginUserId());
    }

    @Test
    public void guestLoginAgain() throws Exception {
        startServer();
        String userId = initAndGuestLogin();
        assertEquals("10001", userId);
    }
}
