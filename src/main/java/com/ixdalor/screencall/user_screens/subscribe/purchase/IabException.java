package com.ixdalor.screencall.user_screens.subscribe.purchase;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException
 * has an associated {@code IabResult} (an error). To get the IAB result that caused this
 * exception to be thrown, call {@link #getResult()}.
 */

public class IabException extends Exception {
    private IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * The result's message becomes the exception message, so getMessage() matches the result's
     * message. A null r fails here with a NullPointerException before mResult is set.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB result (error) that this exception signals.
     */
    public IabResult getResult() {
        return mResult;
    }
}
