/*
 * Shows a visit's attachments as a grid of thumbnails with captions and a delete icon. The rows
 * read their data from static lists on Visit_Details at the row's position, while this adapter's
 * own list only sets the row count. Tapping a thumbnail hides the visit layout, shows the
 * full-image view and fetches the full-size picture on a background task. Tapping the delete icon
 * checks a local permission, asks for confirmation and sends a delete request. It then drops that
 * index from every parallel list and installs a new adapter on the grid.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewCustomGrid extends BaseAdapter {
	
	/**
	 * An Activity rather than a plain Context, since it also has to host the confirmation dialog
	 * and the toast.
	 */
	private Activity mContext;
    /**
     * Only drives getCount and getItem; rows read the Visit_Details lists at the same index, so
     * those lists are expected to hold at least as many entries as this one.
     */
    List<String> str;
    /**
     * Holds the position of the last tapped thumbnail.
     */
    int count=0;
	/**
	 * User id from the "U_Id" key of "MyPrefs" (empty string if absent), passed along with every
	 * error report.
	 */
	String userId; private SharedPreferences PrefsU_Id;
	String pv_id;
	
	public NewCustomGrid(Activity c,ArrayList<String> arraylist_attach,String pv_id) {		
		try{
			mContext = c;
		    this.str=arraylist_attach;
		    this.pv_id = pv_id;
		    // Same preferences file and key that PatientApptList reads its user id from.
		    PrefsU_Id = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			userId = PrefsU_Id.getString("U_Id", "");
		}catch (Exception e) {
			Global_Variable_Methods.inserterror(mContext, userId, e, "NewCustomGrid", "NewCustomGrid()", "None");
		}
	}

	/**
	 * If str is null, the exception is logged and the count stays 0, so the grid shows nothing.
	 */
	public int getCount() {
		int loop=0;
	    try{
		    loop=str.size();
	    }catch (Exception e) {
			Global_Variable_Methods.inserterror(mContext, userId, e, "NewCustomGrid", "getCount()", "None");
		}
	    return loop;
	}

	/**
	 * An out-of-range position or null list logs the error and yields null.
	 */
	public Object getItem(int position) {
		Object obj=null;
		try{
			obj=str.get(position);
		}catch (Exception e) {
			Global_Variable_Methods.inserterror(mContext, userId, e, "NewCustomGrid", "getItem()", "None");
		}
		return obj;
	}

	/**
	 * Ids are just positions, so they shift whenever an attachment is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View grid=null;
		try
		{
		    LayoutInflater inflater = (LayoutInflater) mContext
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		    // Inflating, binding and wiring listeners all happen only in this branch.
		    if (convertView == null) {

		        grid = new View(mContext);
		        // Inflated with a null root, so the layout's own root parameters decide the cell
		        // size.
		        grid = inflater.inflate(R.layout.grid_single, null);
		        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
		        ImageView imageView = (ImageView)grid.findViewById(R.id.grid_image);
		        
		        ImageView imageView_cancel = (ImageView)grid.findViewById(R.id.grid_cancel);
		        imageView_cancel.setVisibility(View.VISIBLE);
		        
		        // A cached bitmap at this index is shown directly; a null entry means the
		        // thumbnail is loaded by Picasso from the URL in arraylist_imagename, with an
		        // animated placeholder until it arrives.
		        if (Visit_Details.arraylist_attach_bitmap.get(position) == null)
		        {
			        Picasso.with(mContext)
				      .load(Visit_Details.arraylist_imagename.get(position))
				      .placeholder(R.drawable.progress_animation)
				      .into(imageView);
		        }
		        else
		        {
		        	imageView.setImageBitmap(Visit_Details.arraylist_attach_bitmap.get(position));
			    }
		        
		        imageView.setOnClickListener(new View.OnClickListener() 
		        {
					@Override
					public void onClick(View v) {
						try{
							count = position;

							// Switches Visit_Details into full-image mode and swaps the visible
							// layouts before the download starts, so the empty image view appears
							// at once.
							Visit_Details.fullimage=1;
						   
		                    Visit_Details.li.setVisibility(View.GONE);
		                    
		                    Visit_Details.ll_buttons.setVisibility(View.GONE);
		                    Visit_Details.iv_imageview_visits.setVisibility(View.VISIBLE);
		                    
		                    // Uses arraylist_imagename_full, a separate list from the thumbnail
		                    // URLs, at the same index.
		                    new Set_Patient_Attachments(Visit_Details.arraylist_imagename_full.get(position)).execute();
						}catch (Exception e) {
							Global_Variable_Methods.inserterror(mContext, userId, e, "NewCustomGrid", "getView()", "None");
						}
					}
				});
		        
		        String img_name = Visit_Details.arraylist_imagename.get(position);
		        // Strips every occurrence of "V" plus the visit id; e.g. with pv_id "42",
		        // "V42scan.jpg" becomes "scan.jpg".
		        img_name = img_name.replace("V"+pv_id,"");
		        textView.setText(img_name);
				 
		        imageView_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							DBHelper myDb=new DBHelper(mContext);
							// Looks up the delete right for this user on "visit_attachment" in the
							// local database; only "y" (any case) lets the dialog open.
							String str_delete = myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "visit_attachment").getAccess_delete();							
							
							if(str_delete.equalsIgnoreCase("y"))
							{
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					       	 builder.setMessage("Do you want to delete this?");
	
					       	 builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
	
					        		 try{
										    
						        		 // The server delete is requested first, using this
						        		 // position's id, attachment and image name, while the
						        		 // entries are still in the lists.
						        		 Visit_Details.callImageUploadMethodNew(mContext, "delete", Visit_Details.arraylist_id.get(position), 
											 							  Visit_Details.visit_id, 
											 							  Visit_Details.arraylist_attach.get(position), 
											 							  Visit_Details.arraylist_imagename.get(position)); 
						            
						        		 // All five parallel lists lose the same index so they
						        		 // stay aligned, and the attachment count drops by one.
						        		 Visit_Details.arraylist_attach.remove(position);
						         		 Visit_Details.arraylist_attach_bitmap.remove(position);
						         		 Visit_Details.arraylist_imagename.remove(position);
						         		 Visit_Details.arraylist_imagename_full.remove(position);
						         		 Visit_Details.arraylist_id.remove(position);
						         		 Visit_Details.attach_count = Visit_Details.attach_count - 1;
						         		 
						         		 Visit_Details.imageFlag = "true";
						         		 
						        		 // A fresh adapter over the now shorter name list replaces
						        		 // the old one, so every row is rebuilt with renumbered
						        		 // positions.
						        		 Visit_Details.adapter1 = new NewCustomGrid(mContext, Visit_Details.arraylist_imagename,pv_id);
						        		 Visit_Details.gridview.setAdapter(Visit_Details.adapter1);
					        		 }catch (Exception e) {
									    // Failures here are only printed, not sent through
									    // inserterror.
									    e.printStackTrace();
									}
					           }
					       	 });
	
					       	 // Does nothing extra; the dialog dismisses itself on either button.
					       	 builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					        	   
					           }
					       	});
					       	 AlertDialog alert = builder.create();
					       	 alert.show();
							}
							else
							{
								Toast.makeText(mContext, "access denied", Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e) {
							Global_Variable_Methods.inserterror(mContext, userId, e, "NewCustomGrid", "getView()", "None");
						}
					}
				});
	
		    } else {
		        grid = (View) convertView;
		    }
		}catch (Exception e) {
			Global_Variable_Methods.inserterror(mContext, userId, e, "NewCustomGrid", "getView()", "None");
		}
		return grid;
	}
		  
	/**
	 * Downloads and decodes the full-size image off the UI thread and puts it into
	 * Visit_Details.iv_imageview_visits on the UI thread. An IOException or undecodable data
	 * leaves image null, which clears the view.
	 */
	public class Set_Patient_Attachments extends AsyncTask<String, Void, String> {
		Bitmap image = null;
		String path="";
		public Set_Patient_Attachments(String image_path)
		{
			path=image_path;
		}
        @Override
        protected void onPreExecute() {
        	
        }
        @Override
        protected String doInBackground(String... params) {
        	try {
        		URL url =new URL(path.trim());
     		    InputStream in = url.openStream();
     		    try {
     		        image = BitmapFactory.decodeStream(in);
     		    } finally {
     		        in.close();
     		    }
			} catch (IOException e) {
				System.out.println(e);
			}
		    // The result string is unused; the bitmap travels through the image field instead.
		    return "";
        } 

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	
        	try {
        		Visit_Details.iv_imageview_visits.setImageBitmap(image);
			} catch (Exception e) {
			    Crashlytics.logException(e);
				e.printStackTrace();
			}
        }
    }
}
