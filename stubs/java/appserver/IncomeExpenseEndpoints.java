/*
 * Part of the app server's replacement (see AppServer): the accounts book. income_select.php and
 * income_update.php keep the account's incomes (table "incomes"); expense_select.php and
 * expense_update.php the expenses of each of the doctor's clinics (table "expenses", with cli_id
 * and type "e"), the clinics that clinic_list.php type=expensesclinics lists. Rows carry the keys
 * of IncomePojo and ExpensePojo: amounts as plain numbers (i_amount, i_recived_amount, amount)
 * beside their formatted copies (*_rs_format), dates as yyyy-MM-dd beside "dd MMM yyyy".
 */
package appserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class IncomeExpenseEndpoints {

    /** What the app sends for a line break in a remark. */
    static final String LINE_BREAK = "@1(2*3x@y*@z";
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /** The keys of one kind of entry, stored and sent. */
    private record Book(String table, String noun, String list, String id, String category, String info, String amount,
                        String shownAmount, String sentDate, String date, String shownDate, String status, String created) {
    }

    static final Book INCOMES = new Book("incomes", "Income", "incomelist", "i_id", "i_category", "i_addition_info",
            "i_amount", "i_amount_rs_format", "i_recived_date", "i_recived_date", "date_format", "i_status", "i_creation_date");
    static final Book EXPENSES = new Book("expenses", "Expense", "expenselist", "e_id", "e_category", "e_additional_info",
            "amount", "amount_rs_format", "e_date", "rep_date", "rep_date_format", "e_status", "e_creation_date");

    private final AppServer server;

    IncomeExpenseEndpoints(AppServer server) {
        this.server = server;
        server.endpoints.put("income_select", form -> select(INCOMES, form));
        server.endpoints.put("income_update", form -> update(INCOMES, form));
        server.endpoints.put("expense_select", form -> select(EXPENSES, form));
        server.endpoints.put("expense_update", form -> update(EXPENSES, form));
        server.on("clinic_list", "type", "expensesclinics", this::expenseClinics);
    }

    private String expenseClinics(Map<String, String> form) {
        List<JsonObject> clinics = server.clinicsOf(form.getOrDefault("doc_id", ""));
        JsonObject answer = status(!clinics.isEmpty(), clinics.isEmpty() ? "No clinic" : "Success");
        answer.add("cliniclist", array(clinics));
        return answer.toString();
    }

    /** The account (main doctor) that a doctor belongs to, or "" for none. */
    private String account(String docId) {
        JsonObject doctor = server.doctors.get(docId);
        return doctor == null ? "" : text(doctor, "doc_parent_id");
    }

    /** Whether the doctor may see a row: an income of the account, an expense of one of the doctor's clinics. */
    private boolean mine(Book book, JsonObject row, String docId) {
        return book == INCOMES ? account(text(row, "doc_id")).equals(account(docId)) : keeps(docId, text(row, "cli_id"));
    }

    private boolean keeps(String docId, String clinicId) {
        return server.clinicsOf(docId).stream().anyMatch(clinic -> clinicId.equals(text(clinic, "cli_id")));
    }

    /** selection: catasc/catdesc (category, then date) or dateasc/datedesc (date); ties in the order added. */
    private String select(Book book, Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        if (account(docId).isEmpty())
            return status(false, "Account not found").toString();
        List<JsonObject> added = server.table(book.table()), rows = new ArrayList<>();
        for (JsonObject row : added)
            if (mine(book, row, docId) && (book == INCOMES || text(row, "cli_id").equals(form.getOrDefault("cli_id", ""))))
                rows.add(row);
        Comparator<JsonObject> order = Comparator.comparing(row -> text(row, book.date()));
        String selection = form.getOrDefault("selection", "datedesc");
        if (selection.startsWith("cat"))
            order = Comparator.<JsonObject, String>comparing(row -> text(row, book.category()).toLowerCase(Locale.ROOT)).thenComparing(order);
        order = order.thenComparing(added::indexOf);
        rows.sort(selection.endsWith("desc") ? order.reversed() : order);
        JsonObject answer = status(true, rows.isEmpty() ? "No " + book.noun().toLowerCase(Locale.ROOT) + " found" : "Success");
        answer.add(book.list(), array(rows));
        return answer.toString();
    }

    /** action add / update / delete of one entry; amounts and the date are checked and stored plain and formatted. */
    private String update(Book book, Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        String action = form.getOrDefault("action", "");
        if (!"add".equals(action) && !"update".equals(action) && !"delete".equals(action))
            return status(false, "Unknown action").toString();
        if (account(docId).isEmpty())
            return status(false, "Account not found").toString();
        JsonObject row = null;
        if (!"add".equals(action)) {
            String id = form.getOrDefault(book.id(), "");
            for (JsonObject stored : server.table(book.table()))
                if (id.equals(text(stored, book.id())) && mine(book, stored, docId))
                    row = stored;
            if (row == null)
                return status(false, book.noun() + " not found").toString();
            if ("delete".equals(action)) {
                server.table(book.table()).remove(row);
                return status(true, book.noun() + " deleted").toString();
            }
        }
        BigDecimal amount = number(form.get(book.amount()));
        String sent = form.getOrDefault("i_recived_amount", "");
        BigDecimal received = book == INCOMES ? number(sent.isEmpty() ? "0" : sent) : amount;
        LocalDate date = date(form.get(book.sentDate()));
        String category = form.getOrDefault(book.category(), "").trim();
        if (amount == null || received == null)
            return status(false, "Please enter a valid amount").toString();
        if (received.compareTo(amount) > 0)
            return status(false, "Received amount is more than the amount").toString();
        if (date == null || category.isEmpty())
            return status(false, date == null ? "Please enter a valid date" : "Please choose a category").toString();
        if (book == EXPENSES && !keeps(docId, form.getOrDefault("cli_id", "")))
            return status(false, "Clinic not found").toString();
        if (row == null) {
            row = new JsonObject();
            row.addProperty(book.id(), server.newId());
            row.addProperty("doc_id", docId);
            row.addProperty(book.status(), "active");
            row.addProperty(book.created(), form.getOrDefault(book.created(), ""));
            server.table(book.table()).add(row);
        }
        row.addProperty(book.category(), category);
        row.addProperty(book.info(), form.getOrDefault(book.info(), "").replace(LINE_BREAK, "\n"));
        row.addProperty(book.amount(), amount.toPlainString());
        row.addProperty(book.shownAmount(), rupees(amount));
        if (book == INCOMES) {
            row.addProperty("i_recived_amount", received.toPlainString());
            row.addProperty("i_recived_amount_rs_format", rupees(received));
        } else {
            row.addProperty("cli_id", form.getOrDefault("cli_id", ""));
            row.addProperty("type", "e");
        }
        row.addProperty(book.date(), date.toString());
        row.addProperty(book.shownDate(), date.format(SHOWN));
        JsonObject answer = status(true, book.noun() + ("add".equals(action) ? " added" : " updated"));
        answer.addProperty(book.id(), text(row, book.id()));
        return answer.toString();
    }

    /** A plain amount, at least zero ("1500.50" gives 1500.5), or null. */
    static BigDecimal number(String text) {
        try {
            BigDecimal number = new BigDecimal(text.trim()).stripTrailingZeros();
            return number.signum() < 0 ? null : number.scale() < 0 ? number.setScale(0) : number;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The date the app sends, year-month-day with or without leading zeros ("2024-3-5"), or null. */
    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An amount as the app shows it, grouped in the Indian way: "1,50,000", "1,500.50". */
    static String rupees(BigDecimal amount) {
        String[] parts = amount.setScale(2, RoundingMode.HALF_UP).toPlainString().split("\\.");
        String whole = parts[0];
        StringBuilder shown = new StringBuilder(whole.substring(Math.max(whole.length() - 3, 0)));
        for (int end = whole.length() - 3; end > 0; end -= 2)
            shown.insert(0, whole.substring(Math.max(end - 2, 0), end) + ",");
        return parts[1].equals("00") ? shown.toString() : shown + "." + parts[1];
    }
}
