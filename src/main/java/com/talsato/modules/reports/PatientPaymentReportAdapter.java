/*
 * Fills a list with rows built from PatientReportPojo entries. An entry with no patient name is
 * shown as a single payment: formatted date, underlined mode and a cancel icon gated by the access
 * check. An entry with a name is shown as a patient summary with only the name and amount. getView
 * inflates a fresh row and attaches click handlers that read the same entry by position at click
 * time. The name, amount and mode views open an identical detail dialog. The cancel icon either
 * hands the payment to PatientPaymentReport.delete_payment or, when a bill number is set, shows a
 * refusal dialog. The preferences opened in the constructor supply the user type, the currency
 * symbol and the user id that inserterror logs.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.PatientReportPojo;
import com.talsato.view.DateFormat;
import com.talsato.view.Now;

import java.util.List;

public class PatientPaymentReportAdapter extends BaseAdapter {

    /**
     * Used for layout inflation, dialogs, preferences, the DBHelper and error logging, so it must
     * be an Activity that is still alive when rows are built or clicked.
     */
    Activity activity;
    /**
     * Kept by reference rather than copied, and read by position on every call, including inside
     * click handlers, so a click sees the entry at that index when the click happens.
     */
    List<PatientReportPojo> payments;
    /**
     * Opened once on "MyPrefs"; the click handlers read the currency symbol from it when clicked,
     * so a symbol changed later still shows in the detail dialog.
     */
    private SharedPreferences PrefsU_Id;
    /**
     * Read once with an empty-string default and used only as the user argument to inserterror.
     */
    String userId;
    /**
     * Any failure is only printed, so with a null activity both fields stay null; later calls then
     * fall into their own catch paths, and getCount returns 0.
     */
    public PatientPaymentReportAdapter(Activity activity, List<PatientReportPojo> payments) {
        try {

            this.activity = activity;
            this.payments = payments;
            PrefsU_Id = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null list makes size() throw; the error is logged and 0 is returned, so the list shows no
     * rows instead of crashing.
     */
    public int getCount() {
        int size = 0;
        try {

            size = payments.size();
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"PatientPaymentReportAdapter","getCount()","None");
        }
        return size;
    }

    /**
     * An out-of-range position, such as 5 in a three-entry list, throws inside get; it is logged
     * and null is returned.
     */
    public Object getItem(int position) {
        Object object = null;
        try {

            object = payments.get(position);
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"PatientPaymentReportAdapter","getItem()","None");
        }
        return object;
    }

    /**
     * The row position doubles as the id, so ids are not stable if entries are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored and a new row is inflated on each call, so no state from a recycled
     * row can carry over. Each listener captures this call's position. On any exception the error
     * is logged and the current convertView is returned: the partly filled new row, or the
     * passed-in view if inflation itself failed.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_patient_payment, null);

            final TextView name=(TextView) convertView.findViewById(R.id.list_payment_name);
            TextView amount=(TextView) convertView.findViewById(R.id.list_payment_amount);
            TextView payment_type=(TextView) convertView.findViewById(R.id.list_payment_type);
            final ImageView cancel=(ImageView) convertView.findViewById(R.id.list_payment_cancel);

            // A null patient name marks a single payment entry; its name slot shows the payment
            // date instead.
            if(payments.get(position).getP_name()==null)
            {
                DateFormat d1 = new DateFormat();
                name.setText(d1.format(payments.get(position).getPayment_date()));
                cancel.setVisibility(View.VISIBLE);
                payment_type.setVisibility(View.VISIBLE);
                payment_type.setText(payments.get(position).getPayment_mode());
                // The underline covers the whole mode string, from index 0 to its length, marking
                // it as tappable; a tap opens the detail dialog wired below. This styled text
                // replaces the plain text set just above.
                SpannableString content = new SpannableString(payments.get(position).getPayment_mode());
                content.setSpan(new UnderlineSpan(), 0, payments.get(position).getPayment_mode().length(), 0);
                payment_type.setText(content);
                // Users with no stored usertype count as "D" and keep the icon here.
                if (PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("A"))
                {
                    cancel.setVisibility(View.GONE);
                }
                else
                {
                    cancel.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Summary rows show the patient name and amount only; the mode and cancel views
                // are hidden.
                name.setText(payments.get(position).getP_name());
                cancel.setVisibility(View.GONE);
                payment_type.setVisibility(View.GONE);
            }
            // This access check runs last for every payment row, so for those rows it alone
            // decides whether the cancel icon is visible, whatever the usertype branch above set;
            // patient summary rows never show it. The user id is read from preferences again here
            // instead of being taken from the field.
            DBHelper db = new DBHelper(activity);
            // Because of the short-circuit &&, summary rows never reach the getUserAccess lookup.
            // The delete flag is compared ignoring case, so "Y" and "y" both show the icon.
            if (payments.get(position).getP_name() == null && db.getUserAccess(PrefsU_Id.getString("U_Id", ""),"activity", "", "payment").getAccess_delete().equalsIgnoreCase("y"))
            {
                cancel.setVisibility(View.VISIBLE);
            }
            else
            {
                cancel.setVisibility(View.GONE);
            }
            // The amount string must be a plain integer: "1500" becomes Now.numberformat(1500). A
            // value like "1500.50" or "" throws NumberFormatException, which the outer catch logs,
            // and none of the listeners below are attached for that row.
            amount.setText(Now.numberformat(Integer.parseInt(payments.get(position).getAmount_paid())));



            // Clicks read the entry at click time through the captured position, not a copy taken
            // when the row was built.
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // A payment can only be deleted while no bill refers to it
                        if (TextUtils.isEmpty(payments.get(position).getBill_no())) {
                            // The id and amount are trimmed before use here. The amount goes
                            // through the same Now.numberformat formatting as the row display.
                            PatientPaymentReport.delete_payment(payments.get(position).getId().trim(), activity, Now.numberformat(Integer.parseInt(payments.get(position).getAmount_paid().trim())));
                        } else {

                            // Blank title; both buttons run the same dismiss code, and nothing in
                            // this dialog can delete the payment.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("");
                            builder.setMessage("Can not delete payment following bills are generated for this payment.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {

                                        builder.create().dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {

                                        builder.create().dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Opens the detail dialog. The same dialog-building code is repeated in the amount and
            // payment-type handlers, so a change to the dialog's content has to be made in all
            // three.
            name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // A fresh dialog is built on each click. It has no title and a transparent
                        // window background, so only the popup_payment_report layout's own drawing
                        // shows.
                        final Dialog dialog = new Dialog(activity,
                                android.R.style.Theme_DeviceDefault_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.popup_payment_report);

                        final TextView tv_clinic_name = (TextView) dialog
                                .findViewById(R.id.tv_clinic_name);
                        final TextView tv_doc_name = (TextView) dialog
                                .findViewById(R.id.tv_doc_name);
                        final TextView paidby = (TextView) dialog
                                .findViewById(R.id.popup_payment_paidby);
                        final TextView chequeno = (TextView) dialog
                                .findViewById(R.id.popup_payment_chequeno);
                        final TextView chequebank = (TextView) dialog
                                .findViewById(R.id.popup_payment_chequebank);

                        tv_clinic_name
                                .setText(payments.get(position).getClinic_name());
                        tv_doc_name
                                .setText(payments.get(position).getDoctor_name());
                        // The mode is matched ignoring case. The amount is the raw string, not the
                        // formatted one. Example: symbol "$", amount "500" and mode "cash" give
                        // "$500/- paid by Cash"; with no stored symbol the text starts at "500".
                        if (payments.get(position).getPayment_mode().equalsIgnoreCase("Cash")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Cash");
                        } else if (payments.get(position).getPayment_mode()
                                .equalsIgnoreCase("Online")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Online");
                        } else if (payments.get(position).getPayment_mode()
                                .equalsIgnoreCase("Card")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Card");
                        } else {

                            // Any mode other than Cash, Online or Card, including an unknown one,
                            // is shown as a cheque, and only this branch fills the cheque number
                            // and bank views.
                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Cheque");

                            StringBuilder text = new StringBuilder();
                            // Records whether a number was written, so the date gets a separator
                            // only then.
                            String chequnono = "false";
                            // A cheque number of "0" counts as none. Number "1234" with a date
                            // gives "Cheque No.: 1234,  Date: " followed by the date. Number "0"
                            // with a date gives only "Date: " and the date. If neither is set, the
                            // text is empty.
                            if (!payments.get(position).getCheque_no()
                                    .equalsIgnoreCase("0")) {
                                chequnono = "true";

                                text.append("Cheque No.: "
                                        + payments.get(position).getCheque_no()
                                        .toString());
                            }
                            // Empty dates and the all-zero "00-00-0000" are both treated as no
                            // date.
                            if (!TextUtils.isEmpty(payments.get(position).getCheque_date())
                                    && !payments.get(position)
                                    .getCheque_date()
                                    .equalsIgnoreCase("00-00-0000")) {
                                if (chequnono.equalsIgnoreCase("true")) {

                                    text.append(",  Date: "
                                            + payments.get(position).getCheque_date()
                                            .toString());
                                } else {

                                    text.append("Date: "
                                            + payments.get(position).getCheque_date()
                                            .toString());
                                }
                            }

                            chequeno.setText(text.toString());

                            // With no branch, the bank view keeps whatever text the layout gives
                            // it.
                            if (!TextUtils.isEmpty(payments.get(position).getBank_branch())) {
                                chequebank.setText("Bank: "
                                        + payments.get(position).getBank_branch());
                            }
                        }

                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the amount opens the same detail dialog as tapping the name.
            amount.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        final Dialog dialog = new Dialog(activity,
                                android.R.style.Theme_DeviceDefault_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.popup_payment_report);

                        final TextView tv_clinic_name = (TextView) dialog
                                .findViewById(R.id.tv_clinic_name);
                        final TextView tv_doc_name = (TextView) dialog
                                .findViewById(R.id.tv_doc_name);
                        final TextView paidby = (TextView) dialog
                                .findViewById(R.id.popup_payment_paidby);
                        final TextView chequeno = (TextView) dialog
                                .findViewById(R.id.popup_payment_chequeno);
                        final TextView chequebank = (TextView) dialog
                                .findViewById(R.id.popup_payment_chequebank);

                        tv_clinic_name
                                .setText(payments.get(position).getClinic_name());
                        tv_doc_name
                                .setText(payments.get(position).getDoctor_name());
                        if (payments.get(position).getPayment_mode().equalsIgnoreCase("Cash")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Cash");
                        } else if (payments.get(position).getPayment_mode()
                                .equalsIgnoreCase("Online")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Online");
                        } else if (payments.get(position).getPayment_mode()
                                .equalsIgnoreCase("Card")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Card");
                        } else {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Cheque");

                            StringBuilder text = new StringBuilder();
                            String chequnono = "false";
                            if (!payments.get(position).getCheque_no()
                                    .equalsIgnoreCase("0")) {
                                chequnono = "true";

                                text.append("Cheque No.: "
                                        + payments.get(position).getCheque_no()
                                        .toString());
                            }
                            if (!TextUtils.isEmpty(payments.get(position).getCheque_date())
                                    && !payments.get(position)
                                    .getCheque_date()
                                    .equalsIgnoreCase("00-00-0000")) {
                                if (chequnono.equalsIgnoreCase("true")) {

                                    text.append(",  Date: "
                                            + payments.get(position).getCheque_date()
                                            .toString());
                                } else {

                                    text.append("Date: "
                                            + payments.get(position).getCheque_date()
                                            .toString());
                                }
                            }

                            chequeno.setText(text.toString());

                            if (!TextUtils.isEmpty(payments.get(position).getBank_branch())) {
                                chequebank.setText("Bank: "
                                        + payments.get(position).getBank_branch());
                            }
                        }

                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Tapping the mode opens the same detail dialog; this view is only visible on single
            // payment rows.
            payment_type.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        final Dialog dialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.popup_payment_report);

                        final TextView tv_clinic_name = (TextView) dialog.findViewById(R.id.tv_clinic_name);
                        final TextView tv_doc_name = (TextView) dialog.findViewById(R.id.tv_doc_name);
                        final TextView paidby = (TextView) dialog.findViewById(R.id.popup_payment_paidby);
                        final TextView chequeno = (TextView) dialog.findViewById(R.id.popup_payment_chequeno);
                        final TextView chequebank = (TextView) dialog.findViewById(R.id.popup_payment_chequebank);

                        tv_clinic_name.setText(payments.get(position).getClinic_name());
                        tv_doc_name.setText(payments.get(position).getDoctor_name());
                        if (payments.get(position).getPayment_mode().equalsIgnoreCase("Cash")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Cash");
                        } else if (payments.get(position).getPayment_mode()
                                .equalsIgnoreCase("Online")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Online");
                        }
                        else if (payments.get(position).getPayment_mode()
                                .equalsIgnoreCase("Card")) {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Card");
                        }
                        else
                        {

                            paidby.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + payments.get(position).getAmount_paid()
                                    + "/- paid by Cheque");

                            StringBuilder text = new StringBuilder();
                            String chequnono = "false";
                            if (!payments.get(position).getCheque_no()
                                    .equalsIgnoreCase("0")) {
                                chequnono = "true";

                                text.append("Cheque No.: "
                                        + payments.get(position).getCheque_no()
                                        .toString());
                            }
                            if (!TextUtils.isEmpty(payments.get(position).getCheque_date())
                                    && !payments.get(position).getCheque_date()
                                    .equalsIgnoreCase("00-00-0000")) {
                                if (chequnono.equalsIgnoreCase("true")) {

                                    text.append(",  Date: "
                                            + payments.get(position).getCheque_date()
                                            .toString());
                                } else {

                                    text.append("Date: "
                                            + payments.get(position).getCheque_date()
                                            .toString());
                                }
                            }

                            chequeno.setText(text.toString());

                            if (!TextUtils.isEmpty(payments.get(position).getBank_branch())) {
                                chequebank.setText("Bank: "
                                        + payments.get(position).getBank_branch());
                            }
                        }

                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e){
            // Any failure while building the row or attaching listeners is logged under getView().
            Global_Variable_Methods.inserterror(activity,userId,e,"PatientPaymentReportAdapter","getView()","None");
        }
        return convertView;
    }
}
