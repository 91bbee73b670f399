// Stand-in for the old GCM push client's registrar (not served by any registry here): it makes a
// registration id itself, keeps it in the "com.google.android.gcm" prefs and hands it to the app's service.
package gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Nothing to check: the stand-in needs no push service on the device. */
    public static void checkDevice(Context context) {
    }

    /** Nothing to check: the service entry is listed for the lead, not verified here. */
    public static void checkManifest(Context context) {
    }

    /**
     * Makes a new id, stores it, and delivers it to the app's GCMIntentService (the class named
     * "GCMIntentService" in the app's package) as a registration intent, as the device would.
     */
    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** The stored id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPrefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /** Nothing is held for the activity, so there is nothing to release. */
    public static void onDestroy(Context context) {
    }

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
