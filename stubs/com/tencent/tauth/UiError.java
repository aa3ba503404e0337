package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth): the error type IUiListener.onError takes.
 * The stand-in never reports an error, so it carries nothing.
 */
public class UiError {
}
