// Stand-in for Play Services' pending result (Play Services is not served here): the result is
// ready when it is made, so the callback is called at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
