/*
 * Stand-in for the Tencent QQ SDK's IUiListener (com.tencent.tauth:qqopensdk is not served here).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
