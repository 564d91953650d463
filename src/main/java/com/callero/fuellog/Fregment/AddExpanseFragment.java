/*
 * Screen for adding a vehicle expense, or for editing one when a JSON record arrives in the
 * arguments. onCreateView wires the views, prefills the form from that record, starts two
 * background requests that fill the expense-type and vehicle spinners, reads a last known location
 * and sets up a banner ad. The spinner listeners keep vehicleID and Expancename in step with the
 * selection. Those fields, the typed values and the stored latitude and longitude are posted by
 * funInsertExpense once the submit button passes validation. All three AsyncTask classes treat the
 * two error markers as a network failure and count any JSON with a Message key as success.
 */
package com.callero.fuellog.Fregment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callero.fuellog.HomeActivity;
import com.callero.fuellog.R;
import com.callero.fuellog.util.AdverticementAPICallingService;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;
import com.callero.fuellog.util.SharePrefrClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AddExpanseFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; every findViewById lookup in this class goes through it.
     */
    View vi;
    EditText edit_km, edit_Amount, edit_remark;
    Session session;
    /**
     * User details from Session; its "UserID" entry is the only value sent with the vehicle
     * request.
     */
    HashMap<String, String> hashMap;
    RelativeLayout relProgress, rl_main, LLNoData;
    /**
     * Raw server responses, assigned in doInBackground on a worker thread and read in
     * onPostExecute on the main thread.
     */
    JSONObject sprcarJsonObject, sprExpJsonObject;
    /**
     * "Data" arrays from those responses. Vehicle rows map one to one to spinner positions, while
     * expense rows are shifted by one because of the placeholder row.
     */
    JSONArray sprcarJsonArray, sprExpJsonArray;
    TextView edit_Expansedate, txtNoData;
    /**
     * Today's date as dd/MM/yyyy, built once in onCreateView.
     */
    String toDate = "";
    Date toInDate, toInDate2;
    Date bdate, adate;
    Spinner spinnercartype, spinnerExpense;
    String strkm = "";
    String ExpanceID;
    Fragment fragment;
    FragmentTransaction fragmentTransaction;
    /**
     * Taken from the "data_boolean" argument; the populate methods reselect the saved vehicle and
     * expense type only when it is true.
     */
    boolean fromMain;
    /**
     * Record being edited, parsed from the "ArrayClass" argument; it stays null when the fragment
     * has no arguments.
     */
    private JSONObject editJsonObject;
    /**
     * ID of the edited record, sent as ExpenseID; it stays empty when a new expense is added.
     */
    String strid = "";

    ImageView img_down, img_down2;
    String stramount, strexpanseDate, strremark;
    LocationManager locationManager;

    /**
     * Set by GetCurretnLocation; it stays 0.0 when no last known fix was found, and submit then
     * sends "0.0".
     */
    double latitude;
    // longitude
    double longitude;

    List<String> lables;
    List<String> lables2;

    Button btn_submit;
    /**
     * VehicleID of the selected vehicle row; in edit mode it starts as the record's value until
     * the spinner listener overwrites it.
     */
    String vehicleID;

    /**
     * Request code for the single fine-location request in checkLocationPermission, handled by the
     * first case of onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Response of funInsertExpense; its Message text decides which dialog is shown.
     */
    JSONObject addExpenseJsonObject;
    TextView txtspinner;
    /**
     * Text of the selected expense-type row. It holds the placeholder text when position 0 is
     * selected, which submit rejects by position rather than by text.
     */
    String Expancename;
    String Values;
    /**
     * When isContains() is true, this supplies the ad app id and banner id; otherwise the
     * ClsCommon defaults are used.
     */
    SharePrefrClass sharePrefrClass;
    AdView mAdView;
    RelativeLayout rlAdContainer;
    FirebaseAnalytics mFirebaseAnalytics;

    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    /**
     * Request code for the four-permission request made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vi = inflater.inflate(R.layout.fragment_add_expanse, container, false);
        spinnercartype = (Spinner) vi.findViewById(R.id.spinnercartype);
        spinnerExpense = (Spinner) vi.findViewById(R.id.spinnerExpense);
        img_down = (ImageView) vi.findViewById(R.id.img_down);
        img_down.setOnClickListener(this);
        img_down2 = (ImageView) vi.findViewById(R.id.img_down2);
        img_down2.setOnClickListener(this);
        btn_submit = (Button) vi.findViewById(R.id.btn_submit);

        rl_main = vi.findViewById(R.id.rl_main);

        LLNoData = vi.findViewById(R.id.LLNoData);
        // The no-data panel stays hidden until a spinner request returns an empty "Data" array.
        LLNoData.setVisibility(View.GONE);
        txtNoData = vi.findViewById(R.id.txtNoData);
        edit_Amount = (EditText) vi.findViewById(R.id.edit_Amount);
        edit_remark = (EditText) vi.findViewById(R.id.edit_remark);
        session = new Session(getActivity());
        hashMap = session.getUserDetails();
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);

        relProgress.setVisibility(View.GONE);
        edit_Expansedate = (TextView) vi.findViewById(R.id.edit_Expansedate);
        edit_km = (EditText) vi.findViewById(R.id.edit_km);
        edit_Expansedate.setOnClickListener(this);

        // ChangeDateFormat parses and formats with this same dd/MM/yyyy pattern, so the field
        // shows today's date as built here.
        SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar c1 = Calendar.getInstance();
        toDate = df1.format(c1.getTime());

        edit_Expansedate.setText(ChangeDateFormat(toDate));

         // convertStringToDate returns null if parsing fails, which would leave toInDate null.
         toInDate = convertStringToDate(toDate);

        // lables receives the vehicle names in populatespinner, which appends to it.
        lables = new ArrayList<String>();
        lables2 = new ArrayList<String>();
        lables2.add(0, "Expense Type");
        // Edit mode. Any missing key or an unparsable CreatedDate throws, is caught below, and
        // leaves the form only partly prefilled.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                myValue = bundle.getString("ArrayClass");
                fromMain = getArguments().getBoolean("data_boolean");

                editJsonObject = new JSONObject(myValue);

                // getString turns a JSON null into the text "null", so that case is shown as an
                // empty remark.
                if (editJsonObject.getString("Remarks").equals("null")) {
                    edit_remark.setText("");
                } else
                    edit_remark.setText(editJsonObject.getString("Remarks"));

                edit_Amount.setText(editJsonObject.getString("Amount"));

                strid = editJsonObject.getString("ID");
                Expancename = editJsonObject.getString("ExpenseType");
                vehicleID = editJsonObject.getString("VehicleID");
                edit_km.setText(editJsonObject.getString("Km"));
                // The label changes, but the submit path stays the same; only the non-empty strid
                // tells the server this is an edit.
                btn_submit.setText("Update");
                editdate = editJsonObject.getString("CreatedDate");

                // CreatedDate must be "dd MMM yyyy" with an English month abbreviation, e.g. "07
                // Mar" plus a year. It is rewritten as "07/03" plus the year, the dd/MM/yyyy form
                // that callToDateDialog splits and submit sends.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                Date date = sdf.parse(editdate);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");

                edit_Expansedate.setText(sdf2.format(date));

                // appTitle is a static TextView on HomeActivity, so this relies on that activity
                // having set it.
                HomeActivity.appTitle.setText("Edit Expense");
                ClsCommon.printLogE("myValue", "" + myValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_submit.setOnClickListener(this);
        // Position i indexes sprcarJsonArray directly, because the vehicle adapter has no
        // placeholder row.
        spinnercartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    vehicleID = sprcarJsonArray.getJSONObject(i).getString("VehicleID");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reads the row text rather than the position, so selecting position 0 stores the
        // placeholder label.
        spinnerExpense.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    Expancename = spinnerExpense.getSelectedItem().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Both requests finish later on the main thread. They are started after the prefill so
        // that fromMain, vehicleID and Expancename are already set when the populate methods try
        // to reselect.
        fillExpanceSpinner();
        FillVehicleSpinner();

        // Returning false leaves the touch unconsumed, so the spinner still opens after the
        // keyboard is hidden.
        spinnerExpense.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClsCommon.hideKeyboard(getActivity());
                return false;
            }
        });

        spinnercartype.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ClsCommon.hideKeyboard(getActivity());
                return false;
            }
        });

        // GetCurretnLocation runs whether or not the GPS provider is enabled. When it is disabled,
        // the four-permission request is made first.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestPermission();
            GetCurretnLocation();
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            GetCurretnLocation();
        }

        // checkPermission needs all four permissions; if any one is missing, the whole set is
        // requested again.
        if (!checkPermission()) {
            requestPermission();
        }

        // On API 23 and later, fine location is also requested on its own under code 99.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }

        date = "15/11/2017";

        // An ad app id stored in preferences takes priority over the built-in default.
        sharePrefrClass = new SharePrefrClass(getActivity());
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        }

        // The service is started every time this view is created.
        Intent intent = new Intent(getActivity(), AdverticementAPICallingService.class);
        getActivity().startService(intent);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);

        // This must run before onDestroyView, which destroys the mAdView created here.
        bindAdvertisement();
        return vi;
    }

    public void shareApp(String pkg) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg)));
    }

    /**
     * Returns false when there is no active network, and true only when the active one is
     * connected or connecting.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates a new SMART_BANNER AdView on each call, picks the unit id from preferences or the
     * default, loads a request and attaches the view to rlAdContainer.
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

        // When an ad click leaves the app, a Firebase event is logged under the ADD_TO_CART event
        // name, with the app name plus " Banner" as item id, item name and content type.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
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

    /**
     * Destroys the banner before the view hierarchy goes; it relies on bindAdvertisement having
     * assigned mAdView in onCreateView.
     */
    @Override
    public void onDestroyView() {
        mAdView.destroy();
        super.onDestroyView();
    }

    /**
     * Parses and formats with the same dd/MM/yyyy pattern, so valid input comes back zero-padded,
     * e.g. day 5 and month 3 return as "05/03". Unparsable input returns "" instead of throwing.
     */
    public String ChangeDateFormat(String dateString) {
        String ConvertedDate = "";
        try {
            SimpleDateFormat formatter;
            Date date;
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            date = formatter.parse(dateString);
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            ConvertedDate = formatter.format(date);
            return ConvertedDate;
        } catch (Exception e) {
            e.printStackTrace();
            ConvertedDate = "";
            return ConvertedDate;
        }

    }

    /**
     * Behaves exactly like ChangeDateFormat: same pattern in and out, and "" on failure.
     */
    public String ChangeDateFormat1(String dateString) {
        String ConvertedDate = "";
        try {
            SimpleDateFormat formatter;
            Date date;
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            date = formatter.parse(dateString);
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            ConvertedDate = formatter.format(date);
            return ConvertedDate;
        } catch (Exception e) {
            e.printStackTrace();
            ConvertedDate = "";
            return ConvertedDate;
        }

    }

    /**
     * Returns true if fine location is already granted. Otherwise both branches make the same
     * request with code 99 and return false at once, before the user answers.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * True only when both storage permissions and both location permissions are granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        int result3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Asks for all four permissions in one request; the result arrays follow this array's order,
     * which onRequestPermissionsResult relies on.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
    }


    /**
     * Dispatches on the request code to the three permission requests made in this class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // A grant leads to no further action here; a denial or a cancelled request (empty
            // array) shows a toast.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                    }

                } else {

                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1:
                // the location that GetCurretnLocation asked for
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetCurretnLocation();
                }
                break;
            // Indexes 0 and 1 hold the results for write storage and read storage, the first two
            // entries in requestPermission's array. If either is refused, the whole set is
            // requested again.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted && readAccepted) {

                    } else {
                        requestPermission();
                    }
                }
                break;
        }
    }


    /**
     * If neither fine nor coarse location is granted, it asks through the fragment's own
     * requestPermissions with code 1. That result comes back to this fragment, and the code-1 case
     * calls this method again once access is granted.
     */
    public void GetCurretnLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            // Uses only cached fixes and asks for no fresh one. Network is tried first, then GPS,
            // then passive; the first non-null fix sets the coordinates.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location location2 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location location3 = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();

                ClsCommon.printLogE("Test==", "Your current location is" + "\nLattitude = "
                        + this.latitude + "\nLongitude = " + this.longitude);

            } else if (location2 != null) {
                this.latitude = location2.getLatitude();
                this.longitude = location2.getLongitude();

                ClsCommon.printLogE("Test==", "Your current location is" + "\nLattitude = "
                        + this.latitude + "\nLongitude = " + this.longitude);
            } else if (location3 != null) {
                this.latitude = location3.getLatitude();
                this.longitude = location3.getLongitude();

                ClsCommon.printLogE("Test==", "Your current location is" + "\nLattitude = "
                        + this.latitude + "\nLongitude = " + this.longitude);
            } else {
                // With no cached fix, latitude and longitude keep their earlier values, which are
                // 0.0 on first use.
                Toast.makeText(getActivity(), "Unble to Trace your location", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the user's vehicles. params is the method name followed by key/value pairs, as built
     * in the FillVehicleSpinner method.
     */
    private class FillVehicleSpinner extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);

                // Both failure markers set noInternet, so onPostExecute shows the network dialog.
                // A null response throws, is caught below and leads to the generic dialog.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                    sprcarJsonObject = new JSONObject(response);
                    // Both branches return true, so success only needs parsable JSON with a
                    // Message key; a missing key throws JSONException and the task returns false.
                    if (!sprcarJsonObject.getString("Message").equals("")) {
                        ClsCommon.printLogD("response=", sprcarJsonObject.toString());
                        return true;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Stops if the fragment was detached while the request ran, because the code below
            // uses getActivity and the fragment's views.
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (aBoolean) {
                try {
                    rl_main.setVisibility(View.VISIBLE);
                    // A missing "Data" key throws here and is only printed, leaving the spinner
                    // empty with no dialog.
                    sprcarJsonArray = sprcarJsonObject.getJSONArray("Data");
                    if (sprcarJsonArray.length() > 0) {
                        populatespinner();
                    } else {
                        // An empty vehicle list hides the form and shows the no-data panel
                        // instead.
                        rl_main.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            } else {
                ClsCommon.displaydialog(getActivity(), "Something went wrong. Please try again later.");
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Fetches expense types with the same response handling as FillVehicleSpinner; the request
     * carries only the method name.
     */
    private class fillExpanceSpinner extends AsyncTask<String, Void, Boolean> {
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
                    sprExpJsonObject = new JSONObject(response);
                    if (!sprExpJsonObject.getString("Message").equals("")) {
                        ClsCommon.printLogD("response=", sprExpJsonObject.toString());
                        return true;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // There is no isAdded check here. The shared progress overlay is hidden even if the
            // vehicle request is still running, and a failed request shows no dialog.
            relProgress.setVisibility(View.GONE);
            if (aBoolean) {
                try {
                    sprExpJsonArray = sprExpJsonObject.getJSONArray("Data");
                    if (sprExpJsonArray.length() > 0) {
                        populatespinner2();
                    } else {
                        rl_main.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * The method and the inner AsyncTask share a name, which Java allows; new FillVehicleSpinner()
     * refers to the class. The progress overlay is shown before the request starts.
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
     * No overlay is shown here; the one FillVehicleSpinner shows right after covers both requests.
     */
    private void fillExpanceSpinner() {
        try {
            new fillExpanceSpinner().execute("funExpenseType");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the form and shows the server's Message on success.
     */
    private class funInsertExpense extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is already visible from onClick; setting it again here is harmless.
            relProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunFuelType", "" + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                    addExpenseJsonObject = new JSONObject(response);
                    if (!addExpenseJsonObject.getString("Message").equals("")) {
                        ClsCommon.printLogD("response=", addExpenseJsonObject.toString());
                        return true;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (!aBoolean) {
                if (noInternet) {
                    ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");

                } else {
                    ClsCommon.displaydialog(getActivity(), "Something went wrong. Please try again later.");
                }
            } else {
                try {
                    // Only these two exact messages are shown as they are. Any other Message,
                    // including an error text from the server, gets the generic non-cancelable
                    // dialog built below. The form stays on screen either way.
                    if (addExpenseJsonObject.getString("Message").equals("Expense Save Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), addExpenseJsonObject.getString("Message"));
                    } else if (addExpenseJsonObject.getString("Message").equals("Expense Update Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), addExpenseJsonObject.getString("Message"));
                    }

                    else {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage("Something went wrong. Please try again later.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog = builder.create();
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The arrow images open their spinners by simulating a click on them.
            case R.id.img_down2:
                spinnerExpense.performClick();
                break;
            case R.id.edit_Expansedate:
                callToDateDialog();
                break;
            case R.id.img_down:
                spinnercartype.performClick();
                break;
            // Validation runs in order: amount is required, empty km becomes "0", and a
            // non-placeholder expense type is required. The vehicle selection is not checked.
            case R.id.btn_submit:
                strremark = edit_remark.getText().toString();
                stramount = edit_Amount.getText().toString();
                strexpanseDate = edit_Expansedate.getText().toString();
                strkm = edit_km.getText().toString();

                if (stramount.isEmpty()) {
                    edit_Amount.requestFocus();

                    edit_Amount.setError(getResources().getString(R.string.error_Amount));
                } else {
                    if (strkm.isEmpty()) {

                        // Writing "0" and clicking again re-enters this case once; on the second
                        // pass strkm is "0" and the request goes out.
                        edit_km.setText("0");
                        btn_submit.performClick();
                    } else {
                        if (spinnerExpense.getSelectedItemPosition() != 0) {
                            relProgress.setVisibility(View.VISIBLE);
                            // The server method name comes first, then key/value pairs. The
                            // coordinates are sent via String.valueOf, e.g. "0.0" when no fix was
                            // found, and ExpenseDate is the dd/MM/yyyy text shown in the field.
                            new funInsertExpense().execute("funInsertExpense", "ExpenseID", strid, "VehicleID", vehicleID, "ExpenseType", Expancename, "TotalKm", strkm, "Amount", stramount, "Latitude", String.valueOf(latitude), "Longitude", String.valueOf(longitude), "ExpenseDate", strexpanseDate, "Remarks", strremark);
                            ClsCommon.printLogE("latitude", "" + String.valueOf(latitude));
                            ClsCommon.printLogE("Longitude", "" + String.valueOf(longitude));

                        } else {
                            Toast.makeText(getActivity(), " Select Expanse Type.", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                ClsCommon.hideKeyboard(getActivity());
                break;

        }


    }


    /**
     * Presets the picker from the field's dd/MM/yyyy text. The month has 1 subtracted because
     * Calendar months start at 0, so "05/03" sets day 5 and MONTH 2. Text that does not split into
     * three numbers throws NumberFormatException.
     */
    public void callToDateDialog() {
        Calendar newCalendar = Calendar.getInstance();
        if (!edit_Expansedate.getText().equals(getResources().getString(R.string.selectedate))) {
            strexpanseDate = edit_Expansedate.getText().toString();
            int day = Integer.parseInt(strexpanseDate.split("/")[0]);
            int month = (Integer.parseInt(strexpanseDate.split("/")[1])) - 1;
            int years = Integer.parseInt(strexpanseDate.split("/")[2]);
            newCalendar.set(Calendar.DAY_OF_MONTH, day);
            newCalendar.set(Calendar.MONTH, month);
            newCalendar.set(Calendar.YEAR, years);

        }
        // The picker reports a zero-based month. monthOfYear 2 and dayOfMonth 5 become "03" and
        // "05" after adding 1 and zero-padding, giving "05/03/" plus the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String Month = "";
                String Days = "";
                Month = String.valueOf(monthOfYear + 1);
                Days = String.valueOf(dayOfMonth);
                if (Month.length() == 1)
                    Month = "0" + Month;
                if (Days.length() == 1)
                    Days = "0" + Days;

                String date = (Days + "/" + Month + "/" + year);
                edit_Expansedate.setText("" + date.toString());

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    bdate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();

    }

    /**
     * Parses dd/MM/yyyy text and returns null when parsing fails.
     */
    public Date convertStringToDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;

        try {
            date = sdf.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns null when strDate does not match the pattern.
     */
    public Date convertStringToDate1(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd mmm yyyy");
        Date date = null;

        try {
            date = sdf.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Replaces the content_frame container with the fragment field and adds the change to the back
     * stack, so Back returns here. It does nothing when the field is null.
     */
    private void ChangeFragment() {
        if (fragment != null) {
            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, null);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * The placeholder takes position 0, so JSON row i-1 becomes spinner row i. For example, Data
     * of Fuel and Service gives ["Expanse Type", "Fuel", "Service"].
     */
    public void populatespinner2() {
        List<String> list = new ArrayList<>();
        list.add(0, "Expanse Type");

        try {
            JSONObject temp = null;

            for (int i = 1; i <= sprExpJsonArray.length(); i++) {
                temp = sprExpJsonArray.getJSONObject(i - 1);
                list.add(temp.getString("Value"));

            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                    txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Dropdown rows are built through getView as well, so they use spinner_item,
                    // recoloured black; the closed spinner keeps the toolcolor colour.
                    View v = super.getView(position, convertView, parent);
                    txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                    txtspinner.setTextColor(Color.BLACK);

                    return v;
                }
            };

            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);

            // attaching data adapter to spinner
            spinnerExpense.setAdapter(dataAdapter);

            // In edit mode, matching the saved name at JSON index 1 selects spinner row 2 because
            // of the placeholder offset. The loop keeps the last match if names repeat.
            if (fromMain) {
                if (!Expancename.equals("")) {
                    for (int i = 1; i <= sprExpJsonArray.length(); i++) {
                        if (Expancename.equals(sprExpJsonArray.getJSONObject(i - 1).getString("Value")))
                            spinnerExpense.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vehicle names are added without a placeholder, so spinner positions equal sprcarJsonArray
     * indexes, as the vehicle listener expects.
     */
    public void populatespinner() {

        try {
            JSONObject temp = null;

            for (int i = 0; i < sprcarJsonArray.length(); i++) {
                temp = sprcarJsonArray.getJSONObject(i);
                lables.add(temp.getString("VehicleName"));

            }

            try {
                ArrayAdapter dataAdapter;
                dataAdapter = new ArrayAdapter(getActivity(),
                        R.layout.spinner_item, lables) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                        txtspinner.setTextColor(Color.BLACK);
                        return v;
                    }
                };

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinnercartype.setAdapter(dataAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In edit mode this selects the row whose VehicleID equals the record's; the listener
            // then reads vehicleID from that same row.
            if (fromMain) {
                if (!vehicleID.equals("")) {
                    for (int i = 0; i < sprcarJsonArray.length(); i++) {
                        if (vehicleID.equals(sprcarJsonArray.getJSONObject(i).getString("VehicleID")))
                            spinnercartype.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String[] items = {"Swift", "Flat", "Ford"};
    String[] items2 = {"Expanse Type", "Flat", "Ford"};

    Boolean isBDate = false;
    String date = "";
    /**
     * Raw JSON text of the "ArrayClass" argument, kept for parsing and logging.
     */
    String myValue;
    /**
     * CreatedDate text of the edited record, parsed with the "dd MMM yyyy" pattern in
     * onCreateView.
     */
    String editdate;




}
