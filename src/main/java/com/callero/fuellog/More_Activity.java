/*
 * Shows three dates for one vehicle (last fuel, last service and policy), taken from a JSON array
 * string and an index passed in the starting intent. Each date is read from the object at that
 * index, parsed from day, short month name and year, and shown as day/month/year; an empty value
 * shows empty text. JSON and parse errors are only printed and leave that field's text unset. The
 * close view finishes the activity.
 */
package com.callero.fuellog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.callero.fuellog.util.ClsCommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class More_Activity extends AppCompatActivity  {
    TextView fule_date,service_date,policy_date;
    Date date = null,policydate;
    Calendar calendar = null;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    TimePicker time_picker;
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
    String str_json;
    /**
     * Static, so the parsed array is shared by every instance of this class.
     */
    static JSONArray vehicleJsonArray;
    int position;
    ImageView close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_);
        fule_date =(TextView) findViewById(R.id.l_fule_date);
        service_date =(TextView) findViewById(R.id.l_service_date);
        policy_date =(TextView) findViewById(R.id.l_policy_date);
        Intent intent = getIntent();
        str_json = intent.getStringExtra("vehicle_json");
        // The index defaults to 0 when the intent carries no pos extra.
        position = intent.getIntExtra("pos",0);
        try {
            vehicleJsonArray = new JSONArray(str_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        close=findViewById(R.id.close_more_view);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The empty string is checked first because parsing it would throw ParseException.
            if (vehicleJsonArray.getJSONObject(position).getString("LastFuelDate").equals("")) {
                fule_date.setText("");
            } else {
                // The input pattern uses the default locale's short month names; the output
                // pattern gives a two-digit day and month and a four-digit year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                try {
                    date = dateFormat.parse(vehicleJsonArray.getJSONObject(position).getString("LastFuelDate"));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    fule_date.setText(sdf.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Same steps as the fuel date; the inner catch covers the second lookup of the same
            // key inside the parse.
            if (vehicleJsonArray.getJSONObject(position).getString("LastServiceDate").equals("")) {
                service_date.setText("");
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                try {
                    try {
                        date = dateFormat.parse(vehicleJsonArray.getJSONObject(position).getString("LastServiceDate"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    service_date.setText(sdf.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The policy date is parsed into its own field, policydate, not the date field shared
            // by the other two.
            if (vehicleJsonArray.getJSONObject(position).getString("PolicyDate").equals("")) {
                policy_date.setText("");
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                try {
                    policydate = dateFormat.parse(vehicleJsonArray.getJSONObject(position).getString("PolicyDate"));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    policy_date.setText(sdf.format(policydate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClsCommon.printLogE("Show","After clicked");
    }
}
