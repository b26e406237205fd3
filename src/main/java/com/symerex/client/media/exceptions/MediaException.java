package com.symerex.client.media.exceptions;

/**
 * class MediaException.
 */
public class MediaException extends Exception
{

    /**
     * Instantiates a new media exception.
     * 
     * @param msg
     *            the error message
     */
    public MediaException(String msg)
    {
        // Checked exception carrying only a message; callers must catch or declare it.
        super(msg);
    }

}
