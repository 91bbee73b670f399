/*
 * Takes a dentist's treatment master through add, edit and delete, checking each step both in the
 * list's rows and in the server's treatments table. MastersFlow opens the master list and the add
 * form, reads the rows and taps one. After each change the test calls MastersFlow.reply() before
 * it reads rows. The edit and delete steps run in dialogs opened by tapping a row, and the text of
 * each row carries the fee, so the row label changes as the fee does.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Treatments: Masters, TreatmentList and AddTreatment, with fee and dental chart flag. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentListTest {

    @Test
    public void aTreatmentIsAddedWithItsFeeAndChartThenChangedAndDeleted() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // A dentist's account (the dental chart flag is offered to dentists only).
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Specialization", "Dentist").commit();
        // The Specialization is committed synchronously before the master opens, so the list and
        // the add form already see a dentist.
        ActivityController<Activity> list = MastersFlow.openMaster(home, "Treatments", TreatmentList.class);
        ListView treatments = list.get().findViewById(R.id.addtreatlist);
        // A new account starts with no treatments, and the no-data label is shown.
        assertEquals(List.of(), MastersFlow.rows(treatments));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_no_data_found).getVisibility());

        Activity add = MastersFlow.openAdd(list, AddTreatment.class);
        ((EditText) add.findViewById(R.id.addtreatname)).setText("Scaling, polishing");
        ((EditText) add.findViewById(R.id.addtreatfees)).setText("1200");
        // Ticking the chart box here is what makes the stored dental_chart y; the clinic ticked
        // next is the second row of the form's clinic list.
        add.findViewById(R.id.addtreatcheck).performClick();
        ((ListView) add.findViewById(R.id.lvcliniclist)).getChildAt(1).findViewById(R.id.chkbx_cliniclist).performClick();
        add.findViewById(R.id.addtreatadd).performClick();
        // The form finishing is the sign that the save went through.
        TestServer.await(add::isFinishing);
        // The list is resumed by hand, as on returning from the form, before its rows are read.
        list.resume();
        MastersFlow.reply();
        // A row reads name, then ₹ and fee, so "₹ 1200" shows the fee reached the list.
        assertEquals(List.of("Scaling, polishing ₹ 1200"), MastersFlow.rows(treatments));
        JsonObject stored = TestServer.server.row("treatments", "treatment_name", "Scaling, polishing");
        // The same stored object is checked again after the update, so the test relies on the
        // server changing this row object in place instead of replacing it.
        assertEquals("y", stored.get("dental_chart").getAsString());

        MastersFlow.tapRow(treatments, "Scaling, polishing ₹ 1200");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit dialog opens with the chart box ticked from the stored y; one click unticks it,
        // so the update stores n along with the new fee of 1500.
        assertTrue(((CheckBox) dialog.findViewById(R.id.chkbx_chart)).isChecked());
        ((EditText) dialog.findViewById(R.id.et_fees)).setText("1500");
        dialog.findViewById(R.id.chkbx_chart).performClick();
        dialog.findViewById(R.id.btn_update).performClick();
        MastersFlow.reply();
        assertEquals(List.of("Scaling, polishing ₹ 1500"), MastersFlow.rows(treatments));
        assertEquals("n", stored.get("dental_chart").getAsString());

        MastersFlow.tapRow(treatments, "Scaling, polishing ₹ 1500");
        // Delete empties both the list and the server table, and the no-data label returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        MastersFlow.reply();
        assertEquals(List.of(), MastersFlow.rows(treatments));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_no_data_found).getVisibility());
        assertEquals(0, TestServer.server.table("treatments").size());
    }
}
