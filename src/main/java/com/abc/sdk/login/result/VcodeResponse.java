package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.BaseResult;

/**
 * The verification-code request's reply: the status block only.
 */
public class VcodeResponse extends BaseResult {
}
