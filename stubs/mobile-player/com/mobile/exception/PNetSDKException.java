// Stand-in for the mobile player SDK's PNetSDKException (com.mobile.exception, not served): the
// checked exception that the platform network SDK (rtsp/pcnvr sources) throws.
package com.mobile.exception;

public class PNetSDKException extends Exception {

    private static final long serialVersionUID = 1L;

    public PNetSDKException(String message) {
        super(message);
    }
}
