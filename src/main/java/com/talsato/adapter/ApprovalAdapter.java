/*
 * Shows approval requests, each row with a message, an optional image and up to two action
 * buttons. Tapping a button sends the row's ref_id and type, the stored central_doc_id and the
 * fixed word "accept" or "decline" to GetResponseFromAPI under the "approval_update" tag. The
 * button labels come from the item, but the action word sent does not. The constructor stores the
 * preferences in the static GCMIntentService.PrefsU_Id, and callApprovalMethod reads
 * central_doc_id from that static field later.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.GCMIntentService;
import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ApprovalPojo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ApprovalAdapter extends BaseAdapter {
    /**
     * The view fields hold whichever row was bound last, because every getView reassigns them. The
     * listeners capture the index i, not these fields.
     */
    Activity con;
    TextView quli,prac_category;
    Button btn_accept, btn_decline;
    ImageView iv_doc_search;
    List<ApprovalPojo> approvaliLIst;
    TextView tv_message;
    private String userId
            ;

    public ApprovalAdapter(Activity con, List<ApprovalPojo> approvalList){
        this.con=con;
        approvaliLIst = approvalList;
        GCMIntentService.PrefsU_Id= con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userId = GCMIntentService.PrefsU_Id.getString("U_Id","");
    }

    @Override
    public int getCount() {
        return approvaliLIst.size();
    }

    @Override
    public Object getItem(int i) {
        return approvaliLIst.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            // A new row is inflated on every call and the recycled view is ignored, so no stale
            // state carries over between rows.
            view = con.getLayoutInflater().inflate(R.layout.list_item_approval, viewGroup, false);

            iv_doc_search=(ImageView) view.findViewById(R.id.iv_doc_search);
            tv_message=(TextView) view.findViewById(R.id.tv_message);
            btn_accept=(Button) view.findViewById(R.id.btn_accept);
            btn_decline=(Button) view.findViewById(R.id.btn_decline);

            btn_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callApprovalMethod(i, "decline");
                }
            });

            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callApprovalMethod(i, "accept");
                }
            });


            // Each "|" becomes a line break; "a|b" shows as two lines.
            tv_message.setText(approvaliLIst.get(i).getMessage().replace("|","\n"));

            btn_accept.setText(approvaliLIst.get(i).getAction1());

            btn_decline.setText(approvaliLIst.get(i).getAction2());

            // TextUtils.isEmpty is true for both null and "", so either hides the button and
            // leaves only the actions the item defines.
            if (TextUtils.isEmpty(approvaliLIst.get(i).getAction1())) {
                btn_accept.setVisibility(View.GONE);
            } else {
                btn_accept.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(approvaliLIst.get(i).getAction2())) {
                btn_decline.setVisibility(View.GONE);
            } else {
                btn_decline.setVisibility(View.VISIBLE);
            }

            // When the path is empty, no load starts and the image view keeps its layout default.
            // With both caches disabled, the image is fetched again on every bind.
            if(!approvaliLIst.get(i).getImage_path().isEmpty()){
                Picasso.with(con).load(approvaliLIst.get(i).getImage_path())
                        .placeholder(R.drawable.doc_placeholder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(iv_doc_search);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * position indexes approvaliLIst at click time, so the list must not shrink between binding
     * and the click.
     */
    private void callApprovalMethod(int position, String status) {
        try {
            if (Global_Variable_Methods.checkinternet(con)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("central_doc_id", GCMIntentService.PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
                param.put("ref_id", approvaliLIst.get(position).getRef_id());
                param.put("action",status);
                param.put("approval_type", approvaliLIst.get(position).getType());

                new GetResponseFromAPI(con, "approval_update.php", param, "approval_update", true).execute();
            } else { Toast.makeText(con, "Please check internet connection...", Toast.LENGTH_SHORT).show(); }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
