package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the listener that
 * login and share answer to.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
