/*
 * Tests the Pictures, Services and Preferences tabs (positions 2, 3 and 4) of ClinicUpdateNew,
 * opened in @Before on the signed-in doctor's clinic. show taps a tab, checks the screen title and
 * returns that tab's page view. takePhoto grants camera and storage permissions, captures the
 * chooser the button starts, and feeds back a small bitmap under "data". Each test then compares
 * the page's widgets with rows and files held by the test server for the clinic's cli_id.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.pojo.DoctorPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.TestServer;

import static com.talsato.activity.ClinicSteps.*;
import static com.talsato.activity.ClinicUpdateTest.openRaoClinic;
import static com.talsato.activity.ClinicUpdateTest.shown;
import static com.talsato.activity.ClinicUpdateTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pictures, Services and Preferences tabs of ClinicUpdateNew, on the signed-in doctor's clinic. */
@RunWith(RobolectricTestRunner.class)
public class ClinicTabsTest {

    /**
     * The id of the tab strip that tab() taps.
     */
    private static final int TABS = R.id.tabs_clinic_update;

    /** The view of a tab's page. */
    private static View page(Activity screen, int position) {
        // The page is read through the pager's adapter at the tab's position; the tests then look
        // up widgets in it.
        ViewPager pager = screen.findViewById(R.id.viewpager_clinic_update);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Set before each test to the details screen of the signed-in doctor's clinic.
     */
    private ClinicUpdateNew screen;

    @Before
    public void openRaoClinicsTabs() throws Exception {
        screen = openRaoClinic(signIn());
    }

    /** Taps a tab: its title shows and its page is given. */
    private View show(int position, String title) throws InterruptedException {
        tab(screen, TABS, position);
        assertEquals(title, shown(screen, R.id.title));
        return page(screen, position);
    }

    /** Taps an image button (camera and storage allowed) and answers its chooser with a small photo, as the camera does. */
    private void takePhoto(View button) {
        // Granting the permissions first lets the tap go straight to the image chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // The button must start a chooser for a result; the reply carries a 40 by 30 blue bitmap
        // under "data", the extra a camera thumbnail result uses.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The result is delivered for the same intent the screen started.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /**
     * The cli_id of the signed-in doctor's first clinic, the one the screen edits.
     */
    private static String cliId() {
        return firstClinic(pref("U_Id")).get("cli_id").getAsString();
    }

    @Test
    public void aPictureIsUploadedShownFullSizeAndDeleted() throws Exception {
        View pictures = show(2, "Pictures");

        // The first picture slot uploads the photo and reports "Image Uploaded".
        takePhoto(pictures.findViewById(R.id.clinicbtn1));
        replies();
        assertEquals("Image Uploaded", ShadowToast.getTextOfLatestToast());
        JsonObject stored = TestServer.server.row("clinic_images", "cli_id", cliId());
        // The stored URL is the server base URL, then "files/clinic", the cli_id, the slot number
        // and ".jpg"; for cli_id 7 and slot 1 the file name is "clinic71.jpg".
        assertEquals(TestServer.server.baseUrl() + "files/clinic" + cliId() + "1.jpg", stored.get("image_media1").getAsString());
        assertNotNull(TestServer.server.files.get("clinic" + cliId() + "1.jpg"));

        // Shown again on the next visit of the tab; a tap shows it full size.
        tab(screen, TABS, 3);
        tab(screen, TABS, 2);
        pictures.findViewById(R.id.clinicpic1).performClick();
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.fl_full_image).getVisibility());
        ImageView full = pictures.findViewById(R.id.iv_clinicimage);
        // The full-size view is ready once its drawable holds a decoded bitmap.
        TestServer.await(() -> full.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) full.getDrawable()).getBitmap() != null);
        pictures.findViewById(R.id.iv_close_full_image).performClick();

        // With a picture in slot 1, the same button deletes it instead.
        pictures.findViewById(R.id.clinicbtn1).performClick();
        replies();
        // The stored image_media1 is cleared to "", and the slot's picture view carries the tag
        // "n".
        assertEquals("", stored.get("image_media1").getAsString());
        assertEquals("n", pictures.findViewById(R.id.clinicpic1).getTag());
    }

    @Test
    public void aPictureTappedOfflineOpensNothing() throws Exception {
        // With no active network, tapping a picture leaves the full-size frame hidden.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        View pictures = show(2, "Pictures");
        pictures.findViewById(R.id.clinicpic1).performClick();
        assertEquals(View.GONE, pictures.findViewById(R.id.fl_full_image).getVisibility());
    }

    @Test
    public void servicesAreAddedRenamedAndDeleted() throws Exception {
        View services = show(3, "Services");
        ListView list = services.findViewById(R.id.lv_services);

        type(services, R.id.et_service, "X-ray");
        // Adding a service puts one row in the list, showing the typed name.
        services.findViewById(R.id.btn_add).performClick();
        replies();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("X-ray", text(row, R.id.product_name));

        // Tapping a row selects it for editing, and the add button then reads "Update".
        list.performItemClick(row, 0, 0);
        assertEquals("Update", ((TextView) services.findViewById(R.id.btn_add)).getText().toString());
        type(services, R.id.et_service, "Digital X-ray");
        services.findViewById(R.id.btn_add).performClick();
        replies();
        assertEquals("Digital X-ray", text(list.getAdapter().getView(0, null, list), R.id.product_name));
        // Renaming updates the stored service_name in place rather than adding a row.
        assertEquals("Digital X-ray", TestServer.server.row("clinic_services", "clinic_id", cliId()).get("service_name").getAsString());

        // The same name twice is refused; the list stays as it was.
        type(services, R.id.et_service, "digital x-ray");
        services.findViewById(R.id.btn_add).performClick();
        replies();
        assertEquals(1, TestServer.server.rows("clinic_services", "clinic_id", cliId()).size());

        // The row must be selected before delete; the deletion runs only after the confirmation.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        services.findViewById(R.id.btn_delete).performClick();
        confirm();
        replies();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, TestServer.server.rows("clinic_services", "clinic_id", cliId()).size());
    }

    @Test
    public void preferencesAreSavedAndShownAgainWithTheClinicsDoctors() throws Exception {
        String ravi = registerRavi();
        // The second doctor joins this clinic, so the primary-doctor spinner lists two doctors,
        // with the signed-in doctor selected first.
        joins(ravi, pref("U_Id"));
        View preferences = show(4, "Preferences");
        Spinner doctors = preferences.findViewById(R.id.sp_doc);
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals(pref("U_Id"), ((DoctorPojo) doctors.getSelectedItem()).getDoc_Id());

        preferences.findViewById(R.id.tv_bill).performClick();
        // The bill prefix is typed as "rc" and stored as "RC".
        type(preferences, R.id.et_bill, "rc");
        preferences.findViewById(R.id.tv_patient).performClick();
        ((CheckBox) preferences.findViewById(R.id.chkbx_patient_no)).setChecked(true);
        type(preferences, R.id.et_patient_prefix, "RC-");
        type(preferences, R.id.et_patient_seq_no, "100");
        // Selecting the joined doctor posts a callback to the main looper; idling runs it before
        // submit.
        doctors.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        preferences.findViewById(R.id.tv_print).performClick();
        // Choosing the logo print option without an image is refused with a toast; the default
        // option is then chosen and saved.
        preferences.findViewById(R.id.rd_logo).performClick();
        preferences.findViewById(R.id.btn_submit_clinic_preference).performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        preferences.findViewById(R.id.rd_default).performClick();
        preferences.findViewById(R.id.btn_submit_clinic_preference).performClick();
        replies();
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        JsonObject stored = TestServer.server.row("clinic_preferences", "clinic_id", cliId());
        assertEquals("RC", stored.get("bill_prefix").getAsString());
        assertEquals("y", stored.get("p_no_auto_gen").getAsString());
        assertEquals("100", stored.get("next_p_no").getAsString());
        // The chosen joined doctor is stored as primary_doc_id.
        assertEquals(ravi, stored.get("primary_doc_id").getAsString());

        // Leaving for tab 0 and coming back reloads the saved preferences into the same page.
        tab(screen, TABS, 0);
        tab(screen, TABS, 4);
        assertEquals("RC", ((EditText) preferences.findViewById(R.id.et_bill)).getText().toString());
        assertEquals("RC-", ((EditText) preferences.findViewById(R.id.et_patient_prefix)).getText().toString());
        assertEquals(ravi, ((DoctorPojo) doctors.getSelectedItem()).getDoc_Id());
        assertTrue(((CheckBox) preferences.findViewById(R.id.chkbx_patient_no)).isChecked());
    }

    @Test
    public void switchingFromASavedLetterheadToALogoAsksForTheLogo() throws Exception {
        View preferences = show(4, "Preferences");
        preferences.findViewById(R.id.tv_print).performClick();
        // A letterhead photo is taken and saved, so print_preference reads "letterhead".
        preferences.findViewById(R.id.rd_letterhead).performClick();
        takePhoto(preferences.findViewById(R.id.btn_letterehead_preference));
        preferences.findViewById(R.id.btn_submit_clinic_preference).performClick();
        replies();
        JsonObject stored = TestServer.server.row("clinic_preferences", "clinic_id", cliId());
        assertEquals("letterhead", stored.get("print_preference").getAsString());

        // Switching to logo with no logo picked asks for an image, and logo_imagepath stays "".
        preferences.findViewById(R.id.rd_logo).performClick();
        preferences.findViewById(R.id.btn_submit_clinic_preference).performClick();
        replies();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertEquals("", stored.get("logo_imagepath").getAsString());
    }
}
