package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError: a failed request, passed to IUiListener.onError.
 */
public class UiError {
}
