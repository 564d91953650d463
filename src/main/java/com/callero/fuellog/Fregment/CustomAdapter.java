/*
 * Binds one dashboard row per entry of a vehicle JSON array to the adapter_dashboard layout for a
 * ListView. getCount sizes the list from that array, and getView fills each row's kilometers,
 * expense, average, vehicle name and user name from the matching JSON object. Drawing the first
 * row also stores its TotalKm string in the "mypref" shared preferences under "totalkm". Each
 * row's more icon opens More_Activity with the whole array serialized, plus the row position.
 */
package com.callero.fuellog.Fregment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callero.fuellog.More_Activity;
import com.callero.fuellog.R;
import com.callero.fuellog.util.ClsCommon;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

class CustomAdapter extends BaseAdapter {

    Context context;
    public LayoutInflater inflater = null;
    JSONArray vehicleJsonArray, nameJsonArray;
    /**
     * The pattern drops trailing zeros and keeps at most two decimals, so an Average of "12.3456"
     * shows as 12.35 and "10.0" shows as 10.
     */
    DecimalFormat df = new DecimalFormat("###.##");
    Date date = null;
    SimpleDateFormat dateFormat1,dateFormat2;
    HashMap<String, String> hashMap = new HashMap<String, String>();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "mypref";
    /**
     * The file name is the same "mypref" that DashBoardFragment reads UserID from, so both classes
     * share one preferences store.
     */
    private static final String TOTALKM = "totalkm";

    public CustomAdapter(Context context, JSONArray vehicleJsonArray, JSONArray nameJsonArray) {
        this.context = context;
        this.vehicleJsonArray = vehicleJsonArray;
        this.nameJsonArray = nameJsonArray;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }


    @Override
    public int getCount() {
        // The row count follows vehicleJsonArray only; the second array passed to the constructor
        // plays no part in sizing.
        return vehicleJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON object, so callers that need the row
        // data must index vehicleJsonArray.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView txtKilometers, txtExpense, txtRsPer, txtVehicleName;
        CircleImageView imgDown;
        TextView tvName;
        ImageView moreDash;
        // A recycled row view is reused as is; the layout is inflated, without a parent, only when
        // no view is offered.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_dashboard, null);
        }
        txtKilometers = (TextView) convertView.findViewById(R.id.txtkilometers);
        txtExpense = (TextView) convertView.findViewById(R.id.txtExpense);
        txtRsPer = (TextView) convertView.findViewById(R.id.txtrsper);
        txtVehicleName = (TextView) convertView.findViewById(R.id.txtvehicle_name);
        imgDown = (CircleImageView) convertView.findViewById(R.id.img_down);
        tvName = (TextView) convertView.findViewById(R.id.tvName);
        moreDash = (ImageView) convertView.findViewById(R.id.more_dash);
        // This runs each time row 0 is drawn, including redraws while scrolling. commit writes
        // synchronously on the UI thread, so the stored value tracks the first entry last shown.
        if (position == 0) {
            try {
                // Remember the total kilometers of the first entry
                editor = pref.edit();
                editor.putString(TOTALKM, vehicleJsonArray.getJSONObject(position).getString("TotalKm"));
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        moreDash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, More_Activity.class);
                intent.putExtra("vehicle_json", vehicleJsonArray.toString());
                // position is final so the listener can capture it; More_Activity receives the
                // full array string and must pick the entry by this index.
                intent.putExtra("pos", position);
                context.startActivity(intent);
            }
        });

        // Each field reads the object at position afresh. If a key is missing, the JSONException
        // stops the remaining setText calls, and those views keep whatever text the recycled row
        // held.
        try {
            txtKilometers.setText(vehicleJsonArray.getJSONObject(position).getString("TotalKm"));
            txtExpense.setText(vehicleJsonArray.getJSONObject(position).getString("Expense"));
            txtRsPer.setText(df.format(Double.valueOf(vehicleJsonArray.getJSONObject(position).getString("Average"))));
            txtVehicleName.setText(ClsCommon.getCapsSentences(vehicleJsonArray.getJSONObject(position).getString("VehicleName")));
            tvName.setText(ClsCommon.getCapsSentences(vehicleJsonArray.getJSONObject(position).getString("UserName")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
