/*
 * Lets the signed-in user pick one of their vehicles and share it with the user of another mobile
 * number. onCreateView starts FillVehicleSpinner, which fills sprcarJsonArray and the spinner
 * labels in the same order. Because of that order, a spinner position indexes straight into the
 * JSON array when a selection sets vehicleID. The submit click checks the mobile and that a
 * vehicle is selected, then funShareData posts the share and shows the server's Message in a
 * dialog. Both tasks share the progress overlay and return early once the fragment is no longer
 * added.
 */
package com.callero.fuellog.Fregment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.callero.fuellog.R;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shares one of the user's vehicles with the user of another mobile number.
public class Shar_Data extends Fragment implements View.OnClickListener {
    View vi;
    Spinner spinnercartype;
    EditText edit_mobile;
    Button btn_submit;
    RelativeLayout relProgress;
    Session session;
    HashMap<String, String> hashMap;
    JSONObject sprcarJsonObject, shareJsonObject;
    /**
     * Replaced whole by each load, and its indices line up with the positions in lables.
     */
    JSONArray sprcarJsonArray = new JSONArray();
    /**
     * This field outlives the fragment's view, so each load clears it before refilling.
     */
    List<String> lables = new ArrayList<String>();
    /**
     * vehicleID stays null until the spinner reports a selection. That needs an adapter with at
     * least one vehicle.
     */
    String vehicleID, strmobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vi = inflater.inflate(R.layout.fragment_shar_data, container, false);
        spinnercartype = (Spinner) vi.findViewById(R.id.spinnercartype);
        edit_mobile = (EditText) vi.findViewById(R.id.edit_mobile);
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        btn_submit = (Button) vi.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        session = new Session(getActivity());
        hashMap = session.getUserDetails();

        spinnercartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // i is the spinner position, which matches the array index because lables is
                    // built from this array in order.
                    vehicleID = sprcarJsonArray.getJSONObject(i).getString("VehicleID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Shown until FillVehicleSpinner's onPostExecute hides it.
        relProgress.setVisibility(View.VISIBLE);
        new FillVehicleSpinner().execute("funUserVehicle", "UserID", hashMap.get("UserID"));
        return vi;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                strmobile = edit_mobile.getText().toString();
                if (strmobile.isEmpty()) {
                    edit_mobile.requestFocus();
                    edit_mobile.setError(getResources().getString(R.string.error_mobile));
                } else if (vehicleID == null) {
                    ClsCommon.displaydialog(getActivity(), "No Vehicle Found");
                } else {
                    relProgress.setVisibility(View.VISIBLE);
                    new funShareData().execute("funShareData", "UserID", hashMap.get("UserID"), "VehicleID", vehicleID, "Mobile", strmobile);
                }
                ClsCommon.hideKeyboard(getActivity());
                break;
        }
    }

    private class FillVehicleSpinner extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                sprcarJsonObject = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
                // The catch leaves noInternet as the branch above set it, false, so a body that
                // fails to parse ends with no dialog.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The load can finish after the fragment has left its activity, when getActivity would
            // give null. Returning here skips every view and dialog call.
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (success) {
                try {
                    sprcarJsonArray = sprcarJsonObject.getJSONArray("Data");
                    // Without this clear, showing the screen again would list each vehicle a
                    // second time, because the list outlives the view.
                    lables.clear();
                    for (int i = 0; i < sprcarJsonArray.length(); i++) {
                        // Names are shown through getCapsSentences, so "swift" appears as "Swift".
                        lables.add(ClsCommon.getCapsSentences(sprcarJsonArray.getJSONObject(i).getString("VehicleName")));
                    }
                    // Once laid out, the spinner reports its first row as selected, which sets
                    // vehicleID.
                    spinnercartype.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lables));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            }
        }
    }

    private class funShareData extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunShareData", "" + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                shareJsonObject = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (success) {
                try {
                    // The server's Message is shown as is, whether the share succeeded or was
                    // refused.
                    ClsCommon.displaydialog(getActivity(), shareJsonObject.getString("Message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            }
        }
    }
}
