/*
 * SHOWS A PATIENT'S VISITS AS LIST ROWS, ONE NEWLY INFLATED ROW PER VISIT, WITH DATE, FEES,
 * TREATMENT, OUTSTANDING AMOUNT AND AN ESTIMATE MARK. WHEN preview IS "show" THE ROWS BECOME A
 * SINGLE-CHOICE LIST. A RADIO CLICK STORES THE ROW IN selectposition, COPIES THAT VISIT'S DOCTOR
 * AND VISIT IDS INTO STATIC FIELDS OF VisitInvoice AND REDRAWS ALL ROWS. OTHERWISE ROWS OFFER
 * ICONS THAT OPEN BillPreview, GATED BY THE USER'S STORED BILL ACCESS, OR PrescriptionPreview.
 * FAILURES ARE LOGGED THROUGH Global_Variable_Methods.inserterror WITH THE USER ID READ AT
 * CONSTRUCTION.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.billing.BillPreview;
import com.talsato.pojo.VisitPojo;
import com.talsato.view.DateFormat;

import java.util.List;

//ADAPTER CLASS OF VISIT LIST
@SuppressWarnings("ALL")
public class VisitselectAdapter extends BaseAdapter {

    /**
     * ONLY "show", IN ANY CASE, TURNS ON SELECTION MODE IN getView.
     */
    String preview;
    List<VisitPojo> visits;
    String email;
    String userId;
    Activity con;
    /**
     * INDEX OF THE CHECKED ROW. -1 MATCHES NO POSITION, SO NO RADIO STARTS CHECKED.
     */
    int selectposition = -1;
    String button_dialog_text;

    // SHARED PREFRENCES OBJECT
    private SharedPreferences PrefsU_Id;
    private DBHelper myDb;

    // CONSTRUCTOR OF ADAPTER CLASS
    public VisitselectAdapter(Activity con, List<VisitPojo> visits, String email, String preview) {
        try {
            this.con = con;
            this.visits = visits;
            this.email = email;
            this.preview = preview;
            this.myDb = new DBHelper(this.con);
            PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // READ ONCE HERE AND USED ONLY AS THE USER ID IN ERROR LOGS. THE BILL ACCESS CHECK
            // READS U_Id AGAIN AT CLICK TIME.
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GET SIZE OF LIST
    @Override
    public int getCount() {
        int total = 0;
        try {
            // A NULL LIST THROWS HERE, IS LOGGED, AND THE LIST REPORTS 0 ROWS.
            total = visits.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "VisitselectAdapter", "getCount()", "None");
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        try {
            // AN OUT-OF-RANGE POSITION IS LOGGED AND null IS RETURNED.
            o = visits.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "VisitselectAdapter", "getItem()", "None");
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        try {
            // THE RECYCLED view PASSED IN IS REPLACED BY A NEW ROW ON EACH CALL, SO NO LISTENER OR
            // VISIBILITY CARRIES OVER FROM ANOTHER VISIT.
            view = con.getLayoutInflater().inflate(R.layout.visit_list, null);
            LinearLayout layouttapuser = (LinearLayout) view.findViewById(R.id.liniar_visit_list);
            TextView visitdate = (TextView) view.findViewById(R.id.visitlistdate);
            TextView visitfees = (TextView) view.findViewById(R.id.visitlistfees);
            TextView visittreatment = (TextView) view.findViewById(R.id.visitlistremarks);
            TextView upcomingAppoDate = (TextView) view.findViewById(R.id.sendbill);
            RadioButton visit_selected = (RadioButton) view.findViewById(R.id.visit_list_radio);
            TextView tv_est_visit = (TextView) view.findViewById(R.id.tv_estimate_title);
            ImageView iv_preview_pres = (ImageView) view.findViewById(R.id.iv_preview_presciprion);
            final ImageView iv_preview_bill = (ImageView) view.findViewById(R.id.iv_preview_billing);
            iv_preview_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // THE PREVIEW OPENS ONLY WHEN THE "bill" ACCESS RECORD FOR THE CURRENT
                        // USER HAS getAccess_delete EQUAL TO "y" IN ANY CASE. ANY OTHER VALUE
                        // SHOWS "access denied".
                        if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "bill").getAccess_delete().equalsIgnoreCase("y")) {
                            Global_Variable_Methods.setComingFromThisActivity(new VisitInvoice());
                            Intent k = new Intent(con, BillPreview.class);
                            k.putExtra("bill_id", visits.get(position).getBill_id());
                            k.putExtra("p_id", visits.get(position).getP_id());
                            k.putExtra("cli_id", visits.get(position).getVisit_clinic());
                            // REQUEST CODE 123 ROUTES THE PREVIEW'S RESULT BACK TO THE HOST
                            // ACTIVITY'S onActivityResult.
                            con.startActivityForResult(k, 123);
                        } else {
                            Toast.makeText(con, "access denied", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A BILL ID OF "0" MEANS THE VISIT HAS NO BILL, SO THE BILL ICON IS HIDDEN.
            if (visits.get(position).getBill_id().equalsIgnoreCase("0")) {
                iv_preview_bill.setVisibility(View.GONE);
            } else {
                iv_preview_bill.setVisibility(View.VISIBLE);
            }

            iv_preview_pres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent k = new Intent(con, PrescriptionPreview.class);
                        Global_Variable_Methods.setComingFromThisActivity(new AddPrescription());
                        // AN EMPTY rx_id TOGETHER WITH THE VISIT'S pv_id ASKS THE PREVIEW FOR THAT
                        // VISIT'S PRESCRIPTION.
                        k.putExtra("rx_id", "");
                        k.putExtra("pv_id", visits.get(position).getPv_id());
                        k.putExtra("p_id", visits.get(position).getP_id());
                        k.putExtra("email", email);
                        con.startActivity(k);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // THE PRESCRIPTION ICON SHOWS ONLY WHEN prescription_flag IS "1".
            if (visits.get(position).getPrescription_flag().equalsIgnoreCase("1")) {
                iv_preview_pres.setVisibility(View.VISIBLE);
            } else {
                iv_preview_pres.setVisibility(View.GONE);
            }

            // CONDITION FOR SHOW IF ITS ESTIMATED VISIT
            if (visits.get(position).getVisit_type().equalsIgnoreCase("e")) {
                tv_est_visit.setVisibility(View.VISIBLE);
                tv_est_visit.setText("(Estimate)");
            }
            else
            {
                tv_est_visit.setVisibility(View.GONE);
            }

            // CONDITION FOR SHOW RADIO BUTTON
            if (preview.equalsIgnoreCase("show")) {
                visit_selected.setVisibility(View.VISIBLE);
                iv_preview_bill.setVisibility(View.GONE);
                iv_preview_pres.setVisibility(View.GONE);
                // EXAMPLE: WITH selectposition 2, ONLY THE ROW AT POSITION 2 RENDERS CHECKED.
                visit_selected.setChecked(position == selectposition);

                visit_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectposition = position;
                            VisitInvoice.list_doc_id = visits.get(position).getDoc_id();
                            VisitInvoice.list_visit_id = visits.get(position).getPv_id();
                            // EACH RADIO'S STATE COMES ONLY FROM selectposition, SO REDRAWING
                            // EVERY ROW IS WHAT UNCHECKS THE PREVIOUS CHOICE.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // THE OUTSTANDING VALUE MUST PARSE AS AN INTEGER. EXAMPLE: "250" SHOWS "O/s :  " +
            // CURRENCY SYMBOL + "250". A NON-NUMERIC VALUE THROWS AND IS LOGGED, AND THE DATE,
            // FEES AND TREATMENT BELOW STAY UNSET. ZERO OR LESS HIDES THE LABEL WITH INVISIBLE,
            // WHICH KEEPS ITS SPACE.
            if (Integer.parseInt(visits.get(position).getOutstanding_visit()) > 0) {
                upcomingAppoDate.setText("O/s :  " + PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + visits.get(position).getOutstanding_visit());
            } else {
                upcomingAppoDate.setVisibility(View.INVISIBLE);
            }
            DateFormat df = new DateFormat();
            visitdate.setText(df.format(visits.get(position).getVisit_date()));

            // WHETHER ANYTHING SHOWS DEPENDS ON PROFESSIONAL FEES, BUT THE TEXT SHOWN IS THE NET
            // AMOUNT. EXAMPLE: FEES "500" AND NET "450" SHOW SYMBOL + "450". FEES "0" SHOWS
            // NOTHING.
            if (visits.get(position).getPv_professional_fees().equalsIgnoreCase("0")) {
                visitfees.setText("");
            } else {
                visitfees.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + visits.get(position).getNet_amount());
            }

            visittreatment.setText(visits.get(position).getPv_treatment());
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "VisitselectAdapter", "getView()", "None");
        }
        // ON ANY CAUGHT FAILURE THE PARTLY FILLED ROW IS STILL RETURNED.
        return view;
    }
}
