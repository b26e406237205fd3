package com.symerex.client.mediaengine;

/**
 * Carries a code and message only, so its type stays UNDEFINED_ERROR.
 */
public class PlayerTypeException extends  MediaException {
    /**
     * Exception thrown if a player cannot be instantiated for the
     * specified media url (eg HLS player for an mpeg2ts media).
     */
    private static final long serialVersionUID = 7827512924757173426L;

    public PlayerTypeException(long code, String message) {
        super(code, message);
    }
}
