// Stand-in for the YMN channel SDK (sign-in and pay service) callback interface: what the SDK
// reports back to the game (a code and a message).
package com.renvanex.ymnsdk.feature;

public interface YmnCallback {
    void onCallBack(int code, String msg);
}
