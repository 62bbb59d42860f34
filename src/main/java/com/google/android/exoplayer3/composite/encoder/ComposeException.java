/*
 * Checked exception for compose failures, holding an integer error code with its message.
 */
package com.google.android.exoplayer3.composite.encoder;

public class ComposeException extends Exception{
    private int mErrorCode;

    public ComposeException(int code,String message) {
        super(message);
        mErrorCode = code;
    }
}
