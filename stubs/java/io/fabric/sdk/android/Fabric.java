// Stand-in for the Fabric SDK entry point (not served by any registry here):
// with() only logs which kits the app started; there is no reporting service behind it.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
