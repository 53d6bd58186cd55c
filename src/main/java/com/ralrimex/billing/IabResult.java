package com.ralrimex.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    /**
     * Response code 0 means success; every other value is treated as failure.
     */
    int mResponse;
    String mMessage;
    boolean mCustom = false;
    boolean mConsumed = false;

    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            // mCustom is still false here, so the standard description for the code is always
            // appended after a newline.
            mMessage = message + (mCustom ? "" : "\n" + IabHelper.getResponseDesc(response));
        }
    }

    public IabResult(String message) {
        // A message-only result uses Integer.MAX_VALUE as its code, so isSuccess() is always false
        // for it.
        mResponse = Integer.MAX_VALUE;
        mMessage = message;
        mCustom = true;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isConsumed() {
        return mConsumed;
    }

    public void markConsumed() {
        mConsumed = true;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }
    public boolean isFailure() {
        return !isSuccess();
    }
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
