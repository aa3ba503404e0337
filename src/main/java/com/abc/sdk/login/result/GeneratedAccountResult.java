/*
 * Parses the suggested-account reply: BaseResult reads the status block first, its code and
 * message are copied into public fields, and the "account" object under "GeneratedAccountResp" is
 * handed to AccountInfo to fill.
 */
package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * The suggested account name: code and message from "Result", and the account under
 * "GeneratedAccountResp".
 */
public class GeneratedAccountResult extends BaseResult {
    public int code = Integer.MIN_VALUE;
    public String message = "";
    public AccountInfo account = new AccountInfo();

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        code = resultCode;
        message = resultMessage;
        JSONObject root = jo == null ? null : jo.optJSONObject("GeneratedAccountResp");
        // When either block is missing, null is what AccountInfo.parseJson receives.
        account.parseJson(root == null ? null : root.optJSONObject("account"));
    }
}
