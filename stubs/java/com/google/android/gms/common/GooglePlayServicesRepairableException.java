// Stand-in for Play Services' "services need repair" exception (Play Services is not served here);
// declared by PlacePicker.IntentBuilder.build, never thrown by the stand-in.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
