/*
 * Keeps a local SQLite copy of clinic, patient, doctor, treatment, medicine, appointment, language
 * and access-right data. It is built on SQLiteOpenHelper, so onCreate makes the schema and
 * onUpgrade throws it all away and makes it again. Writers either insert a single row and close
 * the connection, or load a list of pojos inside one transaction. Readers run parameterised
 * queries and copy each cursor row into a pojo or a string. Callers often pass clinic, appointment
 * or series ids as one comma-separated string; splitIds, placeholders and prepend turn that string
 * into a matching run of ? markers and bound arguments. Most methods catch every exception, print
 * it, log it to Crashlytics and then return a default such as true, an empty string or an empty
 * list.
 */
package com.talsato.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.pojo.UserAccessPojo;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One helper serves all tables in one database file. The connection it hands out is owned by the
 * helper; several insert methods close it, and the next getWritableDatabase or getReadableDatabase
 * call opens it again.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Used only by getUserAccess and getUserAccessTemp to read the "MyPrefs" SharedPreferences;
     * getPatientMobileNumber uses its own Context parameter instead.
     */
    Context context;
    private HashMap hp;

    /**
     * Every table below lives in this single file, so dropping tables here affects all of them
     * together.
     */
    public final static String DATABASE_NAME = "MyDBName.db";
    /**
     * These column names repeat the literals in the CREATE TABLE strings and queries below, which
     * spell the names inline. Renaming a column therefore means editing the SQL strings, not just
     * these constants.
     */
    public final static String CLINICS_COLUMN_CLINIC_LIST = "cliniclist";
    public final static String DOCTOR_COLUMN_DOC_LIST = "doclist";
    /**
     * Plan columns match the plans table that only deletePlan creates.
     */
    public final static String PLAN_COLUMN_PLAN_ID = "planid";
    public final static String PLAN_COLUMN_PLAN_NAME = "planname";
    public final static String PLAN_COLUMN_PLAN_AMOUNT = "planamount";
    public final static String PLAN_COLUMN_VALIDITY = "validity";
    /**
     * Patient columns match the patient_master schema created in onCreate, deletedatabase and
     * deletePatientAll.
     */
    public final static String PATIENT_COLUMN_P_ID = "p_id";
    public final static String PATIENT_COLUMN_P_NO = "p_no";
    public final static String PATIENT_COLUMN_P_NAME = "p_name";
    public final static String PATIENT_COLUMN_P_MOBILE_NO = "p_mobile_no";
    public final static String PATIENT_COLUMN_P_AGE = "p_age";
    public final static String PATIENT_COLUMN_P_GENDER = "p_gender";
    public final static String PATIENT_COLUMN_P_EMAIL_ID = "p_email_id";
    public final static String PATIENT_COLUMN_OUTSTANDING_AMT = "outstanding_amt";
    public final static String PATIENT_COLUMN_CURRENT_PATIENT = "current_patient";
    public final static String PATIENT_COLUMN_SET_CURRENT = "set_current";
    public final static String PATIENT_COLUMN_LAST_VISIT_DATE = "last_visit_date";
    /**
     * Medicine columns match medicine_master as created in onCreate, deletedatabase and
     * deleteMedicine.
     */
    public final static String MEDICINE_COLUMN_MED_ID = "med_id";
    public final static String MEDICINE_COLUMN_MEDICINE = "medicine";
    public final static String MEDICINE_COLUMN_DOSAGE = "dosage";
    public final static String MEDICINE_COLUMN_DOC_ID = "doc_id";
    public final static String MEDICINE_COLUMN_SOS = "sos";
    public final static String MEDICINE_COLUMN_DOSAGE_QTY = "dosage_qty";
    public final static String MEDICINE_COLUMN_DURATION = "duration";
    public final static String MEDICINE_COLUMN_REMARKS = "remarks";

    public DBHelper(Context context) {
        // Schema version 1 with the default cursor factory. Raising this number makes the helper
        // call onUpgrade, which drops every table and all cached rows.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. The same CREATE strings are repeated
        // in deletedatabase and in the per-table reset methods, so a schema change must be copied
        // to every place or the tables will differ depending on which path built them.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS clinics (docid integer , cliniclist text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS treatment_master (id integer primary key UNIQUE,doc_id integer,parent_doc_id integer,treatment_name text,amount text,dental_chart text,creation_date text,modified_date text,clinic_id integer,cli_name text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_access (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_access_temp (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
            // CREATE INDEX has no IF NOT EXISTS, so it succeeds only because the table it covers
            // was just created. Each index statement must stay after its table's CREATE.
            db.execSQL("CREATE INDEX treatment_master_idx ON treatment_master(clinic_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS patient_master (doc_id integer,p_id integer primary key UNIQUE,p_no text,p_name text,p_mobile_no text,p_age text,p_gender text,p_email_id text,clinic_id integer,outstanding_amt text,current_patient text,set_current text,last_visit_date text)");
            db.execSQL("CREATE INDEX patient_master_idx ON patient_master(clinic_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS medicine_master (med_id integer primary key UNIQUE,medicine text,dosage text,doc_id integer,sos text,duration text,dosage_qty text,remarks text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS appointment (id integer,app_id integer primary key UNIQUE,missed text,allow_missed text,series_id integer,doc_id integer,doc_first_name text,doc_last_name text,p_id integer,type text,p_name text, app_opd_location text,p_email_id text,p_mobile_no text,p_age text,p_gender text,parent_doc_id integer,vis_doc_name text,vis_doc_mob_nbr text, vis_doc_email text,vis_doc_id integer,app_cli_id integer,app_date text,app_remark text,app_status text,app_starttime text,app_endtime text,color_code text,clinic_color_code text,created_by integer,pv_id integer,repeat_type text,repeat_on text,ends_type text,ends_on text,summary text,updated text)");
            db.execSQL("CREATE INDEX appointment_idx ON appointment(app_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sub_doctors (doc_parent_id integer,central_doc_id integer,doc_id integer,doc_first_name text,doc_last_name text,doc_email text,doc_mobile text,doc_specialization text,access_sms_campaign text,access_accounts text,access_reports text,access_billing text,color_code text,clinic_id integer,visiting_doctor text,approved text)");
            db.execSQL("CREATE INDEX sub_doctors_idx ON sub_doctors(clinic_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS languages (doc_id integer,lang_id integer primary key UNIQUE,language text,lang_code text)");
        } catch (Exception e) {
            // All statements share one try, so the first one that throws skips every statement
            // after it, and those tables are left missing.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all local data rather than migrating it. contacts, doctors
        // and plans are dropped here but onCreate does not recreate them; deleteDoctors and
        // deletePlan create the latter two on demand.
        try {
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS clinics");
            db.execSQL("DROP TABLE IF EXISTS doctors");
            db.execSQL("DROP TABLE IF EXISTS treatment_master");
            db.execSQL("DROP TABLE IF EXISTS plans");
            db.execSQL("DROP TABLE IF EXISTS patient_master");
            db.execSQL("DROP TABLE IF EXISTS medicine_master");
            db.execSQL("DROP TABLE IF EXISTS appointment");
            db.execSQL("DROP TABLE IF EXISTS sub_doctors");
            db.execSQL("DROP TABLE IF EXISTS languages");
            db.execSQL("DROP TABLE IF EXISTS user_access");
            db.execSQL("DROP TABLE IF EXISTS user_access_temp");
            // Rebuilds the current schema on the same db handle passed in. Calling
            // getWritableDatabase here instead would re-enter the helper while it is still
            // opening.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Empties the appointment table by dropping and recreating it with the same column list and
     * index as onCreate. Any change to the appointment schema must be made here too.
     */
    public void createAppointmentTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Dropping the table also drops appointment_idx, which lets the plain CREATE INDEX
            // below succeed on a second call.
            db.execSQL("DROP TABLE IF EXISTS appointment");
            db.execSQL("CREATE TABLE IF NOT EXISTS appointment (id integer,app_id integer primary key UNIQUE,missed text,allow_missed text,series_id integer,doc_id integer,doc_first_name text,doc_last_name text,p_id integer,type text,p_name text, app_opd_location text,p_email_id text,p_mobile_no text,p_age text,p_gender text,parent_doc_id integer,vis_doc_name text,vis_doc_mob_nbr text, vis_doc_email text,vis_doc_id integer,app_cli_id integer,app_date text,app_remark text,app_status text,app_starttime text,app_endtime text,color_code text,clinic_color_code text,created_by integer,pv_id integer,repeat_type text,repeat_on text,ends_type text,ends_on text,summary text,updated text)");
            db.execSQL("CREATE INDEX appointment_idx ON appointment(app_id)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets sub_doctors to an empty table with its clinic_id index. The column list duplicates
     * the one in onCreate and deletedatabase.
     */
    public void createSubDoctorsTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS sub_doctors");
            db.execSQL("CREATE TABLE IF NOT EXISTS sub_doctors (doc_parent_id integer,central_doc_id integer,doc_id integer,doc_first_name text,doc_last_name text,doc_email text,doc_mobile text,doc_specialization text,access_sms_campaign text,access_accounts text,access_reports text,access_billing text,color_code text,clinic_id integer,visiting_doctor text,approved text)");
            db.execSQL("CREATE INDEX sub_doctors_idx ON sub_doctors(clinic_id)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets the languages table to empty. lang_id stays the primary key, so re-inserting the same
     * language ids after this call is accepted.
     */
    public void createLanguageTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS languages");
            db.execSQL("CREATE TABLE IF NOT EXISTS languages (doc_id integer,lang_id integer primary key UNIQUE,language text,lang_code text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets user_access to empty. Unlike most methods here, a failure is only printed and not
     * logged to Crashlytics.
     */
    public void createUserAccessTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS user_access");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_access (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets user_access_temp, the table read by getUserAccessTemp and filled by
     * insertUserAccessBulkTemp. Failures are only printed.
     */
    public void createUserAccessTableTemp() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS user_access_temp");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_access_temp (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops twelve table names and recreates nine: user_access, user_access_temp, clinics,
     * treatment_master, patient_master, medicine_master, appointment, sub_doctors and languages.
     * It returns true even when a statement threw part-way, because the exception is caught before
     * the return.
     */
    public boolean deletedatabase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS clinics");
            db.execSQL("DROP TABLE IF EXISTS doctors");
            db.execSQL("DROP TABLE IF EXISTS treatment_master");
            db.execSQL("DROP TABLE IF EXISTS plans");
            db.execSQL("DROP TABLE IF EXISTS patient_master");
            db.execSQL("DROP TABLE IF EXISTS medicine_master");
            db.execSQL("DROP TABLE IF EXISTS appointment");
            db.execSQL("DROP TABLE IF EXISTS sub_doctors");
            db.execSQL("DROP TABLE IF EXISTS languages");
            db.execSQL("DROP TABLE IF EXISTS user_access");
            db.execSQL("DROP TABLE IF EXISTS user_access_temp");

            // Recreation order differs from onCreate but the schemas are the same strings. The
            // three indexes are rebuilt because the DROP statements above removed them with their
            // tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS user_access (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_access_temp (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS clinics (docid integer , cliniclist text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS treatment_master (id integer primary key UNIQUE,doc_id integer,parent_doc_id integer,treatment_name text,amount text,dental_chart text,creation_date text,modified_date text,clinic_id integer,cli_name text)");
            db.execSQL("CREATE INDEX treatment_master_idx ON treatment_master(clinic_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS patient_master (doc_id integer,p_id integer primary key UNIQUE,p_no text,p_name text,p_mobile_no text,p_age text,p_gender text,p_email_id text,clinic_id integer,outstanding_amt text,current_patient text,set_current text,last_visit_date text)");
            db.execSQL("CREATE INDEX patient_master_idx ON patient_master(clinic_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS medicine_master (med_id integer primary key UNIQUE,medicine text,dosage text,doc_id integer,sos text,duration text,dosage_qty text,remarks text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS appointment (id integer,app_id integer primary key UNIQUE,missed text,allow_missed text,series_id integer,doc_id integer,doc_first_name text,doc_last_name text,p_id integer,type text,p_name text, app_opd_location text,p_email_id text,p_mobile_no text,p_age text,p_gender text,parent_doc_id integer,vis_doc_name text,vis_doc_mob_nbr text, vis_doc_email text,vis_doc_id integer,app_cli_id integer,app_date text,app_remark text,app_status text,app_starttime text,app_endtime text,color_code text,clinic_color_code text,created_by integer,pv_id integer,repeat_type text,repeat_on text,ends_type text,ends_on text,summary text,updated text)");
            db.execSQL("CREATE INDEX appointment_idx ON appointment(app_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sub_doctors (doc_parent_id integer,central_doc_id integer,doc_id integer,doc_first_name text,doc_last_name text,doc_email text,doc_mobile text,doc_specialization text,access_sms_campaign text,access_accounts text,access_reports text,access_billing text,color_code text,clinic_id integer,visiting_doctor text,approved text)");
            db.execSQL("CREATE INDEX sub_doctors_idx ON sub_doctors(clinic_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS languages (doc_id integer,lang_id integer primary key UNIQUE,language text,lang_code text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return true;
    }

    /**
     * Appends a row; clinics has no key, so repeated calls for the same docid add more rows.
     * getAllClinics then returns the cliniclist of the last row the cursor visits. Always returns
     * true.
     */
    public boolean insertClinic(String docid, String list) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("docid", docid);
            contentValues.put("cliniclist", list);
            db.insert("clinics", null, contentValues);
            // Closes the helper's connection after every single insert; the next call to this
            // helper reopens it.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Stores only id, names and clinic for a sub-doctor. Every other sub_doctors column, including
     * visiting_doctor and doc_parent_id, is left null. Always returns true.
     */
    public boolean insertSubDoctors(String doc_id, String doc_first_name, String doc_last_name, String clinic_id) {
        try {
            // A null or empty clinic becomes "0", which is the same default getSubDoctorsByClinic
            // substitutes, so such rows are found by an empty clinic filter.
            if (TextUtils.isEmpty(clinic_id)) {
                clinic_id = "0";
            }
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("doc_id", doc_id);
            contentValues.put("doc_first_name", doc_first_name);
            contentValues.put("doc_last_name", doc_last_name);
            contentValues.put("clinic_id", clinic_id);

            db.insert("sub_doctors", null, contentValues);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Inserts one treatment row keyed by id. Values arrive as strings and SQLite stores
     * integer-affinity columns as numbers when the text converts.
     */
    public boolean insertTreatment(String cli_name, String clinic_id, String doc_id, String parent_doc_id, String id, String treatment_name, String amount, String dental_chart, String creation_date, String modified_date) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("clinic_id", clinic_id);
            contentValues.put("cli_name", cli_name);
            contentValues.put("doc_id", doc_id);
            contentValues.put("parent_doc_id", parent_doc_id);
            contentValues.put("id", id);
            contentValues.put("treatment_name", treatment_name);
            contentValues.put("amount", amount);
            contentValues.put("dental_chart", dental_chart);
            contentValues.put("creation_date", creation_date);
            contentValues.put("modified_date", modified_date);
            // id is the primary key; SQLiteDatabase.insert reports a duplicate by returning -1
            // rather than throwing. A repeated id therefore leaves the old row and the method
            // still returns true.
            db.insert("treatment_master", null, contentValues);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * lang_id is the primary key, so a second insert with the same lang_id is rejected by insert's
     * -1 return and the first row is kept.
     */
    public boolean insertLanguages(String doc_id, String lang_id, String language, String lang_code) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("doc_id", doc_id);
            contentValues.put("lang_id", lang_id);
            contentValues.put("language", language);
            contentValues.put("lang_code", lang_code);
            db.insert("languages", null, contentValues);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Writes each access pojo as a separate row in user_access without a transaction, so a failure
     * part-way leaves the earlier rows committed.
     */
    public boolean insertUserAccessBulk(List<UserAccessPojo> userAccessPojos) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // One ContentValues is reused: every pass overwrites the same eight keys, so no value
            // leaks from one pojo to the next. activity_id is never put and stays null.
            ContentValues contentValues = new ContentValues();
            for (UserAccessPojo userAccessPojo : userAccessPojos) {
                contentValues.put("id", userAccessPojo.getId());
                contentValues.put("doc_id", userAccessPojo.getDoc_id());
                contentValues.put("module_name", userAccessPojo.getModule_name());
                contentValues.put("access_module", userAccessPojo.getAccess_module());
                contentValues.put("activity", userAccessPojo.getActivity());
                contentValues.put("access_add", userAccessPojo.getAccess_add());
                contentValues.put("access_update", userAccessPojo.getAccess_update());
                contentValues.put("access_delete", userAccessPojo.getAccess_delete());

                // The table has no key, so loading the same list twice doubles the rows.
                // getUserAccess then keeps whichever matching row it reads last.
                db.insert("user_access", null, contentValues);
            }
            // Reached only when every insert succeeded. An empty list inserts nothing but still
            // closes the connection.
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Same row mapping as insertUserAccessBulk, but targets user_access_temp for
     * getUserAccessTemp.
     */
    public boolean insertUserAccessBulkTemp(List<UserAccessPojo> userAccessPojos) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            for (UserAccessPojo userAccessPojo : userAccessPojos) {
                contentValues.put("id", userAccessPojo.getId());
                contentValues.put("doc_id", userAccessPojo.getDoc_id());
                contentValues.put("module_name", userAccessPojo.getModule_name());
                contentValues.put("access_module", userAccessPojo.getAccess_module());
                contentValues.put("activity", userAccessPojo.getActivity());
                contentValues.put("access_add", userAccessPojo.getAccess_add());
                contentValues.put("access_update", userAccessPojo.getAccess_update());
                contentValues.put("access_delete", userAccessPojo.getAccess_delete());

                db.insert("user_access_temp", null, contentValues);
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Loads a list of patients for one doctor, stamping every row with the given doc_id. Unlike
     * the single-row inserts it has no catch, so exceptions reach the caller.
     */
    public void insertPatientsBulk(String doc_id, List<PatientPojo> patientList) {
        SQLiteDatabase db = this.getWritableDatabase();
        // One transaction for the whole list makes a large load one commit instead of one per row,
        // and makes it all-or-nothing on an exception.
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (PatientPojo patientselect : patientList) {
                contentValues.put("doc_id", doc_id);
                contentValues.put("p_id", patientselect.getP_Id());
                contentValues.put("p_no", patientselect.getP_no());
                contentValues.put("p_name", patientselect.getP_Name());
                contentValues.put("p_mobile_no", patientselect.getP_Mobile_No());
                contentValues.put("p_age", patientselect.getAge());
                contentValues.put("p_gender", patientselect.getP_Gender());
                contentValues.put("p_email_id", patientselect.getP_Email_Id());
                contentValues.put("clinic_id", patientselect.getClinic_id());
                contentValues.put("outstanding_amt", patientselect.getOutstanding_amt());
                contentValues.put("current_patient", patientselect.getCurrent_patient());
                contentValues.put("set_current", patientselect.getSet_current());
                contentValues.put("last_visit_date", patientselect.getLast_visit_date());

                // A p_id already present is rejected by the primary key; insert returns -1 and the
                // loop continues, so the older row for that patient is kept.
                db.insert("patient_master", null, contentValues);
            }
            // Marked successful only after the loop finishes; if any put or insert throws, this
            // line is skipped.
            db.setTransactionSuccessful();
        } finally {
            // Commits if setTransactionSuccessful was reached, otherwise rolls back every row from
            // this call. The connection is left open.
            db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insertPatientsBulk, writing ten columns into c_patient_master;
     * current_patient, set_current and last_visit_date are not written.
     */
    public void insertCurrentPatientsBulk(String doc_id, List<PatientPojo> patientList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (PatientPojo patientselect : patientList) {
                contentValues.put("doc_id", doc_id);
                contentValues.put("p_id", patientselect.getP_Id());
                contentValues.put("p_no", patientselect.getP_no());
                contentValues.put("p_name", patientselect.getP_Name());
                contentValues.put("p_mobile_no", patientselect.getP_Mobile_No());
                contentValues.put("p_age", patientselect.getAge());
                contentValues.put("p_gender", patientselect.getP_Gender());
                contentValues.put("p_email_id", patientselect.getP_Email_Id());
                contentValues.put("clinic_id", patientselect.getClinic_id());
                contentValues.put("outstanding_amt", patientselect.getOutstanding_amt());

                db.insert("c_patient_master", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single-row medicine insert that fills four of the eight columns. sos, duration, dosage_qty
     * and remarks stay null. A duplicate med_id is ignored by insert.
     */
    public boolean insertMedicine(String med_id, String medicine, String dosage, String doc_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("med_id", med_id);
            contentValues.put("medicine", medicine);
            contentValues.put("dosage", dosage);
            contentValues.put("doc_id", doc_id);
            db.insert("medicine_master", null, contentValues);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Loads prescriptions in one transaction, all-or-nothing on exception. A duplicate med_id row
     * is skipped and the rest still commit. No catch, so errors reach the caller.
     */
    public void insertMedicinesBulk(List<RxPojo> medicineList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (RxPojo rxPojo : medicineList) {
                contentValues.put("med_id", rxPojo.getMed_id());
                contentValues.put("medicine", rxPojo.getMedicine());
                contentValues.put("dosage", rxPojo.getDosage());
                contentValues.put("doc_id", rxPojo.getDoc_id());
                contentValues.put("sos", rxPojo.getSos());
                contentValues.put("duration", rxPojo.getDuration());
                contentValues.put("dosage_qty", rxPojo.getDosage_qty());
                contentValues.put("remarks", rxPojo.getRemarks());

                db.insert("medicine_master", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads appointments in one transaction; an exception rolls back the whole list and
     * propagates. A duplicate app_id is skipped because it is the primary key.
     */
    public void insertAppointmentBulk(List<AppointmentPojo> appointmentList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (AppointmentPojo appointment : appointmentList) {
                // Both id and app_id take getApp_Id, so the two columns always hold the same value
                // for rows written here.
                contentValues.put("id", appointment.getApp_Id());
                contentValues.put("app_id", appointment.getApp_Id());
                contentValues.put("missed", appointment.getMissed());
                contentValues.put("allow_missed", appointment.getAllow_missed());
                contentValues.put("type", appointment.getType());
                contentValues.put("app_date", appointment.getApp_Date());
                contentValues.put("app_endtime", appointment.getApp_endtime());
                contentValues.put("app_starttime", appointment.getApp_starttime());
                contentValues.put("pv_id", appointment.getPv_id());
                contentValues.put("p_name", appointment.getP_Name());
                contentValues.put("app_remark", appointment.getApp_Remark());
                contentValues.put("app_opd_location", appointment.getApp_Opd_Location());
                contentValues.put("color_code", appointment.getColor_code());
                contentValues.put("clinic_color_code", appointment.getClinic_color_code());
                contentValues.put("doc_id", appointment.getDoc_Id());
                contentValues.put("doc_first_name", appointment.getDoc_first_name());
                contentValues.put("doc_last_name", appointment.getDoc_last_name());
                contentValues.put("app_status", appointment.getApp_Status());
                contentValues.put("p_id", appointment.getP_Id());
                contentValues.put("p_email_id", appointment.getP_Email_Id());
                contentValues.put("p_mobile_no", appointment.getP_Mobile_No());
                contentValues.put("p_gender", appointment.getP_Gender());
                contentValues.put("p_age", appointment.getAge());
                contentValues.put("parent_doc_id", appointment.getParent_doc_id());
                contentValues.put("vis_doc_name", appointment.getVis_doc_name());
                contentValues.put("vis_doc_mob_nbr", appointment.getVis_doc_mob_nbr());
                contentValues.put("vis_doc_email", appointment.getVis_doc_email());
                // vis_doc_id is filled from getVisit_id, while pv_id above comes from getPv_id.
                contentValues.put("vis_doc_id", appointment.getVisit_id());
                contentValues.put("app_cli_id", appointment.getApp_cli_id());
                contentValues.put("created_by", appointment.getCreated_by());
                contentValues.put("series_id", appointment.getSeries_id());
                contentValues.put("repeat_type", appointment.getRepeat_type());
                contentValues.put("repeat_on", appointment.getRepeat_on());
                contentValues.put("ends_type", appointment.getEnds_type());
                contentValues.put("ends_on", appointment.getEnds_on());
                contentValues.put("summary", appointment.getSummary());
                // Every appointment loaded from a list is flagged "y", and getAppointmentsByClinic
                // passes that flag back through setUpdated.
                contentValues.put("updated", "y");

                db.insert("appointment", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single insert into contacts, closing the connection afterwards. Always returns true, even if
     * the insert failed.
     */
    public boolean insertContact(String name, String phone, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("name", name);
            contentValues.put("phone", phone);
            db.insert("contacts", null, contentValues);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }


    /**
     * Updates name and phone for the row whose id matches; an unknown id changes nothing. The name
     * is trimmed, so a null name throws inside the try and is logged. Always returns true.
     */
    public boolean updateContact(String name, String phone, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", name.trim());
            contentValues.put("phone", phone);
            db.update("contacts", contentValues, "id = ? ", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }


    /**
     * Deletes every contact row but keeps the table, unlike the drop-and-recreate resets below.
     */
    public void deleteContact() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("contacts", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Empties clinics by dropping and recreating it with the two-column schema from onCreate.
     */
    public void deleteClinic() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS clinics");
            db.execSQL("CREATE TABLE IF NOT EXISTS clinics (docid integer , cliniclist text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Drop-and-recreate reset of user_access. The same result as createUserAccessTable, except
     * that failures here are also logged to Crashlytics.
     */
    public void deleteUserAccess() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + "user_access");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "user_access" + " (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Drop-and-recreate reset of user_access_temp, also logging failures to Crashlytics.
     */
    public void deleteUserAccessTemp() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + "user_access_temp");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "user_access_temp" + " (id integer ,activity_id integer,doc_id integer,module_name text,access_module text,activity text,access_add text,access_update text,access_delete text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets medicine_master to empty with its eight columns; med_id stays the primary key.
     */
    public void deleteMedicine() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS medicine_master");
            db.execSQL("CREATE TABLE IF NOT EXISTS medicine_master (med_id integer primary key UNIQUE,medicine text,dosage text,doc_id integer,sos text,duration text,dosage_qty text,remarks text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates the two-column doctors table on demand. onCreate does not create it, and onUpgrade
     * and deletedatabase drop it.
     */
    public void deleteDoctors() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS doctors");
            db.execSQL("CREATE TABLE IF NOT EXISTS doctors (doc_parent_id integer,doclist text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes every sub_doctors row for that doctor, across all clinics, since one doctor can have
     * one row per clinic.
     */
    public void deleteSubDoctorSingle(String doc_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from sub_doctors where doc_id=?", new Object[]{doc_id});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets patient_master and its clinic_id index. The index must be recreated here because
     * dropping the table removed it.
     */
    public void deletePatientAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS patient_master");
            db.execSQL("CREATE TABLE IF NOT EXISTS patient_master (doc_id integer,p_id integer primary key UNIQUE,p_no text,p_name text,p_mobile_no text,p_age text,p_gender text,p_email_id text,clinic_id integer,outstanding_amt text,current_patient text,set_current text,last_visit_date text)");
            db.execSQL("CREATE INDEX patient_master_idx ON patient_master(clinic_id)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes the one patient with that p_id; p_id is the primary key, so at most one row matches.
     */
    public void deletePatientSingle(String p_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from patient_master where p_id=?", new Object[]{p_id});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * app_id may be one id or a comma-separated list, and only rows of the given type are removed.
     * A blank app_id becomes one placeholder bound to an empty string.
     */
    public void deleteAppointmentByAppId(String app_id, String type) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] appIds = splitIds(app_id);
            // Bind order must follow the SQL: first the ids for the IN list, then type for the
            // trailing type=?. For example, "12, 15" and "x" give args ["12","15","x"] against
            // "app_id IN(?,?) and type=?".
            Object[] args = new Object[appIds.length + 1];
            System.arraycopy(appIds, 0, args, 0, appIds.length);
            args[appIds.length] = type;
            db.execSQL("delete from appointment where app_id IN(" + placeholders(appIds.length) + ") and type=?", args);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Despite the parameter name, the values are series ids. Every appointment in each listed
     * series is removed, whatever its type.
     */
    public void deleteAppointmentBySeriesId(String app_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] seriesIds = splitIds(app_id);
            // String[] is already an Object[], so the cast passes the split ids directly as bind
            // arguments, one per placeholder.
            db.execSQL("delete from appointment where series_id IN(" + placeholders(seriesIds.length) + ")", (Object[]) seriesIds);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes the medicine with that med_id, the table's primary key.
     */
    public void deleteMedicineSingle(String med_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from medicine_master where med_id=?", new Object[]{med_id});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets treatment_master and recreates its clinic_id index; the index is gone after the drop,
     * so the plain CREATE INDEX succeeds.
     */
    public void createTreatmentTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS treatment_master");
            db.execSQL("CREATE TABLE IF NOT EXISTS treatment_master (id integer primary key UNIQUE,doc_id integer,parent_doc_id integer,treatment_name text,amount text,dental_chart text,creation_date text,modified_date text,clinic_id integer,cli_name text)");
            db.execSQL("CREATE INDEX treatment_master_idx ON treatment_master(clinic_id)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates the plans table on demand with the four PLAN_COLUMN names; onCreate does not create
     * it.
     */
    public void deletePlan() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS plans");
            db.execSQL("CREATE TABLE IF NOT EXISTS plans (planid integer,planname text,validity text,planamount text)");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * NOT IN keeps the listed contacts and deletes everything else. For example, "4,9" removes
     * every contact whose id is neither 4 nor 9.
     */
    public void deletecontact(String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] ids = splitIds(id);
            db.execSQL("delete from contacts where id NOT IN (" + placeholders(ids.length) + ")", (Object[]) ids);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the stored cliniclist text for the doctor, or "" when no row matches or the query
     * fails.
     */
    public String getAllClinics(String docid) {
        String result = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from clinics where docid=?", new String[]{docid});
            res.moveToFirst();
            // Each pass overwrites result, so with several rows for one docid the last one read
            // wins.
            while (!res.isAfterLast()) {
                result = res.getString(res.getColumnIndex("cliniclist"));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * Reads every stored language into a pojo in table order; the query has no WHERE clause.
     */
    public ArrayList<LanguagePojo> getAllLanguages(String doc_id) {
        ArrayList<LanguagePojo> languages_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select doc_id,lang_id,language,lang_code from languages", null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                LanguagePojo languages = new LanguagePojo();
                languages.setDoc_id(res.getString(res.getColumnIndex("doc_id")));
                languages.setLang_id(res.getString(res.getColumnIndex("lang_id")));
                languages.setLanguage(res.getString(res.getColumnIndex("language")));
                languages.setLang_code(res.getString(res.getColumnIndex("lang_code")));
                languages_list.add(languages);
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return languages_list;
    }

    /**
     * Reads every medicine_master row into an RxPojo; the query has no filter or ORDER BY, so the
     * order is whatever SQLite returns.
     */
    public ArrayList<RxPojo> getAllMedicines(String doc_id) {
        ArrayList<RxPojo> medicine_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from medicine_master", null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                RxPojo prescreption = new RxPojo();
                prescreption.setMed_id(res.getString(res.getColumnIndex("med_id")));
                prescreption.setMedicine(res.getString(res.getColumnIndex("medicine")));
                // The dosage column is read back into setDosage_time, while insertMedicinesBulk
                // fills it from getDosage.
                prescreption.setDosage_time(res.getString(res.getColumnIndex("dosage")));
                prescreption.setDoc_id(res.getString(res.getColumnIndex("doc_id")));
                prescreption.setSos(res.getString(res.getColumnIndex("sos")));
                prescreption.setDosage_qty(res.getString(res.getColumnIndex("dosage_qty")));
                prescreption.setDuration(res.getString(res.getColumnIndex("duration")));
                prescreption.setRemarks(res.getString(res.getColumnIndex("remarks")));
                medicine_list.add(prescreption);
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return medicine_list;
    }

    /**
     * Returns the patient's stored e-mail, or "" when p_id is unknown. A stored null comes back as
     * null, because getString returns null for SQL NULL.
     */
    public String getPatientEmailId(String p_id) {
        String email_id = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select p_email_id from patient_master where p_id=?", new String[]{p_id});
            res.moveToFirst();
            while (!res.isAfterLast()) {
                email_id = res.getString(res.getColumnIndex("p_email_id"));
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return email_id;
    }

    /**
     * Defaults to "n" when no patient matches. Otherwise it returns the set_current column, which
     * may be null.
     */
    public String getPatientStatus(String p_id) {
        String status = "n";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select set_current from patient_master where p_id=?", new String[]{p_id});
            res.moveToFirst();
            while (!res.isAfterLast()) {
                status = res.getString(res.getColumnIndex("set_current"));
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return status;
    }

    /**
     * clinic_id may be one id or a comma-separated list; all patients in any listed clinic are
     * returned sorted by name.
     */
    public ArrayList<PatientPojo> getPatientsByClinic(String doc_id, String clinic_id) {
        ArrayList<PatientPojo> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // A null or empty clinic becomes "0", so the query still has one placeholder and
            // returns rows stored with clinic 0.
            String[] clinicIds = splitIds(TextUtils.isEmpty(clinic_id) ? "0" : clinic_id);
            // DISTINCT runs over the selected columns, so a patient stored twice with identical
            // values appears once. Example: "3,7" gives "clinic_id in (?,?)" bound to ["3","7"].
            Cursor res = db.rawQuery("select distinct p_id,p_no,p_name,p_mobile_no,p_age,p_gender,p_email_id,outstanding_amt,current_patient,set_current from patient_master where clinic_id in (" + placeholders(clinicIds.length) + ") ORDER BY p_name", clinicIds);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                PatientPojo patientselect = new PatientPojo();
                patientselect.setP_Id(res.getString(res.getColumnIndex("p_id")));
                patientselect.setP_no(res.getString(res.getColumnIndex("p_no")));
                patientselect.setP_Name(res.getString(res.getColumnIndex("p_name")));
                patientselect.setP_Mobile_No(res.getString(res.getColumnIndex("p_mobile_no")));
                patientselect.setAge(res.getString(res.getColumnIndex("p_age")));
                patientselect.setP_Gender(res.getString(res.getColumnIndex("p_gender")));
                patientselect.setP_Email_Id(res.getString(res.getColumnIndex("p_email_id")));
                patientselect.setOutstanding_amt(res.getString(res.getColumnIndex("outstanding_amt")));
                patientselect.setCurrent_patient(res.getString(res.getColumnIndex("current_patient")));
                patientselect.setSet_current(res.getString(res.getColumnIndex("set_current")));
                array_list.add(patientselect);
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }

    /**
     * Same clinic filtering as getPatientsByClinic, but keeps only patients flagged current by
     * either column.
     */
    public ArrayList<PatientPojo> getCurrentPatientsByClinic(String doc_id, String clinic_id) {
        ArrayList<PatientPojo> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] clinicIds = splitIds(TextUtils.isEmpty(clinic_id) ? "0" : clinic_id);
            // The flags are compared with =, which is case-sensitive for text in SQLite, so only a
            // lowercase "y" qualifies.
            Cursor res = db.rawQuery("select distinct p_id,p_no,p_name,p_mobile_no,p_age,p_gender,p_email_id,outstanding_amt,current_patient,set_current from patient_master where clinic_id in (" + placeholders(clinicIds.length) + ") and (current_patient = 'y' OR set_current = 'y') ORDER BY p_name", clinicIds);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                PatientPojo patientselect = new PatientPojo();
                patientselect.setP_Id(res.getString(res.getColumnIndex("p_id")));
                patientselect.setP_no(res.getString(res.getColumnIndex("p_no")));
                patientselect.setP_Name(res.getString(res.getColumnIndex("p_name")));
                patientselect.setP_Mobile_No(res.getString(res.getColumnIndex("p_mobile_no")));
                patientselect.setAge(res.getString(res.getColumnIndex("p_age")));
                patientselect.setP_Gender(res.getString(res.getColumnIndex("p_gender")));
                patientselect.setP_Email_Id(res.getString(res.getColumnIndex("p_email_id")));
                patientselect.setOutstanding_amt(res.getString(res.getColumnIndex("outstanding_amt")));
                patientselect.setCurrent_patient(res.getString(res.getColumnIndex("current_patient")));
                patientselect.setSet_current(res.getString(res.getColumnIndex("set_current")));
                array_list.add(patientselect);
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }

    /**
     * Lists the sub-doctors of the given clinic or clinics. A null or empty clinic is treated as
     * "0".
     */
    public ArrayList<DoctorPojo> getSubDoctorsByClinic(String doc_id, String parent_id, String clinic_id) {
        ArrayList<DoctorPojo> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (TextUtils.isEmpty(clinic_id)) {
                clinic_id = "0";
            }
            // the given doctor is listed first, the rest by name
            String[] clinicIds = splitIds(clinic_id);
            // The CASE placeholder comes before the IN list in the SQL, so doc_id must be the
            // first bind argument. Example: doc_id "4", clinic "2,9" gives args ["4","2","9"].
            // DISTINCT includes the ordering column, so a doctor present in two listed clinics
            // with the same name collapses to one row.
            Cursor res = db.rawQuery("select distinct case doc_id when ? then 0 else 1 end ordering , doc_id,doc_first_name,doc_last_name from sub_doctors where clinic_id in (" + placeholders(clinicIds.length) + ") order by ordering,doc_first_name,doc_last_name", prepend(doc_id, clinicIds));
            res.moveToFirst();
            while (!res.isAfterLast()) {
                DoctorPojo doctorselect = new DoctorPojo();
                doctorselect.setDoc_Id(res.getString(res.getColumnIndex("doc_id")));
                doctorselect.setDoc_First_Name(res.getString(res.getColumnIndex("doc_first_name")));
                doctorselect.setDoc_Last_Name(res.getString(res.getColumnIndex("doc_last_name")));
                doctorselect.setDoc_Name(res.getString(res.getColumnIndex("doc_first_name")) + " " + res.getString(res.getColumnIndex("doc_last_name")));
                // Each pojo gets the requested clinic string, for example "2,9", not the clinic
                // its row came from.
                doctorselect.setClinic_id(clinic_id);
                array_list.add(doctorselect);
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }

    /**
     * Takes a single clinic id, not a list. It returns that parent's doctors whose visiting_doctor
     * is exactly "y", one row per doc_id, sorted by name.
     */
    public ArrayList<DoctorPojo> getVisitingDoctorsByClinic(String doc_parent_id, String clinic_id) {
        ArrayList<DoctorPojo> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // With GROUP BY doc_id, the non-aggregated columns come from one of that doctor's
            // rows; SQLite does not say which one.
            Cursor res = db.rawQuery("select doc_parent_id,central_doc_id, doc_id,doc_first_name,doc_last_name,doc_email,doc_mobile,color_code,clinic_id,visiting_doctor,approved from sub_doctors WHERE doc_parent_id=? and clinic_id =? and visiting_doctor = 'y' GROUP BY doc_id ORDER BY doc_first_name,doc_last_name", new String[]{doc_parent_id, clinic_id});
            res.moveToFirst();
            while (!res.isAfterLast()) {
                DoctorPojo doctorselect = new DoctorPojo();
                doctorselect.setDoc_Parent_Id(res.getString(res.getColumnIndex("doc_parent_id")));
                doctorselect.setCentral_doc_id(res.getString(res.getColumnIndex("central_doc_id")));
                doctorselect.setDoc_Id(res.getString(res.getColumnIndex("doc_id")));
                doctorselect.setDoc_First_Name(res.getString(res.getColumnIndex("doc_first_name")));
                doctorselect.setDoc_Last_Name(res.getString(res.getColumnIndex("doc_last_name")));
                doctorselect.setDoc_Name(res.getString(res.getColumnIndex("doc_first_name")) + " " + res.getString(res.getColumnIndex("doc_last_name")));
                doctorselect.setDoc_Email(res.getString(res.getColumnIndex("doc_email")));
                doctorselect.setDoc_Mobile(res.getString(res.getColumnIndex("doc_mobile")));
                doctorselect.setVisiting_doctor(res.getString(res.getColumnIndex("visiting_doctor")));
                doctorselect.setApproved(res.getString(res.getColumnIndex("approved")));
                doctorselect.setClinic_id(res.getString(res.getColumnIndex("clinic_id")));
                array_list.add(doctorselect);
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }

    /**
     * Lists every sub-doctor under the parent, one row per doctor, excluding the parent's own
     * entries where doc_id equals doc_parent_id.
     */
    public ArrayList<DoctorPojo> getAllSubDoctors(String doc_parent_id) {
        ArrayList<DoctorPojo> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // GROUP_CONCAT joins a doctor's clinic rows into one string. Rows for clinics 2 and 5
            // give "2,5" in no guaranteed order, which is the comma-separated form splitIds
            // accepts.
            Cursor res = db.rawQuery("select doc_parent_id,central_doc_id,doc_id,doc_first_name,doc_last_name,doc_email,doc_mobile,doc_specialization,access_sms_campaign,access_accounts,access_reports,access_billing,color_code,GROUP_CONCAT(clinic_id) clinic_id,visiting_doctor,approved from sub_doctors WHERE doc_parent_id=? and doc_id != doc_parent_id GROUP BY doc_id ORDER BY doc_first_name,doc_last_name", new String[]{doc_parent_id});
            res.moveToFirst();

            while (!res.isAfterLast()) {
                DoctorPojo doctorselect = new DoctorPojo();
                doctorselect.setDoc_Parent_Id(res.getString(res.getColumnIndex("doc_parent_id")));
                doctorselect.setCentral_doc_id(res.getString(res.getColumnIndex("central_doc_id")));
                doctorselect.setDoc_Id(res.getString(res.getColumnIndex("doc_id")));
                doctorselect.setDoc_First_Name(res.getString(res.getColumnIndex("doc_first_name")));
                doctorselect.setDoc_Last_Name(res.getString(res.getColumnIndex("doc_last_name")));
                doctorselect.setDoc_Name(res.getString(res.getColumnIndex("doc_first_name")) + " " + res.getString(res.getColumnIndex("doc_last_name")));
                doctorselect.setDoc_Email(res.getString(res.getColumnIndex("doc_email")));
                doctorselect.setDoc_Mobile(res.getString(res.getColumnIndex("doc_mobile")));
                doctorselect.setDoc_Specialization(res.getString(res.getColumnIndex("doc_specialization")));
                doctorselect.setColor_code(res.getString(res.getColumnIndex("color_code")));
                doctorselect.setAccess_sms_campaign(res.getString(res.getColumnIndex("access_sms_campaign")));
                doctorselect.setAccess_accounts(res.getString(res.getColumnIndex("access_accounts")));
                doctorselect.setAccess_reports(res.getString(res.getColumnIndex("access_reports")));
                doctorselect.setAccess_billing(res.getString(res.getColumnIndex("access_billing")));
                doctorselect.setVisiting_doctor(res.getString(res.getColumnIndex("visiting_doctor")));
                doctorselect.setApproved(res.getString(res.getColumnIndex("approved")));
                // Holds the joined clinic list rather than a single id.
                doctorselect.setClinic_id(res.getString(res.getColumnIndex("clinic_id")));
                array_list.add(doctorselect);
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }


    /**
     * Returns appointments for the listed clinics plus every appointment stored with clinic 0,
     * ordered by app_id.
     */
    public ArrayList<AppointmentPojo> getAppointmentsByClinic(String doc_id, String clinic_id) {
        ArrayList<AppointmentPojo> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] clinicIds = splitIds(TextUtils.isEmpty(clinic_id) ? "0" : clinic_id);
            // The literal 0 comes before the placeholders, so clinic-0 rows are always included.
            // Example: "3" gives "IN(0,?)" bound to ["3"]; an empty clinic becomes "0", giving
            // IN(0,?) bound to "0".
            Cursor res = db.rawQuery("select * from appointment where app_cli_id in (0," + placeholders(clinicIds.length) + ") ORDER BY app_id", clinicIds);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                AppointmentPojo appointment = new AppointmentPojo();
                appointment.setId(res.getString(res.getColumnIndex("id")));
                appointment.setApp_Id(res.getString(res.getColumnIndex("app_id")));
                appointment.setMissed(res.getString(res.getColumnIndex("missed")));
                appointment.setAllow_missed(res.getString(res.getColumnIndex("allow_missed")));
                appointment.setType(res.getString(res.getColumnIndex("type")));
                appointment.setApp_Date(res.getString(res.getColumnIndex("app_date")));
                appointment.setApp_endtime(res.getString(res.getColumnIndex("app_endtime")));
                appointment.setApp_starttime(res.getString(res.getColumnIndex("app_starttime")));
                appointment.setPv_id(res.getString(res.getColumnIndex("pv_id")));
                appointment.setP_Name(res.getString(res.getColumnIndex("p_name")));
                appointment.setApp_Remark(res.getString(res.getColumnIndex("app_remark")));
                appointment.setApp_Opd_Location(res.getString(res.getColumnIndex("app_opd_location")));
                appointment.setColor_code(res.getString(res.getColumnIndex("color_code")));
                appointment.setClinic_color_code(res.getString(res.getColumnIndex("clinic_color_code")));
                appointment.setDoc_Id(res.getString(res.getColumnIndex("doc_id")));
                appointment.setDoc_first_name(res.getString(res.getColumnIndex("doc_first_name")));
                appointment.setDoc_last_name(res.getString(res.getColumnIndex("doc_last_name")));
                appointment.setApp_Status(res.getString(res.getColumnIndex("app_status")));
                appointment.setP_Id(res.getString(res.getColumnIndex("p_id")));
                appointment.setP_Email_Id(res.getString(res.getColumnIndex("p_email_id")));
                appointment.setP_Mobile_No(res.getString(res.getColumnIndex("p_mobile_no")));
                appointment.setP_Gender(res.getString(res.getColumnIndex("p_gender")));
                appointment.setAge(res.getString(res.getColumnIndex("p_age")));
                appointment.setParent_doc_id(res.getString(res.getColumnIndex("parent_doc_id")));
                appointment.setVis_doc_name(res.getString(res.getColumnIndex("vis_doc_name")));
                appointment.setVis_doc_mob_nbr(res.getString(res.getColumnIndex("vis_doc_mob_nbr")));
                appointment.setVis_doc_email(res.getString(res.getColumnIndex("vis_doc_email")));
                appointment.setApp_cli_id(res.getString(res.getColumnIndex("app_cli_id")));
                appointment.setCreated_by(res.getString(res.getColumnIndex("created_by")));
                appointment.setSeries_id(res.getString(res.getColumnIndex("series_id")));
                appointment.setRepeat_type(res.getString(res.getColumnIndex("repeat_type")));
                appointment.setRepeat_on(res.getString(res.getColumnIndex("repeat_on")));
                appointment.setEnds_type(res.getString(res.getColumnIndex("ends_type")));
                appointment.setEnds_on(res.getString(res.getColumnIndex("ends_on")));
                appointment.setSummary(res.getString(res.getColumnIndex("summary")));
                appointment.setUpdated(res.getString(res.getColumnIndex("updated")));

                array_list.add(appointment);
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }

    /**
     * Returns the parent doctor's treatments for the listed clinics plus those stored with clinic
     * 0, sorted by name.
     */
    public ArrayList<TreatmentPojo> getAllTreatments(String parent_doc_id, String clinic_id) {
        ArrayList<TreatmentPojo> array_list = new ArrayList<TreatmentPojo>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Uses isEmpty, so a null clinic_id throws here, is caught and logged, and the method
            // returns an empty list.
            String[] clinicIds = splitIds((clinic_id.isEmpty()) ? "0" : clinic_id);
            // parent_doc_id binds to the first ? and the clinic ids follow. Example: parent "8",
            // clinics "2,5" gives args ["8","2","5"].
            Cursor res = db.rawQuery("select id,doc_id,parent_doc_id,clinic_id,cli_name,treatment_name,amount,dental_chart,creation_date,modified_date from treatment_master where parent_doc_id=? AND clinic_id in(0," + placeholders(clinicIds.length) + ") order by treatment_name asc", prepend(parent_doc_id, clinicIds));
            res.moveToFirst();
            while (!res.isAfterLast()) {
                TreatmentPojo treatmentPojo = new TreatmentPojo();
                treatmentPojo.setId(res.getString(res.getColumnIndex("id")));
                treatmentPojo.setClinic_id(res.getString(res.getColumnIndex("clinic_id")));
                treatmentPojo.setCli_name(res.getString(res.getColumnIndex("cli_name")));
                treatmentPojo.setDoc_id(res.getString(res.getColumnIndex("doc_id")));
                treatmentPojo.setParent_doc_id(res.getString(res.getColumnIndex("parent_doc_id")));
                treatmentPojo.setTreatment_name(res.getString(res.getColumnIndex("treatment_name")));
                treatmentPojo.setAmount(res.getString(res.getColumnIndex("amount")));
                treatmentPojo.setDental_chart(res.getString(res.getColumnIndex("dental_chart")));
                treatmentPojo.setCreation_date(res.getString(res.getColumnIndex("creation_date")));
                treatmentPojo.setModified_date(res.getString(res.getColumnIndex("modified_date")));
                array_list.add(treatmentPojo);
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }

    /**
     * Returns one entry per treatment name across all clinics of the parent doctor.
     */
    public ArrayList<TreatmentPojo> getTreatmentListAllClinics(String parent_doc_id) {
        ArrayList<TreatmentPojo> array_list = new ArrayList<TreatmentPojo>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Grouping by treatment_name merges the same name across clinics. Example: a treatment
            // at clinics 2 and 5 yields clinic_id "2,5" and both clinic names joined by commas.
            // id, amount and the dates come from one of the grouped rows.
            Cursor res = db.rawQuery("select id,doc_id,parent_doc_id,GROUP_CONCAT(clinic_id) clinic_id,GROUP_CONCAT(cli_name) cli_name,treatment_name,amount,dental_chart,creation_date,modified_date from treatment_master where parent_doc_id=? GROUP BY treatment_name order by treatment_name asc", new String[]{parent_doc_id});
            res.moveToFirst();
            while (!res.isAfterLast()) {
                TreatmentPojo treatmentPojo = new TreatmentPojo();
                treatmentPojo.setId(res.getString(res.getColumnIndex("id")));
                treatmentPojo.setClinic_id(res.getString(res.getColumnIndex("clinic_id")));
                treatmentPojo.setCli_name(res.getString(res.getColumnIndex("cli_name")));
                treatmentPojo.setDoc_id(res.getString(res.getColumnIndex("doc_id")));
                treatmentPojo.setParent_doc_id(res.getString(res.getColumnIndex("parent_doc_id")));
                treatmentPojo.setTreatment_name(res.getString(res.getColumnIndex("treatment_name")));
                treatmentPojo.setAmount(res.getString(res.getColumnIndex("amount")));
                treatmentPojo.setDental_chart(res.getString(res.getColumnIndex("dental_chart")));
                treatmentPojo.setCreation_date(res.getString(res.getColumnIndex("creation_date")));
                treatmentPojo.setModified_date(res.getString(res.getColumnIndex("modified_date")));
                array_list.add(treatmentPojo);
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }


    /**
     * Looks up one access rule and always returns a pojo. Fields stay "" when nothing matches,
     * when the doctor id ends up empty, or when the query fails.
     */
    public UserAccessPojo getUserAccess(String p_doc_id, String p_type, String p_module_name, String p_activity) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String usertype = sharedPreferences.getString("usertype", "");
        // For user types "A" or "AA" (any case), the doctor id passed in is replaced by the Ref_Id
        // preference. If that preference is missing the id becomes "" and no query runs.
        if (usertype.equalsIgnoreCase("A") || usertype.equalsIgnoreCase("AA")) {
            p_doc_id = sharedPreferences.getString(Global_Variable_Methods.Ref_Id, "");
        }

        // Every field starts as "" so callers comparing strings get an empty value rather than
        // null when no row is found.
        UserAccessPojo userAccessPojo = new UserAccessPojo();
        userAccessPojo.setId("");
        userAccessPojo.setDoc_id("");
        userAccessPojo.setModule_name("");
        userAccessPojo.setAccess_module("");
        userAccessPojo.setActivity("");
        userAccessPojo.setAccess_add("");
        userAccessPojo.setAccess_update("");
        userAccessPojo.setAccess_delete("");
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = null;
            if (!p_doc_id.isEmpty()) {
                // Only p_type "module" or "activity" (any case) selects a query.
                if (p_type.equalsIgnoreCase("module")) {
                    // A module-level rule is a row whose activity is the empty string;
                    // activity-level rows are excluded here.
                    res = db.rawQuery("select id,doc_id,module_name,access_module,activity,access_add,access_update,access_delete from user_access where doc_id=? AND activity = '' AND module_name = ?", new String[]{p_doc_id, p_module_name});
                } else if (p_type.equalsIgnoreCase("activity")) {
                    // An activity lookup matches on doc_id and activity alone, so module_name is
                    // not checked here.
                    res = db.rawQuery("select id,doc_id,module_name,access_module,activity,access_add,access_update,access_delete from user_access where doc_id=? AND   activity = ?", new String[]{p_doc_id, p_activity});
                }

                res.moveToFirst();
                // Each matching row overwrites all fields, so with duplicate rows the last one
                // read wins.
                while (!res.isAfterLast()) {
                    userAccessPojo.setId(res.getString(res.getColumnIndex("id")));
                    userAccessPojo.setDoc_id(res.getString(res.getColumnIndex("doc_id")));
                    userAccessPojo.setModule_name(res.getString(res.getColumnIndex("module_name")));
                    userAccessPojo.setAccess_module(res.getString(res.getColumnIndex("access_module")));
                    userAccessPojo.setActivity(res.getString(res.getColumnIndex("activity")));
                    userAccessPojo.setAccess_add(res.getString(res.getColumnIndex("access_add")));
                    userAccessPojo.setAccess_update(res.getString(res.getColumnIndex("access_update")));
                    userAccessPojo.setAccess_delete(res.getString(res.getColumnIndex("access_delete")));
                    res.moveToNext();
                }
                res.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return userAccessPojo;
    }


    /**
     * Same lookup as getUserAccess, including the A/AA doctor-id swap and the blank defaults, but
     * reads user_access_temp.
     */
    public UserAccessPojo getUserAccessTemp(String p_doc_id, String p_type, String p_module_name, String p_activity) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String usertype = sharedPreferences.getString("usertype", "");
        if (usertype.equalsIgnoreCase("A") || usertype.equalsIgnoreCase("AA")) {
            p_doc_id = sharedPreferences.getString(Global_Variable_Methods.Ref_Id, "");
        }
        UserAccessPojo userAccessPojo = new UserAccessPojo();
        userAccessPojo.setId("");
        userAccessPojo.setDoc_id("");
        userAccessPojo.setModule_name("");
        userAccessPojo.setAccess_module("");
        userAccessPojo.setActivity("");
        userAccessPojo.setAccess_add("");
        userAccessPojo.setAccess_update("");
        userAccessPojo.setAccess_delete("");
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = null;
            if (!p_doc_id.isEmpty()) {
                if (p_type.equalsIgnoreCase("module")) {
                    res = db.rawQuery("select id,doc_id,module_name,access_module,activity,access_add,access_update,access_delete from user_access_temp where doc_id=? AND activity = '' AND module_name = ?", new String[]{p_doc_id, p_module_name});
                } else if (p_type.equalsIgnoreCase("activity")) {
                    res = db.rawQuery("select id,doc_id,module_name,access_module,activity,access_add,access_update,access_delete from user_access_temp where doc_id=? AND   activity = ?", new String[]{p_doc_id, p_activity});
                }

                res.moveToFirst();
                while (!res.isAfterLast()) {
                    userAccessPojo.setId(res.getString(res.getColumnIndex("id")));
                    userAccessPojo.setDoc_id(res.getString(res.getColumnIndex("doc_id")));
                    userAccessPojo.setModule_name(res.getString(res.getColumnIndex("module_name")));
                    userAccessPojo.setAccess_module(res.getString(res.getColumnIndex("access_module")));
                    userAccessPojo.setActivity(res.getString(res.getColumnIndex("activity")));
                    userAccessPojo.setAccess_add(res.getString(res.getColumnIndex("access_add")));
                    userAccessPojo.setAccess_update(res.getString(res.getColumnIndex("access_update")));
                    userAccessPojo.setAccess_delete(res.getString(res.getColumnIndex("access_delete")));
                    res.moveToNext();
                }
                res.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return userAccessPojo;
    }

    /**
     * Finds the patient whose stored mobile number the given number ends with. It returns two
     * strings, a summary and the last visit date, or an empty list when there is no match.
     */
    public ArrayList<String> getPatientMobileNumber(Context context, String number) {
        ArrayList<String> array_list = new ArrayList<>();
        try {
            // Read only for the currency symbol, which defaults to "" when unset.
            SharedPreferences PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SQLiteDatabase db = this.getReadableDatabase();
            // matches a stored mobile number that the given number ends with
            Cursor res = db.rawQuery("select distinct p_name,p_mobile_no,outstanding_amt,last_visit_date from patient_master where ? LIKE '%'||p_mobile_no AND length(p_mobile_no)>=10 ORDER BY p_name limit 1", new String[]{number});
            res.moveToFirst();
            while (!res.isAfterLast()) {
                // The summary joins name, the text " - O/s - ", the currency symbol and the
                // outstanding amount. With no symbol set and amount 250 it reads "<name> - O/s -
                // 250".
                array_list.add(res.getString(res.getColumnIndex("p_name")) + " - O/s - " + PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + res.getString(res.getColumnIndex("outstanding_amt")));
                array_list.add(res.getString(res.getColumnIndex("last_visit_date")));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return array_list;
    }


    /**
     * Sets the e-mail of the patient with that p_id; an unknown p_id updates nothing.
     */
    public void updatePatientEmailId(String p_id, String email_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("p_email_id", email_id);
            db.update("patient_master", contentValues, "p_id = ? ", new String[]{p_id});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Sets pv_id on the appointment with that app_id, the column insertAppointmentBulk fills from
     * getPv_id.
     */
    public void updateVisitIdByAppId(String appid, String visit_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("pv_id", visit_id);
            db.update("appointment", contentValues, "app_id = ? ", new String[]{appid});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Splits a comma-separated id string and trims each part, so "3, 7" becomes ["3","7"]. A null
     * input throws, and "" yields one empty element.
     */
    private static String[] splitIds(String ids) {
        // String.split drops trailing empty pieces, so "1,2," gives two ids, while a leading comma
        // keeps an empty first id.
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds the ? markers for an IN list, one per id, joined by commas: 3 gives "?,?,?", 0 gives
     * "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Puts a single argument ahead of a list of ids, for queries whose first ? comes before the IN
     * list. Example: prepend("3", ["5","6"]) gives ["3","5","6"].
     */
    private static String[] prepend(String first, String[] rest) {
        String[] args = new String[rest.length + 1];
        args[0] = first;
        System.arraycopy(rest, 0, args, 1, rest.length);
        return args;
    }

    /**
     * Sets clinic_color_code on every appointment of one clinic; the id is matched as a single
     * value, not a list.
     */
    public void updateAppointmentColor(String cli_id, String colorcode) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("clinic_color_code", colorcode);
            db.update("appointment", contentValues, "app_cli_id = ? ", new String[]{cli_id});
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


}
