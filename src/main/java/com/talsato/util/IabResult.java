package com.talsato.util;

/**
 * Holds a billing response code with a readable message built from the code's description.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or blank message falls back to the code's description alone.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    /*Returns the response code*/
    public int getResponse() {
        return mResponse;
    }
    /*Returns the result message*/
    public String getMessage() {
        return mMessage;
    }
    /*Returns whether Success Code True or False--Success True*/
    public boolean isSuccess() {
        // Only response code 0 counts as success; every other code is a failure.
        return mResponse == 0;
    }
    /*Returns whether Success Code True or False--Failure True*/
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
