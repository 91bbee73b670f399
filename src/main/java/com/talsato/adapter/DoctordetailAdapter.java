/*
 * Shows doctors as profile rows with name, practice category, clinic, date of birth, experience,
 * qualification and photo. The constructor stores the MyPrefs handle in the static
 * GCMIntentService.PrefsU_Id, replacing whatever that shared field held before. getView inflates a
 * new row for each call and fills it from the DoctorPojo at that position, loading the photo with
 * Picasso.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.GCMIntentService;
import com.talsato.R;
import com.talsato.pojo.DoctorPojo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DoctordetailAdapter extends BaseAdapter {
    Activity con;
    List<DoctorPojo> docList;
    private String userId;

    TextView doctor_name;
    TextView prac_category;
    TextView clinic_location;
    TextView expe;
    TextView quli;
    TextView age;
    ImageView iv_doc_search;

    public DoctordetailAdapter(Activity con, List<DoctorPojo> docList)
    {
        this.con=con;
        this.docList=docList;
        GCMIntentService.PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
        userId = GCMIntentService.PrefsU_Id.getString("U_Id", "");

    }
    @Override
    public int getCount() {
        // There is no guard here, so a null list throws instead of giving 0.
        return docList.size();
    }

    @Override
    public Object getItem(int i) {
        return docList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try{

            // Inflates against the parent without attaching, so the row takes its layout params
            // from the list; a fresh row each time means no values carry over from other doctors.
            view=con.getLayoutInflater().inflate(R.layout.doctordetail,viewGroup,false);

            // These widget fields are reassigned on every call, so after binding they point only
            // to the most recently built row.
            iv_doc_search = (ImageView) view.findViewById(R.id.iv_doc_search);
            doctor_name = (TextView) view.findViewById(R.id.doctor_name);
            prac_category = (TextView)view.findViewById(R.id.prac_category);
            clinic_location = (TextView)view.findViewById(R.id.clinic_location);
            expe = (TextView)view.findViewById(R.id.expe);
            quli = (TextView)view.findViewById(R.id.quli);
            age = (TextView)view.findViewById(R.id.age);

            // The title is joined to the first name with no space, so any separator has to be part
            // of the title value.
            doctor_name.setText(docList.get(i).getDoc_title()+docList.get(i).getDoc_First_Name()+" "+docList.get(i).getDoc_Last_Name());

            // With an empty Sto value only the specialization shows; otherwise the two are joined
            // by a comma, so A and B give "A,B".
            prac_category.setText(docList.get(i).getDoc_Sto().isEmpty()==true ? docList.get(i).getDoc_Specialization() : docList.get(i).getDoc_Specialization()
                    +","+docList.get(i).getDoc_Sto());
            clinic_location.setText(docList.get(i).getCli_name());

            age.setText(docList.get(i).getDoc_DOB());

            // Experience is shown only when it is neither "0" nor empty: "5" gives "5 Years Exp",
            // while "0" leaves the text as the layout has it.
            if(!docList.get(i).getDoc_Experience().equals("0") && !docList.get(i).getDoc_Experience().equals("")) {
                expe.setText(docList.get(i).getDoc_Experience()+" Years Exp");
            }
            quli.setText(docList.get(i).getDoc_Qualification());
            if(!docList.get(i).getImage_path().isEmpty()) {
                // Skips both memory and HTTP caching, so every bind fetches the image again; an
                // empty path leaves the layout's default image.
                Picasso.with(con).load(docList.get(i).getImage_path()).memoryPolicy(MemoryPolicy.NO_CACHE).
                        networkPolicy(NetworkPolicy.NO_CACHE).into(iv_doc_search);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
