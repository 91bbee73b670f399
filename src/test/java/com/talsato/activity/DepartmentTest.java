/*
 * Covers a polyclinic account, where the clinic list becomes a list of departments. Adding a
 * department opens AddDepartment with the parent clinic's id as an extra and the address section
 * hidden. A save stores a row linked to the parent and moves to the Timing tab, and the
 * Preferences tab offers a department head. A second add is refused once the allowance is used up.
 * `tab` and `shown` come from ClinicUpdateTest.
 */
package com.talsato.activity;

import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import appserver.TestServer;

import static com.talsato.activity.ClinicSteps.*;
import static com.talsato.activity.ClinicUpdateTest.shown;
import static com.talsato.activity.ClinicUpdateTest.tab;
import static org.junit.Assert.assertEquals;

/** A polyclinic's departments: the Departments list and AddDepartment's Details, Timing and Preferences tabs. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {

    @Test
    public void aDepartmentIsAddedThroughItsTabsWithinTheAllowance() throws Exception {
        // The two extra arguments make this account a polyclinic, so the list shows "Departments"
        // and departments use AddDepartment.
        Home home = TestServer.signIn("city@example.com", "9876500000", "City Hospital", "polyclinic", "y");
        // The parent's cli_id is read before any department exists, while the first clinic row is
        // still the polyclinic's own.
        String parent = firstClinic(pref("U_Id")).get("cli_id").getAsString();
        Clinic_List_Detail list = openClinicList(home);
        assertEquals("Departments", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("City Hospital"), texts(list));
        // The polyclinic's own row shows its edit icon.
        assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.iv_edit).getVisibility());

        list.findViewById(R.id.btnaddclinic).performClick();
        replies();
        AddDepartment screen = opens(AddDepartment.class);
        // The parent id reaches AddDepartment as the clinic_parent_id extra and is stored on the
        // saved row.
        assertEquals(parent, screen.getIntent().getStringExtra("clinic_parent_id"));
        // Departments have no address, so ll_address is GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_address).getVisibility());
        ((EditText) screen.findViewById(R.id.tv_department_name)).setText("Cardiology");
        screen.findViewById(R.id.btn_save).performClick();
        replies();
        JsonObject saved = TestServer.server.row("clinics", "cli_name", "Cardiology");
        assertEquals(parent, saved.get("clinic_parent_id").getAsString());
        // As with clinics, a save moves to item 1, Timing. The header there reads "Dept: " with
        // the department name.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager_add_department)).getCurrentItem());
        replies();
        assertEquals("Timing", shown(screen, R.id.title));
        assertEquals("Dept: ", shown(screen, R.id.tv_title_clinic));
        assertEquals("Cardiology", shown(screen, R.id.tv_clinic_name));

        tab(screen, R.id.tabs_add_department, 2);
        assertEquals("Preferences", shown(screen, R.id.title));
        assertEquals("Department head :", shown(screen, R.id.tv_title_doc));
        // The head spinner has exactly one entry at this point.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_doc)).getAdapter().getCount());

        list = openClinicList(home);
        assertEquals(Arrays.asList("City Hospital", "Cardiology"), texts(list));
        // clinics_allowed (1) counts the departments, not the polyclinic itself.
        list.findViewById(R.id.btnaddclinic).performClick();
        // The refusal is awaited as a support AlertDialog rather than a screen opening.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Please contact CareDesk Support at Ph no. 5550 100 200 to add more department.",
                ((TextView) latest(AlertDialog.class).findViewById(android.R.id.message)).getText().toString());
    }
}
