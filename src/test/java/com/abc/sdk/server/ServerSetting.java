package com.abc.sdk.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.login.api.LoginApiClient;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the stand-in server on a free port and points the app's server settings at it; the SDK's
 * login state starts as in a new process.
 */
public class ServerSetting {
    public static SdkServer start() throws IOException {
        SdkServer server = SdkServer.start(0);
        metaData().putString("ABC_SERVER_URL", server.url());
        metaData().putString("ABC_PAY_SERVER_URL", server.url());
        LoginApiClient.appContext = null;
        DeviceInfo.clear(null);
        ClickGuard.init(null, null);
        return server;
    }

    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }
}
