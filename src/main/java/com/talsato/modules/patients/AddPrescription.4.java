package com.talsato.modules.patients;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable {

    private Filter filter;
    private ArrayAdapter<String> medicine_adapter;

    private Dialog dialog;
    Spinner sp_clinic_rx;
    private CheckBox d_morning_dialog, d_after_dialog, d_evening_dialog, d_sos_dialog;
    private AutoCompleteTextView et_medicine_search_dialog, pre_Remark_dialog;
    private Button add_priscrption_dialog, cancelpriscrption_dialog;
    private EditText Dosage_Qty_dialog, Duration_dialog;
    public MedicineAdapter adapter;
    public List<ClinicPojo> userListclinic;


    String[] array_remarks;
    String[] id;
    String S1;
    SharedPreferences PrefsU_Id;
    TextView tv_complaint_collapse_plus;
    LinearLayout ll_complaint_collapse;
    private String rx_id = "", RxCliniciId = "";
    private String med_id = "0";
    private boolean callMethod_dilaog = false;
    private boolean medicineClicked_dialog = false;
    int complaintClick = 0;
    String p_id = "";

    CheckBox d_morning;
    CheckBox d_evening;
    CheckBox d_after;
    CheckBox d_sos;
    EditText Duration, Dosage_Qty;
    Button add_priscrption;
    AutoCompleteTextView et_patient_name, pre_Remark;

    /**
     * Searches patients using the text in et_patient_name. It always asks from offset 0, limited
     * to the clinic ids stored in preferences ("" if none). Without a connection it only shows a
     * toast.
     */
    private void callPatientListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                // A missing ParentId is sent as "0".
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("all_patients", "n");
                param.put("offset", "0");
                param.put("clinic_id_list", PrefsU_Id.getString("clinicIds", ""));
                param.put("search_text", et_patient_name.getText().toString());
                param.put("screen", "prescription");

                new GetResponseFromAPI(AddPrescription.this, "patient_select_lazy_loading.php", param, "patient_select", false).execute();
            } else {
                Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the patient and medicine searches, this request is sent without checking the
     * connection first.
     */
    private void callGetPrescriptionListMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", S1);
            param.put("p_id", p_id);
            param.put("rx_id", rx_id);

            new GetResponseFromAPI(AddPrescription.this, "prescription_list.php", param, "list", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void callGetPrescriptionRemarksMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", S1);
            param.put("action", "select");
            param.put("source", "mobile");

            new GetResponseFromAPI(AddPrescription.this, "prescription_remarks_update.php", param, "prescription_remark_list", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Toggles the complaint section. complaintClick is 1 while expanded, and any other value
     * counts as collapsed.
     */
    public void collapseComplaintBox(View view) {
        try {
            if (complaintClick == 1) {
                complaintClick = 0;
                ll_complaint_collapse.setVisibility(View.GONE);
                tv_complaint_collapse_plus.setText(" + ");
            } else {
                complaintClick = 1;
                ll_complaint_collapse.setVisibility(View.VISIBLE);
                tv_complaint_collapse_plus.setText(" - ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the add-medicine popup. medicine_adapter must already exist: if it is null, the
     * setNotifyOnChange call throws, the outer catch swallows it, and the search watcher and
     * suggestion click handler are never attached.
     */
    private void initializeMedicineDialog() {
        try {
            dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.priscription_popup);

            et_medicine_search_dialog = (AutoCompleteTextView) dialog.findViewById(R.id.pre_Medication);
            Dosage_Qty_dialog = (EditText) dialog.findViewById(R.id.Dosage_Qty);

            Duration_dialog = (EditText) dialog.findViewById(R.id.Duration);

            pre_Remark_dialog = (AutoCompleteTextView) dialog.findViewById(R.id.pre_Remark);

            d_morning_dialog = (CheckBox) dialog.findViewById(R.id.d_morning);
            d_after_dialog = (CheckBox) dialog.findViewById(R.id.d_after);
            d_evening_dialog = (CheckBox) dialog.findViewById(R.id.d_evening);

            d_sos_dialog = (CheckBox) dialog.findViewById(R.id.d_sos);
            // Ticking SOS clears and disables Duration and unticks the three dose slots, so SOS
            // and timed doses never stay ticked together. Unticking SOS changes nothing.
            d_sos_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setText("");
                            Duration_dialog.setEnabled(false);

                            d_after_dialog.setChecked(false);
                            d_morning_dialog.setChecked(false);
                            d_evening_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Ticking any dose slot re-enables Duration and unticks SOS. Unticking a slot leaves
            // Duration as it is.
            d_morning_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setEnabled(true);
                            d_sos_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            d_after_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setEnabled(true);
                            d_sos_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            d_evening_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setEnabled(true);
                            d_sos_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            add_priscrption_dialog = (Button) dialog.findViewById(R.id.add_priscrption);
            cancelpriscrption_dialog = (Button) dialog.findViewById(R.id.cancle_priscrption);

            // Removing the transformation keeps the button labels in the case they are written in,
            // rather than all caps.
            add_priscrption_dialog.setTransformationMethod(null);
            cancelpriscrption_dialog.setTransformationMethod(null);

            add_priscrption_dialog.setOnClickListener(this);
            cancelpriscrption_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            pre_Remark_dialog.setTransformationMethod(null);
            pre_Remark_dialog.setOnClickListener(this);
            // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions need at
            // least one typed character.
            et_medicine_search_dialog.setThreshold(0);

            // This filter never publishes results: performFiltering always returns null and
            // publishResults is empty. Its only effect is resetting callMethod_dilaog for a
            // non-empty constraint.
            filter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    try {
                        if (constraint != null) {
                            if (constraint.length() > 0) {
                                callMethod_dilaog = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            et_medicine_search_dialog.setAdapter(medicine_adapter);
            // With automatic notification off, whoever refills medicine_adapter must call
            // notifyDataSetChanged itself, or the dropdown shows stale items.
            medicine_adapter.setNotifyOnChange(false);
            // Debounces the medicine search. Every edit cancels the pending timer, so a request
            // goes out only after 500 ms without typing. For example, typing "para" quickly sends
            // one search for "para", not four.
            et_medicine_search_dialog.addTextChangedListener(new TextWatcher() {
                private static final long DELAY = 500; // milliseconds
                private Timer timer;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if (null != timer)
                            timer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // An emptied field clears the picked-a-suggestion flag, so the next typed
                        // text searches again.
                        if (et_medicine_search_dialog.getText().toString().isEmpty()) {
                            medicineClicked_dialog = false;
                        }

                        timer = new Timer();
                        // This task runs on the Timer's own thread, not the UI thread. It searches
                        // only for non-empty text that did not come from choosing a suggestion.
                        // Choosing one sets the field's text, which would otherwise trigger a
                        // search for the exact name.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                try {
                                    if (et_medicine_search_dialog.getText().length() > 0) {
                                        if (!medicineClicked_dialog) {
                                            callMethod_dilaog = true;
                                            AddPrescription.this.callGetMedicineListMethod(et_medicine_search_dialog.getText().toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            et_medicine_search_dialog.setThreshold(0);
            et_medicine_search_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (AddPrescription.this.getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) AddPrescription.this.getSystemService(AddPrescription.this.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(AddPrescription.this.getCurrentFocus().getWindowToken(), 0);
                            }
                        }

                        // Suggestions are matched back to all_medicine_list by name, ignoring
                        // case. If several entries share a name, each is applied in turn and the
                        // last one's values stay.
                        for (int i = 0; i <= all_medicine_list.size() - 1; i++) {
                            String mnane = medicine_adapter.getItem(position);
                            if (mnane.equalsIgnoreCase(all_medicine_list.get(i).getMedicine())) {
                                medicineClicked_dialog = true;
                                med_id = all_medicine_list.get(i).getMed_id();
                                String dosage = all_medicine_list.get(i).getDosage_time();
                                String sos = all_medicine_list.get(i).getSos();
                                String duration = all_medicine_list.get(i).getDuration();
                                Duration_dialog.setText(duration);
                                String remarks = all_medicine_list.get(i).getRemarks();
                                pre_Remark_dialog.setText(remarks);
                                ArrayAdapter<String> complain_adapter = new ArrayAdapter<String>(AddPrescription.this, R.layout.dropdown, array_remarks);
                                // Both remark fields, on the screen and in the popup, get the same
                                // remarks adapter and become non-focusable, so they are filled by
                                // picking from the list.
                                pre_Remark.setFocusable(false);
                                pre_Remark.setThreshold(0);
                                pre_Remark.setAdapter(complain_adapter);
                                pre_Remark_dialog.setFocusable(false);
                                pre_Remark_dialog.setThreshold(0);
                                pre_Remark_dialog.setAdapter(complain_adapter);
                                String qty = all_medicine_list.get(i).getDosage_qty();
                                Dosage_Qty_dialog.setText(qty);

                                // SOS is only ever ticked here, never unticked, and it is applied
                                // before the dose slots. Any slot marked "1" then unticks it again
                                // through its listener.
                                if (sos.equalsIgnoreCase("1")) {
                                    d_sos_dialog.setChecked(true);
                                }

                                // The dose time is expected as three "-" separated flags in
                                // morning, after, evening order. For example "1-0-1" ticks morning
                                // and evening and unticks after. Fewer than three parts throws;
                                // the error is logged and the remaining fields keep whatever was
                                // set so far.
                                String[] Dosage_Time = dosage.split("-");

                                //Code For Morning
                                if (Dosage_Time[0].equalsIgnoreCase("1")) {
                                    Duration_dialog.setText("");
                                    Duration_dialog.setEnabled(false);
                                    d_morning_dialog.setChecked(true);
                                } else {
                                    d_morning_dialog.setChecked(false);
                                }

                                //Code For After
                                if (Dosage_Time[1].equalsIgnoreCase("1")) {
                                    Duration_dialog.setEnabled(true);
                                    d_after_dialog.setChecked(true);

                                } else {
                                    d_after_dialog.setChecked(false);
                                }

                                //Code For Evening
                                if (Dosage_Time[2].equalsIgnoreCase("1")) {
                                    Duration_dialog.setEnabled(true);
                                    d_evening_dialog.setChecked(true);
                                } else {
                                    d_evening_dialog.setChecked(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "bindData()", "None");
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<RxPojo> all_medicine_list;

    /**
     * Called from the search debounce, so this runs on the Timer thread. Nothing is sent when
     * there is no connection.
     */
    private void callGetMedicineListMethod(String searchText) {
        try {
            if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("search_text", searchText);
                param.put("type", "get_medicine_list");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");

                new GetResponseFromAPI(AddPrescription.this, "get_data_informations.php", param, "all_medicine_list", false).execute();
            } else {
                Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner list is built in the same order as userListclinic, so spinner position i is
     * userListclinic.get(i).
     */
    private void setClinics() {
        try {
            int pos = 0;
            ArrayList<String> list = new ArrayList<>();
            // pos stays 0 when RxCliniciId matches no clinic, so the first clinic is preselected.
            // If several match, the last one wins. A null or empty clinic list gives an empty
            // spinner.
            if (userListclinic != null && userListclinic.size() > 0) {
                for (int i = 0; i < userListclinic.size(); i++) {
                    // Backticks are shown as apostrophes. The underlying clinic names are not
                    // changed.
                    list.add(userListclinic.get(i).getCli_name().replace("`", "'"));
                    if (userListclinic.get(i).getCli_id().equalsIgnoreCase(RxCliniciId)) {
                        pos = i;
                    }
                }
            }

            ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(AddPrescription.this, list);
            sp_clinic_rx.setAdapter(clinicDropdownAdapter);
            sp_clinic_rx.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * super.onBackPressed is never called, so Back only opens the confirmation. The screen closes
     * only when the user presses Ok.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPrescription.this);
            builder.setMessage("Do you want to exit without saving prescription?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                AddPrescription.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
