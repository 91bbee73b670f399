package appserver;

import com.google.gson.JsonObject;

/** The account tests' view of what the replacement keeps of its doctors (package-private there). */
public class StoredAccounts {

    /** The stored doctor row of this doc_id, as the endpoints answer it. */
    public static JsonObject doctor(String docId) {
        return TestServer.server.doctors.get(docId);
    }

    /**
     * Makes a doctor one of the accounts of a central doctor, as a sub-doctor is (its
     * registration, action add-sub, comes with the doctors' module).
     */
    public static void join(String centralDocId, String docId) {
        doctor(docId).addProperty("central_doc_id", centralDocId);
    }
}
