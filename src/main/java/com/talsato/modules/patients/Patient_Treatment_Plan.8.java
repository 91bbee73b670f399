package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;

/**
 * Activity holding three parallel sets of lists (complaint, investigation, diagnosis), each shown
 * by its own adapter below. Removing a row from any adapter edits the lists directly and then
 * resizes that list on screen.
 */
public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    String S1;
    Dialog dialog;
    int i;
    public int l;
    String[] spec;


    //Lists To Store Data

    private ArrayList<String> complaintNameList, investigationNameList, diagnosisNameList;
    /**
     * Each id list runs parallel to its name list. The adapters remove the same index from the
     * name, id and visit-id lists in one step, so all three must stay the same length and in the
     * same order.
     */
    private ArrayList<String> complaintIdList, investigationIdList, diagnosisIdList;
    /**
     * ViIdList pairs with the investigation lists, visit_complaintIdList with complaints and
     * visit_diagnosisIdList with diagnoses.
     */
    private ArrayList<String> visit_complaintIdList, ViIdList, visit_diagnosisIdList;

    //Adapter For List View

    private class ComplaintAdapter extends BaseAdapter {
        Activity con;
        String userId;
        private SharedPreferences PrefsU_Id;
        int total = 0;
        ImageView img;

        ComplaintAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception ex) {
                // If getSharedPreferences throws, userId is still null when the error is logged. A
                // missing U_Id preference gives "" instead.
                Global_Variable_Methods.inserterror(con, userId, ex, "ComplaintAdapter", "ComplaintAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            // A null list is caught and logged, so this reports zero rows instead of crashing the
            // list view.
            int size = 0;
            try {
                size = complaintNameList.size();
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "ComplaintAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int arg0) {
            // An out-of-range position is logged and yields null.
            String item = null;
            try {
                item = complaintNameList.get(arg0);
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "ComplaintAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int arg0) {
            // The position is used as the id, so ids shift down whenever a row above is removed.
            return arg0;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {
            try {

                LayoutInflater inflater = con.getLayoutInflater();
                // A new row is inflated on every call and the recycled view passed in is
                // discarded. Because of this, every row gets fresh listeners bound to its current
                // position.
                v = inflater.inflate(R.layout.list_treatment_plan, null);


                TextView tv_name = (TextView) v.findViewById(R.id.popuplist_name);
                TextView tv_fees = (TextView) v.findViewById(R.id.popuplist_amount);
                img = (ImageView) v.findViewById(R.id.popuplist_close);

                tv_name.setText("• " + complaintNameList.get(pos));

                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Keep the id lists in step with the name list
                            visit_complaintIdList.remove(pos);
                            // pos was captured when this row was bound. It stays valid only
                            // because notifyDataSetChanged below rebinds every row after each
                            // removal. If the first removal throws, the catch skips the rest and
                            // the lists are left as they were before the click.
                            complaintIdList.remove(pos);

                            complaintNameList.remove(pos);


                            // The same field is decremented by all three adapters, once per
                            // removed row of any kind.
                            l--;

                            // Must run after all three removals, so that rebinding sees the
                            // shortened lists and getCount matches them.
                            notifyDataSetChanged();

                            // Runs after the adapter is notified so the new height reflects the
                            // reduced row count.
                            setComplaintListHeight();

                        } catch (Exception ex) {
                            Global_Variable_Methods.inserterror(con, userId, ex, "ComplaintAdapter", "getView()", "None");
                        }
                    }
                });

            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "ComplaintAdapter", "getView()", "None");
            }
            return v;
        }

        private void showComplaintUpdateDialog(final int position, final String itemname) {

            try {
                // This local shadows the activity's dialog field, which this method leaves
                // unchanged.
                final Dialog dialog = new Dialog(con);
                // The no-title feature has to be requested before setContentView. Android rejects
                // feature requests once content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_treatment);
                // The width is set after the content so the dialog spans the screen instead of
                // wrapping its text.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Overwrites the activity-wide spec field from the comma-separated Specialization
                // preference. An absent preference still yields a one-element array.
                spec = PrefsU_Id.getString("Specialization", "").split(",");
                TextView tv_label_name = (TextView) dialog.findViewById(R.id.tv_name);
                tv_label_name.setText("Complaint");
                final EditText et_name = (EditText) dialog.findViewById(R.id.et_fees);
                et_name.setText(itemname);
                Button but_update = (Button) dialog.findViewById(R.id.btn_update);
                Button but_delete = (Button) dialog.findViewById(R.id.btn_delete);
                but_delete.setVisibility(View.GONE);
                but_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The dialog is closed before the edit is applied. If set throws, the
                            // dialog is already gone and only a stack trace is printed.
                            dialog.dismiss();
                            String value = et_name.getText().toString();
                            // Only the name changes here. The id lists keep their entry at this
                            // position, so the pairing by index is unaffected.
                            complaintNameList.set(position, value);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                but_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same scheme as ComplaintAdapter, applied to diagnosisNameList and its id lists.
     */
    private class DiagnosisAdapter extends BaseAdapter {
        Activity con;
        String userId;
        private SharedPreferences PrefsU_Id;
        int total = 0;
        ImageView img;

        DiagnosisAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "DiagnosisAdapter", "InvestigationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = diagnosisNameList.size();
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "DiagnosisAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int arg0) {
            String item = null;
            try {
                item = diagnosisNameList.get(arg0);
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "DiagnosisAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {
            try {

                LayoutInflater inflater = con.getLayoutInflater();
                // Inflated fresh on each call, for the same reason as in ComplaintAdapter:
                // rebinding refreshes the captured positions.
                v = inflater.inflate(R.layout.list_treatment_plan, null);

                TextView tv_name = (TextView) v.findViewById(R.id.popuplist_name);
                TextView tv_fees = (TextView) v.findViewById(R.id.popuplist_amount);
                img = (ImageView) v.findViewById(R.id.popuplist_close);

                tv_name.setText("• " + diagnosisNameList.get(pos));

                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Keep the id lists in step with the name list
                            visit_diagnosisIdList.remove(pos);
                            // pos is valid only until the next rebind. All three diagnosis lists
                            // lose the same index so they stay aligned.
                            diagnosisIdList.remove(pos);

                            diagnosisNameList.remove(pos);

                            l--;

                            // Notify after all removals so getCount and getView see the shortened
                            // lists together.
                            notifyDataSetChanged();

                            setDiagnosisListHeight();

                        } catch (Exception ex) {
                            Global_Variable_Methods.inserterror(con, userId, ex, "DiagnosisAdapter", "getView()", "None");
                        }
                    }
                });

            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "DiagnosisAdapter", "getView()", "None");
            }
            return v;
        }

        private void showDiagnosisUpdateDialog(final int position, final String itemname) {

            try {
                // Shadows the activity's dialog field, as in the complaint dialog.
                final Dialog dialog = new Dialog(con);
                // Must precede setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_treatment);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                spec = PrefsU_Id.getString("Specialization", "").split(",");
                TextView tv_label_name = (TextView) dialog.findViewById(R.id.tv_name);
                tv_label_name.setText("Diagnosis");
                final EditText et_name = (EditText) dialog.findViewById(R.id.et_fees);
                et_name.setText(itemname);
                Button but_update = (Button) dialog.findViewById(R.id.btn_update);
                Button but_delete = (Button) dialog.findViewById(R.id.btn_delete);

                but_delete.setVisibility(View.GONE);
                but_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            dialog.dismiss();
                            String value = et_name.getText().toString();
                            // Updates the name only. The ids at this position stay paired with it.
                            diagnosisNameList.set(position, value);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                but_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //Adapter for the investigation list
    public class InvestigationAdapter extends BaseAdapter {
        Activity con;
        String userId;
        private SharedPreferences PrefsU_Id;
        int total = 0;
        ImageView img;

        InvestigationAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "InvestigationAdapter", "InvestigationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = investigationNameList.size();
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "InvestigationAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int arg0) {
            String item = null;
            try {
                item = investigationNameList.get(arg0);
            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "InvestigationAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {
            try {

                LayoutInflater inflater = con.getLayoutInflater();
                // Fresh inflation on each call, so every close icon holds the position from the
                // latest rebind.
                v = inflater.inflate(R.layout.list_treatment_plan, null);


                TextView tv_name = (TextView) v.findViewById(R.id.popuplist_name);
                TextView tv_fees = (TextView) v.findViewById(R.id.popuplist_amount);
                img = (ImageView) v.findViewById(R.id.popuplist_close);

                tv_name.setText("• " + investigationNameList.get(pos));

                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Keep the id lists in step with the name list
                            ViIdList.remove(pos);
                            // All three investigation lists drop the same index, keeping ViIdList
                            // aligned with the names.
                            investigationIdList.remove(pos);

                            investigationNameList.remove(pos);

                            l--;

                            // Called after every list is shortened, so rebinding reads consistent
                            // sizes.
                            notifyDataSetChanged();

                            setInvestigationListHeight();

                        } catch (Exception ex) {
                            Global_Variable_Methods.inserterror(con, userId, ex, "InvestigationAdapter", "getView()", "None");
                        }
                    }
                });

            } catch (Exception ex) {
                Global_Variable_Methods.inserterror(con, userId, ex, "InvestigationAdapter", "getView()", "None");
            }
            return v;
        }

        private void showInvestigationUpdateDialog(final int position, final String itemname) {

            try {
                // Shadows the activity's dialog field.
                final Dialog dialog = new Dialog(con);
                // Must precede setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_treatment);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                spec = PrefsU_Id.getString("Specialization", "").split(",");
                TextView tv_label_name = (TextView) dialog.findViewById(R.id.tv_name);
                tv_label_name.setText("Investigation");
                final EditText et_name = (EditText) dialog.findViewById(R.id.et_fees);
                et_name.setText(itemname);
                Button but_update = (Button) dialog.findViewById(R.id.btn_update);
                Button but_delete = (Button) dialog.findViewById(R.id.btn_delete);

                but_delete.setVisibility(View.GONE);
                but_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            dialog.dismiss();
                            String value = et_name.getText().toString();
                            // Only the name is replaced. ViIdList and investigationIdList keep
                            // their entries at this position.
                            investigationNameList.set(position, value);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                but_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
