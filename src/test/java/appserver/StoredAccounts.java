package appserver;

import com.google.gson.JsonObject;

/** The account tests' view of what the replacement keeps of its doctors (package-private there). */
public class StoredAccounts {

    /** The stored doctor row of this doc_id, as the endpoints answer it. */
    public static JsonObject doctor(String docId) {
        return TestServer.server.doctors.get(docId);
    }
}
