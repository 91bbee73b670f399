/*
 * Lets the user pick one or more patient groups and hands the picks back to the starting activity
 * as an activity result. bindViews reads the user and parent ids from preferences, parses the
 * comma-separated "selectedGroupIds" extra into selectedlist, adds a select-all header row and
 * posts a "select" request to group_update.php. sendData parses the group_list reply, pre-selects
 * the groups whose ids were passed in, and installs the inner SMSGroupAdapter. Row checkboxes and
 * the header checkbox edit the same outer fields (selectedGroups, selectedName, group_id_list,
 * mChecked). On submit, Validate rebuilds the result strings from selectedGroups and selectedName.
 */
package com.talsato.modules.sms_campaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.GroupPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SmsGroupList extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity {
    Button btn_submit;
    private CheckBox checkBox_header;
    ListView lv_groups;
    private SharedPreferences PrefsU_Id;
    String userId;
    /**
     * Name of the preferences file that holds "regId", which is sent as the "gcm" request field.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private String parentId;
    DBHelper myDb;
    private ImageView imageView;
    private TextView textView;
    private SMSGroupAdapter groupAdapter;
    private String selectedgroupids;
    /**
     * Ids taken from the incoming extra, without duplicates; sendData reads them only to
     * pre-select groups.
     */
    private ArrayList<String> selectedlist = new ArrayList<>();
    private View headerView;
    private TextView tv_header_name;
    private String selectedGroupIds;
    /**
     * selectedGroups and selectedName are filled together, each id alongside its group's name, so
     * Validate reads a name by the same index as its id.
     */
    ArrayList<String> selectedGroups = new ArrayList<String>();
    ArrayList<String> selectedName = new ArrayList<String>();
    /**
     * Ids whose rows getView shows as ticked; getView copies matching ids from selectedGroups into
     * it, and unticking a row removes that row's id.
     */
    private ArrayList<String> group_id_list = new ArrayList<String>();
    private String Id = "";
    /**
     * Maps a row position to true when that row is ticked; isAllValuesChecked reads it to decide
     * whether to tick the header.
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();
    /**
     * Stays at this text until a successful Validate replaces it.
     */
    private String selectedGroupName = "No Group Selected";
    private String selectedGroupNameComma = "";
    private ArrayList<String> selectedGroupNameArray = new ArrayList<String>();
    private ArrayList<String> selectedGroupIdArray = new ArrayList<String>();
    public static String URL1 = null;
    private String isFrom = "";

    List<GroupPojo> group_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sms_group_list);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "SmsGroupList", "onCreate()", "None");
        }
    }


    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Select Groups");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            myDb = new DBHelper(SmsGroupList.this);

            lv_groups = (ListView) findViewById(R.id.lv_groups);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);

            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");

            headerView = getLayoutInflater().inflate(R.layout.patient_list_view_header, lv_groups, false);
            checkBox_header = (CheckBox) headerView.findViewById(R.id.chkAll);
            tv_header_name = (TextView) headerView.findViewById(R.id.tv_header_name);
            tv_header_name.setText("Groups Name");

            // getExtras() must be non-null here; otherwise the exception is logged and
            // callGroupListMethod below is never reached, so no groups load.
            selectedGroupIds = getIntent().getExtras().getString("selectedGroupIds");
            isFrom = getIntent().getExtras().getString("isFrom");

            if (!TextUtils.isEmpty(selectedGroupIds)) {
                // For example, "3,7,3" gives selectedlist [3, 7], because repeated ids are
                // skipped.
                String[] list = selectedGroupIds.split(",");
                for (int i = 0; i < list.length; i++) {
                    if (!selectedlist.contains(list[i])) {
                        selectedlist.add(list[i]);
                    }
                }
            }

            checkBox_header.setOnClickListener(this);
            // The header sits above the adapter's rows, but adapter positions still start at 0 for
            // the first group.
            lv_groups.addHeaderView(headerView);
            callGroupListMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "SmsGroupList", "bindViews()()", "None");
        }
    }

    private void callGroupListMethod() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("doc_id", userId);
            map.put("doc_parent_id", parentId);
            map.put("version", Global_Variable_Methods.version);
            map.put("source", "mobile");
            map.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getString("regId", ""));

            // sendData acts only on the label "select", which is the label passed here.
            GetResponseFromAPI reponseFromAPI = new GetResponseFromAPI(this, "group_update.php", map,
                    "select", true);
            reponseFromAPI.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The logo or title goes back to Home and closes this screen without setting a result.
        if (v == imageView || v == textView) {
            Intent intent = new Intent(SmsGroupList.this, Home.class);
            startActivity(intent);
            finish();
        }


        if (v == btn_submit) {

            if (Validate()) {
                // The launch intent is reused as the result, so it keeps its original extras and
                // only "selectedGroupIds" and the new keys are overwritten.
                Intent intent = getIntent();
                intent.putExtra("selectedGroupIds", selectedGroupIds);
                intent.putExtra("selectedGroupName", selectedGroupName);
                intent.putExtra("selectedGroupNameComma", selectedGroupNameComma);
                intent.putExtra("selectedGroupIdArray", selectedGroupIdArray);
                intent.putExtra("selectedGroupNameArray", selectedGroupNameArray);
                setResult(Activity.RESULT_OK, intent);
                finish();


            } else {
                Toast.makeText(SmsGroupList.this, "Please select atleast one group", Toast.LENGTH_SHORT).show();
            }
        }
        // Ticking the header adds every loaded group to the selection state. Unticking it replaces
        // all selection state with empty collections. The rows then redraw, and getView ticks a
        // row only if its id ends up in group_id_list.
        if (v == checkBox_header) {
            if (checkBox_header.isChecked()) {
                for (int i = 0; i < group_list.size(); i++) {

                    String text = group_list.get(i).getGroup_id();
                    // Builds a comma-separated id string; for example, ids 4 and 9 give "4,9".
                    if (TextUtils.isEmpty(Id)) {
                        Id = Id + text;
                    } else {
                        Id = Id + "," + text;
                    }

                    // Id and name are added together, as a row tick adds them, so Validate reads
                    // them at the same index.
                    if (!selectedGroups.contains(group_list.get(i).getGroup_id())) {
                        selectedGroups.add(group_list.get(i).getGroup_id());
                        selectedName.add(group_list.get(i).getGroup_name());
                    }

                    if (!selectedGroupIdArray.contains(group_list.get(i).getGroup_id())) {
                        selectedGroupIdArray.add(i, group_list.get(i).getGroup_id());
                    }

                    if (!selectedGroupNameArray.contains(group_list.get(i).getGroup_name())) {
                        selectedGroupNameArray.add(group_list.get(i).getGroup_name());
                    }

                    // Marking every position true lets isAllValuesChecked report the whole list as
                    // ticked.
                    mChecked.put(i, checkBox_header.isChecked());
                }

            } else {
                // The adapter reads these outer fields directly rather than holding its own
                // copies, so replacing them here takes effect in the rows at once.
                Id = "";
                selectedGroups = new ArrayList<String>();
                selectedName = new ArrayList<String>();
                selectedGroupNameArray = new ArrayList<String>();
                selectedGroupIdArray = new ArrayList<String>();
                group_id_list = new ArrayList<String>();
                mChecked = new SparseBooleanArray();
            }
            groupAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Builds the result strings from the adapter's selection. It returns false when no non-empty
     * id is selected, or when the selection cannot be read (e.g. the list has not loaded).
     */
    private boolean Validate() {
        try {

            // Both getters return the activity's own lists, so this reads the same state that the
            // checkboxes edited.
            selectedGroups = groupAdapter.getSelectedGroupIds();
            selectedName = groupAdapter.getSelectedName();

            // Clearing these first keeps a repeated submit from appending to the previous result.
            selectedGroupIds = "";
            selectedGroupName = "";
            selectedGroupNameComma = "";

            selectedGroupNameArray = new ArrayList<String>();
            selectedGroupIdArray = new ArrayList<String>();

            for (int i = 0; i < selectedGroups.size(); i++) {

                // Empty ids are skipped, and the name at the same index is skipped with them.
                if (!TextUtils.isEmpty(selectedGroups.get(i))) {
                    String id = selectedGroups.get(i);

                    // An id or name that already appears is not added twice to the arrays sent
                    // back.
                    if (!selectedGroupIdArray.contains(id)) {
                        selectedGroupIdArray.add(id);
                    }

                    if (!selectedGroupNameArray.contains(selectedName.get(i))) {
                        selectedGroupNameArray.add(selectedName.get(i));
                    }

                    // For example, ids [5, 8] with names ["A", "B"] give "5,8", "A,B" and "A" then
                    // a newline then "B", with any backtick in a name turned into an apostrophe.
                    if (TextUtils.isEmpty(selectedGroupIds)) {
                        selectedGroupIds = selectedGroupIds + id;
                        selectedGroupNameComma = selectedGroupNameComma + selectedName.get(i).replace("`", "'");
                        selectedGroupName = selectedGroupName + selectedName.get(i).replace("`", "'");
                    } else {
                        selectedGroupIds = selectedGroupIds + "," + id;
                        selectedGroupNameComma = selectedGroupNameComma + "," + selectedName.get(i).replace("`", "'");
                        selectedGroupName = selectedGroupName + "\n" + selectedName.get(i).replace("`", "'");
                    }
                }

            }

            // False when no non-empty id was found, which makes onClick show the toast instead of
            // returning.
            if (TextUtils.isEmpty(selectedGroupIds)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void sendData(String response, String lableType) {
        try {
            // The reply must be JSON with "resp_status" and "resp_message"; a missing key throws
            // and is logged with "yes".
            JSONObject json = new JSONObject(response);
            String res = json.getString("resp_status");
            // The value is discarded; the call only sends a reply without "resp_message" into the
            // catch.
            json.getString("resp_message");

            // Only status "1" on the "select" label rebuilds the list; any other reply leaves the
            // screen as it was.
            if (res.equalsIgnoreCase("1") && lableType.equalsIgnoreCase("select")) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<GroupPojo>>() {
                }.getType();
                group_list = gson.fromJson(json.getJSONArray("group_list").toString(), type);

                selectedGroups = new ArrayList<String>();
                selectedName = new ArrayList<String>();

                // For example, with selectedlist [3, 7] and loaded ids 7 and 5, selectedGroups
                // becomes [7] with group 7's name. The contains guard keeps one entry per id.
                for (int i = 0; i <= group_list.size() - 1; i++) {
                    if (selectedlist != null && selectedlist.size() > 0) {
                        for (int j = 0; j < selectedlist.size(); j++) {
                            if (selectedlist.contains(group_list.get(i).getGroup_id())) {
                                if (!selectedGroups.contains(group_list.get(i).getGroup_id())) {
                                    selectedGroups.add(group_list.get(i).getGroup_id());
                                    selectedName.add(group_list.get(i).getGroup_name());
                                }
                            }
                        }
                    }
                }
                // A new adapter is built on every successful reply and bound to the list.
                groupAdapter = new SMSGroupAdapter(SmsGroupList.this, group_list);
                lv_groups.setAdapter(groupAdapter);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "SmsGroupList", "sendData()", "yes");
        }
    }


    /**
     * Non-static, so it reads and changes the activity's selection fields rather than keeping its
     * own.
     */
    public class SMSGroupAdapter extends BaseAdapter {

        Activity con;
        List<GroupPojo> group_list;
        private SharedPreferences PrefsU_Id;
        String userId;

        public SMSGroupAdapter(Activity a, List<GroupPojo> group_list) {
            this.con = a;
            this.group_list = group_list;
            // Preferences are read here only to get the user id for error logging.
            PrefsU_Id = a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
        }

        public int getCount() {
            int count = 0;

            try {
                count = group_list.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "SMSGroupAdapter", "getCount()", "None");
            }

            return count;
        }

        public Object getItem(int position) {
            Object object = null;

            try {
                object = group_list.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "SMSGroupAdapter", "getItem()", "None");
            }

            return object;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View row, ViewGroup parent) {
            try {
                ViewHolder holder;
                // Views are reused through the tag, so each bind must reset visibility, listener
                // and checked state for the current position.
                if (row == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    row = inflater.inflate(R.layout.list_sms_group, null);
                    holder.name = (TextView) row.findViewById(R.id.group_name);
                    holder.patient_count = (TextView) row.findViewById(R.id.patient_count);
                    holder.chkbx_sms_group = (CheckBox) row.findViewById(R.id.chkbx_sms_group);
                    row.setTag(holder);
                } else {
                    holder = (ViewHolder) row.getTag();
                }

                holder.name.setText(group_list.get(position).getGroup_name());
                holder.patient_count.setText("(" + group_list.get(position).getPatient_count() + " members)");

                // A group with "0" members has no checkbox, but only when the screen was opened
                // with isFrom "sms"; a null isFrom throws and is logged.
                if (group_list.get(position).getPatient_count().equalsIgnoreCase("0") && isFrom.equalsIgnoreCase("sms")) {
                    holder.chkbx_sms_group.setVisibility(View.GONE);
                } else {
                    holder.chkbx_sms_group.setVisibility(View.VISIBLE);
                }

                // Setting a new listener on each bind replaces the one from the row's earlier
                // position. Because it is set before the checked state is restored below, that
                // restore also runs this listener for this position whenever the state changes.
                holder.chkbx_sms_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        try {
                            if (isChecked) {
                                // The id and its name are added together so they stay at matching
                                // indexes.
                                if (!selectedGroups.contains(group_list.get(position).getGroup_id())) {
                                    selectedGroups.add(group_list.get(position).getGroup_id());
                                    selectedName.add(group_list.get(position).getGroup_name());
                                }

                                if (!selectedGroupNameArray.contains(group_list.get(position).getGroup_name())) {
                                    selectedGroupNameArray.add(group_list.get(position).getGroup_name());
                                }
                                mChecked.put(position, isChecked);

                                // The header is ticked only once every position has a true entry
                                // in mChecked.
                                if (isAllValuesChecked() && checkBox_header != null) {
                                    checkBox_header.setChecked(isChecked);
                                }
                            } else {
                                // Removing the id from group_id_list as well stops the next
                                // getView from ticking this row again.
                                if (selectedGroups.contains(group_list.get(position).getGroup_id())) {
                                    selectedGroups.remove(group_list.get(position).getGroup_id());
                                    selectedName.remove(group_list.get(position).getGroup_name());
                                }

                                if (selectedGroupNameArray.contains(group_list.get(position).getGroup_name())) {
                                    selectedGroupNameArray.remove(group_list.get(position).getGroup_name());
                                }
                                if (group_id_list != null && group_id_list.size() > 0) {
                                    if (group_id_list.contains(group_list.get(position).getGroup_id())) {
                                        group_id_list.remove(group_list.get(position).getGroup_id());
                                    }
                                }
                                mChecked.delete(position);

                                // setChecked does not fire the header's click listener, so this
                                // only clears the header tick and leaves the other selections
                                // alone.
                                if (checkBox_header != null) {
                                    checkBox_header.setChecked(isChecked);
                                }
                            }
                            notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Copies each selected id that matches a loaded group into group_id_list. For
                // example, if selectedGroups is [7] and group 7 is loaded, group 7's row shows
                // ticked.
                for (int j = 0; j < selectedGroups.size(); j++) {

                    if (!TextUtils.isEmpty(selectedGroups.get(j))) {

                        String abc = selectedGroups.get(j);


                        for (int k = 0; k < group_list.size(); k++) {
                            if (group_list.get(k).getGroup_id().equalsIgnoreCase(abc)) {

                                if (!group_id_list.contains(abc)) {
                                    group_id_list.add(group_list.get(k).getGroup_id());
                                }
                            }
                        }
                    }
                }

                holder.chkbx_sms_group.setChecked(group_id_list.contains(group_list.get(position).getGroup_id()));
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "SMSGroupAdapter", "getView()", "None");
            }
            return row;
        }

        /**
         * Returns the live list, so Validate sees every change made by the checkboxes.
         */
        ArrayList<String> getSelectedGroupIds() {
            return selectedGroups;
        }

        ArrayList<String> getSelectedName() {
            return selectedName;
        }

        /**
         * Returns true for an empty list. Positions with no entry in mChecked read as false, so
         * with 3 groups and only positions 0 and 2 ticked the result is false.
         */
        boolean isAllValuesChecked() {
            try {
                for (int i = 0; i < group_list.size(); i++) {
                    if (!mChecked.get(i)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "SmsPatientList", "isAllValueChecked()", "None");
            }
            return true;
        }

        /**
         * Holds one row's views so a reused row skips repeated findViewById lookups.
         */
        public class ViewHolder {
            TextView name, patient_count;
            CheckBox chkbx_sms_group;
        }
    }
}
