/*
 * Shows a form that adds a vehicle, or edits one when the "data_boolean" extra is true and the
 * vehicle's JSON arrives in the "arrayvale" extra. onCreate binds the views. In edit mode it
 * copies the JSON fields into the views and keeps the VehicleID in strid; in add mode strid stays
 * empty. The submit click checks the name and policy date, then runs funInsertVehicle, which posts
 * every field through ClsCommon.getData off the main thread. Its onPostExecute either finishes
 * with a result code or shows the server's message or a network dialog.
 */
package com.callero.fuellog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Add_vehicleActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edit_vehiclename, edit_vehicleno, edit_fueltype, edit_policy, edit_remark;
    TextView edit_policydate;
    Button btn_submit;
    RelativeLayout relProgress;
    Session session;
    HashMap<String, String> hashMap;
    JSONObject editJsonObject, addVehicleJsonObject;
    /**
     * strid goes out as the VehicleID value. It is empty for a new vehicle and holds the existing
     * ID in edit mode, so one backend call serves both insert and update.
     */
    String strid = "", strvehiclename, strpolicydate;
    /**
     * Set once in onCreate. It picks edit mode there and later picks the result code in
     * onPostExecute.
     */
    boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        session = new Session(this);
        hashMap = session.getUserDetails();
        edit_vehiclename = (EditText) findViewById(R.id.edit_vehiclename);
        edit_vehicleno = (EditText) findViewById(R.id.edit_vehicleno);
        edit_fueltype = (EditText) findViewById(R.id.edit_fueltype);
        edit_policy = (EditText) findViewById(R.id.edit_policy);
        edit_policydate = (TextView) findViewById(R.id.edit_policydate);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
        relProgress = (RelativeLayout) findViewById(R.id.relProgress);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        edit_policydate.setOnClickListener(this);

        fromMain = getIntent().getBooleanExtra("data_boolean", false);
        if (fromMain) {
            try {
                // A missing key throws JSONException, which is only printed. Fields set before
                // that key keep their values, and the button keeps its add label.
                editJsonObject = new JSONObject(getIntent().getStringExtra("arrayvale"));
                strid = editJsonObject.getString("VehicleID");
                edit_vehiclename.setText(editJsonObject.getString("VehicleName"));
                edit_vehicleno.setText(editJsonObject.getString("VehicleNo"));
                edit_fueltype.setText(editJsonObject.getString("FuelType"));
                edit_policy.setText(editJsonObject.getString("Policy"));
                edit_policydate.setText(editJsonObject.getString("PolicyExpireDate"));
                edit_remark.setText(editJsonObject.getString("Remarks"));
                btn_submit.setText("Update");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_policydate:
                callToDateDialog();
                break;
            case R.id.btn_submit:
                strvehiclename = edit_vehiclename.getText().toString();
                strpolicydate = edit_policydate.getText().toString();
                // Only the first failing check shows an error, name before date, and neither
                // failing path starts the request.
                if (strvehiclename.isEmpty()) {
                    edit_vehiclename.requestFocus();
                    edit_vehiclename.setError(getResources().getString(R.string.error_vehiclename));
                } else if (strpolicydate.isEmpty()) {
                    edit_policydate.setError(getResources().getString(R.string.error_policydate));
                } else {
                    // The overlay stays up until funInsertVehicle's onPostExecute hides it.
                    relProgress.setVisibility(View.VISIBLE);
                    // The first argument is the service method name. The rest are name/value pairs
                    // that getData form-encodes in this order; UserID comes from the stored
                    // session.
                    new funInsertVehicle().execute("funInsertVehicle", "VehicleID", strid, "UserID", hashMap.get("UserID"),
                            "VehicleName", strvehiclename, "VehicleNo", edit_vehicleno.getText().toString(),
                            "FuelType", edit_fueltype.getText().toString(), "Policy", edit_policy.getText().toString(),
                            "PolicyExpireDate", strpolicydate, "Remarks", edit_remark.getText().toString());
                }
                // Runs after valid and invalid input alike.
                ClsCommon.hideKeyboard(this);
                break;
        }
    }

    public void callToDateDialog() {
        Calendar c = Calendar.getInstance();
        // An empty field opens the picker on today. Otherwise the text is read as day/month/year
        // split on "/": for example "05/03/2025" gives DATE 5, MONTH 2 (Calendar months count from
        // 0) and YEAR 2025.
        if (!edit_policydate.getText().toString().isEmpty()) {
            strpolicydate = edit_policydate.getText().toString();
            c.set(Calendar.DATE, Integer.parseInt(strpolicydate.split("/")[0]));
            c.set(Calendar.MONTH, Integer.parseInt(strpolicydate.split("/")[1]) - 1);
            c.set(Calendar.YEAR, Integer.parseInt(strpolicydate.split("/")[2]));
        }
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, hence the +1. Both parts are padded to two digits so
                // the text keeps the day/month/year form parsed above. For example, day 7 with
                // month index 2 in 2025 becomes "07/03/2025".
                String finalmonth = String.valueOf(monthOfYear + 1);
                String finaldate = String.valueOf(dayOfMonth);
                if (finalmonth.length() == 1) {
                    finalmonth = "0" + finalmonth;
                }
                if (finaldate.length() == 1) {
                    finaldate = "0" + finaldate;
                }
                edit_policydate.setText(finaldate + "/" + finalmonth + "/" + year);
                // Clears the error that a submit with no date left on the field.
                edit_policydate.setError(null);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dpd.show();
    }

    private class funInsertVehicle extends AsyncTask<String, Void, Boolean> {
        /**
         * Decides whether a false result shows the network dialog. In this task every false path
         * sets it, so each failure shows that dialog.
         */
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunInsertVehicle", "" + response);
                // The "NetworkException" result is what getData returns for any exception on its
                // side. The error marker arrives inside a body the server did send.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                // A body that is not a JSON object throws here and takes the catch path.
                addVehicleJsonObject = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            relProgress.setVisibility(View.GONE);
            if (success) {
                try {
                    String message = addVehicleJsonObject.getString("Message");
                    // Only these two exact messages count as success. Any other message is shown
                    // in a dialog and the form stays open for another try.
                    if (message.equals("Vehicle Save Successfully.") || message.equals("Vehicle Update Successfully.")) {
                        Toast.makeText(Add_vehicleActivity.this, message, Toast.LENGTH_SHORT).show();
                        // The result code is 102 after an edit and 101 after an add, so the caller
                        // can tell which one happened.
                        setResult(fromMain ? 102 : 101, new Intent());
                        finish();
                    } else {
                        ClsCommon.displaydialog(Add_vehicleActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(Add_vehicleActivity.this, "Check Your Network Connection.Please Try again..!");
            }
        }
    }
}
