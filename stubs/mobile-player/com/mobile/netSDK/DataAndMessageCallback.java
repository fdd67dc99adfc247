// Stand-in for the mobile player SDK's NetSDK listener (com.mobile.netSDK, not served). The engine
// calls it on its own thread.
package com.mobile.netSDK;

public interface DataAndMessageCallback {
    void onMessageCallback(int what, int arg1, byte[] data);

    void onDataCallback(int tag, byte[] data, int size);
}
