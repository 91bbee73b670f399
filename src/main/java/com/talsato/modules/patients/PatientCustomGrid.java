/*
 * getView fills each cell from AddPatient's static lists. It shows a stored bitmap or, for server
 * attachments, loads the web path with Picasso, and it wires two listeners per cell. The delete
 * listener checks local delete access and asks for confirmation. It then calls the server, removes
 * the same position from all five lists and swaps in a new adapter over the shortened list. All of
 * AddPatient's lists must keep the same length and order for positions to line up.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for a patient's attachments in AddPatient, the patient twin of NewCustomGrid. The
 * count comes from the list passed in (AddPatient.arraylist_attach); each cell reads AddPatient's
 * other parallel lists at the same position. A tap enlarges the image over the form, the cross
 * deletes it on the server and from all five lists.
 */
public class PatientCustomGrid extends BaseAdapter {

    private Activity mContext;
    /**
     * The same list object that is passed in, so removals made through AddPatient change the count
     * here.
     */
    private List<String> str;
    /**
     * The form hidden while the enlarged image is shown.
     */
    private LinearLayout li;
    /**
     * Full-size view shown in place of the form.
     */
    private ImageView iv_full;

    public PatientCustomGrid(Activity c, ArrayList<String> arraylist_attach, LinearLayout li, ImageView iv_imageview_patient) {
        this.mContext = c;
        this.str = arraylist_attach;
        this.li = li;
        this.iv_full = iv_imageview_patient;
    }

    public int getCount() {
        // A null list shows an empty grid.
        return str == null ? 0 : str.size();
    }

    public Object getItem(int position) {
        return str.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        try {
            if (grid == null) {
                // Recycled cells are reused and only a new cell is inflated; the image and both
                // listeners are set again on every call.
                grid = mContext.getLayoutInflater().inflate(R.layout.grid_single_patient, parent, false);
            }
            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
            final Bitmap bitmap = AddPatient.arraylist_attach_bitmap.get(position);
            // Attachments loaded from the server have no bitmap, only their web path.
            if (bitmap == null) {
                Picasso.with(mContext).load(AddPatient.arraylist_imagename.get(position))
                        .placeholder(R.drawable.progress_animation).into(imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            String name = AddPatient.arraylist_imagename.get(position);
            ((TextView) grid.findViewById(R.id.grid_text)).setText(name.substring(name.lastIndexOf('/') + 1));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AddPatient.onBackPressed closes the enlarged image.
                    AddPatient.fullimage = 1;
                    li.setVisibility(View.GONE);
                    iv_full.setVisibility(View.VISIBLE);
                    if (bitmap == null) {
                        // Server attachments are enlarged from the separate full-size path list
                        // rather than the path used for the thumbnail.
                        Picasso.with(mContext).load(AddPatient.arraylist_imagename_full.get(position)).into(iv_full);
                    } else {
                        iv_full.setImageBitmap(bitmap);
                    }
                }
            });

            grid.findViewById(R.id.grid_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete access comes from the local access table entry for
                    // "patient_attachment" of the signed-in user.
                    String access = new DBHelper(mContext).getUserAccess(mContext.getSharedPreferences("MyPrefs", 0).getString("U_Id", ""),
                            "activity", "", "patient_attachment").getAccess_delete();
                    if (!access.equalsIgnoreCase("y")) {
                        Toast.makeText(mContext, "access denied", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AlertDialog.Builder(mContext).setMessage("Do you want to delete this?")
                            .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The server call reads the id, file and name at this
                                        // position before the lists are shortened.
                                        AddPatient.callImageUploadMethodNew(mContext, "delete", AddPatient.arraylist_id.get(position),
                                                AddPatient.patient_id, AddPatient.arraylist_attach.get(position), AddPatient.arraylist_imagename.get(position));
                                        // The same position is removed from all five lists so they
                                        // stay aligned.
                                        AddPatient.arraylist_attach.remove(position);
                                        AddPatient.arraylist_attach_bitmap.remove(position);
                                        AddPatient.arraylist_imagename.remove(position);
                                        AddPatient.arraylist_imagename_full.remove(position);
                                        AddPatient.arraylist_id.remove(position);
                                        // attach_count drops by one with each deletion.
                                        AddPatient.attach_count = AddPatient.attach_count - 1;
                                        // A fresh adapter rebuilds every cell, so listeners that
                                        // captured old positions are replaced with ones that match
                                        // the shortened lists.
                                        AddPatient.adapter = new PatientCustomGrid(mContext, AddPatient.arraylist_attach, li, iv_full);
                                        AddPatient.gridview.setAdapter(AddPatient.adapter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("no", null).show();
                }
            });
        } catch (Exception e) {
            // An error while binding a cell is logged with an empty user id, and the cell is
            // returned as far as it was filled.
            Global_Variable_Methods.inserterror(mContext, "", e, "PatientCustomGrid", "getView()", "None");
        }
        return grid;
    }
}
