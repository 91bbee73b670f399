package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that searches patients by name or mobile number and keeps four editable lists:
 * complaints, investigations, diagnoses and observations. Each list is held as parallel name and
 * id lists, and each has its own adapter.
 */
public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity,View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,Filterable{
    String S1;
    AutoCompleteTextView et_patient_name;
    /**
     * One counter shared by all four adapters. Every row removal in any of them lowers it by one.
     */
    public int l = 0;
     ArrayAdapter<String> patient_adapter;
    String[] patient,id;
    /**
     * Source list for patient filtering. Each pass reads from here, not from alllist, so
     * shortening the query can bring back entries that a longer query dropped.
     */
    private List<PatientPojo> orig=new ArrayList<PatientPojo>();
    /**
     * Holds the latest filtered result. publishResults replaces it, and patient[] is rebuilt from
     * it index for index.
     */
    private List<PatientPojo> alllist=new ArrayList<PatientPojo>();

    /**
     * The name and id lists in each group must stay the same length and in the same order. The
     * close button in a row removes one index from all of them together.
     */
    private ArrayList<String> complaintNameList = new ArrayList<String>();
    private ArrayList<String> complaintIdList = new ArrayList<String>();
    private ArrayList<String> visit_complaintIdList=new ArrayList<String>();

    private ArrayList<String> investigationNameList = new ArrayList<String>();
    private ArrayList<String> investigationIdList = new ArrayList<String>();
    private ArrayList<String> ViIdList = new ArrayList<String>();

    private ArrayList<String> diagnosisNameList = new ArrayList<String>();
    private ArrayList<String> diagnosisIdList = new ArrayList<String>();
    private ArrayList<String> visit_diagnosisIdList = new ArrayList<String>();

    private ArrayList<String> observationNameList = new ArrayList<String>();
    private ArrayList<String> observationIdList = new ArrayList<String>();
    private ArrayList<String> visit_observationIdList = new ArrayList<String>();

    @Override
    public Filter getFilter() {
        return  new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final List<PatientPojo> results = new ArrayList<PatientPojo>();
                try {
                    // Falls back to the current results only when the source list has been set to
                    // null.
                    if (orig == null)
                        orig = alllist;
                    // With a null constraint, values is left null and publishResults gets no list.
                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {
                            for (final PatientPojo g : orig) {
                                if ((g.getP_Name() + " " + g.getP_Mobile_No()).toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }
                        oReturn.values = results;
                    }
                }catch (Exception e){
                    Global_Variable_Methods.inserterror(AddPrescription.this,S1,e,"AddPrescription","Filter()","None");
                }
                return oReturn;

            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                try {
                    // This swaps in the filtered list, so patient[i] and alllist.get(i) describe
                    // the same patient after this point.
                    alllist = (ArrayList<PatientPojo>) results.values;
                    patient = new String[alllist.size()];
                    for (int i = 0; i <= alllist.size() - 1; i++)
                        patient[i] = alllist.get(i).getP_Name() + " " + alllist.get(i).getP_Mobile_No();
                    patient_adapter = new ArrayAdapter<String>(AddPrescription.this, android.R.layout.select_dialog_item, patient);
                    // The widget treats any threshold of 0 or below as 1, so suggestions appear
                    // after one typed character.
                    et_patient_name.setThreshold(0);
                    et_patient_name.setAdapter(patient_adapter);
                }catch (Exception e){
                    Global_Variable_Methods.inserterror(AddPrescription.this,S1,e,"AddPrescription","publishResults()","None");
                }

            }
        };
    }
    /**
     * Shows observationNameList with a close button on each row. The button removes that entry
     * from all three observation lists.
     */
    private class ObservationAdapter extends BaseAdapter {
        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;

        ObservationAdapter(Activity con) {
            try {
                this.con = con;
                // The user id is read only to tag error logs. It is "" when the key is not stored.
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "ObservationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            // Returns 0 if reading the list fails, so the list view shows no rows.
            int size = 0;
            try {
                size = observationNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            // Stays null for an index out of range. The exception is logged, not thrown.
            Object object = null;
            try {
                object = observationNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view is ignored. Together with
            // notifyDataSetChanged, this means each row's captured pos matches its current index.
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + observationNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The visit id list is removed from first. If it is shorter than pos,
                            // the exception fires before the other two lists change, so all three
                            // stay aligned.
                            visit_observationIdList.remove(pos);
                            observationIdList.remove(pos);
                            observationNameList.remove(pos);
                            l--;
                            // Rebuilds every row so the pos values captured for the remaining rows
                            // shift down to their new indexes.
                            notifyDataSetChanged();
                            // Called after the removal so the resize sees the shortened list.
                            setObservationListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getView()", "None");
                        }

                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getView()", "None");
            }
            return view;
        }
    }


    /**
     * Same row and removal rules as ObservationAdapter, applied to the three diagnosis lists.
     */
    private class DiagnosisAdapter extends BaseAdapter {
        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;

        DiagnosisAdapter(Activity con) {
            try {this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "InvestigationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = diagnosisNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = diagnosisNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + diagnosisNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Removed in this order so that an index missing from the visit list
                            // leaves the other two lists untouched.
                            visit_diagnosisIdList.remove(pos);
                            diagnosisIdList.remove(pos);
                            diagnosisNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            // Called after the removal so the resize sees the shortened list.
                            setDiagnosisListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getView()", "None");
                        }

                    }
                });

            }
            catch (Exception e){
                Global_Variable_Methods.inserterror(con,userId,e,"DiagnosisAdapter","getView()","None");
            }
            return view;
        }


    }

    /**
     * Same row and removal rules as ObservationAdapter, applied to the three investigation lists
     * (ViIdList, investigationIdList and investigationNameList).
     */
    private class InvestigationAdapter extends BaseAdapter {
        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;
        InvestigationAdapter(Activity con) {
            try{this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            }  catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "InvestigationAdapter()", "None");
            }
        }


        @Override
        public int getCount() {
            int size = 0;
            try {
                size = investigationNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = investigationNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + investigationNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // ViIdList is removed from first. If it has no entry at pos, the two
                            // investigation lists stay unchanged and aligned.
                            ViIdList.remove(pos);
                            investigationIdList.remove(pos);
                            investigationNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            // Called after the removal so the resize sees the shortened list.
                            setInvestigationListHeight();
                        }catch (Exception e){
                            Global_Variable_Methods.inserterror(con,userId,e,"InvestigationAdapter","getView()","None");
                        }

                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getView()", "None");
            }
            return view;
        }
    }

    /**
     * Same row and removal rules as ObservationAdapter, applied to the three complaint lists.
     */
    private class ComplaintAdapter extends BaseAdapter {

        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;

        ComplaintAdapter(Activity con) {

            try{this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            }catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "ComplaintAdapter()", "None");
            }
        }


        @Override
        public int getCount() {
            int size = 0;
            try {
                size = complaintNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getCount()", "None");
            }
            return size;

        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = complaintNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + complaintNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Removed from first, so a missing visit id aborts the removal before
                            // the name and id lists change.
                            visit_complaintIdList.remove(pos);
                            complaintIdList.remove(pos);
                            complaintNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            // Called after the removal so the resize sees the shortened list.
                            setComplaintListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getView()", "None");
                        }
                    }
                });}  catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getView()", "None");
            }
            return view;

        }
    }

    /**
     * Spinner adapter that shows each doctor as "first last". The list is used as passed in, not
     * copied.
     */
    public class DoctorAdapterRx extends BaseAdapter {
        Context context;
        List<DoctorPojo> list;
        List<ClinicPojo> alllist;
        boolean isForList = false;

        public DoctorAdapterRx(Context context, List<DoctorPojo> list) {
            try {
                this.context = context;
                this.list = list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = list.size();
            } catch (Exception e) {
                // The error log casts context to Activity, so this adapter must be built with an
                // Activity.
                Global_Variable_Methods.inserterror((Activity) context, S1, e, "DoctorAdapterTobeTreatedBy", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = list.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror((Activity) context, S1, e, "DoctorAdapterTobeTreatedBy", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids change whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            try {
                // Unlike the four list adapters above, this one reuses a recycled view and
                // inflates only when there is none.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.spinner_item_textview, null);
                }
                TextView SalespersonName = (TextView) v
                        .findViewById(R.id.doc_name);
                // Joined with one space. A missing last name still leaves the trailing space in
                // the text.
                String salespersoningetview = list.get(position)
                        .getDoc_First_Name()
                        + " "
                        + list.get(position).getDoc_Last_Name();
                SalespersonName.setText(salespersoningetview);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror((Activity) context, S1, e, "DoctorAdapterTobeTreatedBy", "getView()", "None");
            }
            return v;
        }

    }


}
