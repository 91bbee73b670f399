/*
 * Screen for adding a new income entry, or for editing and deleting an existing one, chosen by the
 * "Edit" intent extra ("add" or "y"). bindViews wires up the toolbar, the form fields and a fixed
 * category list. In edit mode it also fills the form from the "Incomeview" string list and shows
 * Update and Delete according to the user's stored access rights. Each save or delete posts to
 * income_update.php through GetResponseFromAPI with the flag "income_update", after which sendData
 * returns RESULT_OK and closes the screen. Exceptions are passed to
 * Global_Variable_Methods.inserterror rather than propagated.
 */
package com.talsato.modules.accounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AddIncome extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

	private DBHelper mydb;
	EditText amount;
	EditText ramount;
	TextView date;
	EditText remark;
	Spinner incomespinner;
	String mode, userId;
	int amt = 0;
	Button btn_update;
	/**
	 * Static, so it is shared by every instance of the screen. In edit mode it holds the record
	 * passed as "Incomeview" and is read by index: 1 is the id, 2 the category, 3 the remark, 4
	 * the amount, 5 the date and 7 the received amount.
	 */
	static ArrayList<String> stock_list;
	Button btnDelete;

	private SharedPreferences PrefsU_Id;
	private ImageView imageView;
	private TextView textView;

	public static String URL1 = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_add_income);
			bindViews();
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "onCreate()", "None");
		}
	}

	public void bindViews() {

		try {
			Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addincome);
			setSupportActionBar(Global_Variable_Methods.mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
			textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
			textView.setText("Add Income");


			// Tapping the toolbar logo or title opens Home and closes this screen (see onClick).
			imageView.setOnClickListener(this);
			textView.setOnClickListener(this);

			PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
			mydb = new DBHelper(AddIncome.this);
			userId = PrefsU_Id.getString("U_Id", "");
			// onClick treats "add" as a new entry and "y" as an edit; only "y" fills the form
			// here.
			mode = getIntent().getExtras().getString("Edit");
			btn_update = (Button) findViewById(R.id.button1);
			btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setText("Delete");
			// Clearing the transformation method shows the label in its own case instead of the
			// case transform from the button style.
			btn_update.setTransformationMethod(null);
			incomespinner = (Spinner) findViewById(R.id.incategory);
			remark = (EditText) findViewById(R.id.inremark);
			amount = (EditText) findViewById(R.id.inamount);
			ramount = (EditText) findViewById(R.id.recivedamount);
			date = (DateDisplayPicker) findViewById(R.id.indateofpayment);
			// The order of this list sets the spinner positions that the category match below
			// searches.
			ArrayList<String> list = new ArrayList<String>();
			list.add("Hospital Visits");
			list.add("Other Clinic Visits");
			list.add("Personal");
			list.add("Home Visit");
			list.add("Others");
			final ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(AddIncome.this, list);
			incomespinner.setAdapter(clinicDropdownAdapter);
			amount.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
					try {
						// Clears the error that Validate set as soon as the user types in the
						// field; remark and date use the same pattern.
						amount.setError(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			remark.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
					try {
						remark.setError(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

			date.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
					try {
						date.setError(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

			stock_list = new ArrayList<String>();


			if (mode.equalsIgnoreCase("y")) {
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete.setText("Delete");
				btnDelete.setOnClickListener(this);

				// Both checks read the user's access row for the "income" activity; any value
				// other than "y" hides the button.
				if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "income").getAccess_update().equalsIgnoreCase("y")) {
					btn_update.setVisibility(View.VISIBLE);
				} else {
					btn_update.setVisibility(View.GONE);
				}

				if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "income").getAccess_delete().equalsIgnoreCase("y")) {
					btnDelete.setVisibility(View.VISIBLE);
				} else {
					btnDelete.setVisibility(View.GONE);
				}


				stock_list = getIntent().getStringArrayListExtra("Incomeview");
				remark.setText(stock_list.get(3));
				// Commas are stripped so that "1,500" loads as "1500", which Double.valueOf can
				// parse at save time.
				amount.setText(stock_list.get(4).replace(",", ""));
				ramount.setText(stock_list.get(7).replace(",", ""));
				// Date1 is applied only to a non-empty stored date, so an empty one leaves the
				// picker blank.
				if (stock_list.get(5).length() > 0) {
					date.setText(Global_Variable_Methods.Date1(stock_list.get(5)));
				}
				// Selects the first label that matches the stored category, ignoring case and
				// surrounding spaces. With no match the spinner keeps its default position.
				for (int i = 0; i < clinicDropdownAdapter.getCount(); i++) {
					if (stock_list.get(2).trim().equalsIgnoreCase(clinicDropdownAdapter.getItem(i).toString())) {
						incomespinner.setSelection(i);
						break;
					}
				}
				btn_update.setText("Update");


			}
			// The update listener is set in both modes, but the delete listener only in edit mode.
			btn_update.setOnClickListener(this);


		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "bindViews()", "None");
		}
	}

	/**
	 * Checks amount, date and remark all in one pass so that every empty field is flagged at once,
	 * then returns false if any was empty. A missing date is shown as a Toast instead of a field
	 * error. If a check throws, the error is reported and the method returns true.
	 */
	public boolean Validate() {
		boolean valid = false;
		int invalid = 0;
		try {

			if (amount.getText().toString().trim().length() == 0) {
				amount.setError("Please enter Amount.");
				invalid = 1;
			}
			if (date.getText().toString().trim().length() == 0) {
				Toast.makeText(AddIncome.this, "Please enter Date of Transaction.", Toast.LENGTH_SHORT).show();
				invalid = 1;
			}
			if (remark.getText().toString().trim().length() == 0) {
				remark.setError("Please enter Remark.");
				invalid = 1;
			}


			if (invalid == 1) {
				return valid;
			} else {
				return true;
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "validate()", "None");
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	


	public void Submit(View v) {

	}

	/**
	 * Only the "income_update" flag is handled. The reply body is not inspected before the screen
	 * returns RESULT_OK with its launching intent.
	 */
	@Override
	public void sendData(String result, String flag) {
		try {
			if (flag.equalsIgnoreCase("income_update")) {
				setResult(RESULT_OK, getIntent());
				finish();

			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "sendData()", "yes");
		}
	}

	/**
	 * Sends a delete action for the record id at stock_list index 1. It is reached only from the
	 * edit-mode delete dialog, where stock_list has been filled.
	 */
	public void deleteIncome() {
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("doc_id", userId);
			hashMap.put("i_id", stock_list.get(1));
			hashMap.put("action", "delete");
			if (Global_Variable_Methods.checkinternet(AddIncome.this)) {
				GetResponseFromAPI gr = new GetResponseFromAPI(AddIncome.this, "income_update.php", hashMap, "income_update", true);
				gr.execute();
			} else {
				Toast.makeText(AddIncome.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "deleteIncome()", "yes");
		}
	}

	@Override
	public void onClick(View v) {

		try {
			if (v == imageView || v == textView) {
				Intent i = new Intent(AddIncome.this, Home.class);
				startActivity(i);
				finish();
			}
			if (v == btnDelete) {

				if (Global_Variable_Methods.checkinternet(AddIncome.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddIncome.this);
					builder.setTitle("Do you want to delete Income?");
					// The negative button carries the "Yes" label and is the one wired to
					// deleteIncome below. The positive "No" button has no listener and just closes
					// the dialog.
					builder.setPositiveButton("No", null);
					builder.setNegativeButton("Yes", null);
					final AlertDialog mAlertDialog = builder.create();
					// The listener is attached in onShow because getButton returns the dialog's
					// buttons only after it is shown. A listener set this way replaces the default
					// dismiss, so the dialog stays open after "Yes".
					mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialogInterface) {
							try {
								Button btnSubmit = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
								btnSubmit.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {

										deleteIncome();

									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});

					mAlertDialog.show();

				} else {
					Toast.makeText(AddIncome.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
				}

			}
			if (v == btn_update) {
				if (Global_Variable_Methods.checkinternet(AddIncome.this)) {

					String d1 = "";
					// An empty date leaves d1 as ""; otherwise Global_Variable_Methods.Date
					// converts the displayed text.
					if (date.getText().toString().length() > 0) {
						d1 = Global_Variable_Methods.Date(date.getText().toString());
					}
					HashMap<String, String> hashMap = new HashMap<String, String>();
					if (mode.equalsIgnoreCase("add")) {
						hashMap.put("doc_id", userId);
						hashMap.put("i_category", incomespinner.getSelectedItem().toString());
						// Newlines in the remark are replaced with a fixed marker string before
						// sending.
						hashMap.put("i_addition_info", remark.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
						hashMap.put("i_amount", amount.getText().toString());
						hashMap.put("i_recived_amount", ramount.getText().toString());
						hashMap.put("i_recived_date", d1);
						hashMap.put("i_creation_date", Now.now());
						hashMap.put("action", "add");
						hashMap.put("version", Global_Variable_Methods.version);
						hashMap.put("source", "mobile");


						// Validation runs after the map is built, so a failed check sends nothing.
						if (Validate()) {
							if (Global_Variable_Methods.checkinternet(AddIncome.this)) {
								// An empty received amount is sent as "0" and also written back to
								// the field.
								if (ramount.getText().toString().trim().length() == 0) {
									ramount.setText("0");
									hashMap.put("i_recived_amount", "0");
									GetResponseFromAPI gr = new GetResponseFromAPI(AddIncome.this, "income_update.php", hashMap, "income_update", true);
									gr.execute();
								} else if (Double.valueOf(amount.getText().toString()) < Double.valueOf(ramount.getText().toString())) {
									Toast.makeText(AddIncome.this, "Please Enter Valid Received Amount", Toast.LENGTH_SHORT).show();
								} else {
									GetResponseFromAPI gr = new GetResponseFromAPI(AddIncome.this, "income_update.php", hashMap, "income_update", true);
									gr.execute();
								}


							} else {
								Toast.makeText(AddIncome.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
							}
						}
					} else if (mode.equalsIgnoreCase("y")) {
						// Edit mode asks for confirmation first; only "Yes" continues to
						// updateIncome.
						AlertDialog.Builder builder2 = new AlertDialog.Builder(AddIncome.this);
						builder2.setMessage("Do you want to save changes?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										try {
											dialog.dismiss();
											updateIncome();

										} catch (Exception e) {
											e.printStackTrace();
										}

									}


								})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

						AlertDialog alert2 = builder2.create();
						alert2.show();

					}

				} else {
					Toast.makeText(AddIncome.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "oncClick()", "None");

		}
	}

	/**
	 * Saves an edit. It validates the form, then builds the update map with the record id from
	 * stock_list index 1 and a modification time from Now.now(). It applies the same
	 * received-amount rule as adding, except that an empty received amount is sent as "" rather
	 * than "0".
	 */
	private void updateIncome() {

		try {
			if (Global_Variable_Methods.checkinternet(AddIncome.this)) {
				if (Validate()) {
					String d1 = "";
					if (date.getText().toString().length() > 0) {
						d1 = Global_Variable_Methods.Date(date.getText().toString());
					}
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("doc_id", userId);
					hashMap.put("i_id", stock_list.get(1));
					hashMap.put("i_modified_date", Now.now());
					hashMap.put("i_category", incomespinner.getSelectedItem().toString());
					hashMap.put("i_addition_info", remark.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
					hashMap.put("i_amount", amount.getText().toString());
					hashMap.put("i_recived_amount", ramount.getText().toString());
					hashMap.put("i_recived_date", d1);
					hashMap.put("action", "update");
					hashMap.put("version", Global_Variable_Methods.version);
					hashMap.put("source", "mobile");

					if (ramount.getText().toString().trim().length() == 0) {
						GetResponseFromAPI gr = new GetResponseFromAPI(AddIncome.this, "income_update.php", hashMap, "income_update", true);
						gr.execute();
					} else if (Double.valueOf(amount.getText().toString()) < Double.valueOf(ramount.getText().toString())) {
						Toast.makeText(AddIncome.this, "Please Enter Valid Received Amount", Toast.LENGTH_SHORT).show();
					} else {
						GetResponseFromAPI gr = new GetResponseFromAPI(AddIncome.this, "income_update.php", hashMap, "income_update", true);
						gr.execute();
					}

				}

			} else {
				Toast.makeText(AddIncome.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(AddIncome.this, userId, e, "AddIncome", "updateIncome()", "None");
		}
	}

}
