/*
 * Lets the user record a fuel fill-up or a vehicle expense, either new or loaded for editing from
 * a JSON record in the fragment arguments, and sends it through ClsCommon.getData. A radio group
 * shows one of two cards. onCreateView binds the expense card, then the fuel card, then starts
 * asynchronous lookups whose replies fill the vehicle and expense-type spinners. Picking a vehicle
 * fetches its last price, which flows through the price and amount watchers into the quantity
 * field, converted to the fuel unit saved in the mypref preferences. Each server call is an
 * AsyncTask that parses the reply in the background into a shared field that onPostExecute then
 * reads.
 */
package com.callero.fuellog.Fregment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;


/**
 * Implements View.OnClickListener so one onClick switch serves the arrow images, both submit
 * buttons, both date fields and the quantity field.
 */
public class Fuel_add_screenFragment extends Fragment implements View.OnClickListener {

    /**
     * PriceperLiter receives the PricePerLiter of the first Data entry funUserLastFuel gets back,
     * before it is formatted into edit_price.
     */
    Double Amount, PriceperLiter;
    View vi;
    Button btn_submit, btn_submit1;
    EditText edit_price, edit_totalamount, edit_remark;
    TextView edit_totalliter;
    EditText edit_totalkm;
    TextView edit_fueldate;
    /**
     * Text snapshots of the fuel form. The text watchers also rewrite strprice and strtotalamount
     * on every change, so the quantity is always the latest amount divided by the latest price.
     * onClick re-reads all of them from the fields just before sending.
     */
    String strtotalkm, strprice, strtotalamount, strtotalliter, strremark, strfuelDate;
    /**
     * Quantity from the latest amount and price, already converted to the selected fuel unit; null
     * until the first division succeeds, so the focus and click handlers' df.format throws until
     * then and the exception is caught.
     */
    Double countliter;
    Spinner spinner, spinnercartype, spinnerExpense;
    List<String> lables, lables11;
    String vehicle, vehiclef, myValue;
    /**
     * Vehicle list from the funUserVehicle reply. Entry i backs position i in both spinner and
     * spinnercartype, because populatespinner builds their shared label list in this array's
     * order. It stays an empty array if the reply carries a non-empty Message.
     */
    JSONArray spinJsonArray = new JSONArray();
    RelativeLayout relProgress;
    JSONObject spinnerJsonObject;
    ImageView img_down;
    RelativeLayout LLNoData;
    TextView txtNoData;
    /**
     * Quantity as text in df's pattern; this, not the text of edit_totalliter, is what btn_submit
     * sends as Liter.
     */
    String countfinalliter;
    /**
     * At most two decimals, with '.' as the separator whatever the device locale, so 1.651075
     * prints as 1.65 and the text stays readable by Double.valueOf.
     */
    DecimalFormat df;
    JSONArray UserLastFuelArray = new JSONArray();
    JSONObject UserLastFuelObject, addfuelJsonObject, addExpenseJsonObject;
    /**
     * User details from Session; FillSpinner reads its UserID entry, so this map must be filled
     * before FillSpinner runs.
     */
    HashMap<String, String> hashMap;
    TextView txtspinner;
    /**
     * Today's date as dd/MM/yyyy, recomputed by both init methods to seed the two date fields.
     */
    String toDate = "";
    Date toInDate, adate, bdate;
    Session session;
    ImageView img_down12;
    private RadioButton choice;
    CardView Fuelcard, Expensecard;
    private RadioGroup group;
    Boolean isBDate = false;
    private TextView edit_Expansedate;
    private EditText edit_km1, edit_Amount1, edit_remark1;
    ImageView img_down11;
    Fragment fragment;
    RelativeLayout rl_main;
    /**
     * vehicleID and Expancename feed the expense submission: vehicleID follows spinnercartype, and
     * Expancename holds the edited record's type until submit replaces it with the selected label.
     */
    private String stramount, vehicleID, Expancename, strexpanseDate, strremark1;
    /**
     * Preference key for the odometer floor: a fuel entry with fewer kilometers than the stored
     * value is refused.
     */
    private static final String TOTALKM = "totalkm";
    /**
     * Preference key for the unit that quantities are shown in; an absent key gives an empty
     * curFuelUnit, which the conversions treat as liters.
     */
    private static final String CurrantFuelUnit = "currant_fuel_unit";
    FragmentTransaction fragmentTransaction;
    private JSONObject editJsonObject;
    /**
     * ID of the fuel record being edited, or empty for a new entry; sent as FuelID.
     */
    String strid = "";
    String date = "";
    /**
     * strid1 plays the same role for expenses and is sent as ExpenseID; strkm1 holds the expense
     * odometer text; curFuelUnit is read once in onCreateView before init_fuel uses it for the
     * quantity hint.
     */
    String strid1 = "", strkm1 = "", curFuelUnit = "";
    /**
     * Read from the data_boolean argument. While true, spinner selections that match the edited
     * record keep its figures, and the saved vehicle or expense type is preselected when the lists
     * arrive.
     */
    boolean fromMain;
    SharedPreferences sharedpreferences;
    /**
     * Name of the private preferences file holding TOTALKM and CurrantFuelUnit.
     */
    public static final String mypreference = "mypref";
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    AdView mAdView;
    FirebaseAnalytics mFirebaseAnalytics;
    SharePrefrClass sharePrefrClass;
    RelativeLayout rlAdContainer;
    JSONObject editJsonObject1;
    /**
     * Expense types from the funExpenseType reply; entry i-1 backs spinnerExpense position i,
     * because position 0 is the placeholder label.
     */
    private JSONArray sprExpJsonArray;
    private JSONArray sprcarJsonArray;
    private JSONObject sprExpJsonObject, sprcarJsonObject;
    private List<String> lables2;
    String editdate;

    /* For GPS*/
    private LocationManager locationManager;
    /**
     * Coordinates sent with each expense; they stay 0.0 until GetCurretnLocation finds a cached
     * location.
     */
    double longitude;
    double latitude;
    /**
     * Three request codes are in use: 99 here, 200 for the full permission set and 1 from
     * GetCurretnLocation. onRequestPermissionsResult tells the answers apart by them.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /*For PERMISSION*/
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Order matters here. curFuelUnit is read before init_fuel sets the quantity hint, spinner is
     * bound before init_fuel attaches its touch listener, init_expense binds spinnercartype before
     * its listener is set, and relProgress and hashMap exist before FillSpinner uses them. The
     * edit arguments are applied after both init methods, so the fields they fill are already
     * bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vi = inflater.inflate(R.layout.fragment_fuel_add_screen, container, false);
        sharedpreferences = getActivity().getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        curFuelUnit = sharedpreferences.getString(CurrantFuelUnit, "");
        spinner = (Spinner) vi.findViewById(R.id.spinner);

        Fuelcard = (CardView) vi.findViewById(R.id.card1);
        Expensecard = (CardView) vi.findViewById(R.id.card2);
        group = (RadioGroup) vi.findViewById(R.id.rg1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = group.getCheckedRadioButtonId();
                choice = (RadioButton) group.findViewById(selectedId);
                if (choice.getText().toString().equals("Fule")) {
                    // Only one card is visible at a time; the other is GONE, so it takes no space
                    // in the layout.
                    Fuelcard.setVisibility(View.VISIBLE);
                    Expensecard.setVisibility(View.GONE);
                } else {
                    Fuelcard.setVisibility(View.GONE);
                    Expensecard.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs before the session lookup and init_fuel, so nothing in init_expense may rely on
        // hashMap or the fuel views.
        init_expense();
        /*Get Data By Session Class*/
        session = new Session(getActivity());
        hashMap = session.getUserDetails();
        init_fuel();
        df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        rl_main = (RelativeLayout) vi.findViewById(R.id.rl_main);
        LLNoData = (RelativeLayout) vi.findViewById(R.id.LLNoData);
        LLNoData.setVisibility(View.GONE);
        img_down = (ImageView) vi.findViewById(R.id.img_down);
        img_down.setOnClickListener(this);
        txtNoData = (TextView) vi.findViewById(R.id.txtNoData);

        // Keeps vehicleID for the expense form in step with spinnercartype; an index with no entry
        // throws, and the previous ID is kept.
        spinnercartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    vehicleID = spinJsonArray.getJSONObject(i).getString("VehicleID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Each selection of another vehicle stores its ID and asks for its last fill, which
        // pre-fills the price. The first selection, made when populatespinner sets the adapter,
        // also fires this, so a new entry opens with the first vehicle's last price.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // the fill being edited keeps its own figures
                    if (fromMain && spinJsonArray.getJSONObject(i).getString("VehicleID").equals(vehicle)) {
                        return;
                    }
                    vehicle = spinJsonArray.getJSONObject(i).getString("VehicleID");
                    new funUserLastFuel().execute("funUserLastFuel", "VehicleID", vehicle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the asynchronous vehicle lookup; the spinners are filled later in
        // fillspinner.onPostExecute, after this method has returned.
        FillSpinner();

        try {
            // A bundle means an existing record is being edited. A missing key or an unparsable
            // date throws into the catch below, and the fields already filled stay as they are.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                myValue = this.getArguments().getString("ArrayClass");
                fromMain = this.getArguments().getBoolean("data_boolean");
                editJsonObject = new JSONObject(myValue);
                strid = editJsonObject.getString("ID");
                // Each setText fires that field's watchers synchronously. Once the amount is set,
                // a quantity is derived; the stored fuelLiter, written last, then replaces that
                // derived text on screen, while countfinalliter keeps the derived value.
                edit_totalkm.setText(editJsonObject.getString("Km"));
                edit_price.setText(editJsonObject.getString("PricePerLiter"));
                edit_totalamount.setText(editJsonObject.getString("Amount"));
                edit_totalliter.setText(editJsonObject.getString("fuelLiter"));
                editdate = editJsonObject.getString("CreatedDate");
                // A JSON null comes back from getString as the text null, so it is mapped to an
                // empty remark field.
                if (editJsonObject.getString("Remarks").equals("null")) {
                    edit_remark.setText("");
                } else {
                    edit_remark.setText(editJsonObject.getString("Remarks"));
                }
                // vehicle is taken from the record, so the spinner listener and populatespinner
                // can recognise that vehicle when the list arrives.
                vehicle = editJsonObject.getString("VehicleID");
                btn_submit.setText("Update");
                DateFormat format;
                Date date = null;
                // CreatedDate arrives as day, short English month name and year. It is rewritten
                // as dd/MM/yyyy, the form that callToDateDialog splits on '/'.
                format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                date = format.parse(editdate);
                DateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                edit_fueldate.setText(format1.format(date));
                HomeActivity.appTitle.setText("Edit Fuel");
                ClsCommon.printLogE("myValue", "" + myValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        date = "15/11/2017";
        sharePrefrClass = new SharePrefrClass(getActivity());
        // Uses the app ID stored in SharePrefrClass when one is present, otherwise
        // ClsCommon.ADV_APP_ID; init_expense has already made the same call.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        }
        final Intent i = new Intent(getActivity(), AdverticementAPICallingService.class);
        getActivity().startService(i);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);
        // init_expense has already called this, so the child-count check in bindAdvertisement
        // returns at once here.
        bindAdvertisement();

        return vi;
    }

    /**
     * Binds the expense card and fills it from the arguments when the record is not a fuel entry.
     * It then starts the expense-type lookup, reads a cached location, asks for permissions and
     * sets up ads.
     */
    private void init_expense() {
        spinnercartype = (Spinner) vi.findViewById(R.id.spinnercartype1);
        spinnerExpense = (Spinner) vi.findViewById(R.id.spinnerExpense1);
        img_down11 = (ImageView) vi.findViewById(R.id.img_down11);
        img_down11.setOnClickListener(this);
        img_down12 = (ImageView) vi.findViewById(R.id.img_down12);
        img_down12.setOnClickListener(this);
        btn_submit1 = (Button) vi.findViewById(R.id.btn_submit1);
        edit_Amount1 = (EditText) vi.findViewById(R.id.edit_Amount1);
        edit_remark1 = (EditText) vi.findViewById(R.id.edit_remark1);
        edit_Expansedate = (TextView) vi.findViewById(R.id.edit_Expansedate1);
        edit_km1 = (EditText) vi.findViewById(R.id.edit_km1);

        edit_Expansedate.setOnClickListener(this);
        // The expense date defaults to today; ChangeDateFormat gives back the same dd/MM/yyyy
        // text.
        toDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        toInDate = convertStringToDate(toDate);
        edit_Expansedate.setText(ChangeDateFormat(toDate));
        lables11 = new ArrayList<String>();
        lables2 = new ArrayList<String>();
        lables2.add(0, "Expense Type");

        try {
            Bundle bundle = this.getArguments();
            // Only a record whose ExpenseType is not Fuel fills this card; a fuel record is
            // handled by the argument code in onCreateView.
            if (bundle != null && !new JSONObject(bundle.getString("ArrayClass")).getString("ExpenseType").equals("Fuel")) {
                myValue = this.getArguments().getString("ArrayClass");
                fromMain = this.getArguments().getBoolean("data_boolean");
                editJsonObject1 = new JSONObject(myValue);
                if (editJsonObject1.getString("Remarks").equals("null")) {
                    edit_remark1.setText("");
                } else {
                    edit_remark1.setText(editJsonObject1.getString("Remarks"));
                }
                edit_Amount1.setText(editJsonObject1.getString("Amount"));
                strid1 = editJsonObject1.getString("ID");
                // Expancename keeps the raw type value, so populatespinner2 can match it against
                // the Value entries and preselect that type.
                Expancename = editJsonObject1.getString("ExpenseType");
                vehicleID = editJsonObject1.getString("VehicleID");
                edit_km1.setText(editJsonObject1.getString("Km"));
                btn_submit1.setText("Update");
                editdate = editJsonObject1.getString("CreatedDate");
                DateFormat format;
                Date date = null;
                format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                date = format.parse(editdate);
                DateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                edit_Expansedate.setText(format1.format(date));
                HomeActivity.appTitle.setText("Edit Expense");
                ClsCommon.printLogE("myValue", "" + myValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_submit1.setOnClickListener(this);
        // Asynchronous; populatespinner2 fills spinnerExpense when the reply arrives.
        fillExpanceSpinner();
        // Returning false lets the spinner still handle the touch and open; the listener only
        // closes the keyboard first.
        spinnerExpense.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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

        //get the location manager
        locationManager = (LocationManager) getActivity().getSystemService
                (Context.LOCATION_SERVICE);
        // GetCurretnLocation runs whichever way this test goes; a disabled GPS provider only puts
        // the full permission request in front of it.
        boolean enabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);


        if (!enabled) {
            requestPermission();
            GetCurretnLocation();
        } else if (enabled) {

            GetCurretnLocation();
        }
        // Asks for the storage and location set unless all four are already granted.
        if (!checkPermission())
            requestPermission();

        // Runtime permission requests exist only from API 23 (Android 6.0) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }


        date = "15/11/2017";
        sharePrefrClass = new SharePrefrClass(getActivity());
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        }
        final Intent i = new Intent(getActivity(), AdverticementAPICallingService.class);
        getActivity().startService(i);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);
        bindAdvertisement();
    }

   /*get current location here*/
    public void GetCurretnLocation() {

        // Proceeds when either fine or coarse location is granted. Otherwise it asks through the
        // fragment's own requestPermissions with code 1, so the answer comes back to this
        // fragment's onRequestPermissionsResult, which calls this method again on a grant.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }

        // Tries the last cached location of the network provider, then GPS, then passive, and
        // takes the first that is non-null. No fresh location is requested, so without a cached
        // one the coordinates are left unchanged.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            ClsCommon.printLogE("Test==", "Your current location is" + "\n" + "Lattitude = " + latitude
                    + "\n" + "Longitude = " + longitude);
        } else {

            Location location1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location1 != null) {
                latitude = location1.getLatitude();
                longitude = location1.getLongitude();
                ClsCommon.printLogE("Test==", "Your current location is" + "\n" + "Lattitude = " + latitude
                        + "\n" + "Longitude = " + longitude);
            } else {

                Location location2 = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location2 != null) {
                    latitude = location2.getLatitude();
                    longitude = location2.getLongitude();
                    ClsCommon.printLogE("Test==", "Your current location is" + "\n" + "Lattitude = " + latitude
                            + "\n" + "Longitude = " + longitude);
                } else {

                    // latitude and longitude keep their previous values, 0.0 on first use.
                    Toast.makeText(getActivity(), "Unable to Trace your location", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true when fine location is already granted. Otherwise it starts a request under code
     * 99 and returns false, with the answer arriving later. Both rationale branches make the same
     * request.
     */
    public boolean checkLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            // Should we show an explanation?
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
     * True only when all four storage and location permissions are granted; a single denial makes
     * it false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION);
        int result3 = ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The four permissions are requested in this order, which fixes their positions in
     * grantResults under code 200.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
                ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // Code 99: a grant needs nothing further. A denial, or an empty grantResults from
                // a cancelled dialog, shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Getting the permission status
                    int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (result == PackageManager.PERMISSION_GRANTED) {

                    }
                    return;

                } else {

                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // the location that GetCurretnLocation asked for
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetCurretnLocation();
                }
                break;
            // Code 200: indexes 0 and 1 are the first two permissions in requestPermission's
            // order, and if either is refused the whole set is requested again.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted && cameraAccepted)
                    {

                    }
                    else
                    {
                        requestPermission();
                    }
                }
                break;
        }
    }


    /**
     * Starts the fillExpanceSpinner task for method funExpenseType, which takes no named
     * parameters.
     */
    private void fillExpanceSpinner() {
        try {
            new fillExpanceSpinner().execute("funExpenseType");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds labels with a placeholder at position 0, followed by each expense type's Value passed
     * through ClsCommon.getCapsSentences. Spinner position i therefore shows sprExpJsonArray entry
     * i-1; three types give four rows. When editing, the saved type is found and selected at its
     * shifted position.
     */
    public void populatespinner2() {
        int i;
        List<String> lables2 = new ArrayList<String>();
        lables2.add(0, "Expanse Type");
        try {
            // Runs i from 1 to the length inclusive and reads entry i-1, which keeps the one-row
            // offset for the placeholder.
            for (i = 1; i <= sprExpJsonArray.length(); i++) {
                lables2.add(ClsCommon.getCapsSentences(sprExpJsonArray.getJSONObject(i - 1).getString("Value")));
            }

            ArrayAdapter spinnerArrayAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lables2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                    txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                    return v;
                }

                // Drop-down rows are built with super.getView, so they use spinner_item like the
                // closed view and get the same colour.
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                    txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                    return v;
                }
            };
            spinnerArrayAdapter2.setDropDownViewResource(R.layout.spinner_item);
            spinnerExpense.setAdapter(spinnerArrayAdapter2);

            // Compares against the raw Value, not the capitalised label. The loop does not stop at
            // a match, so if a value repeats, the last matching position wins.
            if (fromMain && Expancename.equals("") == false) {
                for (i = 1; i <= sprExpJsonArray.length(); i++) {
                    if (Expancename.equals(sprExpJsonArray.getJSONObject(i - 1).getString("Value"))) {
                        spinnerExpense.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the last fill for the current vehicle, as the vehicle spinner listener does.
     */
    private void Autofill() {
        new funUserLastFuel().execute("funUserLastFuel", "VehicleID", vehicle);
    }

    /**
     * Adds one smart banner to adViewBanner. The early return when the container already has a
     * child means a repeat call adds nothing and mAdView stays the banner on screen, which
     * onDestroyView later destroys.
     */
    public void bindAdvertisement() {
        if (rlAdContainer.getChildCount() > 0) {
            return;
        }
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        ClsCommon.printLogE("Check", " Check " + sharePrefrClass.isContains());
        // Banner unit ID from SharePrefrClass when one is stored, else ClsCommon.ADV_BANNER_ID,
        // matching the choice made for the app ID.
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

            }
        });
        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    /**
     * Shows the progress overlay and asks for this user's vehicles; relProgress must already be
     * bound by init_fuel and hashMap filled from Session. populatespinner hides the overlay once
     * the lists are in place.
     */
    private void FillSpinner() {
        relProgress.setVisibility(View.VISIBLE);
        new fillspinner().execute("funUserVehicle", "UserID", hashMap.get("UserID"));
    }

    /**
     * Binds the fuel card and wires the quantity calculation. The price and amount watchers divide
     * amount by price, convert the result to curFuelUnit and show it in edit_totalliter. Losing
     * focus, a click or the Done key rewrites that field from countliter.
     */
    private void init_fuel() {

        btn_submit = (Button) vi.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        edit_totalkm = (EditText) vi.findViewById(R.id.edit_totalkm);
        edit_price = (EditText) vi.findViewById(R.id.edit_price);
        edit_totalamount = (EditText) vi.findViewById(R.id.edit_totalamount);
        edit_totalliter = (TextView) vi.findViewById(R.id.edit_totalliter);
        // The hint names the selected unit, for example Total Gallons, or just Total when no unit
        // is stored.
        edit_totalliter.setHint("Total " + curFuelUnit);
        edit_remark = (EditText) vi.findViewById(R.id.edit_remark);
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        relProgress.setVisibility(View.VISIBLE);
        edit_fueldate = (TextView) vi.findViewById(R.id.edit_fueldate);
        edit_fueldate.setOnClickListener(this);

        toDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        toInDate = convertStringToDate(toDate);
        edit_fueldate.setText(ChangeDateFormat(toDate));
        lables = new ArrayList<String>();

        // Snapshots taken once at setup. strtotalamount is what the price watcher divides until
        // the amount field changes; strprice is still null here.
        strtotalamount = edit_totalamount.getText().toString();
        strtotalliter = edit_totalliter.getText().toString();
        strfuelDate = edit_totalliter.getText().toString();
        ClsCommon.printLogE("strtotalamount", "" + strtotalamount);
        ClsCommon.printLogE("strprice", "" + strprice);

        edit_totalkm.setOnClickListener(this);
        edit_totalliter.setOnClickListener(this);
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ClsCommon.hideKeyboard(getActivity());
                return false;
            }
        });
        // onTextChanged and afterTextChanged run the same computation, so each price change
        // computes the quantity twice with the same result. An empty field, a lone '.' or a null
        // strtotalamount throws, the exception is caught, and the last shown quantity stays.
        edit_price.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                try {
                    strprice = s.toString();
                    // Example: amount 500 at price 80 gives 6.25 liters; with Gallons that becomes
                    // 6.25 × 0.264172 = 1.651075, shown as 1.65. A price of 0 does not throw,
                    // because double division yields Infinity.
                    countliter = Double.valueOf(strtotalamount) / Double.valueOf(strprice);
                    ClsCommon.printLogE("countliter", "" + countliter);


                    // Same factors as toFuelUnit, written out inline; an unlisted or empty unit
                    // leaves the liters unchanged.
                    if (curFuelUnit.equalsIgnoreCase("Barrels")) {
                        //1 liter = 0.00629 barrel
                        countliter = countliter * 0.0063;
                    } else if (curFuelUnit.equalsIgnoreCase("Centiliters")) {
                        //1 liter = 100 centi-liter
                        countliter = countliter * 100;
                    } else if (curFuelUnit.equalsIgnoreCase("Dekaliters")) {
                        //1 liter = 0.1 deka-liter
                        countliter = countliter * 0.1;
                    } else if (curFuelUnit.equalsIgnoreCase("Deciliters")) {
                        //1 liter = 10 deci-liter
                        countliter = countliter * 10;
                    } else if (curFuelUnit.equalsIgnoreCase("Gallons")) {
                        //1 liter = 0.264172 gallons
                        countliter = countliter * 0.264172;
                    } else if (curFuelUnit.equalsIgnoreCase("Hectoliters")) {
                        //1 liter = 0.01 hecto-liter
                        countliter = countliter * 0.01;
                    } else if (curFuelUnit.equalsIgnoreCase("Liters")) {
                        //1 liter = 1 liter
                        countliter = countliter * 1;
                    } else if (curFuelUnit.equalsIgnoreCase("Mililiters")) {
                        //1 liter = 1000 mi-liter
                        countliter = countliter * 1000;
                    } else if (curFuelUnit.equalsIgnoreCase("Quarts")) {
                        //1 liter = 1.05669 quarts
                        countliter = countliter * 1.05669;
                    } else {
                        countliter = countliter * 1;
                    }
                    // countfinalliter and the shown text come from the same df.format call, so
                    // they agree until another handler writes the field.
                    countfinalliter = df.format(countliter);
                    edit_totalliter.setText(df.format(countliter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    strprice = s.toString();
                    countliter = Double.valueOf(strtotalamount) / Double.valueOf(strprice);
                    ClsCommon.printLogE("countliter", "" + countliter);

                    if (curFuelUnit.equalsIgnoreCase("Barrels")) {
                        //1 liter = 0.00629 barrel
                        countliter = countliter * 0.0063;
                    } else if (curFuelUnit.equalsIgnoreCase("Centiliters")) {
                        //1 liter = 100 centi-liter
                        countliter = countliter * 100;
                    } else if (curFuelUnit.equalsIgnoreCase("Dekaliters")) {
                        //1 liter = 0.1 deka-liter
                        countliter = countliter * 0.1;
                    } else if (curFuelUnit.equalsIgnoreCase("Deciliters")) {
                        //1 liter = 10 deci-liter
                        countliter = countliter * 10;
                    } else if (curFuelUnit.equalsIgnoreCase("Gallons")) {
                        //1 liter = 0.264172 gallons
                        countliter = countliter * 0.264172;
                    } else if (curFuelUnit.equalsIgnoreCase("Hectoliters")) {
                        //1 liter = 0.01 hecto-liter
                        countliter = countliter * 0.01;
                    } else if (curFuelUnit.equalsIgnoreCase("Liters")) {
                        //1 liter = 1 liter
                        countliter = countliter * 1;
                    } else if (curFuelUnit.equalsIgnoreCase("Mililiters")) {
                        //1 liter = 1000 mi-liter
                        countliter = countliter * 1000;
                    } else if (curFuelUnit.equalsIgnoreCase("Quarts")) {
                        //1 liter = 1.05669 quarts
                        countliter = countliter * 1.05669;
                    } else {
                        countliter = countliter * 1;
                    }
                    countfinalliter = df.format(countliter);
                    edit_totalliter.setText(df.format(countliter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Does the same division using the strprice left by the price watcher, then converts
        // through toFuelUnit. Until a price has been entered, strprice is null, Double.valueOf
        // throws, and the exception is caught.
        edit_totalamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    strtotalamount = s.toString();
                    // Example: amount 1000 with strprice 125 gives 8 liters; with Quarts that
                    // becomes 8 × 1.05669 = 8.45352, shown as 8.45.
                    countliter = Double.valueOf(strtotalamount) / Double.valueOf(strprice);
                    countliter = toFuelUnit(countliter);
                    countfinalliter = df.format(countliter);
                    ClsCommon.printLogE("countliter", "" + countliter);
                    edit_totalliter.setText(df.format(countliter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    strtotalamount = s.toString();
                    countliter = Double.valueOf(strtotalamount) / Double.valueOf(strprice);
                    countliter = toFuelUnit(countliter);
                    countfinalliter = df.format(countliter);
                    edit_totalliter.setText(df.format(countliter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // When the price field loses focus, the quantity is reformatted from countliter; while
        // countliter is still null, df.format throws and the field stays as it was.
        edit_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        edit_totalliter.setText(df.format(countliter));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        edit_totalamount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        edit_totalliter.setText(df.format(countliter));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Enter or Done writes String.valueOf(countliter) without df's rounding, e.g. 1.651075
        // rather than 1.65; returning false lets the default editor action go on.
        edit_totalliter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    try {
                        ClsCommon.printLogE("strtotalamount", "" + strtotalamount);
                        ClsCommon.printLogE("strprice", "" + strprice);
                        edit_totalliter.setText(String.valueOf(countliter));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        edit_totalkm.addTextChangedListener(new TextWatcher() {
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
        edit_totalkm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    /* litres in the fuel unit chosen in Settings, as the price watcher works them out */
    private Double toFuelUnit(Double liter) {
        // Multiplies a liter figure by the factor for curFuelUnit, compared without regard to
        // case; Liters, an empty unit and any unlisted name return it unchanged. Example: 5 liters
        // is 500 as Centiliters and 0.05 as Hectoliters.
        if (curFuelUnit.equalsIgnoreCase("Barrels")) {
            return liter * 0.0063;
        } else if (curFuelUnit.equalsIgnoreCase("Centiliters")) {
            return liter * 100;
        } else if (curFuelUnit.equalsIgnoreCase("Dekaliters")) {
            return liter * 0.1;
        } else if (curFuelUnit.equalsIgnoreCase("Deciliters")) {
            return liter * 10;
        } else if (curFuelUnit.equalsIgnoreCase("Gallons")) {
            return liter * 0.264172;
        } else if (curFuelUnit.equalsIgnoreCase("Hectoliters")) {
            return liter * 0.01;
        } else if (curFuelUnit.equalsIgnoreCase("Mililiters")) {
            return liter * 1000;
        } else if (curFuelUnit.equalsIgnoreCase("Quarts")) {
            return liter * 1.05669;
        }
        return liter;
    }

    /**
     * Destroys the banner that bindAdvertisement created before the view hierarchy is torn down.
     */
    @Override
    public void onDestroyView() {
        mAdView.destroy();
        super.onDestroyView();
    }

    /**
     * Parses dd/MM/yyyy and formats it back in the same pattern, which pads single digits, so a
     * day 5 and month 3 come back as 05/03. Text that does not parse yields an empty string.
     */
    public String ChangeDateFormat(String strdate) {
        String str = "";
        Date date;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(strdate);
            SimpleDateFormat datef = new SimpleDateFormat("dd/MM/yyyy");
            str = datef.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    /**
     * Returns null when the text does not parse as dd/MM/yyyy.
     */
    public Date convertStringToDate(String inputDate) {
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(inputDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The arrow images open their spinners by simulating a click on them.
            case R.id.img_down11: {
                spinnercartype.performClick();
                break;
            }
            case R.id.img_down12: {
                spinnerExpense.performClick();
                break;
            }
            // Re-reads every field, then checks in order: kilometers, price, amount, and finally
            // kilometers against the TOTALKM floor. Only the first failing check is reported.
            case R.id.btn_submit:
                strtotalkm = edit_totalkm.getText().toString();
                strprice = edit_price.getText().toString();
                strtotalamount = edit_totalamount.getText().toString();
                strtotalliter = edit_totalliter.getText().toString();
                strremark = edit_remark.getText().toString();
                strfuelDate = edit_fueldate.getText().toString();
                Double valueTotalKM = 0.0;
                // TOTALKM is stored as text; when it is absent the floor is 0, so any reading
                // passes. Example: with 12000 stored, 11950 is refused and 12000 passes, because
                // the test is strictly less than.
                if (sharedpreferences.contains(TOTALKM)) {
                    valueTotalKM = Double.valueOf(sharedpreferences.getString(TOTALKM, ""));
                }
                if (strtotalkm.isEmpty()) {
                    edit_totalkm.requestFocus();
                    edit_totalkm.setError(getResources().getString(R.string.error_kilometers));
                } else if (strprice.isEmpty()) {
                    edit_price.requestFocus();
                    edit_price.setError(getResources().getString(R.string.error_price));
                } else if (strtotalamount.isEmpty()) {
                    edit_totalamount.requestFocus();
                    edit_totalamount.setError(getResources().getString(R.string.error_totalamount));

                } else if (Double.valueOf(strtotalkm) < valueTotalKM) {
                    edit_totalkm.requestFocus();
                    edit_totalkm.setError("Wrong Kiometers.");
                } else {
                    ClsCommon.printLogE("strfuelDate", "" + strfuelDate);
                    relProgress.setVisibility(View.VISIBLE);
                    // Arguments are the server method followed by name/value pairs. FuelID is
                    // empty for a new entry and the record ID when editing; Liter is
                    // countfinalliter, the derived quantity, not strtotalliter.
                    new funInsertVehicle().execute("funInsertFuel", "FuelID", strid, "VehicleID", vehicle, "PricePerLiter", strprice, "TotalKm", strtotalkm, "Liter", countfinalliter, "Remarks", strremark, "FuelDate", strfuelDate, "Amount", strtotalamount);
                }
                // The keyboard is hidden whether or not validation passed.
                ClsCommon.hideKeyboard(getActivity());
                break;
            // Amount is required. An empty kilometer field is set to 0 and the button clicked
            // again, so the second pass sees 0 and moves on to the type check; kilometers are
            // therefore optional for expenses.
            case R.id.btn_submit1:
                strremark1 = edit_remark1.getText().toString();
                stramount = edit_Amount1.getText().toString();
                strexpanseDate = edit_Expansedate.getText().toString();
                strkm1 = edit_km1.getText().toString();
                if (stramount.isEmpty()) {
                    edit_Amount1.requestFocus();
                    edit_Amount1.setError(getResources().getString(R.string.error_Amount));
                } else if (strkm1.isEmpty()) {
                    edit_km1.setText("0");
                    btn_submit1.performClick();
                } else if (spinnerExpense.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), " Select Expanse Type.", Toast.LENGTH_LONG).show();
                } else {
                    // The type sent is the label shown in the spinner, after
                    // ClsCommon.getCapsSentences, not the raw Value.
                    Expancename = spinnerExpense.getSelectedItem().toString();
                    relProgress.setVisibility(View.VISIBLE);
                    // Latitude and Longitude go as Java's decimal text, 0.0 when no location was
                    // found; ExpenseID is empty for a new expense.
                    new funInsertExpense().execute("funInsertExpense", "ExpenseID", strid1, "VehicleID", vehicleID, "ExpenseType", Expancename, "TotalKm", strkm1, "Amount", stramount, "Latitude", String.valueOf(latitude),"Longitude", String.valueOf(longitude),"ExpenseDate", strexpanseDate, "Remarks", strremark1);
                    ClsCommon.printLogE("latitude", "" + String.valueOf(latitude));
                    ClsCommon.printLogE("Longitude", "" + String.valueOf(longitude));
                }
                ClsCommon.hideKeyboard(getActivity());
                break;
            case R.id.edit_fueldate:
                callToDateDialog();
                break;
            case R.id.edit_Expansedate1:
                callToDateDialog1();
                break;
            // Clicking the quantity field reformats it from countliter and hides the keyboard; the
            // catch covers a null countliter.
            case R.id.edit_totalliter:
                try {
                    edit_totalliter.setText(df.format(countliter));
                    ClsCommon.hideKeyboard(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The arrow image opens the vehicle spinner and hides the keyboard.
            case R.id.img_down:
                try {
                    spinner.performClick();
                    ClsCommon.hideKeyboard(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Opens a date picker preset to the expense field's current date. The field holds dd/MM/yyyy
     * text, set at setup or by an earlier pick, and is split on '/'. The month is reduced by one
     * because Calendar months start at 0.
     */
    public void callToDateDialog1() {
        Calendar c = Calendar.getInstance();

        if (edit_Expansedate.getText().equals(getResources().getString(R.string.selectedate)) == false) {
            strexpanseDate = edit_Expansedate.getText().toString();

            int dd = Integer.parseInt(strexpanseDate.split("/")[0]);
            int mm = Integer.parseInt(strexpanseDate.split("/")[1]) - 1;
            int yy = Integer.parseInt(strexpanseDate.split("/")[2]);
            c.set(Calendar.DATE, dd);
            c.set(Calendar.MONTH, mm);
            c.set(Calendar.YEAR, yy);
        }

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so 2 becomes 3 and is padded to 03; days are
                // padded the same way. This keeps the field in the dd/MM/yyyy form that the next
                // call splits.
                String finalmonth = String.valueOf(monthOfYear + 1);
                String finaldate = String.valueOf(dayOfMonth);
                if (finalmonth.length() == 1) {
                    finalmonth = "0" + finalmonth;
                }
                if (finaldate.length() == 1) {
                    finaldate = "0" + finaldate;
                }
                String formateddate = finaldate + "/" + finalmonth + "/" + year;
                edit_Expansedate.setText("" + formateddate.toString());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // bdate keeps the picked date as a Date; a parse failure is only logged.
                    bdate = sdf.parse(formateddate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dpd.show();
    }

    /**
     * Same steps as callToDateDialog1, for the fuel date field: preset the picker from the field,
     * then write back padded dd/MM/yyyy text.
     */
    public void callToDateDialog() {
        Calendar c = Calendar.getInstance();
        if (edit_fueldate.getText().equals(getResources().getString(R.string.selectedate)) == false) {
            strfuelDate = edit_fueldate.getText().toString();

            int dd = Integer.parseInt(strfuelDate.split("/")[0]);
            int mm = Integer.parseInt(strfuelDate.split("/")[1]) - 1;
            int yy = Integer.parseInt(strfuelDate.split("/")[2]);
            c.set(Calendar.DATE, dd);
            c.set(Calendar.MONTH, mm);
            c.set(Calendar.YEAR, yy);
        }

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String finalmonth = String.valueOf(monthOfYear + 1);
                String finaldate = String.valueOf(dayOfMonth);
                if (finalmonth.length() == 1) {
                    finalmonth = "0" + finalmonth;
                }
                if (finaldate.length() == 1) {
                    finaldate = "0" + finaldate;
                }
                String formateddate = finaldate + "/" + finalmonth + "/" + year;
                edit_fueldate.setText("" + formateddate.toString());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    bdate = sdf.parse(formateddate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dpd.show();
    }

    /**
     * Appends one label per vehicle to lables in spinJsonArray order and gives the same adapter to
     * the fuel and expense vehicle spinners, so a position means the same vehicle in both. Setting
     * the adapter makes the fuel spinner report a selection, which fetches that vehicle's last
     * price.
     */
    private void populatespinner() {
        int i;
        try {
            for (i = 0; i < spinJsonArray.length(); i++) {
                lables.add(ClsCommon.getCapsSentences(spinJsonArray.getJSONObject(i).getString("VehicleName")));
                // vehiclef ends as the ID of the last vehicle in the list.
                vehiclef = spinJsonArray.getJSONObject(i).getString("VehicleID");
            }
            try {


                ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(
                        getActivity(), R.layout.spinner_item, lables) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        ClsCommon.customFont(getActivity(), txtspinner);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                        ClsCommon.customFont(getActivity(), txtspinner);
                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        return v;
                    }
                };
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinnercartype.setAdapter(spinnerArrayAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When editing, both spinners move to the record's vehicle; the fuel spinner's
            // listener then sees the same ID and keeps the edited figures.
            if (fromMain && vehicle != null && vehicle.equals("") == false) {
                for (int j = 0; j < spinJsonArray.length(); j++) {
                    if (vehicle.equals(spinJsonArray.getJSONObject(j).getString("VehicleID"))) {
                        spinner.setSelection(j);
                        spinnercartype.setSelection(j);
                    }
                }
            }

            // Hides the progress overlay that FillSpinner showed.
            relProgress.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while fragment is null; otherwise it replaces what content_frame shows and adds
     * the change to the back stack, so Back returns to this screen.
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
     * Fetches the last fill for one vehicle. The reply is parsed on the background thread into
     * UserLastFuelObject and read in onPostExecute on the main thread. An error marker, a network
     * failure or unparsable JSON makes the result false, and nothing changes on screen.
     */
    private class funUserLastFuel extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunlast", "" + response);
                // The marker [{'Error':'Error'}] and the exact text NetworkException both count as
                // no connection and end the task with false.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                UserLastFuelObject = new JSONObject(response);
                // An empty and a non-empty Message both return true; onPostExecute tells them
                // apart.
                if (UserLastFuelObject.getString("Message").equals("")) {

                } else {
                    ClsCommon.printLogD("response=", UserLastFuelObject.toString());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                try {
                    // An empty Message means Data holds fills. The first entry's PricePerLiter is
                    // formatted, so 101.456 becomes 101.46, and setting it fires the price
                    // watcher, which computes the quantity again. An empty Data array throws here
                    // and leaves the price as it was.
                    if (UserLastFuelObject.getString("Message").equals("")) {
                        UserLastFuelArray = UserLastFuelObject.getJSONArray("Data");
                        PriceperLiter = Double.valueOf(UserLastFuelArray.getJSONObject(0).getString("PricePerLiter"));
                        edit_price.setText(df.format(PriceperLiter));
                    } else {
                        edit_price.setText("");
                        edit_totalamount.setText("");
                        edit_totalliter.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Sends the fuel entry; the parsed reply is kept in addfuelJsonObject for onPostExecute.
     */
    private class funInsertVehicle extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                }
                addfuelJsonObject = new JSONObject(response);
                if (addfuelJsonObject.getString("Message").equals("")) {

                } else {
                    ClsCommon.printLogD("response=", addfuelJsonObject.toString());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The reply may arrive after the fragment has been detached; returning then avoids
            // touching its views or a null activity.
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            // For a parsed reply, the server's message is shown only when it is one of the two
            // exact success texts; any other text, including an empty Message, gets the generic
            // error. A failure shows the network message when noInternet is set and the generic
            // one otherwise.
            if (success) {
                try {
                    if (addfuelJsonObject.getString("Message").equals("Fuel Save Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), addfuelJsonObject.getString("Message"));
                    } else if (addfuelJsonObject.getString("Message").equals("Fuel Update Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), addfuelJsonObject.getString("Message"));
                    } else {
                        ClsCommon.displaydialog(getActivity(), "Something went wrong. Please try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            } else {
                ClsCommon.displaydialog(getActivity(), "Something went wrong. Please try again later.");
            }
        }
    }

    /**
     * Loads the user's vehicles into spinJsonArray. A non-empty Message still returns true but
     * leaves the array as it was, empty on first load, and onPostExecute shows that as the no-data
     * panel.
     */
    private class fillspinner extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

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
                }
                spinnerJsonObject = new JSONObject(response);
                if (spinnerJsonObject.getString("Message").equals("")) {
                    spinJsonArray = spinnerJsonObject.getJSONArray("Data");
                } else {
                    ClsCommon.printLogD("response=", spinnerJsonObject.toString());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // LLNoData is hidden first for every result; only a successful reply with an empty
            // list shows it, and then rl_main is hidden instead. On failure, only the network case
            // shows a dialog.
            LLNoData.setVisibility(View.GONE);
            if (success) {
                rl_main.setVisibility(View.VISIBLE);
                try {

                    if (spinJsonArray.length() > 0) {
                        populatespinner();
                    } else {
                        rl_main.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (noInternet) {
                    ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
                }
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Sends the expense entry and handles the reply the same way as funInsertVehicle, using the
     * expense success texts.
     */
    private class funInsertExpense extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onClick has already shown the overlay, so this call changes nothing on screen.
            relProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunExpenseType", "" + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                addExpenseJsonObject = new JSONObject(response);
                if (addExpenseJsonObject.getString("Message").equals("")) {

                } else {
                    ClsCommon.printLogD("response=", addExpenseJsonObject.toString());
                    return true;
                }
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
                    if (addExpenseJsonObject.getString("Message").equals("Expense Save Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), addExpenseJsonObject.getString("Message"));
                    } else if (addExpenseJsonObject.getString("Message").equals("Expense Update Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), addExpenseJsonObject.getString("Message"));
                    } else {
                        ClsCommon.displaydialog(getActivity(), "Something went wrong. Please try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            } else {
                ClsCommon.displaydialog(getActivity(), "Something went wrong. Please try again later.");
            }
        }
    }

    /**
     * Loads the expense types. Unlike fillspinner, onPostExecute reads Data whatever the Message,
     * so a reply without Data throws JSONException and spinnerExpense gets no new adapter.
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
                }
                sprExpJsonObject = new JSONObject(response);
                if (sprExpJsonObject.getString("Message").equals("")) {

                } else {
                    ClsCommon.printLogD("response=", sprExpJsonObject.toString());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                try {
                    // sprExpJsonArray is assigned here on the main thread, before populatespinner2
                    // reads it.
                    sprExpJsonArray = sprExpJsonObject.getJSONArray("Data");
                    if (sprExpJsonArray.length() > 0) {
                        populatespinner2();
                    } else {

                        // An empty list hides rl_main and shows LLNoData, the same panels that
                        // fillspinner toggles.
                        rl_main.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(success);
        }
    }
}
