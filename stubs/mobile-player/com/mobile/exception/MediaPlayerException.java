// Stand-in for the mobile player SDK's MediaPlayerException (com.mobile.exception, not served): the
// checked exception that the media player (com.mobile.mediaplayer) throws.
package com.mobile.exception;

public class MediaPlayerException extends Exception {

    private static final long serialVersionUID = 1L;

    public MediaPlayerException(String message) {
        super(message);
    }
}
