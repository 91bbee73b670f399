// Stand-in for the old GCM push client's base service (not served by any registry here): an
// IntentService that hands each registration or message intent to the app's own callbacks.
package gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /** Registration result: carries EXTRA_REGISTRATION_ID, EXTRA_UNREGISTERED or EXTRA_ERROR. */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** A push message: its extras are the message fields the app server sent ("key", "action", "value"). */
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    /** On a message, "deleted_messages" means the server dropped EXTRA_TOTAL_DELETED messages. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Returning true asks for a retry; the stand-in never retries, and nothing calls this itself. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            if (regId != null) {
                GCMRegistrar.getPrefs(this).edit().putString(GCMRegistrar.PROPERTY_REG_ID, regId).apply();
                onRegistered(this, regId);
            } else if (unregistered != null) {
                GCMRegistrar.getPrefs(this).edit().remove(GCMRegistrar.PROPERTY_REG_ID)
                        .putBoolean(GCMRegistrar.PROPERTY_ON_SERVER, false).apply();
                onUnregistered(this, unregistered);
            } else {
                onError(this, intent.getStringExtra(EXTRA_ERROR));
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(this, intent);
            }
        }
    }
}
