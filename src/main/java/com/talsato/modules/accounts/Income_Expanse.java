/*
 * Menu screen that leads to the income and expense list screens. Both entry methods first check
 * the local DBHelper access table for the "accounts" module. With access they start Income_Home or
 * Expense_Home; without it they show an "access denied" toast. The toolbar logo and title, and the
 * back key, all go to Home and finish this screen.
 */
package com.talsato.modules.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;

public class Income_Expanse extends AppCompatActivity implements View.OnClickListener{
    Button income,expense;
    private DBHelper mydb;
    private String userId = "";
    private SharedPreferences PrefsU_Id;
    private TextView textView;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_income__expanse);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Income_Expanse.this, userId, e, "Income_Expanse", "onCreate()", "None");
        }
    }

    /**
     * The preferences must be opened before userId is read and before the click handlers use them
     * for the access check.
     */
    public void bindViews(){
        try {

            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_incomeexpanse);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            mydb=new DBHelper(this);
            imageView= (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView=(TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Talsato");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            userId=PrefsU_Id.getString("U_Id","");


            income=(Button)findViewById(R.id.incomeexpenseincome);
            expense=(Button)findViewById(R.id.incomeexpenseexpense);

            // Clearing the transformation stops the buttons from rendering their labels in all
            // caps.
            income.setTransformationMethod(null);
            expense.setTransformationMethod(null);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Income_Expanse.this, userId, e, "Income_Expanse", "bindViews()", "None");
        }
    }
    public void Income (View view) {
        try {

            // Only a module permission of "y" (any case) opens the screen. Income and Expense both
            // check the same module-level "accounts" permission, not a separate one per screen.
            if(mydb.getUserAccess(PrefsU_Id.getString("U_Id",""),"module","accounts","").getAccess_module().equalsIgnoreCase("y")) {
                Intent i = new Intent(Income_Expanse.this, Income_Home.class);
                // This screen is not finished, so back from Income_Home returns here.
                startActivity(i);
            }
            else
            {

                Toast.makeText(Income_Expanse.this,"access denied",Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Income_Expanse.this, userId, e, "Income_Expanse", "Income()", "None");
        }
    }
    public void Expense (View view){
        try {
            if(mydb.getUserAccess(PrefsU_Id.getString("U_Id",""),"module","accounts","").getAccess_module().equalsIgnoreCase("y")) {
                Intent i = new Intent(Income_Expanse.this, Expense_Home.class);
                startActivity(i);
            }
            else
            {

                Toast.makeText(Income_Expanse.this,"access denied",Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Income_Expanse.this, userId, e, "Income_Expanse", "Expense()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this screen; starting Home afterwards makes back
        // lead to Home instead of whatever lay beneath.
        super.onBackPressed();
        try{
            Intent i=new Intent(Income_Expanse.this,Home.class);
            startActivity(i);
            finish();
        }
        catch(Exception e) {
            Global_Variable_Methods.inserterror(Income_Expanse.this, userId, e, "Income_Expanse", "onBackPressed()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The logo and the title do the same thing: go to Home and close this menu.
            if (view == imageView || view==textView) {
                Intent intent = new Intent(Income_Expanse.this, Home.class);
                startActivity(intent);
                finish();

            }
        }
        catch(Exception e)
        {
            Global_Variable_Methods.inserterror(Income_Expanse.this,userId,e,"Income_Expanse","onClick()","None");
        }

    }
}
