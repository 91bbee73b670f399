/*
 * Stand-in for the app's own PHP web API, which can't be had here: a small working replacement.
 * It routes POST /app/web_api/<endpoint>.php, takes the form fields that the app sends and answers
 * JSON computed from what earlier calls stored (kept in memory while it runs).
 * Start it by itself with: mvn -q compile exec:java -Dapp.server.port=8080
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AppServer {

    /** The app's base URLs point here: http://127.0.0.1:PORT/app/... */
    public static final String PATH = "/app/";

    private final HttpServer server;
    /** Endpoint name (without ".php") to its handler: form fields in, reply body out. */
    public final Map<String, Function<Map<String, String>, String>> endpoints = new HashMap<>();

    /** Error reports posted by the app (exception_insert.php), oldest first. */
    public final List<Map<String, String>> errorReports = new ArrayList<>();

    /** Doctors by doc_id, as the app reads them (doctordetails); passwords and push ids apart. */
    final Map<String, JsonObject> doctors = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    public final Map<String, String> pushIds = new HashMap<>();
    /**
     * The stored rows of each table, oldest first, with the keys that the app reads: "clinics"
     * (one row per doctor and clinic: doc_id, cli_id, map_id and the clinic's fields), "patients"
     * (doc_id of the account, clinic_id, p_id ...), "user_access" (doc_id, module_name, activity,
     * access_*), and the tables of each module's endpoints.
     */
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Handlers of the endpoints that take several kinds of call, by endpoint and field value. */
    private final Map<String, Map<String, Function<Map<String, String>, String>>> variants = new HashMap<>();
    /** Today, as the expiry dates are counted; a test may move it on, never back. */
    public java.time.Clock clock = java.time.Clock.systemDefaultZone();
    /** Files made from base64 uploads (images) and pages, by name, served at PATH + "files/<name>". */
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;
    final AccountEndpoints accounts;
    final PatientEndpoints patients;
    final ClinicEndpoints clinics;
    final DoctorEndpoints staff;
    final AppointmentEndpoints appointments;
    /** Settles a patient's visits after a change of their payments: visits.settle(p_id). */
    final VisitEndpoints visits;

    /** The languages the server offers for SMS. */
    static final String[][] LANGUAGES = {{"1", "English", "en"}, {"2", "Hindi", "hi"}, {"3", "Marathi", "ma"}};

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::serve);
        server.createContext(PATH + "files/", this::serveFile);
        endpoints.put("exception_insert", this::exceptionInsert);
        on("doctor_registration", "action", "add-main", this::doctorRegistration);
        endpoints.put("account_details", this::accountDetails);
        endpoints.put("gcm_register", this::gcmRegister);
        accounts = new AccountEndpoints(this);
        staff = new DoctorEndpoints(this);
        new IncomeExpenseEndpoints(this);
        new MasterEndpoints(this);
        patients = new PatientEndpoints(this);
        clinics = new ClinicEndpoints(this);
        appointments = new AppointmentEndpoints(this);
        new SettingsEndpoints(this);
        new TreatmentPlanEndpoints(this);
        new SmsEndpoints(this);
        visits = new VisitEndpoints(this);
        new ReportEndpoints(this);
        new BillingEndpoints(this);
        new PrescriptionEndpoints(this);
        files.put(DOCTOR_PHOTO, placeholderPhoto());
        server.start();
    }

    /** The photo of a doctor who has none (a plain placeholder), served at PATH + "files/" + DOCTOR_PHOTO. */
    static final String DOCTOR_PHOTO = "doctor.png";

    private static byte[] placeholderPhoto() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, 0x90A4AE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the handler of the calls to endpoint whose form field has this value. */
    void on(String endpoint, String field, String value, Function<Map<String, String>, String> handler) {
        variants.computeIfAbsent(endpoint, name -> {
            endpoints.put(name, form -> variants.get(name).getOrDefault(form.getOrDefault(field, ""),
                    unknown -> status(false, "Unknown " + field).toString()).apply(form));
            return new HashMap<>();
        }).put(value, handler);
    }

    /** What another endpoint of the replacement answers to these fields (name/value pairs). */
    JsonObject call(String endpoint, String... fields) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return com.google.gson.JsonParser.parseString(endpoints.get(endpoint).apply(form)).getAsJsonObject();
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, t -> new ArrayList<>());
    }

    /** The rows of a table whose key holds this value. */
    public List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table))
            if (value.equals(text(row, key)))
                found.add(row);
        return found;
    }

    /** The first row of a table whose key holds this value, or null. */
    public JsonObject row(String table, String key, String value) {
        List<JsonObject> found = rows(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The clinics of a doctor, one row per clinic with its map_id; the default clinic first. */
    List<JsonObject> clinicsOf(String docId) {
        List<JsonObject> found = rows("clinics", "doc_id", docId);
        found.sort(java.util.Comparator.comparing(row -> !"1".equals(text(row, "default_clinic"))));
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // web_api/<endpoint>.php, or a page under PATH named with its extension ("about.html")
        String name = exchange.getRequestURI().getPath().substring(PATH.length()).replaceFirst("^web_api/", "").replace(".php", "");
        Function<Map<String, String>, String> endpoint = endpoints.get(name);
        byte[] reply;
        int status = 200;
        if (endpoint == null) {
            status = 404;
            reply = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            String answer;
            synchronized (this) {
                answer = endpoint.apply(form(exchange));
            }
            reply = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Keeps a file sent as base64 and gives the URL it is served at. */
    synchronized String storeFile(String name, String base64) {
        files.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        return baseUrl() + "files/" + name;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring((PATH + "files/").length());
        byte[] file;
        synchronized (this) {
            file = files.get(name);
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=UTF-8" : "image/png");
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null)
                out.write(file);
        }
    }

    /** The form fields of a urlencoded body (or the keys of a JSON body), after those of the query (a page's GET). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString(StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null)
            fields(exchange.getRequestURI().getRawQuery(), fields);
        if (text.startsWith("{")) {
            com.google.gson.JsonParser.parseString(text).getAsJsonObject().entrySet()
                    .forEach(e -> fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            return fields;
        }
        fields(text, fields);
        return fields;
    }

    private static void fields(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static JsonObject status(boolean ok, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resp_status", ok ? "1" : "0");
        answer.addProperty("resp_message", message);
        return answer;
    }

    private String exceptionInsert(Map<String, String> form) {
        errorReports.add(form);
        return status(true, "Report saved").toString();
    }

    /** action=add-main: a new account with its first clinic, as a free listing. */
    private String doctorRegistration(Map<String, String> form) {
        if (!"add-main".equals(form.get("action")))
            return status(false, "Unknown action").toString();
        JsonObject refused = taken(form.getOrDefault("doc_email", ""), form.getOrDefault("doc_mobile", ""), "");
        if (refused != null)
            return refused.toString();
        String id = newId();
        JsonObject doctor = new JsonObject();
        for (String key : new String[]{"doc_first_name", "doc_last_name", "doc_email", "doc_mobile", "doc_title", "doc_specialization", "url_type", "dial_code"})
            doctor.addProperty(key, form.getOrDefault(key, ""));
        doctor.addProperty("country_code_alpha2", form.getOrDefault("country_code", ""));
        String today = java.time.LocalDate.now(clock).toString();
        String[][] defaults = {{"doc_id", id}, {"ref_id", id}, {"central_doc_id", id}, {"doc_parent_id", id},
                {"user_type", "D"}, {"polyclinic", form.getOrDefault("polyclinic", "n")}, {"doc_paystatus", "listing"},
                {"expiry_date", ""}, {"expiry_date_format", ""}, {"expirydaycount", ""}, {"profilecomplete", "n"},
                {"doc_creation_date", today}, {"doc_modified_date", today}, {"sms", "y"}, {"add_visit", "y"},
                {"access_billing", "y"}, {"a_patient", "y"}, {"a_accounts", "y"}, {"a_schedule", "y"}, {"a_myworld", "y"},
                {"a_profile", "y"}, {"a_reports", "y"}, {"subdoctorcount", "0"}, {"allow_multi_lang", "n"}, {"sms_lang", "en"},
                {"offline_appt", "n"}, {"offline_patient", "n"}, {"multiple_accounts", "n"}, {"account_doctor", "n"},
                {"calendar_all_clinics", "n"}, {"show_caller_name", "n"}, {"ref_code", "TS" + id}};
        for (String[] pair : defaults)
            doctor.addProperty(pair[0], pair[1]);
        // a referral code given at registration names the doctor who referred this one
        for (JsonObject referrer : doctors.values())
            if (!form.getOrDefault("ref_code", "").isEmpty() && form.get("ref_code").equalsIgnoreCase(text(referrer, "ref_code")))
                doctor.addProperty("ref_by_doc_id", text(referrer, "doc_id"));
        doctors.put(id, doctor);
        passwords.put(id, form.getOrDefault("doc_password", ""));
        if (!form.getOrDefault("gcm", "").isEmpty())
            pushIds.put(id, form.get("gcm"));
        JsonObject clinic = new JsonObject();
        clinic.addProperty("cli_id", newId());
        clinic.addProperty("map_id", newId());
        clinic.addProperty("cli_name", form.getOrDefault("doc_clinicname", ""));
        clinic.addProperty("cli_phone_nbr1", form.getOrDefault("cli_phone_nbr", ""));
        clinic.addProperty("doc_id", id);
        clinic.addProperty("central_doc_id", id);
        clinic.addProperty("clinics_allowed", "1");
        clinic.addProperty("default_clinic", "1");
        table("clinics").add(clinic);
        grantAll(id);
        JsonObject answer = account(id);
        answer.addProperty("resp_message", "Registered");
        return answer.toString();
    }

    /**
     * The refusal of a user whose email (any case) or mobile another stored user (not the one with
     * doc_id except) has, with email_present/mobile_present; null when both are free.
     */
    JsonObject taken(String email, String mobile, String except) {
        boolean emailUsed = false, mobileUsed = false;
        for (JsonObject doctor : doctors.values()) {
            if (text(doctor, "doc_id").equals(except))
                continue;
            emailUsed |= !email.trim().isEmpty() && text(doctor, "doc_email").equalsIgnoreCase(email.trim());
            mobileUsed |= !mobile.trim().isEmpty() && text(doctor, "doc_mobile").equals(mobile.trim());
        }
        if (!emailUsed && !mobileUsed)
            return null;
        JsonObject answer = status(false, emailUsed ? "Email id already registered" : "Mobile number already registered");
        answer.addProperty("email_present", emailUsed ? "y" : "n");
        answer.addProperty("mobile_present", mobileUsed ? "y" : "n");
        return answer;
    }

    /** Everything the app keeps of an account, from what is stored; an assistant's login sees it as staff.seenBy gives it. */
    private String accountDetails(Map<String, String> form) {
        String id = form.getOrDefault("doc_id", "");
        if (!doctors.containsKey(id))
            return status(false, "Account not found").toString();
        if (!form.getOrDefault("gcm", "").isEmpty())
            pushIds.put(id, form.get("gcm"));
        JsonObject answer = account(id);
        answer.getAsJsonArray("doctordetails").set(0, staff.seenBy(doctors.get(id), staff.assistant(id, form.getOrDefault("user_type", ""), form.getOrDefault("ref_id", ""))));
        return answer.toString();
    }

    private JsonObject account(String id) {
        JsonObject answer = status(true, "Success");
        answer.addProperty("doc_id", Integer.parseInt(id));
        JsonArray details = new JsonArray();
        accounts.refresh(doctors.get(id));
        details.add(doctors.get(id));
        answer.add("doctordetails", details);
        answer.add("cliniclist", array(clinicsOf(id)));
        answer.add("patientlist", array(rows("patients", "doc_id", text(doctors.get(id), "doc_parent_id"))));
        answer.add("subdoctorlist_off", clinics.colleagues(id));
        answer.add("treatmentlist", array(rows("treatments", "doc_id", id)));
        answer.add("medicinelist", array(rows("medicines", "doc_id", text(doctors.get(id), "doc_parent_id"))));
        answer.add("appointmentlist", appointments.of(text(doctors.get(id), "doc_parent_id")));
        JsonArray languages = new JsonArray();
        for (String[] language : LANGUAGES) {
            JsonObject row = new JsonObject();
            row.addProperty("lang_id", language[0]);
            row.addProperty("language", language[1]);
            row.addProperty("lang_code", language[2]);
            languages.add(row);
        }
        answer.add("languagelist", languages);
        return answer;
    }

    /** The modules and the actions in them that the app asks access for. */
    static final String[] MODULES = {"patients", "appointments", "accounts", "reports", "billing", "sms_campaign", "settings"};
    static final String[] ACTIVITIES = {"patient", "patient_attachment", "visit", "visit_attachment", "prescription",
            "payment", "bill", "appointment", "schedule", "income", "expense"};

    /** Full access to every module and action, as a main doctor has. */
    void grantAll(String docId) {
        table("user_access").removeIf(row -> docId.equals(text(row, "doc_id")));
        for (String module : MODULES)
            table("user_access").add(access(docId, module, ""));
        for (String activity : ACTIVITIES)
            table("user_access").add(access(docId, "", activity));
    }

    JsonObject access(String docId, String module, String activity) {
        JsonObject row = new JsonObject();
        row.addProperty("id", newId());
        row.addProperty("doc_id", docId);
        row.addProperty("module_name", module);
        row.addProperty("activity", activity);
        for (String key : new String[]{"access_module", "access_add", "access_update", "access_delete"})
            row.addProperty(key, "y");
        return row;
    }

    /**
     * The device's push id, kept with the doctor (action register) or dropped if it is the one
     * kept (action unregister). A device with no account yet (no doc_id) is kept under ""; the
     * gcm field of doctor_registration and account_details ties its id to the doctor.
     */
    private String gcmRegister(Map<String, String> form) {
        String id = form.getOrDefault("doc_id", ""), gcm = form.getOrDefault("gcm", "");
        if (!id.isEmpty() && !doctors.containsKey(id))
            return status(false, "Account not found").toString();
        if ("unregister".equals(form.get("action")))
            pushIds.remove(id, gcm);
        else
            pushIds.put(id, gcm);
        return status(true, "Saved").toString();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server replacement at " + server.baseUrl() + "web_api/");
    }
}
