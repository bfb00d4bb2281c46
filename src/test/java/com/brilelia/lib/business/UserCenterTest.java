package com.brilelia.lib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() {
        TestShop.connect();
    }

    @Test
    public void registerWithSmsCodeThenLogin() {
        String phone = "13800001111";
        Result sent = new Result();
        MKUserCenter.sendMsg(phone, "1", sent);
        assertNotNull(sent.await().success);

        Result wrongCode = new Result();
        MKUserCenter.register(phone, "secret1", "000000".equals(ShopServer.lastSmsCode(phone)) ? "111111" : "000000", null, wrongCode);
        assertNotNull(wrongCode.await().fail);
        assertFalse(MKUserCenter.isLogin());

        Result registered = new Result();
        MKUserCenter.register(phone, "secret1", ShopServer.lastSmsCode(phone), null, registered);
        assertNotNull(registered.await().success);
        MKUserCenter.clearToken();
        assertFalse(MKUserCenter.isLogin());

        Result login = new Result();
        MKUserCenter.login(phone, "secret1", 1, login);
        assertNotNull(login.await().success);
        assertTrue(MKUserCenter.isLogin());

        Result info = new Result();
        MKUserCenter.getUserInfo(info);
        assertEquals(phone, ((MKUserInfoResponse) info.await().success).getData().getUser().getUser_name());
    }

    @Test
    public void wrongPasswordFailsAndStoresNoToken() {
        TestShop.registered("13800002222", "secret2");

        Result login = new Result();
        MKUserCenter.login("13800002222", "wrong", 1, login);
        assertNotNull(login.await().fail);
        assertEquals("", MKStorage.getStringValue("access_token", ""));
        assertFalse(MKUserCenter.isLogin());
    }
}
