/*
 * Renders a flat list of ClinicPojo rows as three kinds of list item, chosen by each row's
 * show_level: "0" is a header title, "1" is a clinic card and "2" is a doctor card. getView
 * inflates a row, shows the matching section and sets click handlers that read the row again at
 * click time. Those handlers open ClinicUpdateNew, AddDepartment or ClinicDashboard based on
 * whether the logged-in doctor owns the row, the stored polyclinic flag and whether the clinic is
 * its own parent. Accept, decline and remove buttons ask for confirmation and then post the action
 * through callApprovalMethod. The call icon dials the doctor's number, and on API 23 and later it
 * may first request CALL_PHONE with request code 1212, whose result the host activity must pass to
 * onRequestPermissionsResult.
 */
package com.talsato.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.AddDepartment;
import com.talsato.activity.ClinicDashboard;
import com.talsato.activity.ClinicUpdateNew;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that needs an Activity rather than a plain Context, because it uses the activity's
 * layout inflater, starts activities, shows dialogs and requests runtime permissions through it.
 */
public class ClinicListAdapter extends BaseAdapter {

    /**
     * Stored by reference from the constructor. Every render and every click reads rows from it by
     * position, so a click uses whatever row is at that index when it fires.
     */
    private List<ClinicPojo> clinicList;
    /**
     * Host activity used for inflation, dialogs, toasts, starting activities and the permission
     * request.
     */
    Activity con;
    /**
     * The "MyPrefs" preferences file. It supplies the logged-in id ("U_Id"), the polyclinic flag
     * and the central doctor id.
     */
    private final SharedPreferences PrefsU_Id;
    /**
     * Name of a second preferences file, read only in callApprovalMethod to get the stored "regId"
     * value.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Read once in the constructor, so later changes to "U_Id" are not seen by the ownership
     * checks in the click handlers. callApprovalMethod instead re-reads "U_Id" on every call.
     */
    private String login_doc_id;
    public String cli_id = "";

    /**
     * Keeps the activity and list, opens "MyPrefs" and caches the logged-in id. A missing id
     * becomes an empty string.
     */
    public ClinicListAdapter(Activity con, List<ClinicPojo> clinicList) {
        this.con = con;
        this.clinicList = clinicList;
        PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        login_doc_id = PrefsU_Id.getString("U_Id", "");
    }

    /**
     * Returns the list size. If that throws (for example because the list is null), the error is
     * logged and 0 is returned, so the list view shows no rows.
     */
    @Override
    public int getCount() {
        int cnt = 0;
        try {
            cnt = clinicList.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, login_doc_id, e, "ClinicAdapter", "getCount()", "None");
        }
        return cnt;
    }

    /**
     * Returns the row at the position. If the lookup throws (null list or position out of range),
     * the error is logged and null is returned.
     */
    @Override
    public Object getItem(int i) {
        Object object = null;
        try {
            object = clinicList.get(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, login_doc_id, e, "ClinicAdapter", "getItem()", "None");
        }
        return object;
    }

    /**
     * Uses the position itself as the stable id, so ids follow list order, not any field of the
     * row.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds one row view. The view passed in is replaced by a fresh inflation every call, and all
     * lookups and listeners below are tied to that new view. Any exception is logged and the
     * method still returns whatever the view variable holds at that point.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            LayoutInflater li = con.getLayoutInflater();
            // A null parent means the item layout's root layout params are not resolved against
            // the list. The clinic card's params are set by hand further down.
            view = li.inflate(R.layout.item_clinic_list, null);
            LinearLayout ll_doc_status = view.findViewById(R.id.ll_doc_status);
            LinearLayout ll_clinic_status = view.findViewById(R.id.ll_clinic_status);
            TextView tv_title = view.findViewById(R.id.tv_title);
            LinearLayout ll_title = view.findViewById(R.id.ll_title);
            ImageView iv_edit = view.findViewById(R.id.iv_edit);
            LinearLayout card_clinic = view.findViewById(R.id.card_clinic);
            LinearLayout card_doctor = view.findViewById(R.id.card_doctor);
            LinearLayout ll_cli_name = view.findViewById(R.id.ll_cli_name);
            TextView tv_clinic_name = view.findViewById(R.id.tv_clinic_name);
            // ORs the underline flag into the existing paint flags so the clinic name looks like a
            // link without clearing the other flags.
            tv_clinic_name.setPaintFlags(tv_clinic_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView tv_clinic_location = view.findViewById(R.id.tv_clinic_location);
            TextView tv_clinic_approval = view.findViewById(R.id.tv_clinic_approval);
            TextView tv_doc_name = view.findViewById(R.id.tv_doc_name);
            ImageView iv_call = view.findViewById(R.id.iv_call);
            TextView tv_doc_approval = view.findViewById(R.id.tv_doc_approval);
            Button btn_doc_decline = view.findViewById(R.id.btn_doc_decline);
            Button btn_doc_accept = view.findViewById(R.id.btn_doc_accept);
            Button btn_doc_remove = view.findViewById(R.id.btn_doc_remove);
            Button btn_clinic_accept = view.findViewById(R.id.btn_clinic_accept);
            Button btn_clinic_decline = view.findViewById(R.id.btn_clinic_decline);
            Button btn_clinic_remove = view.findViewById(R.id.btn_clinic_remove);

            // Level "0" is a header: only the title strip is shown and the title text is the row's
            // account value.
            if (clinicList.get(i).getShow_level().equalsIgnoreCase("0")) {
                ll_title.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                card_clinic.setVisibility(View.GONE);
                card_doctor.setVisibility(View.GONE);
                tv_title.setText(clinicList.get(i).getAccount());
                // The edit icon is made visible only for a polyclinic header whose clinic id
                // equals its parent id, case-insensitively. For example, id "7" with parent "7"
                // shows it, and "8" with parent "7" does not. Otherwise the icon keeps the
                // visibility it has in the layout.
                if (clinicList.get(i).getPolyclinic().equalsIgnoreCase("y")) {
                    if (clinicList.get(i).getClinic_id().equalsIgnoreCase(clinicList.get(i).getClinic_parent_id())) {
                        iv_edit.setVisibility(View.VISIBLE);
                    }
                }
            } else if (clinicList.get(i).getShow_level().equalsIgnoreCase("1")) {
                // Level "1" is a clinic card: the title strip and doctor card are hidden.
                ll_title.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                card_clinic.setVisibility(View.VISIBLE);
                card_doctor.setVisibility(View.GONE);
                // Rows at index 2 and beyond get a 20-pixel top margin on the clinic card. Index 0
                // and 1 keep their layout margins. In a list of header, clinic, clinic, only the
                // third row (index 2) gets the gap.
                if (i > 1) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 20, 0, 0);
                    card_clinic.setLayoutParams(params);
                }
                // Backticks in the name are shown as apostrophes.
                tv_clinic_name.setText(clinicList.get(i).getCli_name().replace("`", "'").replace("`", "'"));
                tv_clinic_location.setText(clinicList.get(i).getCli_location());
                tv_clinic_approval.setText(clinicList.get(i).getStatus_message());
                // An empty status message hides its text view so it takes no space. Any other text
                // is shown.
                if (clinicList.get(i).getStatus_message().equalsIgnoreCase("")) {
                    tv_clinic_approval.setVisibility(View.GONE);
                } else {
                    tv_clinic_approval.setVisibility(View.VISIBLE);
                }
                // Button flag "a" shows accept and decline, and "r" shows only remove. Any other
                // value, such as an empty string, hides the whole status container as well as all
                // three buttons. The "a" and "r" branches do not set the container's visibility.
                if (clinicList.get(i).getButton_flag().equalsIgnoreCase("a")) {
                    btn_clinic_accept.setVisibility(View.VISIBLE);
                    btn_clinic_decline.setVisibility(View.VISIBLE);
                    btn_clinic_remove.setVisibility(View.GONE);
                } else if (clinicList.get(i).getButton_flag().equalsIgnoreCase("r")) {
                    btn_clinic_accept.setVisibility(View.GONE);
                    btn_clinic_decline.setVisibility(View.GONE);
                    btn_clinic_remove.setVisibility(View.VISIBLE);
                } else {
                    ll_clinic_status.setVisibility(View.GONE);
                    btn_clinic_accept.setVisibility(View.GONE);
                    btn_clinic_decline.setVisibility(View.GONE);
                    btn_clinic_remove.setVisibility(View.GONE);
                }

            } else if (clinicList.get(i).getShow_level().equalsIgnoreCase("2")) {
                // Level "2" is a doctor card. Any show_level other than "0", "1" or "2" leaves
                // every section as inflated but still gets the listeners below.
                ll_title.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                card_clinic.setVisibility(View.GONE);
                card_doctor.setVisibility(View.VISIBLE);
                // The doctor's name is prefixed with a Unicode arrow character and a space, and
                // backticks are shown as apostrophes.
                tv_doc_name.setText("\u27a4" + " " + clinicList.get(i).getDoctor_name().replace("`", "'").replace("`", "'"));
                tv_doc_approval.setText(clinicList.get(i).getStatus_message());
                if (clinicList.get(i).getStatus_message().equalsIgnoreCase("")) {
                    tv_doc_approval.setVisibility(View.GONE);
                } else {
                    tv_doc_approval.setVisibility(View.VISIBLE);
                }
                // Same button-flag rule as the clinic card, applied to the doctor buttons and
                // their container.
                if (clinicList.get(i).getButton_flag().equalsIgnoreCase("a")) {
                    btn_doc_accept.setVisibility(View.VISIBLE);
                    btn_doc_decline.setVisibility(View.VISIBLE);
                    btn_doc_remove.setVisibility(View.GONE);
                } else if (clinicList.get(i).getButton_flag().equalsIgnoreCase("r")) {
                    btn_doc_accept.setVisibility(View.GONE);
                    btn_doc_decline.setVisibility(View.GONE);
                    btn_doc_remove.setVisibility(View.VISIBLE);
                } else {
                    ll_doc_status.setVisibility(View.GONE);
                    btn_doc_accept.setVisibility(View.GONE);
                    btn_doc_decline.setVisibility(View.GONE);
                    btn_doc_remove.setVisibility(View.GONE);
                }
            }
            // The edit icon opens an edit screen when the logged-in doctor owns the row, and
            // otherwise opens the clinic dashboard. This icon's handler does not check the row's
            // approved flag.
            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ownership means the row's clinic_doc_id equals the id cached at
                    // construction, ignoring case.
                    if (clinicList.get(i).getClinic_doc_id().equalsIgnoreCase(login_doc_id)) {
                        String isPoly = PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "");
                        // The polyclinic flag comes from preferences and is read again on each
                        // click, unlike the cached doctor id.
                        if (isPoly.equalsIgnoreCase("y")) {
                            // For a polyclinic owner, a row whose clinic id differs from its
                            // parent id is treated as a department and opens AddDepartment. A row
                            // that is its own parent opens ClinicUpdateNew. For example, id "12"
                            // with parent "3" goes to AddDepartment. Both intents carry the same
                            // four extras, including isEdit "y".
                            if(!clinicList.get(i).getClinic_id().equalsIgnoreCase(clinicList.get(i).getClinic_parent_id())){
                                Intent k = new Intent(con, AddDepartment.class);
                                k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                k.putExtra("map_id", clinicList.get(i).getMap_id());
                                k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                k.putExtra("isEdit", "y");
                                con.startActivity(k);
                            } else {
                                Intent k = new Intent(con, ClinicUpdateNew.class);
                                k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                k.putExtra("map_id", clinicList.get(i).getMap_id());
                                k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                k.putExtra("isEdit", "y");
                                con.startActivity(k);
                            }
                        } else {
                            Intent k = new Intent(con, ClinicUpdateNew.class);
                            k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                            k.putExtra("map_id", clinicList.get(i).getMap_id());
                            k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                            k.putExtra("isEdit", "y");
                            con.startActivity(k);
                        }
                    } else {
                        // Non-owners get the dashboard for this row's map_id, with isFrom "clinic"
                        // telling the dashboard which kind of entry opened it.
                        Intent intent = new Intent(con, ClinicDashboard.class);
                        intent.putExtra("map_id", clinicList.get(i).getMap_id());
                        intent.putExtra("isFrom", "clinic");
                        con.startActivity(intent);
                    }
                }
            });
            // Tapping the header strip does something only for a polyclinic row that is its own
            // parent. The owner then edits it in ClinicUpdateNew and anyone else opens the
            // dashboard. All other header rows ignore the tap.
            ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clinicList.get(i).getPolyclinic().equalsIgnoreCase("y")) {
                        if (clinicList.get(i).getClinic_id().equalsIgnoreCase(clinicList.get(i).getClinic_parent_id())) {

                            if (clinicList.get(i).getClinic_doc_id().equalsIgnoreCase(login_doc_id)) {
                                Intent k = new Intent(con, ClinicUpdateNew.class);
                                k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                k.putExtra("map_id", clinicList.get(i).getMap_id());
                                k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                k.putExtra("isEdit", "y");
                                con.startActivity(k);
                            } else {
                                Intent intent = new Intent(con, ClinicDashboard.class);
                                intent.putExtra("map_id", clinicList.get(i).getMap_id());
                                intent.putExtra("isFrom", "clinic");
                                con.startActivity(intent);
                            }
                        }
                    }
                }
            });
            // The clinic name block uses the same routing as the edit icon, but first requires
            // approved "y". Unapproved rows only show their status message.
            ll_cli_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clinicList.get(i).getApproved().equalsIgnoreCase("y")) {
                        if (clinicList.get(i).getClinic_doc_id().equalsIgnoreCase(login_doc_id)) {
                            String isPoly = PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "");
                            if (isPoly.equalsIgnoreCase("y")) {
                                if(!clinicList.get(i).getClinic_id().equalsIgnoreCase(clinicList.get(i).getClinic_parent_id())){
                                    Intent k = new Intent(con, AddDepartment.class);
                                    k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                    k.putExtra("map_id", clinicList.get(i).getMap_id());
                                    k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                    k.putExtra("isEdit", "y");
                                    con.startActivity(k);
                                } else {
                                    Intent k = new Intent(con, ClinicUpdateNew.class);
                                    k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                    k.putExtra("map_id", clinicList.get(i).getMap_id());
                                    k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                    k.putExtra("isEdit", "y");
                                    con.startActivity(k);
                                }
                            } else {
                                Intent k = new Intent(con, ClinicUpdateNew.class);
                                k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                k.putExtra("map_id", clinicList.get(i).getMap_id());
                                k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                k.putExtra("isEdit", "y");
                                con.startActivity(k);
                            }
                        } else {
                            Intent intent = new Intent(con, ClinicDashboard.class);
                            intent.putExtra("map_id", clinicList.get(i).getMap_id());
                            intent.putExtra("isFrom", "clinic");
                            con.startActivity(intent);
                        }
                    } else {
                        // Shows the row's status message as the reason the clinic cannot be
                        // opened. An empty message still produces a toast with no text.
                        Toast.makeText(con, clinicList.get(i).getStatus_message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The clinic name text repeats the name block's logic, so a tap on the text itself
            // gets the same result as a tap on the surrounding block.
            tv_clinic_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clinicList.get(i).getApproved().equalsIgnoreCase("y")) {
                        if (clinicList.get(i).getClinic_doc_id().equalsIgnoreCase(login_doc_id)) {
                            String isPoly = PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "");
                            if (isPoly.equalsIgnoreCase("y")) {
                                if(!clinicList.get(i).getClinic_id().equalsIgnoreCase(clinicList.get(i).getClinic_parent_id())){
                                    Intent k = new Intent(con, AddDepartment.class);
                                    k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                    k.putExtra("map_id", clinicList.get(i).getMap_id());
                                    k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                    k.putExtra("isEdit", "y");
                                    con.startActivity(k);
                                } else {
                                    Intent k = new Intent(con, ClinicUpdateNew.class);
                                    k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                    k.putExtra("map_id", clinicList.get(i).getMap_id());
                                    k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                    k.putExtra("isEdit", "y");
                                    con.startActivity(k);
                                }
                            } else {
                                Intent k = new Intent(con, ClinicUpdateNew.class);
                                k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                k.putExtra("map_id", clinicList.get(i).getMap_id());
                                k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                k.putExtra("isEdit", "y");
                                con.startActivity(k);
                            }
                        } else {
                            Intent intent = new Intent(con, ClinicDashboard.class);
                            intent.putExtra("map_id", clinicList.get(i).getMap_id());
                            intent.putExtra("isFrom", "clinic");
                            con.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(con, clinicList.get(i).getStatus_message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The location text repeats the same approval check and routing as the clinic name.
            tv_clinic_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clinicList.get(i).getApproved().equalsIgnoreCase("y")) {
                        if (clinicList.get(i).getClinic_doc_id().equalsIgnoreCase(login_doc_id)) {
                            String isPoly = PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "");
                            if (isPoly.equalsIgnoreCase("y")) {
                                if(!clinicList.get(i).getClinic_id().equalsIgnoreCase(clinicList.get(i).getClinic_parent_id())){
                                    Intent k = new Intent(con, AddDepartment.class);
                                    k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                    k.putExtra("map_id", clinicList.get(i).getMap_id());
                                    k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                    k.putExtra("isEdit", "y");
                                    con.startActivity(k);
                                } else {
                                    Intent k = new Intent(con, ClinicUpdateNew.class);
                                    k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                    k.putExtra("map_id", clinicList.get(i).getMap_id());
                                    k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                    k.putExtra("isEdit", "y");
                                    con.startActivity(k);
                                }
                            } else {
                                Intent k = new Intent(con, ClinicUpdateNew.class);
                                k.putExtra("clinic_id", clinicList.get(i).getClinic_id());
                                k.putExtra("map_id", clinicList.get(i).getMap_id());
                                k.putExtra("clinic_parent_id", clinicList.get(i).getClinic_parent_id());
                                k.putExtra("isEdit", "y");
                                con.startActivity(k);
                            }
                        } else {
                            Intent intent = new Intent(con, ClinicDashboard.class);
                            intent.putExtra("map_id", clinicList.get(i).getMap_id());
                            intent.putExtra("isFrom", "clinic");
                            con.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(con, clinicList.get(i).getStatus_message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // An approved doctor row always opens the dashboard with isFrom "doctor", with no
            // ownership or polyclinic checks. An unapproved row shows its status message.
            tv_doc_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clinicList.get(i).getApproved().equalsIgnoreCase("y")) {
                        Intent intent = new Intent(con, ClinicDashboard.class);
                        intent.putExtra("map_id", clinicList.get(i).getMap_id());
                        intent.putExtra("isFrom", "doctor");
                        con.startActivity(intent);
                    } else {
                        Toast.makeText(con, clinicList.get(i).getStatus_message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Passes the row position so the number is read from the row at the moment of the tap.
            iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallDoctor(i);
                }
            });

            // Each of the six action buttons opens a Yes/No dialog. Only "Yes" dismisses and sends
            // the action, and "No" only dismisses. The dialog's message text is the only
            // difference between the clinic and doctor versions.
            btn_clinic_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setMessage("Do you want to accept request this clinic?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Clinic accept sends "accept" for this row's map_id.
                                    callApprovalMethod(i, "accept");
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Clinic decline sends "decline" after confirmation.
            btn_clinic_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setMessage("Do you want to decline request this clinic?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    callApprovalMethod(i, "decline");
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Clinic remove sends the action string "delete", not "remove".
            btn_clinic_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setMessage("Do you want to remove this clinic?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    callApprovalMethod(i, "delete");
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // The doctor buttons call the same method with the same action strings as the clinic
            // buttons. The row's map_id is the only thing that tells the request which mapping is
            // affected.
            btn_doc_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setMessage("Do you want to accept request of this doctor?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    callApprovalMethod(i, "accept");
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Doctor decline sends "decline" after confirmation.
            btn_doc_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setMessage("Do you want to decline request of this doctor?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    callApprovalMethod(i, "decline");
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Doctor remove sends "delete" after confirmation.
            btn_doc_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setMessage("Do you want to remove this doctor?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    callApprovalMethod(i, "delete");
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (Exception e) {
            // Logs under the "getView()" tag with the cached doctor id.
            Global_Variable_Methods.inserterror(con, login_doc_id, e, "ClinicAdapter", "getView()", "None");
        }
        // The row view, whether complete or partly set up when an exception occurred.
        return view;
    }

    /**
     * Posts an approval action for one row to "approval_update.php" when the device is online, and
     * shows a toast otherwise. The list and the row's fields are not changed here.
     */
    private void callApprovalMethod(int i, String action) {
        try {
            // The connectivity check comes first, so no parameters are built and no request starts
            // while offline.
            if (Global_Variable_Methods.checkinternet(con)) {
                String url = "approval_update.php";
                String TAG = "approval_update";
                HashMap<String, String> param = new HashMap<>();
                // The central doctor id and "doc_id" are read fresh from "MyPrefs" on each call. A
                // missing key sends an empty string.
                param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
                param.put("map_id", clinicList.get(i).getMap_id());
                param.put("action", action);
                // approval_type is "clinic" for every call, whether it came from a clinic card or
                // a doctor card.
                param.put("approval_type", "clinic");
                param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                // The "gcm" parameter is the stored "regId" string from the second preferences
                // file, or an empty string if none is stored.
                SharedPreferences GCMPrefs = con.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                String device_id = GCMPrefs.getString("regId", "");
                param.put("gcm", device_id);
                // The request is built with the activity, endpoint, parameters and TAG, and
                // started with execute. The final true is passed through as given.
                GetResponseFromAPI getResponse = new GetResponseFromAPI(con, url, param, TAG, true);
                getResponse.execute();
            } else {
                Toast.makeText(con, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Failures here are only printed to the stack trace and are not sent to inserterror
            // like the other methods.
            e.printStackTrace();
        }
    }

    /**
     * Dials the doctor's mobile number for row i. On API 23 and later it defers to the
     * runtime-permission path. Below 23 it dials directly when CALL_PHONE is already granted, and
     * otherwise does nothing.
     */
    private void CallDoctor(int i) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                checkForPermissionMarshmallow(i);
            } else {
                // The number is appended to "tel:" without changes, so whatever format the row
                // stores is what the dialer gets.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clinicList.get(i).getDoc_mobile()));
                if (ActivityCompat.checkSelfPermission(con, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    con.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            Global_Variable_Methods.inserterror(con, login_doc_id, ex, "PatientDashboard", "callpatient()", "None");
        }
    }

    /**
     * Places the call if CALL_PHONE is granted, and otherwise requests it with code 1212. A grant
     * does not dial here: the next tap on the icon finds the permission granted and dials.
     */
    private void checkForPermissionMarshmallow(final int i) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // The outer and inner checks test the same permission, so the array built below
                // always holds exactly one entry, CALL_PHONE.
                if ((con.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
                    ArrayList<String> strings = new ArrayList<>();

                    if (con.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        strings.add(android.Manifest.permission.CALL_PHONE);
                    }

                    // Copies the list of missing permissions into the String array that
                    // requestPermissions needs.
                    String[] strarr = new String[strings.size()];
                    int i1 = 0;
                    for (String s : strings) {
                        strarr[i1] = s;
                        i1++;
                    }
                    // The request goes through the activity, so the result arrives at the
                    // activity. Code 1212 must match the value checked in
                    // onRequestPermissionsResult.
                    con.requestPermissions(strarr, 1212);
                } else {
                    // The permission is already granted, so ACTION_CALL can start directly.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clinicList.get(i).getDoc_mobile()));
                    con.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            Global_Variable_Methods.inserterror(con, login_doc_id, ex, "PatientDashboard", "checkForPermissionMarshmallow()", "None");
        }
    }

    /**
     * Not called by the list view. The host activity has to forward its permission result here.
     * Only request code 1212 is handled, and a grant produces no action.
     */
    public void onRequestPermissionsResult(int RC, @NonNull String[] per, @NonNull int[] permission) {
        boolean flag = false;
        if (RC == 1212) {
            try {

                // An empty results array, as when the request is cancelled, leaves the flag false,
                // so no dialog is shown. Otherwise a single denied entry is enough to set it.
                if (permission.length > 0) {
                    for (int i = 0; i < permission.length; i++) {
                        if (permission[i] == PackageManager.PERMISSION_DENIED) {
                            flag = true;
                            break;
                        }
                    }
                }

                // A denial shows a one-button dialog sending the user to this app's system
                // settings page to enable calling.
                if (flag) {
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(con);
                    alert.setMessage("Please enable call permission from settings");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The global flag is set before leaving, presumably so screens can
                            // tell on return that the user came back from the settings page.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", con.getPackageName(), null);
                            intent.setData(uri);
                            // Started for a result with code 111, so the activity's
                            // onActivityResult receives the return from settings.
                            con.startActivityForResult(intent, 111);
                        }
                    });
                    alert.show();
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, login_doc_id, e, "PatientDashboard", "onRequestPermissionsResult()", "None");
            }
        }
    }
}
