/*
 * Runs the expense screens end to end: Expense_Home lists one clinic's expenses, Add_Expense adds,
 * edits and deletes one, and ClinicList switches the listed clinic. Navigation, form filling and
 * checks reuse the static helpers of IncomeTest. addExpense posts straight to expense_update to
 * set up rows that a test then views. The add tests go through the form instead and hand its
 * result back to the list with returnTo. Tests wait on the list adapter's count or contents
 * because the list reloads from the server after each change.
 */
package com.talsato.modules.accounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import appserver.TestServer;

import static com.talsato.modules.accounts.IncomeTest.assertShown;
import static com.talsato.modules.accounts.IncomeTest.confirm;
import static com.talsato.modules.accounts.IncomeTest.assertStored;
import static com.talsato.modules.accounts.IncomeTest.openFirstRow;
import static com.talsato.modules.accounts.IncomeTest.pickDate;
import static com.talsato.modules.accounts.IncomeTest.remarks;
import static com.talsato.modules.accounts.IncomeTest.returnTo;
import static com.talsato.modules.accounts.IncomeTest.rows;
import static com.talsato.modules.accounts.IncomeTest.signIn;
import static com.talsato.modules.accounts.IncomeTest.sortBy;
import static com.talsato.modules.accounts.IncomeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

    @Before
    public void freshProcess() {
        // The screens pass the list's clinic through statics, which a new process starts without.
        Global_Variable_Methods.setComingFromThisActivity(null);
    }

    static Expense_Home expenseList(Home home) throws Exception {
        // Reached through the expense button of the Accounts menu, and returned once exListuser
        // has an adapter.
        return IncomeTest.accounts(home, R.id.incomeexpenseexpense, R.id.exListuser);
    }

    /** The id of the account's first clinic. */
    static String firstClinic() {
        // Row 0 of the clinics table is the account's own clinic, created at sign-in; the branch
        // added in one test comes after it.
        return TestServer.server.table("clinics").get(0).get("cli_id").getAsString();
    }

    static void addExpense(String clinic, String category, String info, String amount, String date) throws Exception {
        // Fields go as name/value pairs to IncomeTest.add, which adds doc_id and action=add and
        // fails the test unless resp_status is 1.
        IncomeTest.add("expense_update", "cli_id", clinic, "e_category", category, "e_additional_info", info, "amount", amount, "e_date", date);
    }

    static String title(Expense_Home list) {
        return ((TextView) list.findViewById(R.id.title_patients)).getText().toString();
    }

    @Test
    public void anAddedExpenseShowsInTheClinicsList() throws Exception {
        Expense_Home list = expenseList(signIn());
        // The list opens on the account's own clinic, whose name is the title.
        assertEquals("Rao Clinic", title(list));
        list.findViewById(R.id.expensebutton).performClick();
        Intent started = TestServer.nextStarted();
        Add_Expense add = TestServer.open(started);
        assertShown(add, R.id.tv_clinicname_addexpanse, "Rao Clinic");
        ((Spinner) add.findViewById(R.id.excategory)).setSelection(1);
        // Spinner index 1 is the Clinic Rent category, as the row checked below shows.
        type(add, R.id.exremark, "May rent", R.id.examount, "20000");
        // pickDate counts months from 1, so 5 is May.
        pickDate(add.findViewById(R.id.exdateofpayment), 2024, 5, 1);
        add.findViewById(R.id.expensesubmit).performClick();
        returnTo(list, started, add);

        // The server keeps the date as yyyy-MM-dd under rep_date and marks the row type e.
        assertStored("expenses", "cli_id", firstClinic(), "amount", "20000", "rep_date", "2024-05-01", "type", "e");
        ListView rows = list.findViewById(R.id.exListuser);
        TestServer.await(() -> rows.getAdapter().getCount() == 1);
        // A row is category and remark joined by a comma, then the amount with digit grouping and
        // a /- suffix, then the date as day, short month and year: 20000 shows as 20,000/-.
        assertEquals("Clinic Rent, May rent | 20,000/- | 01 May 2024\n", rows(rows));
    }

    @Test
    public void editingAnExpenseSavesTheChanges() throws Exception {
        Home home = signIn();
        // The expense is posted before the list opens, so the list's first load already has it.
        addExpense(firstClinic(), "Lab Work", "Blood tests", "1200", "2024-02-10");
        Expense_Home list = expenseList(home);
        TestServer.await(() -> ((ListView) list.findViewById(R.id.exListuser)).getAdapter().getCount() == 1);
        Intent started = openFirstRow(list, R.id.exListuser);
        Add_Expense edit = TestServer.open(started);
        // The row opens the same form titled View Expense, with the stored date shown as
        // dd/MM/yyyy.
        assertShown(edit, R.id.title, "View Expense", R.id.tv_clinicname_addexpanse, "Rao Clinic", R.id.excategory, "Lab Work",
                R.id.examount, "1200", R.id.exdateofpayment, "10/02/2024");
        type(edit, R.id.examount, "1350");
        // Saving an edit asks first; the positive answer confirms it, and the server then holds
        // both the raw 1350 and its 1,350 display form.
        confirm(list, started, edit, R.id.expensesubmit, DialogInterface.BUTTON_POSITIVE);

        TestServer.await(() -> rows(list.findViewById(R.id.exListuser)).equals("Lab Work, Blood tests | 1,350/- | 10 Feb 2024\n"));
        assertStored("expenses", "amount", "1350", "amount_rs_format", "1,350");
    }

    @Test
    public void deletingAnExpenseTakesItOffTheList() throws Exception {
        Home home = signIn();
        addExpense(firstClinic(), "Automobile", "Fuel", "900", "2024-02-10");
        Expense_Home list = expenseList(home);
        ListView rows = list.findViewById(R.id.exListuser);
        TestServer.await(() -> rows.getAdapter().getCount() == 1);
        Intent started = openFirstRow(list, R.id.exListuser);
        Add_Expense edit = TestServer.open(started);
        // Delete also asks; the positive answer confirms it, and the table ends empty.
        confirm(list, started, edit, R.id.btnDelete, DialogInterface.BUTTON_POSITIVE);

        TestServer.await(() -> rows.getAdapter().getCount() == 0);
        assertTrue(TestServer.server.table("expenses").isEmpty());
    }

    @Test
    public void eachClinicKeepsItsOwnExpenses() throws Exception {
        Home home = signIn();
        // A second clinic, 900, under the same doctor, so each clinic gets one expense.
        TestServer.branch(TestServer.server.table("clinics").get(0).get("doc_id").getAsString(), "900", "City Branch");
        addExpense(firstClinic(), "Staff Salary", "nurse", "9000", "2024-03-01");
        addExpense("900", "Lab Work", "x-ray", "400", "2024-03-02");
        Expense_Home list = expenseList(home);
        ListView rows = list.findViewById(R.id.exListuser);
        TestServer.await(() -> rows.getAdapter().getCount() == 1);
        // The list opens on the first clinic, so only its expense shows.
        assertEquals("nurse", remarks(rows));

        // Tapping the title opens ClinicList; row 1 is the branch, and handing back its result
        // switches both the rows and the title to the branch.
        list.findViewById(R.id.title_patients).performClick();
        Intent picking = TestServer.nextStarted();
        ClinicList clinics = TestServer.open(picking);
        ListView clinicRows = clinics.findViewById(R.id.lvcliniclist);
        clinicRows.performItemClick(clinicRows.getAdapter().getView(1, null, clinicRows), 1, 1);
        returnTo(list, picking, clinics);
        TestServer.await(() -> remarks(rows).equals("x-ray"));
        assertEquals("City Branch", title(list));

        list.findViewById(R.id.expensebutton).performClick();
        Intent started = TestServer.nextStarted();
        Add_Expense add = TestServer.open(started);
        ((Spinner) add.findViewById(R.id.excategory)).setSelection(7);
        // The new expense goes to clinic 900 because the list was switched to the branch before
        // the form opened.
        type(add, R.id.exremark, "power", R.id.examount, "700");
        pickDate(add.findViewById(R.id.exdateofpayment), 2024, 3, 3);
        add.findViewById(R.id.expensesubmit).performClick();
        returnTo(list, started, add);

        TestServer.await(() -> rows.getAdapter().getCount() == 2);
        // The newer expense lists above the older one, as the list shows the latest date first.
        assertEquals("power x-ray", remarks(rows));
        assertEquals("City Branch", title(list));
        // The third stored row, the one added through the form, belongs to clinic 900.
        assertEquals("900", TestServer.server.table("expenses").get(2).get("cli_id").getAsString());
    }

    @Test
    public void sortingByCategoryAndDateTogglesTheOrder() throws Exception {
        Home home = signIn();
        addExpense(firstClinic(), "Personal", "b", "100", "2024-01-01");
        addExpense(firstClinic(), "Clinic Rent", "a", "200", "2024-02-01");
        addExpense(firstClinic(), "Utility Bills", "c", "300", "2024-03-01");
        Expense_Home list = expenseList(home);
        ListView rows = list.findViewById(R.id.exListuser);
        TestServer.await(() -> rows.getAdapter().getCount() == 3);
        // The list opens latest date first (c, a, b); a category tap sorts ascending (a, b, c) and
        // a second reverses it, while the first date tap gives latest first and the second oldest
        // first.
        assertEquals("c a b", remarks(rows));
        sortBy(list, R.id.expensebutton, 0);
        assertEquals("a b c", remarks(rows));
        sortBy(list, R.id.expensebutton, 0);
        assertEquals("c b a", remarks(rows));
        sortBy(list, R.id.expensebutton, 1);
        assertEquals("c a b", remarks(rows));
        sortBy(list, R.id.expensebutton, 1);
        assertEquals("b a c", remarks(rows));
    }
}
