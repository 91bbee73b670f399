// Stand-in for Play Services' result callback (Play Services is not served here).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
