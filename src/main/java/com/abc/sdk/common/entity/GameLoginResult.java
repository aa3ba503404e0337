/*
 * Parses one reply twice: BaseResult reads its "Result" block, then gameLogin reads the
 * "GameLoginResp" block of the same object.
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

public class GameLoginResult extends BaseResult {

    public GameLoginResp gameLogin = new GameLoginResp();

    @Override
    public void parseJson(JSONObject jo) {
        if(null == jo){
            return;
        }

        super.parseJson(jo);

        gameLogin.parseJson(jo);
    }
}
