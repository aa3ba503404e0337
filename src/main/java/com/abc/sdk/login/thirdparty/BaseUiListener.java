/*
 * Adapts QQ callbacks: onComplete narrows the reply to a JSONObject for doComplete, and onError
 * and onCancel do nothing unless overridden.
 */
package com.abc.sdk.login.thirdparty;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ回调的基类: onComplete 把应答交给 doComplete, 子类只覆盖需要的部分.
 */
public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		// Any reply that is not a JSONObject, null included, reaches doComplete as null.
		doComplete(response instanceof JSONObject ? (JSONObject) response : null);
	}

	protected void doComplete(JSONObject values) {
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}
}
