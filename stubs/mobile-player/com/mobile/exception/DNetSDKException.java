// Stand-in for the mobile player SDK's DNetSDKException (com.mobile.exception, not served): the
// checked exception that the device network SDK (hik:// sources) throws.
package com.mobile.exception;

public class DNetSDKException extends Exception {

    private static final long serialVersionUID = 1L;

    public DNetSDKException(String message) {
        super(message);
    }
}
