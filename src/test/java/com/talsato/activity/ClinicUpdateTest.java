/*
 * Drives ClinicUpdateNew through its Details and Timing tabs in Robolectric, against the
 * in-process TestServer. The static helpers open the screen for a new or existing clinic, fill the
 * form, and work the morning and evening dialogs and their time pickers. Other tests reuse `tab`
 * and `shown`. Each test taps a control and then calls `replies()` before asserting. It checks the
 * rows TestServer stores, the stored preferences, the pager's current tab and the text of the week
 * grid.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonObject;
import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.TestServer;

import static com.talsato.activity.ClinicSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing a clinic in ClinicUpdateNew: the Details and Timing tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClinicUpdateTest {

    /** The clinic list's Rao Clinic, opened for editing, its details loaded. */
    static ClinicUpdateNew openRaoClinic(Home home) throws Exception {
        // The clinic list is reached from Home first, and a row's name text is what opens the edit
        // screen.
        Clinic_List_Detail list = openClinicList(home);
        row(list, "Rao Clinic").findViewById(R.id.tv_clinic_name).performClick();
        // The screen is taken before `replies()`, so its load runs against the activity already
        // held here.
        ClinicUpdateNew screen = opens(ClinicUpdateNew.class);
        replies();
        return screen;
    }

    /**
     * `tabs` is the TabLayout's id because ClinicUpdateNew and AddDepartment use different ones,
     * and `position` is zero-based, so 1 is Timing. `replies()` runs after the select so the
     * chosen tab's content is in place before anything reads it.
     */
    static void tab(Activity screen, int tabs, int position) throws InterruptedException {
        ((TabLayout) screen.findViewById(tabs)).getTabAt(position).select();
        replies();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView; EditText qualifies because it
     * extends TextView.
     */
    static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills the address part of the details form. */
    static void address(Activity screen) {
        // Fills every address field with fixed values, so a saved row can be checked against them,
        // for example cli_address1 = "12 MG Road".
        type(screen, R.id.cli_phone, "020555222");
        type(screen, R.id.cli_address, "12 MG Road");
        type(screen, R.id.cli_landmark, "Near the station");
        type(screen, R.id.cli_city, "Pune");
        type(screen, R.id.location, "Camp");
        type(screen, R.id.cli_state, "Maharashtra");
        type(screen, R.id.cli_pincode, "411001");
    }

    /** Taps a time field of a timing dialog: the picker it opens. */
    private static android.support.v7.app.AlertDialog picker(Dialog slots, int field) throws InterruptedException {
        // The dialog count is taken before the tap, so the wait only ends once the picker this tap
        // opens has been added.
        int before = ShadowDialog.getShownDialogs().size();
        slots.findViewById(field).performClick();
        TestServer.await(() -> ShadowDialog.getShownDialogs().size() > before);
        // The picker is found by its TimePicker child rather than as the latest dialog, and must
        // be a support AlertDialog or the cast fails.
        return (android.support.v7.app.AlertDialog) dialogWith(R.id.timePicker);
    }

    private static void ok(android.support.v7.app.AlertDialog picker) {
        // Ok is the picker's positive button, and the main looper is then idled so whatever the
        // click posts has run before the field is read.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a time field of a timing dialog and sets the picker it opens (minutes in quarters). */
    static void time(Dialog slots, int field, int hour, int minute) throws InterruptedException {
        android.support.v7.app.AlertDialog picker = picker(slots, field);
        TimePicker timePicker = picker.findViewById(R.id.timePicker);
        // setHour takes 24-hour values. For an evening end of {20, 30}, the hour is 20 and the
        // minute index is 30 / 15 = 2.
        timePicker.setHour(hour);
        // The minute spinner offers 00, 15, 30 and 45, by their index.
        timePicker.setMinute(minute / 15);
        ok(picker);
    }

    /** Taps a time field of a timing dialog and presses Ok on the picker as it opens: the field's text then. */
    static String keepTime(Dialog slots, int field) throws InterruptedException {
        // The picker is opened and confirmed without touching it, so the field's text shows what
        // the picker was preset to from that field.
        ok(picker(slots, field));
        return ((TextView) slots.findViewById(field)).getText().toString();
    }

    /** Opens the morning (1) or evening (2) dialog, ticks the days and sets from and to, or ticks delete. */
    static void slot(Activity screen, int slot, String days, int[] from, int[] to) throws InterruptedException {
        // Any `slot` other than 1 is treated as the evening dialog.
        screen.findViewById(slot == 1 ? R.id.btn_slot1 : R.id.btn_slot2).performClick();
        // The dialog is found by its Monday box, mmon for morning and emon for evening, which
        // tells the two dialogs apart.
        Dialog slots = dialogWith(slot == 1 ? R.id.mmon : R.id.emon);
        int[][] boxes = {{R.id.mmon, R.id.mtue, R.id.mwed, R.id.mthu, R.id.mfri, R.id.msat, R.id.msun},
                {R.id.emon, R.id.etue, R.id.ewed, R.id.ethu, R.id.efri, R.id.esat, R.id.esun}};
        // `days` needs at least seven characters, Monday first. An 'x' ticks that day and any
        // other character leaves it alone, so "xxxxxx-" ticks Monday to Saturday.
        for (int day = 0; day < 7; day++)
            if (days.charAt(day) == 'x')
                ((CheckBox) slots.findViewById(boxes[slot - 1][day])).setChecked(true);
        // A null `from` ticks the slot's delete box instead of setting times, and `to` is then
        // ignored.
        if (from == null)
            ((CheckBox) slots.findViewById(slot == 1 ? R.id.chkdelete : R.id.chkdeleteeve)).setChecked(true);
        else {
            // Both the from and to times are set through the picker, each as {hour, minute} with
            // the minute a multiple of 15.
            time(slots, slot == 1 ? R.id.morningfromtime : R.id.evefromtime, from[0], from[1]);
            time(slots, slot == 1 ? R.id.morningtotime : R.id.evetotime, to[0], to[1]);
        }
        // The add button applies the dialog to every ticked day, and `replies()` lets its result
        // reach the grid.
        slots.findViewById(slot == 1 ? R.id.morningaddbutton : R.id.eveningaddbutton).performClick();
        replies();
    }

    /** The week as the Timing grid shows it, "morning / evening" per day. */
    static List<String> week(Activity screen) {
        // The rows run Monday to Sunday, and each holds the morning cell then the evening cell, so
        // index 4 is Friday and index 6 is Sunday.
        int[][] cells = {{R.id.montimeslot1, R.id.montimeslot2}, {R.id.tuetimeslot1, R.id.tuetimeslot2}, {R.id.wedtimeslot1, R.id.wedtimeslot2},
                {R.id.thutimeslot1, R.id.thutimeslot2}, {R.id.fritimeslot1, R.id.fritimeslot2}, {R.id.sattimeslot1, R.id.sattimeslot2},
                {R.id.suntimeslot1, R.id.suntimeslot2}};
        List<String> week = new ArrayList<>();
        // An empty slot is read as whatever its cell shows; the tests expect "-".
        for (int[] day : cells)
            week.add(shown(screen, day[0]) + " / " + shown(screen, day[1]));
        return week;
    }

    @Test
    public void aNewClinicIsSavedWithThePickedLocationAndTheTimingTabOpens() throws Exception {
        Home home = signIn();
        // Raising clinics_allowed on the first clinic's row to 2 leaves room for one more clinic,
        // so Add goes on to the search screen.
        firstClinic(pref("U_Id")).addProperty("clinics_allowed", "2");
        Clinic_List_Detail list = openClinicList(home);
        list.findViewById(R.id.btnaddclinic).performClick();
        // The invite link on the search screen is what opens an empty ClinicUpdateNew.
        opens(ClinicSearchActivity.class).findViewById(R.id.tv_inviteclinic).performClick();
        replies();
        ClinicUpdateNew screen = opens(ClinicUpdateNew.class);

        type(screen, R.id.cli_name, "Rao Eye Care");
        address(screen);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fine-location permission, an enabled GPS provider and a simulated fix at 18.52,
        // 73.85 are set up before the map icon is tapped, so a location is available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        screen.findViewById(R.id.iv_map).performClick();
        // The map icon starts the place picker for a result; the assertion pins that activity's
        // class name.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PlacePicker.PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is built from the same intent, and its result code and intent are handed back
        // by hand, because Robolectric does not return results between activities on its own.
        Activity picker = Robolectric.buildActivity(PlacePicker.PickerActivity.class, pick.intent).setup().get();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        screen.findViewById(R.id.btn_save).performClick();
        replies();
        // The stored row is found by the typed name. The latitude and longitude are read back as
        // the strings the picked location gave.
        JsonObject saved = TestServer.server.row("clinics", "cli_name", "Rao Eye Care");
        assertEquals("12 MG Road", saved.get("cli_address1").getAsString());
        assertEquals("18.52", saved.get("cli_lat").getAsString());
        assertEquals("73.85", saved.get("cli_long").getAsString());
        // A clinic added here is stored with default_clinic "0", so it does not become the
        // default.
        assertEquals("0", saved.get("default_clinic").getAsString());
        // A successful first save moves the pager to item 1, the Timing tab. The title and clinic
        // name on that tab are checked after a further `replies()`.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager_clinic_update)).getCurrentItem());
        replies();
        assertEquals("Timing", shown(screen, R.id.title));
        assertEquals("Rao Eye Care", shown(screen, R.id.tv_clinic_name));
        // clinicIds holds the ids in order, the first clinic's then the new one's, joined by a
        // comma, for example "7,12".
        assertEquals(pref("clinicIds"), firstClinic(pref("U_Id")).get("cli_id").getAsString() + "," + saved.get("cli_id").getAsString());

        // A clinic added next, with no place picked, has no location of its own.
        firstClinic(pref("U_Id")).addProperty("clinics_allowed", "3");
        openClinicList(home).findViewById(R.id.btnaddclinic).performClick();
        opens(ClinicSearchActivity.class).findViewById(R.id.tv_inviteclinic).performClick();
        replies();
        ClinicUpdateNew next = opens(ClinicUpdateNew.class);
        type(next, R.id.cli_name, "Rao Dental");
        address(next);
        next.findViewById(R.id.btn_save).performClick();
        replies();
        // With no place picked, cli_lat is stored as "0.0", not the location picked for the
        // earlier clinic.
        assertEquals("0.0", TestServer.server.row("clinics", "cli_name", "Rao Dental").get("cli_lat").getAsString());
    }

    @Test
    public void aClinicAddedAfterARotationOpensItsTimingTabAndASecondSaveUpdatesIt() throws Exception {
        Home home = signIn();
        firstClinic(pref("U_Id")).addProperty("clinics_allowed", "2");
        openClinicList(home).findViewById(R.id.btnaddclinic).performClick();
        opens(ClinicSearchActivity.class).findViewById(R.id.tv_inviteclinic).performClick();
        replies();
        // `recreate()` stands for a rotation before anything is typed. The save afterwards must
        // still switch to Timing.
        ClinicUpdateNew screen = Robolectric.buildActivity(ClinicUpdateNew.class, TestServer.nextStarted()).setup().recreate().get();
        type(screen, R.id.cli_name, "Rao Eye Care");
        address(screen);
        screen.findViewById(R.id.btn_save).performClick();
        replies();
        ViewPager pager = screen.findViewById(R.id.viewpager_clinic_update);
        assertEquals(1, pager.getCurrentItem());

        // Returning to Details and saving again must rename the same row, so the old name has no
        // rows and the new name has exactly one.
        pager.setCurrentItem(0);
        replies();
        type(screen, R.id.cli_name, "Rao Eye Centre");
        screen.findViewById(R.id.btn_save).performClick();
        // This save of an existing clinic asks for confirmation, which `confirm()` accepts before
        // the reply.
        confirm();
        replies();
        assertEquals(0, TestServer.server.rows("clinics", "cli_name", "Rao Eye Care").size());
        assertEquals(1, TestServer.server.rows("clinics", "cli_name", "Rao Eye Centre").size());
    }

    @Test
    public void editedDetailsShowInTheClinicList() throws Exception {
        Home home = signIn();
        ClinicUpdateNew screen = openRaoClinic(home);
        // The existing clinic's name is loaded into the form before it is changed.
        assertEquals("Rao Clinic", shown(screen, R.id.cli_name));
        type(screen, R.id.cli_name, "Rao Family Clinic");
        address(screen);
        screen.findViewById(R.id.btn_save).performClick();
        // The edit is only sent once the confirmation is accepted; the toast and the
        // defaultclinicname preference then reflect it.
        confirm();
        replies();
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Rao Family Clinic", pref("defaultclinicname"));
        assertEquals(Arrays.asList("My Clinics", "Rao Family Clinic"), texts(openClinicList(home)));
    }

    @Test
    public void aRangeFillsTheTickedDaysAndDRemovesOne() throws Exception {
        Home home = signIn();
        ClinicUpdateNew screen = openRaoClinic(home);
        // Timing is tab 1; its header shows the clinic opened for editing.
        tab(screen, R.id.tabs_clinic_update, 1);
        assertEquals("Rao Clinic", shown(screen, R.id.tv_clinic_name));

        // This trace sets morning 09:00 to 13:00 for Monday to Saturday, then evening 17:00 to
        // 20:30 for Monday to Friday, then deletes Friday's evening. Saturday evening was never
        // set, and Sunday has neither slot.
        slot(screen, 1, "xxxxxx-", new int[]{9, 0}, new int[]{13, 0});
        slot(screen, 2, "xxxxx--", new int[]{17, 0}, new int[]{20, 30});
        slot(screen, 2, "----x--", null, null);
        // 13:00 shows as "01:00 PM" and 20:30 as "08:30 PM". Friday and Saturday read "morning /
        // -", and Sunday reads "- / -".
        assertEquals(Arrays.asList("09:00 AM - 01:00 PM / 05:00 PM - 08:30 PM", "09:00 AM - 01:00 PM / 05:00 PM - 08:30 PM",
                "09:00 AM - 01:00 PM / 05:00 PM - 08:30 PM", "09:00 AM - 01:00 PM / 05:00 PM - 08:30 PM",
                "09:00 AM - 01:00 PM / -", "09:00 AM - 01:00 PM / -", "- / -"), week(screen));

        // A range over another slot of the day is refused for that day only.
        slot(screen, 1, "x---x--", new int[]{12, 0}, new int[]{18, 0});
        // Monday's evening begins at 17:00, inside 12:00 to 18:00, so Monday is named in the toast
        // and keeps its old morning. Friday's evening was deleted, so Friday takes the new
        // morning.
        assertEquals("Times are overlapping for: Monday Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("09:00 AM - 01:00 PM / 05:00 PM - 08:30 PM", week(screen).get(0));
        assertEquals("12:00 PM - 06:00 PM / -", week(screen).get(4));

        // What is saved shows when the tab is opened again.
        tab(screen, R.id.tabs_clinic_update, 0);
        // Leaving the tab and coming back reloads the grid from what was stored, and the Friday
        // change is still there.
        tab(screen, R.id.tabs_clinic_update, 1);
        assertEquals("12:00 PM - 06:00 PM / -", week(screen).get(4));
        assertEquals("- / -", week(screen).get(6));
    }

    @Test
    public void aNoonTimeConfirmedAgainUnchangedStaysNoon() throws Exception {
        ClinicUpdateNew screen = openRaoClinic(signIn());
        tab(screen, R.id.tabs_clinic_update, 1);
        screen.findViewById(R.id.btn_slot1).performClick();
        Dialog slots = dialogWith(R.id.mmon);
        // The morning end is set to 12:00 through the picker. Confirming the picker again
        // untouched must give "12:00 PM", so the noon hour survives reading the field back into
        // the picker.
        time(slots, R.id.morningtotime, 12, 0);
        assertEquals("12:00 PM", keepTime(slots, R.id.morningtotime));
    }
}
