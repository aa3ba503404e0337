/*
 * Sends the role record and the valid-user call, each on its own new thread, so a UI-thread caller
 * does not wait for the network. Results are ignored.
 */
package com.abc.sdk.common.util;

import android.content.Context;

import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.common.entity.ChargeParams;

/**
 * Tells the server, in the background, the player's role and that the player entered the game.
 */
public class RecordHelper {
    public static void recordUserRole(final Context context, String serverId, String serverName, String roleId,
                                      String roleName, String roleLevel) {
        // The role values are copied into a ChargeParams before the thread starts, so the request
        // carries the values passed to this call.
        final ChargeParams params = new ChargeParams();
        params.setServerId(serverId);
        params.setServerName(serverName);
        params.setRoleId(roleId);
        params.setRoleName(roleName);
        params.setRoleLevel(roleLevel);
        // The thread is started and never joined; the result of doRecordUserRole never reaches the
        // caller.
        new Thread() {
            @Override
            public void run() {
                LoginApiClient.getInstance(context).doRecordUserRole(params);
            }
        }.start();
    }

    public static void recordValidUser(final Context context) {
        new Thread() {
            @Override
            public void run() {
                LoginApiClient.getInstance(context).validateUser();
            }
        }.start();
    }
}
