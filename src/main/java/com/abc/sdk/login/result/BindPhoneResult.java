package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.BaseResult;

/**
 * The bind or unbind phone reply: the status block only.
 */
public class BindPhoneResult extends BaseResult {
}
