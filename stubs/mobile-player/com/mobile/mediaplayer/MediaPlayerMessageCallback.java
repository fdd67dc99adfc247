// Stand-in for the mobile player SDK's message callback (com.mobile.mediaplayer, not served).
// The player calls it on its own thread; see MediaPlayer for the message values it sends.
package com.mobile.mediaplayer;

public interface MediaPlayerMessageCallback {
    void onMessageCallback(int what, int arg1, int arg2);
}
