// Stand-in for the mobile player SDK's PlayerException (com.mobile.exception, not served): the
// checked exception that the decoding and rendering player under the media player throws.
package com.mobile.exception;

public class PlayerException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlayerException(String message) {
        super(message);
    }
}
