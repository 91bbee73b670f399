/*
 * Tests the Prescription Remarks master, opened through MastersFlow from Home. One button and one
 * list serve for adding, editing and deleting a remark. The test waits for the server reply after
 * each change before it reads the rows.
 */
package com.talsato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;

/** Prescription remarks: Masters, then PrescriptionRemarksActivity's form and list. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionRemarksTest {

    @Test
    public void aRemarkIsAddedEditedAndDeleted() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        ActivityController<Activity> screen = MastersFlow.openMaster(home, "Prescription Remarks", PrescriptionRemarksActivity.class);
        ListView remarks = screen.get().findViewById(R.id.lv_remarks);
        EditText remark = screen.get().findViewById(R.id.et_remark);
        Button add = screen.get().findViewById(R.id.btn_add);
        // A newly signed-in account starts with no remarks.
        assertEquals(List.of(), MastersFlow.rows(remarks));

        remark.setText("Take after food");
        add.performClick();
        MastersFlow.reply();
        assertEquals(List.of("Take after food"), MastersFlow.rows(remarks));

        // Tapping a row copies its text into the field and switches the button to "Update". A
        // completed update switches the button back to "Add".
        MastersFlow.tapRow(remarks, "Take after food");
        assertEquals("Take after food", remark.getText().toString());
        assertEquals("Update", add.getText().toString());
        remark.setText("Take after meals");
        add.performClick();
        MastersFlow.reply();
        assertEquals(List.of("Take after meals"), MastersFlow.rows(remarks));
        assertEquals("Add", add.getText().toString());

        MastersFlow.tapRow(remarks, "Take after meals");
        // Delete asks for confirmation first, and its positive button carries out the delete.
        screen.get().findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MastersFlow.reply();
        assertEquals(List.of(), MastersFlow.rows(remarks));
        // Checks the server table as well, so the row is really gone and not just removed from the
        // list.
        assertEquals(0, TestServer.server.table("prescription_remarks").size());
    }
}
