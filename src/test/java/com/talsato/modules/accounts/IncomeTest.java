/*
 * Runs the income screens end to end and holds the static helpers that ExpenseTest also uses.
 * accounts() goes from Home through the Accounts menu to a list screen and waits until it has an
 * adapter, and add() posts entries straight to an endpoint to set up a test. pickDate, type and
 * assertShown fill and read forms, while returnTo, answer and confirm close a form and feed its
 * result back to the list. rows, remarks and sortBy read and reorder the list. Results reach the
 * list only through returnTo, so a test calls returnTo or confirm after a form closes, then waits
 * on the list's contents, which reload asynchronously.
 */
package com.talsato.modules.accounts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    static Home signIn() throws Exception {
        // Every test uses this one account, so row 0 of the clinics table is always its own
        // clinic.
        return TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
    }

    /** From Home through Accounts to the screen behind a menu button, loaded. */
    static <T extends Activity> T accounts(Home home, int button, int list) throws Exception {
        // Each step opens the intent the previous click started; the await ends once the list has
        // an adapter, which may still hold no rows.
        home.findViewById(R.id.ll_accounts).performClick();
        Income_Expanse menu = TestServer.open(TestServer.nextStarted());
        menu.findViewById(button).performClick();
        T screen = TestServer.open(TestServer.nextStarted());
        TestServer.await(() -> ((ListView) screen.findViewById(list)).getAdapter() != null);
        return screen;
    }

    static Income_Home incomeList(Home home) throws Exception {
        return accounts(home, R.id.incomeexpenseincome, R.id.inListuser);
    }

    /** Picks a date in the app's date field through its picker dialog (month from 1). */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 3 becomes 2; idling the main looper after
        // OK runs what the click posted, so the field shows the date before the next step.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a screen started for a result to finish, and hands its result to the screen that started it. */
    static void returnTo(Activity parent, Intent started, Activity child) throws Exception {
        // Robolectric does not pass results between activities on its own, so once the child is
        // finishing, its result code and intent go to the parent through receiveResult with the
        // intent that started the child, and the parent's onActivityResult runs.
        TestServer.await(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The text of each row of a list: its text views joined by " | ". */
    static String rows(ListView list) {
        // Income and expense rows share this helper: all six text ids are tried and only those the
        // row has are kept, giving category | amount | date; every row ends in a newline, so an
        // empty list gives an empty string.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : new int[]{R.id.incomecategory, R.id.incomeamount, R.id.incomedate, R.id.expensecategory, R.id.expenseamount, R.id.expensedate})
                if (row.findViewById(id) != null)
                    line.append(line.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            shown.append(line).append('\n');
        }
        return shown.toString();
    }

    /** Adds an entry as the add screen sends it, fields given as name, value, ... (set-up for the screens that list and change it). */
    static void add(String endpoint, String... fields) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        // doc_id comes from U_Id in MyPrefs, so a sign-in must have run first; an odd number of
        // field arguments throws at fields[i + 1].
        form.put("doc_id", RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).getString("U_Id", ""));
        form.put("action", "add");
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        // A refused add (resp_status other than 1) stops the test during set-up instead of later,
        // at a confusing list check.
        assertEquals("1", TestServer.post(endpoint, form).getString("resp_status"));
    }

    static void addIncome(String category, String info, String amount, String received, String date) throws Exception {
        add("income_update", "i_category", category, "i_addition_info", info, "i_amount", amount, "i_recived_amount", received, "i_recived_date", date);
    }

    /** The table holds one row, with these keys and values (name, value, ...). */
    static void assertStored(String table, String... keys) {
        // Exactly one row is required; each key is also its failure message, and a key missing
        // from the row throws instead of failing an assertion.
        List<JsonObject> stored = TestServer.server.table(table);
        assertEquals(1, stored.size());
        for (int i = 0; i < keys.length; i += 2)
            assertEquals(keys[i], keys[i + 1], stored.get(0).get(keys[i]).getAsString());
    }

    /** Types into the form's text fields, given as id, text, ... */
    static void type(Activity screen, Object... fields) {
        // Arguments go as id, text pairs; an id that is not an Integer or a view that is not an
        // EditText throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
    }

    /** Taps Sort and picks "Category" (0) or "Date" (1); waits for the list to be reloaded. */
    static void sortBy(Activity screen, int button, int item) throws Exception {
        // The income button means inListuser and any other button exListuser; the sort control is
        // taken to be the second child of the button's parent, so this depends on the layout.
        ListView list = screen.findViewById(button == R.id.incomebutton ? R.id.inListuser : R.id.exListuser);
        ListAdapter before = list.getAdapter();
        ((ViewGroup) screen.findViewById(button).getParent()).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The wait ends only when the reload installs a new adapter, so a reload that kept the old
        // adapter would never satisfy it.
        TestServer.await(() -> list.getAdapter() != before);
    }

    /** Taps a button of the dialog on screen, once it has shown. */
    static void answer(int button) {
        // Idling first lets a dialog shown through posted work appear; idling after the click runs
        // what the button posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of a form that asks first, answers the dialog and hands the form's result to the list. */
    static void confirm(Activity list, Intent started, Activity form, int view, int button) throws Exception {
        // The form's view is tapped, its dialog answered, and then the form's result is handed to
        // the list; the answer button is passed in because the forms differ on which button
        // confirms.
        form.findViewById(view).performClick();
        answer(button);
        returnTo(list, started, form);
    }

    /** The form shows these texts, given as id, text, ... (a spinner's chosen item). */
    static void assertShown(Activity form, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            View view = form.findViewById((Integer) fields[i]);
            // A spinner is compared by its selected item, which must equal the given String; any
            // other view is read as TextView text.
            assertEquals(fields[i + 1], view instanceof Spinner ? ((Spinner) view).getSelectedItem() : ((TextView) view).getText().toString());
        }
    }

    /** Opens the first row of a list: the edit screen and the intent that started it. */
    static Intent openFirstRow(Activity screen, int list) throws Exception {
        ListView rows = screen.findViewById(list);
        // performItemClick needs a row view, so a new one is built from the adapter for position
        // 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return TestServer.nextStarted();
    }

    @Test
    public void anAddedIncomeShowsInTheList() throws Exception {
        Income_Home list = incomeList(signIn());
        list.findViewById(R.id.incomebutton).performClick();
        Intent started = TestServer.nextStarted();
        AddIncome add = TestServer.open(started);
        ((Spinner) add.findViewById(R.id.incategory)).setSelection(3);
        // Spinner index 3 is the Home Visit category; the received 1500.50 is stored as 1500.5,
        // and the row shows the full amount with Indian grouping, 1,50,000, and no /- suffix.
        type(add, R.id.inremark, "Camp at Pune", R.id.inamount, "150000", R.id.recivedamount, "1500.50");
        pickDate(add.findViewById(R.id.indateofpayment), 2024, 3, 5);
        add.findViewById(R.id.button1).performClick();
        returnTo(list, started, add);

        assertStored("incomes", "i_amount", "150000", "i_recived_amount", "1500.5", "i_recived_date", "2024-03-05");
        ListView rows = list.findViewById(R.id.inListuser);
        TestServer.await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Home Visit, Camp at Pune | 1,50,000 | 05 Mar 2024\n", rows(rows));
    }

    @Test
    public void editingAnIncomeSavesTheChanges() throws Exception {
        Home home = signIn();
        addIncome("Personal", "Lecture fee", "1500", "500", "2024-03-05");
        Income_Home screen = incomeList(home);
        Intent started = openFirstRow(screen, R.id.inListuser);
        AddIncome edit = TestServer.open(started);
        // The stored server date is shown back in dd/MM/yyyy form.
        assertShown(edit, R.id.incategory, "Personal", R.id.inamount, "1500", R.id.recivedamount, "500", R.id.indateofpayment, "05/03/2024");
        // The remark keeps its newline all the way to the list, whose row begins with it.
        type(edit, R.id.recivedamount, "1500", R.id.inremark, "Lecture fee\nMarch");
        confirm(screen, started, edit, R.id.button1, DialogInterface.BUTTON_POSITIVE);

        TestServer.await(() -> rows(screen.findViewById(R.id.inListuser)).startsWith("Personal, Lecture fee\nMarch"));
        // Raising the received amount to the full 1500 stores it and its 1,500 display form.
        assertStored("incomes", "i_recived_amount", "1500", "i_recived_amount_rs_format", "1,500");
    }

    @Test
    public void deletingAnIncomeTakesItOffTheList() throws Exception {
        Home home = signIn();
        addIncome("Others", "Rent", "800", "800", "2024-01-10");
        Income_Home list = incomeList(home);
        Intent started = openFirstRow(list, R.id.inListuser);
        AddIncome edit = TestServer.open(started);
        // On the income form the negative button confirms the delete, unlike the expense form,
        // where the positive button does.
        confirm(list, started, edit, R.id.btnDelete, DialogInterface.BUTTON_NEGATIVE);

        TestServer.await(() -> ((ListView) list.findViewById(R.id.inListuser)).getAdapter().getCount() == 0);
        assertTrue(TestServer.server.table("incomes").isEmpty());
    }

    @Test
    public void anIncomeWithNothingReceivedYetIsStoredAsZeroReceived() throws Exception {
        Income_Home list = incomeList(signIn());
        list.findViewById(R.id.incomebutton).performClick();
        Intent started = TestServer.nextStarted();
        AddIncome add = TestServer.open(started);
        // No category is chosen and received is left empty.
        type(add, R.id.inremark, "Ward round", R.id.inamount, "2500");
        pickDate(add.findViewById(R.id.indateofpayment), 2024, 4, 1);
        add.findViewById(R.id.button1).performClick();
        returnTo(list, started, add);

        // An empty received amount is stored as 0, and reopening shows the spinner's default
        // category, Hospital Visits.
        assertStored("incomes", "i_recived_amount", "0", "i_recived_amount_rs_format", "0", "i_amount", "2500");
        TestServer.await(() -> ((ListView) list.findViewById(R.id.inListuser)).getAdapter().getCount() == 1);
        AddIncome edit = TestServer.open(openFirstRow(list, R.id.inListuser));
        assertShown(edit, R.id.recivedamount, "0", R.id.incategory, "Hospital Visits");
    }

    @Test
    public void receivedMoreThanTheAmountIsRefused() throws Exception {
        Income_Home list = incomeList(signIn());
        list.findViewById(R.id.incomebutton).performClick();
        AddIncome add = TestServer.open(TestServer.nextStarted());
        // Received 600 exceeds the amount of 500, so a toast refuses it, the form stays open and
        // nothing is stored.
        type(add, R.id.inremark, "Home visit", R.id.inamount, "500", R.id.recivedamount, "600");
        pickDate(add.findViewById(R.id.indateofpayment), 2024, 4, 1);
        add.findViewById(R.id.button1).performClick();

        assertEquals("Please Enter Valid Received Amount", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(TestServer.server.table("incomes").isEmpty());
    }

    @Test
    public void sortingByCategoryAndDateTogglesTheOrder() throws Exception {
        Home home = signIn();
        addIncome("Personal", "b", "100", "0", "2024-02-01");
        addIncome("Home Visit", "a", "200", "0", "2024-03-01");
        addIncome("Others", "c", "300", "0", "2024-01-01");
        Income_Home list = incomeList(home);
        ListView rows = list.findViewById(R.id.inListuser);
        // The list opens latest date first (a, b, c); category sorts ascending first (a, c, b) and
        // then reverses, while date sorts latest first and then oldest first.
        assertEquals("a b c", remarks(rows));
        sortBy(list, R.id.incomebutton, 0);
        assertEquals("a c b", remarks(rows));
        sortBy(list, R.id.incomebutton, 0);
        assertEquals("b c a", remarks(rows));
        sortBy(list, R.id.incomebutton, 1);
        assertEquals("a b c", remarks(rows));
        sortBy(list, R.id.incomebutton, 1);
        assertEquals("c b a", remarks(rows));
    }

    @Test
    public void aReloadTheServerRefusesLeavesNoRowToTap() throws Exception {
        Home home = signIn();
        addIncome("Others", "Rent", "800", "800", "2024-01-10");
        Income_Home list = incomeList(home);
        // Once the list has loaded, income_select is replaced so the next reload is refused; the
        // list then shows no rows instead of keeping the old one.
        TestServer.server.endpoints.put("income_select", form -> "{\"resp_status\":\"0\",\"resp_message\":\"No income found\"}");
        sortBy(list, R.id.incomebutton, 1);
        assertEquals(0, ((ListView) list.findViewById(R.id.inListuser)).getAdapter().getCount());
    }

    /** The remark of each row, in list order (the text after the category's comma). */
    static String remarks(ListView list) {
        // Takes each row's text between the first ", " and the first " | "; only call it on a
        // non-empty list, since an empty one leaves a single empty line whose substring throws.
        StringBuilder shown = new StringBuilder();
        for (String row : rows(list).split("\n"))
            shown.append(shown.length() == 0 ? "" : " ").append(row.substring(row.indexOf(", ") + 2, row.indexOf(" | ")));
        return shown.toString();
    }
}
