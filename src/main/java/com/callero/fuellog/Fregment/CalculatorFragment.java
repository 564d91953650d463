/*
 * Estimates the money needed for a trip from distance, fuel consumption and fuel price, and
 * prefills price and consumption from the server for the vehicle the user picks. On view creation
 * it wires the form, then starts a background request for the user's vehicles. That result fills
 * the spinner, and each spinner selection starts a second background request that fills the price
 * and consumption fields. Both requests and the click handler share the fragment's fields (the
 * parsed JSON, the vehicle id, the progress panel), so the views must be found before the requests
 * start. A banner ad is built and attached in the same pass and destroyed with the view.
 */
package com.callero.fuellog.Fregment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callero.fuellog.R;
import com.callero.fuellog.util.AdverticementAPICallingService;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;
import com.callero.fuellog.util.SharePrefrClass;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorFragment extends Fragment implements View.OnClickListener {
    View vi;
    /**
     * Each background task parses its response into one of these and reads it again in
     * onPostExecute, so each object is only valid after its task's doInBackground has run.
     */
    JSONObject sprcarJsonObject, UserLastFuelObject;
    /**
     * sprcarJsonArray holds the vehicles in the same order as the spinner labels, so a spinner
     * position indexes it directly. It starts empty, so a lookup before the vehicle list arrives
     * throws a JSONException instead of hitting null.
     */
    JSONArray sprcarJsonArray = new JSONArray(), UserLastFuelArray = new JSONArray();
    TextView edit_result;
    EditText edit_distance, edit_price, edit_consumption;
    Button btn_submit;
    String strdistance, stramount, strprice, strconsumption, vehicleID;

    Session session;
    HashMap<String, String> hashMap;
    RelativeLayout li_remarks;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    double lastFuelPrice, resultcount;
    double Avreage;
    ImageView img_down;
    Spinner spinnerVechicleType;
    List<String> lables;
    TextView txtspinner;
    String VehicleName, VID;
    RelativeLayout rl_main, LLNoData;
    RelativeLayout relProgress;
    /**
     * Formats prefilled numbers with at most two decimals and no trailing zeros, e.g. 12.5 becomes
     * "12.5" and 14.0 becomes "14".
     */
    DecimalFormat df;
    /**
     * Read from the "data_boolean" argument in populatespinner. When true, the row whose id is
     * already in vehicleID is preselected.
     */
    boolean fromMain;

    String[] items = {"Vehicle Type", "Flat", "Ford"};
    String date = "";

    SharePrefrClass sharePrefrClass;
    AdView mAdView;
    RelativeLayout rlAdContainer;
    FirebaseAnalytics mFirebaseAnalytics;
    TextView txtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vi = inflater.inflate(R.layout.fragment_calculator, container, false);
        spinnerVechicleType = (Spinner) vi.findViewById(R.id.spinnerVechicleType);
        df = new DecimalFormat("###.##");

        session = new Session(getActivity());
        hashMap = session.getUserDetails();
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        relProgress.setVisibility(View.GONE);
        li_remarks = (RelativeLayout) vi.findViewById(R.id.li_remarks);
        li_remarks.setVisibility(View.GONE);

        rl_main = (RelativeLayout) vi.findViewById(R.id.rl_main);

        lables = new ArrayList<>();
        LLNoData = (RelativeLayout) vi.findViewById(R.id.LLNoData);
        LLNoData.setVisibility(View.GONE);
        txtNoData = (TextView) vi.findViewById(R.id.txtNoData);
        // init_calculator must run before the vehicle request, so the form fields exist when the
        // tasks' results and the click handler use them.
        init_calculator();
        // relProgress is looked up above because this call makes it visible before starting the
        // request.
        FillVehicleSpinner();
        spinnerVechicleType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after hiding the keyboard leaves the touch unconsumed, so the
                // spinner still opens as usual.
                ClsCommon.hideKeyboard(getActivity());
                return false;
            }
        });
        spinnerVechicleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The position maps straight into sprcarJsonArray because populatespinner
                    // builds the labels in the same order. The chosen id is then sent as a
                    // "VehicleID" name/value pair to load that vehicle's last price and average.
                    vehicleID = sprcarJsonArray.getJSONObject(position).getString("VehicleID");
                    new funUserLastFuel().execute("funCalculator", "VehicleID", vehicleID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        date = "15/11/2017";
        sharePrefrClass = new SharePrefrClass(getActivity());
        // Stored ad ids are used when the preference store has them, otherwise the defaults from
        // ClsCommon. bindAdvertisement makes the same choice for the banner unit id.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        }
        Intent intent = new Intent(getActivity(), AdverticementAPICallingService.class);
        getActivity().startService(intent);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);
        bindAdvertisement();

        return vi;
    }

    /**
     * Opens the store details page for the given package through an ACTION_VIEW intent with a
     * market URI.
     */
    public void shareApp(String package_name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
        startActivity(intent);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. A null
     * NetworkInfo means there is no active network.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Builds a smart banner, loads it and adds it to the adViewBanner container. It needs
     * sharePrefrClass and mFirebaseAnalytics set first, since both are used here.
     */
    public void bindAdvertisement() {

        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        ClsCommon.printLogE("Check", " Check " + sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                // When a banner click leaves the app, an analytics event is logged under the
                // ADD_TO_CART event name, with the app name plus " Banner" as item id, name and
                // content type.
                super.onAdLeftApplication();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
            }
        });
        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    @Override
    public void onDestroyView() {
        // Releases the banner built in bindAdvertisement before the view goes away.
        mAdView.destroy();
        super.onDestroyView();
    }

    /**
     * Shows the progress panel and requests the user's vehicles with the session's UserID.
     * FillVehicleSpinner's onPostExecute hides the panel again.
     */
    private void FillVehicleSpinner() {
        try {
            relProgress.setVisibility(View.VISIBLE);
            new FillVehicleSpinner().execute("funUserVehicle", "UserID", hashMap.get("UserID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the form views and registers this fragment as their click listener. Only btn_submit
     * and img_down have cases in onClick, so clicks on the other fields do nothing. The text and
     * focus listeners on edit_distance have empty bodies.
     */
    private void init_calculator() {
        edit_distance = (EditText) vi.findViewById(R.id.edit_distance);
        edit_result = (TextView) vi.findViewById(R.id.edit_result);
        edit_price = (EditText) vi.findViewById(R.id.edit_price);
        edit_consumption = (EditText) vi.findViewById(R.id.edit_consumption);
        btn_submit = (Button) vi.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        edit_distance.setOnClickListener(this);
        edit_result.setOnClickListener(this);
        edit_price.setOnClickListener(this);
        img_down = (ImageView) vi.findViewById(R.id.img_down);
        img_down.setOnClickListener(this);

        edit_distance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_distance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                strdistance = edit_distance.getText().toString();
                stramount = edit_result.getText().toString();
                strprice = edit_price.getText().toString();
                strconsumption = edit_consumption.getText().toString();

                // Checks run in the order distance, price, consumption, and only the first empty
                // field gets focus and an error. A consumption of exactly "0" gets a white-text
                // error instead of a division, and exactly "1" just clears the field without a
                // result.
                if (strdistance.isEmpty()) {
                    edit_distance.requestFocus();
                    edit_distance.setError(getResources().getString(R.string.error_distance));
                } else if (strprice.isEmpty()) {
                    edit_price.requestFocus();
                    edit_price.setError(getResources().getString(R.string.error_price));
                } else if (strconsumption.isEmpty()) {
                    edit_consumption.requestFocus();
                    edit_consumption.setError(getResources().getString(R.string.error_consumption));
                } else if (strconsumption.equals("0")) {
                    edit_consumption.setError(Html.fromHtml("<font color='white'>"
                            + getString(R.string.error_averge) + "</font>"));
                } else if (strconsumption.equals("1")) {
                    edit_consumption.setText("");
                } else {

                    // The amount is distance divided by consumption times price. For example,
                    // distance 150, consumption 15 and price 100 give 150 / 15 * 100 = 1000.0,
                    // shown as "Amount=1000.0rs". Distance is parsed as an integer, consumption
                    // and price as doubles.
                    resultcount = (Integer.parseInt(strdistance)) / (Double.valueOf(strconsumption)) * (Double.valueOf(strprice));
                    ClsCommon.printLogE("resultcount", "" + String.valueOf(resultcount));
                    edit_result.setText("Amount=" + String.valueOf(resultcount) + "rs");
                    li_remarks.setVisibility(View.VISIBLE);
                }
                // The keyboard is hidden after every submit, whether or not the checks passed.
                ClsCommon.hideKeyboard(getActivity());
                break;
            case R.id.img_down:
                // Tapping the arrow image opens the spinner's dropdown as if the spinner itself
                // had been tapped.
                spinnerVechicleType.performClick();
                break;

        }
    }

    /**
     * Called from FillVehicleSpinner once a non-empty vehicle list is parsed. Adds one capitalised
     * label per vehicle in array order and attaches an adapter that recolours and re-fonts each
     * row. When the fragment was opened from the main screen, it then selects the row whose
     * VehicleID equals vehicleID.
     */
    private void populatespinner() {
        try {
            for (int i = 0; i < sprcarJsonArray.length(); i++) {
                lables.add(ClsCommon.getCapsSentences(sprcarJsonArray.getJSONObject(i).getString("VehicleName")));
            }
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lables) {

                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Cast the spinner collapsed item (non-popup item) as a text view
                        View view = super.getView(position, convertView, parent);
                        txtspinner = (TextView) view.findViewById(R.id.txtspinner);
                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        ClsCommon.customFont(getActivity(), txtspinner);
                        return view;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Cast the drop down items (popup items) as text view
                        View view = super.getView(position, convertView, parent);
                        txtspinner = (TextView) view.findViewById(R.id.txtspinner);
                        ClsCommon.customFont(getActivity(), txtspinner);
                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        return view;
                    }
                };

                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerVechicleType.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception here or in the selection loop is caught by the outer catch, leaving
            // the spinner on its current row.
            fromMain = getArguments().getBoolean("data_boolean");
            if (fromMain && !vehicleID.equals("")) {
                for (int i = 0; i < sprcarJsonArray.length(); i++) {
                    if (vehicleID.equals(sprcarJsonArray.getJSONObject(i).getString("VehicleID"))) {
                        // Selecting a row fires onItemSelected, which loads the last fuel data for
                        // that vehicle.
                        spinnerVechicleType.setSelection(i);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the last fuel price and average for one vehicle. doInBackground returns false on the
     * error marker, on the "NetworkException" response or on any exception. It returns true for
     * any JSON object that parses, whatever its Message, and onPostExecute decides what to do from
     * Message.
     */
    private class funUserLastFuel extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            String responsecal;
            try {
                responsecal = ClsCommon.getData(params);
                ClsCommon.printLogE("responsecal", "" + responsecal);
                if (responsecal.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;

                } else if (responsecal.equals("NetworkException")) {
                    noInternet = true;
                    return false;

                } else {
                    noInternet = false;
                }
                UserLastFuelObject = new JSONObject(responsecal);
                if (UserLastFuelObject.getString("Message").equals("")) {
                    return true;
                } else {
                    ClsCommon.printLogD("response=", UserLastFuelObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            relProgress.setVisibility(View.GONE);
            if (success) {
                try {
                    // An empty Message means Data holds the vehicle's figures; only its first
                    // element is read.
                    if (UserLastFuelObject.getString("Message").equals("")) {
                        UserLastFuelArray = UserLastFuelObject.getJSONArray("Data");

                        // A LastFuelPrice sent as the text "null" clears the price field instead
                        // of prefilling it.
                        if (UserLastFuelArray.getJSONObject(0).getString("LastFuelPrice").equals("null")) {

                            edit_price.setText("");
                        } else {
                            lastFuelPrice = Double.valueOf(UserLastFuelArray.getJSONObject(0).getString("LastFuelPrice"));
                            edit_price.setText(df.format(lastFuelPrice));
                        }
                        // An Average of exactly "0.0" clears the consumption field; any other
                        // value is parsed and shown through df.
                        if (UserLastFuelArray.getJSONObject(0).getString("Average").equals("0.0")) {
                            edit_consumption.setText("");

                        } else {
                            Avreage = Double.valueOf(UserLastFuelArray.getJSONObject(0).getString("Average"));
                            edit_consumption.setText(df.format(Avreage));
                        }

                    } else {
                        // With a non-empty Message, UserLastFuelArray still holds what an earlier
                        // response put there. An Average of "0" in it clears only consumption, any
                        // other value clears both price and consumption, and an empty array ends
                        // in the caught JSONException.
                        if (UserLastFuelArray.getJSONObject(0).getString("Average").equals("0")) {
                            edit_consumption.setText("");
                        } else {
                            edit_price.setText("");
                            edit_consumption.setText("");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Loads the user's vehicle list into sprcarJsonObject. Every exception in doInBackground sets
     * noInternet, so parse failures show the same network dialog as the error responses.
     */
    private class FillVehicleSpinner extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            String response;
            try {
                response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunFuelType", "" + response);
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
                if (sprcarJsonObject.getString("Message").equals("")) {
                    return true;
                } else {
                    ClsCommon.printLogD("response=", sprcarJsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            relProgress.setVisibility(View.GONE);
            LLNoData.setVisibility(View.GONE);
            if (success) {
                try {
                    // An empty Data array hides the whole form and shows the no-data panel instead
                    // of an empty spinner.
                    sprcarJsonArray = sprcarJsonObject.getJSONArray("Data");
                    if (sprcarJsonArray.length() > 0) {
                        populatespinner();
                    } else {
                        rl_main.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                // The dialog appears only for failures that set noInternet. A successful parse
                // with a broken Data field is just logged.
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            }

            super.onPostExecute(success);
        }
    }


}
