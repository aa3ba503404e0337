/*
 * Parses one init reply with JsonUtil into a GameLoginResult. This also checks the side effects of
 * parsing: the service URL and phone go into SdkPreferences, and the QQ and WeChat login flags are
 * set. `LoginApiClient.appContext` is static and must hold the application before parsing so those
 * settings can be stored, so the test sets it first and clears it after.
 */
package com.abc.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.login.api.LoginApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @After
    public void forgetContext() {
        // Cleared so that the static context does not leak into other tests.
        LoginApiClient.appContext = null;
    }

    @Test
    public void initReplyBecomesGameLoginResultAndStoresSettings() {
        Context app = RuntimeEnvironment.getApplication();
        LoginApiClient.appContext = app;
        // The assertions below show the mapping: Result's "a" and "b" become the code and message.
        // In GameLoginResp, "c" becomes the service phone, "z" the service URL, and "x" and "y"
        // the notice title and text, while "as" of "1" goes with both login flags being on.
        String reply = "{\"Result\":{\"a\":0,\"b\":\"ok\"},\"GameLoginResp\":{\"c\":\"4001\","
                + "\"z\":\"http://localhost/service\",\"x\":\"Notice\",\"y\":\"Text\",\"as\":\"1\"}}";
        GameLoginResult result = (GameLoginResult) JsonUtil.fromJson(GameLoginResult.class, reply);
        assertEquals(0, result.resultCode);
        assertEquals("ok", result.resultMessage);
        assertEquals("Notice", result.gameLogin.noticeTitle);
        assertEquals("Text", result.gameLogin.noticeText);
        assertEquals("http://localhost/service", SdkPreferences.getServiceUrl(app));
        assertEquals("4001", SdkPreferences.getServicePhone(app));
        assertTrue(FeatureFlags.qqLoginEnabled && FeatureFlags.weixinLoginEnabled);
        // Input that is not JSON, and null input, both give null and do not throw.
        assertNull(JsonUtil.fromJson(GameLoginResult.class, "not json"));
        assertNull(JsonUtil.fromJson(GameLoginResult.class, null));
    }
}
