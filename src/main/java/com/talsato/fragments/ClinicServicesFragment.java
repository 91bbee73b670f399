/*
 * Shows and edits the list of services offered by one clinic, backed by the clinic_services.php
 * endpoint. readBundle takes the clinic id and edit flag from the fragment arguments, and
 * bindViews connects the service text box, the list and the Add, Delete and Clear buttons to this
 * fragment; becoming visible then sends a "select" request. Every successful response comes back
 * through sendData, which rebuilds both the autocomplete suggestions from the full service
 * catalogue and the list of services already attached to the clinic. Typing in the box filters the
 * catalogue through getFilter, and tapping a listed service switches Add into Update mode,
 * remembering that service's id for update or delete.
 */
package com.talsato.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicUpdateNew;
import com.talsato.adapter.ClinicServiceAdapter;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicServicePojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own API callback (sendData), button and list listener, and filter source, so all
 * request results and user events are handled on this one object.
 */
public class ClinicServicesFragment extends Fragment implements OnDataSendToActivity,View.OnClickListener,
        AdapterView.OnItemClickListener,Filterable
{
    LinearLayout ll_clinic;
    LinearLayout linear2;
    public static final String Image = "Image";
    /**
     * Static, so the value is shared by every instance; whichever bundle readBundle read last
     * decides the clinic sent with each request.
     */
    public static String clinic_id;
    /**
     * Empty until a list row is tapped in onItemClick; after that it is sent as the target of
     * update and delete requests.
     */
    private String service_id = "",isEdit;

    private ImageView iv_clinicimage;
    private String imageName=null;
    File image;
    private File outPutFile = null;

    private static final int CAMERA_IMAGE_REQUEST =1;

    /**
     * Name of the preference file whose "regId" entry is sent as the "gcm" parameter with add,
     * update and delete requests.
     */
    private static final String PREFERENCES="com.google.android.gcm";

    static int Count;

    private Uri mImageCaptureUri;

    private SharedPreferences PrefsU_Id;

    private  String parentId;
    String userId;
    final int PIC_CROP=145;

    public static String URL1=null;
    private static String root = null;
    private static String imageFolderPath = null;

    public String optionfortime;
    String ba1;
    String clinicpictures1;
    String clinicpictures2;
    String clinicpictures3;
    String clinicpictures4;
    String clinicpictures5;
    ImageView dimg1;
    ImageView dimg2;
    ImageView dimg3;
    ImageView dimg4;
    ImageView dimg5;
    ImageView img;
    ImageView img2;
    ImageView img3;
    ImageView img4;
    ImageView img5;
    String s = null;
    int i = 0;
    String flag1 = "none";
    String treatid = "none";

    AutoCompleteTextView et_service;
    Button btn_add;
    Button btn_delete, btn_clear;
    ListView lv_services;

    ArrayAdapter<String> all_service_adapter;

    String[] services;

    /**
     * Builds a separate fragment carrying params as its arguments; the instance it is called on is
     * left unchanged.
     */
    public ClinicServicesFragment newInstance(Bundle params) {
        ClinicServicesFragment fragment = new ClinicServicesFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Keys that are missing leave the previous values in place, and because clinic_id is static it
     * can keep a value set by an earlier fragment.
     */
    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getString("isEdit");
            }
            if (bundle.containsKey("clinic_id")) {
                clinic_id = bundle.getString("clinic_id");
            }
        }
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_clinic__more__info, container, false);

        // Arguments are read when the view is created, so clinic_id reflects this fragment's
        // bundle only from this point on.
        readBundle(getArguments());
        bindViews(v);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The shared title view is set on every visibility change, including when the page becomes
        // hidden.
        ClinicUpdateNew.textView.setText("Services");
        // Reloads from the server each time the page becomes visible, so switching back to this
        // page always shows fresh data.
        if (isVisibleToUser) {
        callClinicServicesMethod();
        }
    }

    public void bindViews(View view)
    {
        try {
            ll_clinic = view.findViewById(R.id.ll_clinic);
            iv_clinicimage = view.findViewById(R.id.iv_clinicimage);

            // The user id prefers "U_Id" and falls back to "U_IdTemp"; if neither exists it
            // becomes an empty string and is still sent as doc_id.
            PrefsU_Id = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            if (PrefsU_Id.contains("U_Id"))
                userId = PrefsU_Id.getString("U_Id", "");
            else
                userId = PrefsU_Id.getString("U_IdTemp", "");

            parentId = PrefsU_Id.getString("ParentId", "");

            et_service = view.findViewById(R.id.et_service);
            // Each change to the text runs a fresh Filter from getFilter on the current text,
            // narrowing the suggestions offered by the dropdown.
            et_service.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    ClinicServicesFragment.this.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            lv_services = view.findViewById(R.id.lv_services);

            btn_add = view.findViewById(R.id.btn_add);
            btn_delete = view.findViewById(R.id.btn_delete);
            btn_clear = view.findViewById(R.id.btn_clear);

            // Clearing the transformation shows the labels exactly as set instead of the button
            // theme's all-caps form.
            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);

            lv_services.setOnItemClickListener(this);
            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);
        }
        catch (Exception e)
        {
            // Any failure while binding is reported through inserterror with the
            // "Clinic_More_Info" screen tag, leaving later views unbound.
            Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","bindViews()","None");
        }
    }

    /**
     * Sends doc_id, clinic_id and action "select"; the response is tagged "more_info" so sendData
     * performs a full refresh. Unlike add and delete, no connectivity check is made first.
     */
    public void callClinicServicesMethod()
    {
        try
        {
            HashMap<String,String> param = new HashMap<String,String>();
            param.put("doc_id",userId);
            param.put("clinic_id",clinic_id);
            param.put("action","select");

            GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(),this,"clinic_services.php",param,"more_info",true);
            getResponse.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Only checks that the text box holds something other than whitespace, flagging the box with
     * an error when it does not. If reading the box throws, the error is logged and true is
     * returned.
     */
    public boolean Validate()
    {
        try
        {
            if((et_service.getText().toString().trim().length()==0))
            {
                et_service.setError("Please enter service name.");
                return false;
            }
        }catch(Exception e){
            Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","Validate()","None");
        }
        return true;
    }
    /**
     * Does nothing unless resp_status is "1". The "more_info", "add" and "delete" tags all lead to
     * the same full refresh, because each response carries both the catalogue and the clinic's
     * services; the form is also reset to Add mode with Clear and Delete hidden.
     */
    @Override
    public void sendData(String str,String flag)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            Gson gson = new Gson();
            Type type;

            if(resp_status.equalsIgnoreCase("1"))
            {
                isLoaded = true;
                if(flag.equalsIgnoreCase("more_info") || flag.equalsIgnoreCase("add") || flag.equalsIgnoreCase("delete"))
                {
                    et_service.setText("");
                    btn_add.setText("Add");

                    btn_clear.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    // Both arrays hold the same item shape, so one list type decodes the catalogue
                    // and the clinic's services.
                    type = new TypeToken<List<ClinicServicePojo>>(){}.getType();

                    JSONArray all_service_list_json = jsonObject.getJSONArray("service_list");
                    JSONArray clinic_service_list_json = jsonObject.getJSONArray("clinic_service_list");

                    all_service_list = gson.fromJson(all_service_list_json.toString(),type);
                    clinic_service_list = gson.fromJson(clinic_service_list_json.toString(),type);
                    // Pointing orig at the new catalogue makes the next search run against the
                    // freshly loaded services.
                    orig = all_service_list;

                    if(all_service_list != null && all_service_list.size() > 0)
                    {
                        service_list = all_service_list;
                        // Names are copied in catalogue order, e.g. a catalogue of 3 services
                        // fills indices 0 to 2, which the dropdown adapter shows.
                        services = new String[all_service_list.size()];

                        for(int i = 0 ; i <= all_service_list.size() - 1 ; i++)
                        {
                            services[i] = all_service_list.get(i).getService_name();
                        }
                        all_service_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, services);

                        // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions
                        // appear from the first typed character.
                        et_service.setThreshold(0);
                        et_service.setAdapter(all_service_adapter);
                    }

                    // When the clinic has no services, an empty list still gets a fresh adapter,
                    // so rows from an earlier load disappear and onItemClick always indexes a real
                    // list.
                    if(clinic_service_list != null && clinic_service_list.size() > 0)
                    {
                        clinicServiceAdapter = new ClinicServiceAdapter(getActivity(), clinic_service_list);
                        lv_services.setAdapter(clinicServiceAdapter);
                    }
                    else
                    {
                        clinic_service_list = new ArrayList<ClinicServicePojo>();
                        clinicServiceAdapter = new ClinicServiceAdapter(getActivity(), clinic_service_list);
                        lv_services.setAdapter(clinicServiceAdapter);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","sendData()","yes");
        }
    }
    /**
     * service_list holds the suggestions currently offered, narrowed by the filter;
     * clinic_service_list holds the rows shown in lv_services and is what onItemClick indexes.
     */
    List<ClinicServicePojo> service_list,clinic_service_list;
    ClinicServiceAdapter clinicServiceAdapter;
    CheckBox dentalchart;
    TextView chart_text;
    @Override
    public void onClick(View view)
    {
        try
        {
            // Clear returns the form to Add mode; dentalchart is only unchecked when it has been
            // set.
            if(view==btn_clear)
            {
                et_service.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setVisibility(View.VISIBLE);
                btn_add.setText("Add");
                if (dentalchart != null)
                    dentalchart.setChecked(false);
            }
            if(view==btn_delete)
            {
                // Connectivity is checked before the confirmation dialog, so no dialog appears
                // while offline.
                if(Global_Variable_Methods.checkinternet(getActivity()))
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setMessage("Do you want to delete this service?")
                            .setPositiveButton("yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Validate runs after confirmation, so delete also needs
                                    // non-blank text in the box, normally the name filled in by
                                    // onItemClick; the server receives service_id as the target.
                                    if(Validate())
                                    {
                                        HashMap<String,String> param = new HashMap<String,String>();
                                        param.put("doc_id",userId);
                                        param.put("clinic_id",clinic_id);
                                        param.put("service_id",service_id);
                                        param.put("action","delete");
                                        // The stored registration id is sent, or an empty string
                                        // when none is saved.
                                        param.put("gcm",getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));

                                        // Tagged "delete", so a successful reply refreshes both
                                        // lists and puts the form back in Add mode.
                                        GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(),ClinicServicesFragment.this,"clinic_services.php",param,"delete",true);
                                        getResponse.execute();
                                    }
                                }
                            })
                            .setNegativeButton("no", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {

                                }
                            });
                    builder.create().show();
                }
                else
                {
                    Toast.makeText(getActivity(),"Please check internet connection...",Toast.LENGTH_SHORT).show();
                }
            }
            // The same button both adds and updates; its label, switched to "Update" by
            // onItemClick, picks the action below.
            if(view == btn_add)
            {
                if(Global_Variable_Methods.checkinternet(getActivity()))
                {
                    if(Validate())
                    {
                        HashMap<String,String> param = new HashMap<String,String>();
                        param.put("doc_id",userId);
                        param.put("clinic_id",clinic_id);
                        param.put("service_name",et_service.getText().toString().trim());

                        // Label "Add" sends action "add" with the trimmed name; any other label
                        // sends "update" plus the remembered service_id. Both are tagged "add", so
                        // either reply leads to the same full refresh.
                        if(btn_add.getText().toString().equalsIgnoreCase("Add"))
                            param.put("action","add");
                        else
                        {
                            param.put("action","update");
                            param.put("service_id",service_id);
                        }
                        param.put("version", Global_Variable_Methods.version);
                        param.put("source", "mobile");

                        param.put("gcm",getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));

                        GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(),ClinicServicesFragment.this,"clinic_services.php",param,"add",true);
                        getResponse.execute();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"Please check internet connection...",Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch(Exception e)
        {
            Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","onClick()","None");
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        try
        {
            // Position indexes clinic_service_list directly, which is the list the row adapter was
            // built from; the space appended after the name is removed by trim before the name is
            // sent.
            et_service.setText(clinic_service_list.get(position).getService_name() + " ");
            service_id =  clinic_service_list.get(position).getId();

            btn_delete.setVisibility(View.VISIBLE);
            btn_clear.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            btn_add.setText("Update");
        }catch(Exception e){
            Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","onItemClick()","None");
        }
    }
    List<ClinicServicePojo> all_service_list;
    List<ClinicServicePojo> orig;
    private boolean isLoaded = false;
    /**
     * A new Filter is built on every call. performFiltering keeps catalogue entries whose name
     * contains the typed text ignoring case, e.g. "clean" matches "Teeth Cleaning"; publishResults
     * then rebuilds the dropdown from those matches. Android runs filtering on a worker thread and
     * publishes results on the UI thread.
     */
    @Override
    public Filter getFilter() {
        final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults oReturn = new FilterResults();
                List<ClinicServicePojo> results = new ArrayList<>();
                try
                {
                    // orig is captured from service_list when unset, and each reload in sendData
                    // replaces it. Every later search runs against that list, not against the
                    // narrowed results.
                    if (orig == null)
                        orig = service_list;
                    // With a null constraint no values are set, so publishResults gets null values
                    // and its failure is caught and logged.
                    if (constraint != null)
                    {
                        if (orig != null && orig.size() > 0) {
                            for (final ClinicServicePojo g : orig) {
                                if (g.getService_name().toLowerCase()
                                        .contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }


                        oReturn.values = results;
                    }
                }
                catch(Exception e)
                {
                    Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","Filter()","None");
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try
                {
                    // service_list is replaced by the matches only, while orig keeps the whole
                    // catalogue for the next search.
                    service_list = (ArrayList) results.values;
                    services = new String[service_list.size()];
                    for(int i = 0 ; i <= service_list.size() - 1 ; i++)
                    {
                        services[i] = service_list.get(i).getService_name();
                    }
                    // A new adapter is installed for each result, so the dropdown offers exactly
                    // the matched names, e.g. one entry for a single match.
                    all_service_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, services);
                    et_service.setThreshold(0);
                    et_service.setAdapter(all_service_adapter);
                }catch(Exception e){
                    Global_Variable_Methods.inserterror(getActivity(),userId,e,"Clinic_More_Info","publishResults()","None");
                }
            }
        };
        return filter;
    }
}
