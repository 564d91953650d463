/*
 * Lets the user pick a fuel unit from a fixed list and saves it under the currant_fuel_unit key in
 * the "mypref" shared preferences. onCreateView opens the preferences, fills the spinner from
 * UnitData and preselects the stored unit. The item listener keeps the current choice in
 * selectedUnit, and the submit button writes it. Tapping the arrow image or the layout around the
 * spinner opens the spinner and hides the keyboard. A banner ad is loaded with ids from
 * SharePrefrClass, falling back to ClsCommon defaults.
 */
package com.callero.fuellog.Fregment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callero.fuellog.R;
import com.callero.fuellog.util.AdverticementAPICallingService;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.SharePrefrClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for choosing the fuel unit.
 */
public class Settings extends Fragment implements View.OnClickListener {

    View vi;
    /**
     * Preference key for the chosen unit; the value stored under it is one of the UnitData names.
     */
    private static final String CurrantFuelUnit = "currant_fuel_unit";
    /**
     * Name of the preferences file that holds the unit; it is public, so other classes can reach
     * it.
     */
    public static final String mypreference = "mypref";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    Spinner spinner;
    List<String> lables;
    ImageView img_down;
    Button btn_submit;
    LinearLayout li_spinner;
    TextView txtspinner;
    /**
     * The order matters: spinner positions index straight into this array, both when a selection
     * is read and when the stored unit is restored.
     */
    String[] UnitData = {"Barrels", "Centiliters", "Dekaliters", "Deciliters",
            "Gallons", "Hectoliters", "Liters", "Mililiters", "Quarts"};
    /**
     * Stays empty until the spinner reports a selection; the submit button saves nothing while it
     * is empty.
     */
    String selectedUnit="";

    FirebaseAnalytics mFirebaseAnalytics;

    AdView mAdView;
    RelativeLayout rlAdContainer;
    SharePrefrClass sharePrefrClass;
    public Settings() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored, so the result is the same as calling the constructor.
     */
    public static Settings newInstance(String param1, String param2) {
        Settings fragment = new Settings();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        sharedpreferences = getActivity().getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        vi = inflater.inflate(R.layout.fragment_settings, container, false);
        spinner = (Spinner) vi.findViewById(R.id.spinnerFuelUnit);
        img_down= (ImageView) vi.findViewById(R.id.img_down);
        btn_submit= (Button) vi.findViewById(R.id.btn_submit);
        li_spinner= (LinearLayout) vi.findViewById(R.id.li_spinner);
        img_down.setOnClickListener(this);
        li_spinner.setOnClickListener(this);

        // lables must exist before populatespinner fills it, and sharedpreferences, opened above,
        // must be ready for its restore step.
        lables = new ArrayList<String>();
        populatespinner();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                       long l) {
                // i is a spinner position; because lables was filled from UnitData in the same
                // order, UnitData[i] is the name shown in that row.
                selectedUnit = UnitData[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              ClsCommon.hideKeyboard(getActivity());
                // Returning false lets the spinner still handle the touch and open its list after
                // the keyboard is hidden.
                return false;
            }
        });


        // Must be set before bindAdvertisement, which reads the stored banner id from it.
        sharePrefrClass=new SharePrefrClass(getActivity());

        // Uses the saved ad app id when preferences hold one, otherwise the ClsCommon default.
        if(sharePrefrClass.isContains())
        {
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        }
        else
        {
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        }

        // Starts AdverticementAPICallingService each time this view is created.
        Intent intent = new Intent(getActivity(), AdverticementAPICallingService.class);

        getActivity().startService(intent);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);

        bindAdvertisement();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when selectedUnit is not empty; commit writes synchronously, so the
                // value is stored before the toast appears.
                if(!selectedUnit.equalsIgnoreCase("") || selectedUnit.equalsIgnoreCase("null"))
                {
                    editor = sharedpreferences.edit();
                    editor.putString(CurrantFuelUnit, selectedUnit);
                    editor.commit();
                    Toast.makeText(getActivity(),"Fuel Unit Changed Successfully.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return vi;
    }

    /**
     * Creates a new smart banner on each call, picks its unit id from preferences or the ClsCommon
     * default, loads it and adds it to rlAdContainer; onDestroyView destroys this instance.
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

                // When a tap on the banner leaves the app, logs a Firebase ADD_TO_CART event whose
                // item id, item name and content type are all the app name followed by " Banner".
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
        // Releases the banner made in bindAdvertisement before the views are torn down.
        mAdView.destroy();
        super.onDestroyView();
    }

    /**
     * Fills lables from UnitData, attaches a styled adapter, then restores the stored unit. A
     * failure in either step is printed, and the spinner is left as far as it got.
     */
    private void populatespinner()
    {
        try {
            for (int t = 0; t < UnitData.length; t++) {
                lables.add(UnitData[t]);
            }

            try {
                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lables){
                    // The closed row is tinted with toolcolor and given ClsCommon's custom font;
                    // txtspinner is reassigned to each row as it is styled.
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        txtspinner = (TextView) view.findViewById(R.id.txtspinner);

                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        ClsCommon.customFont(getActivity(), txtspinner);
                        return view;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // The drop-down row is built with super.getView, so it uses the
                        // spinner_item layout and contains txtspinner to style.
                        View view = super.getView(position, convertView, parent);
                        txtspinner = (TextView) view.findViewById(R.id.txtspinner);
                        ClsCommon.customFont(getActivity(), txtspinner);
                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));
                        return view;
                    }
                };

                // Drop down layout style
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinner.setAdapter(dataAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Restores the saved unit by matching names without regard to case. For example, a
            // stored "liters" matches "Liters" at index 6, which leads to setSelection(6). A
            // stored name that is not in UnitData leaves the spinner's default row selected.
            if(!sharedpreferences.getString(CurrantFuelUnit,"").equalsIgnoreCase(""))

            {
                String currantFuelUnit=sharedpreferences.getString(CurrantFuelUnit,"");

                for (int i=0;i<UnitData.length;i++)
                {
                    if(currantFuelUnit.equalsIgnoreCase(UnitData[i]))
                    {
                        spinner.setSelection(i);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The arrow image and the spinner's surrounding layout both open the spinner's list through
     * performClick and then hide the keyboard; any other view id falls through the switch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.img_down:
                try {
                    spinner.performClick();
                    ClsCommon.hideKeyboard(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.li_spinner:
                try {
                    spinner.performClick();
                    ClsCommon.hideKeyboard(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

        }

    }
}
