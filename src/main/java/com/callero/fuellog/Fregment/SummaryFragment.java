/*
 * Shows one vehicle's expense history. When the view is created, the fragment asks the server for
 * the user's vehicles and fills a spinner with their names. Each spinner selection requests that
 * vehicle's summary, and the response's Data array feeds a RecyclerView adapter. Rows can be
 * edited in an add or expense fragment, or deleted after a confirmation, which reloads the summary
 * for the same vehicle. Three AsyncTasks share fragment fields (the parsed response objects,
 * spinJsonArray, vehicle and the relProgress overlay): each request shows the overlay before it
 * starts and each onPostExecute hides it, doing no UI work once the fragment is detached. A banner
 * ad is also built, using ids from SharePrefrClass when it holds them and ClsCommon defaults
 * otherwise.
 */
package com.callero.fuellog.Fregment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callero.fuellog.ChildItemsInfo;
import com.callero.fuellog.HomeActivity;
import com.callero.fuellog.R;
import com.callero.fuellog.Summarylist;
import com.callero.fuellog.util.AdverticementAPICallingService;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;
import com.callero.fuellog.util.SharePrefrClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends Fragment {

    View vi;
    Spinner spinner;

    RelativeLayout relProgress, LLNoData, rl_spinner, data_not_found, rlAdContainer, rl_main;
    TextView txtNoData, txtNoData1;
    RecyclerView Recy_Test;
    ArrayList<String> arrayList;
    CustomeProgressAdapter customeAdapter;

    ChildItemsInfo childItemsInfo;
    JSONArray jsonArray = new JSONArray();

    String VehicleID, VehicleName;
    /**
     * Vehicle objects from the last fillspinner response. Labels are appended in the same order,
     * so spinner position i is element i of this array.
     */
    JSONArray spinJsonArray = new JSONArray();
    JSONObject spinnerJsonObject;
    Session session;
    TextView txtspinner;
    LinearLayout li_main;
    ImageView img_down;
    List<String> lables;
    FragmentTransaction fragmentTransaction;
    /**
     * Target fragment set by a row's edit handler just before ChangeFragment, which reads it.
     */
    Fragment fragment;
    FloatingActionButton fab;
    /**
     * Shared by the network-error dialog in funSummary and the row delete confirmation; each use
     * builds a new dialog and overwrites both fields.
     */
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    HashMap<String, String> hashMap;

    SharePrefrClass sharePrefrClass;
    AdView mAdView;
    FirebaseAnalytics mFirebaseAnalytics;

    JSONArray  array;
    JSONObject c,jsonObject,deleteJsonObject;
    /**
     * Set to 1 when a row tap opens its edit bar and to 0 when a tap closes it. It is a single
     * value for all rows, so it reflects only the last tapped row.
     */
    private int flag = 0;
    private LinkedHashMap<String, Summarylist> summaryMap = new LinkedHashMap<String, Summarylist>();
    private ArrayList<Summarylist> summaryList = new ArrayList<Summarylist>();

    String myValue,date = "";
    boolean fromMain;
    Summarylist headerinfo;

    JSONArray summaryArray = new JSONArray();
    JSONObject summaryJsonObject;
    /**
     * VehicleID of the current spinner selection. funDelete reuses it to reload the summary after
     * a successful delete.
     */
    String progressvalue,vehicle;
    LayoutInflater inflater;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, then in order starts the vehicle request, reads arguments, wires the
        // spinner, sets up ads and wires the add button.
        vi = inflater.inflate(R.layout.fragment_summary, container, false);
        spinner = (Spinner) vi.findViewById(R.id.spinner);
        rl_spinner = (RelativeLayout)vi.findViewById(R.id.rl_spinner);
        Recy_Test = (RecyclerView) vi.findViewById(R.id.Recy_Test);
        // The RecyclerView needs a layout manager before the adapter set in funSummary can lay out
        // any rows.
        Recy_Test.setLayoutManager(new LinearLayoutManager(getActivity()));
        arrayList = new ArrayList<>();

        rl_main = (RelativeLayout)vi.findViewById(R.id.rl_main);
        rl_main.setVisibility(View.VISIBLE);

        li_main = (LinearLayout)vi.findViewById(R.id.li_main);
        img_down = (ImageView) vi.findViewById(R.id.img_down);
        lables = new ArrayList<String>();
        img_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the arrow image opens the spinner's list as if the spinner itself were
                // tapped, and hides the keyboard.
                spinner.performClick();
                ClsCommon.hideKeyboard(getActivity());
            }
        });


        session = new Session(getActivity());
        // User details from the session; FillSpinner reads their UserID entry.
        hashMap = session.getUserDetails();

        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        LLNoData = (RelativeLayout) vi.findViewById(R.id.LLNoData);
        LLNoData.setVisibility(View.GONE);
        txtNoData = (TextView) vi.findViewById(R.id.txtNoData);

        data_not_found = (RelativeLayout)vi.findViewById(R.id.data_not_found);
        data_not_found.setVisibility(View.GONE);
        txtNoData1 = (TextView) vi.findViewById(R.id.txtNoData1);

        fab = (FloatingActionButton)vi.findViewById(R.id.fab);
        // Must run after hashMap and relProgress are assigned, since FillSpinner reads the UserID
        // and shows the overlay.
        FillSpinner();

        // When arguments exist, strid and data_boolean are stored and the shared title becomes
        // Summary; any exception while reading them is ignored.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                myValue = bundle.getString("strid");
                fromMain = getArguments().getBoolean("data_boolean");
                HomeActivity.appTitle.setText("Summary");
            }
        } catch (Exception ex) {
        }



        // Android also calls onItemSelected for the initial selection once the adapter is set, so
        // the first vehicle's summary loads without a tap.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes spinJsonArray directly, which holds because labels were
                    // filled from that array in order. A missing VehicleID key is caught and only
                    // logged, and then no request starts.
                    vehicle = spinJsonArray.getJSONObject(position).getString("VehicleID");
                    relProgress.setVisibility(View.VISIBLE);
                    // The three strings become doInBackground's param array, which is passed whole
                    // to ClsCommon.getData.
                    new funSummary().execute("funSummary","VehicleID",vehicle);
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
        // Uses the stored ad app id when SharePrefrClass has one, and the ClsCommon constant
        // otherwise; bindAdvertisement makes the same choice for the banner id.
        if (sharePrefrClass.isContains())
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        else
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        Intent intent = new Intent(getActivity(), AdverticementAPICallingService.class);
        getActivity().startService(intent);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);

        // Must follow the assignments of sharePrefrClass and rlAdContainer, since
        // bindAdvertisement reads both.
        bindAdvertisement();


        // Replaces the content frame with an empty add screen. Unlike ChangeFragment, it does not
        // add to the back stack, so Back does not return here.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fuel_add_screenFragment Fuel_add_screenFragment = new Fuel_add_screenFragment();
                FragmentManager  fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame,Fuel_add_screenFragment);
                fragmentTransaction.commit();
                HomeActivity.appTitle.setText("ADD");

            }
        });

        return  vi;
    }


    /**
     * Creates a new smart-banner AdView, loads a request and appends it to the container. mAdView
     * keeps only the newest one, and onDestroyView destroys that one.
     */
    public void bindAdvertisement() {

        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        ClsCommon.printLogE("Check", " Check " + sharePrefrClass.isContains());
        if (sharePrefrClass.isContains())
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        else
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        // When an ad click leaves the app, an analytics event is logged whose item id, name and
        // content type are all the app name followed by " Banner".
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

    @Override
    public void onDestroyView() {
        // onCreateView always calls bindAdvertisement, so mAdView is set here. Destroying it
        // before super releases the ad with the view.
        mAdView.destroy();
        super.onDestroyView();
    }



    /**
     * Shows the overlay, then requests the user's vehicles; fillspinner's onPostExecute hides the
     * overlay again.
     */
    private void FillSpinner() {
        relProgress.setVisibility(View.VISIBLE);
        new fillspinner().execute("funUserVehicle","UserID", hashMap.get("UserID"));
    }

    /**
     * Does nothing when no target is set. Adding to the back stack lets Back return to this
     * summary from the edit screen.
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
     * Loads the summary rows for one vehicle and either binds a new adapter, shows the not-found
     * panel, or shows a network dialog.
     */
    private class funSummary extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        @Override
        protected Boolean doInBackground(String... param) {
            try {
                String response = ClsCommon.getData(param);
                ClsCommon.printLogE("responsesummry", "" + response);
                // The error marker is matched anywhere in the text, but NetworkException only when
                // it is the whole response.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else
                    noInternet = false;
                // Parsed on the background thread into a fragment field, which onPostExecute reads
                // on the main thread.
                summaryJsonObject = new JSONObject(response);
                if (!summaryJsonObject.getString("Message").equals("")) {
                    ClsCommon.printLogD("response=", "" + summaryJsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once the fragment is detached, getActivity and the views cannot be relied on, so the
            // result is dropped.
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            // The not-found panel is hidden first, so it shows only when this response reports a
            // message.
            data_not_found.setVisibility(View.GONE);
            if (result) {
                try {
                    // An empty Message means success with a Data array. Any other message shows
                    // the not-found panel and removes the adapter, so rows from the previously
                    // selected vehicle disappear.
                    if (summaryJsonObject.getString("Message").equals("")) {

                        summaryArray = summaryJsonObject.getJSONArray("Data");
                        customeAdapter = new CustomeProgressAdapter(summaryArray);
                        Recy_Test.setAdapter(customeAdapter);

                    } else {
                        data_not_found.setVisibility(View.VISIBLE);
                        Recy_Test.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only with noInternet set, which in this task is true on every false
                // result.
                if (noInternet) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Network Error")
                            .setMessage("Check Your Network Connection.Please Try again..!")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            relProgress.setVisibility(View.GONE);
                                        }
                                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the user's vehicles into the spinner labels and spinJsonArray; an empty Message is
     * treated as success.
     */
    private class fillspinner extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        @Override
        protected Boolean doInBackground(String... param) {
            try {
                String response = ClsCommon.getData(param);
                ClsCommon.printLogE("responsefunFuelType", "" + response);

                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else
                    noInternet = false;
                spinnerJsonObject = new JSONObject(response);

                if (!spinnerJsonObject.getString("Message").equals("")) {
                    ClsCommon.printLogD("response=", "" + spinnerJsonObject.toString());
                }
            } catch (Exception e) {
                // Unlike the other two tasks, an exception here returns false without setting
                // noInternet, so onPostExecute shows nothing for a parse failure.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (result) {
                try {
                    if (spinnerJsonObject.getString("Message").equals("")) {

                        // Each vehicle adds one capitalized label. VehicleName and VehicleID are
                        // overwritten each pass, so afterwards they hold the last vehicle's
                        // values. If the array is empty, the spinner gets no items and no summary
                        // is requested.
                        spinJsonArray = spinnerJsonObject.getJSONArray("Data");
                            for (int i = 0; i < spinJsonArray.length(); i++) {
                                lables.add(ClsCommon.getCapsSentences(spinJsonArray.getJSONObject(i).getString("VehicleName")));
                                VehicleName = ClsCommon.getCapsSentences(spinJsonArray.getJSONObject(i).getString("VehicleName"));
                                VehicleID = spinJsonArray.getJSONObject(i).getString("VehicleID");
                                ClsCommon.printLogE("datavalue",VehicleID+VehicleName);
                            }
                            try {
                                // getView styles the closed spinner text in the toolbar color, and
                                // both overrides apply the custom font to txtspinner.
                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lables) {

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);

                                        txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                                        txtspinner.setTextColor(getResources().getColor(R.color.toolcolor));

                                        ClsCommon.customFont(getActivity(),txtspinner);
                                        return v;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        // Drop-down rows are also built with super.getView, so
                                        // they use the spinner_item layout and its txtspinner
                                        // view, with the text set to black.
                                        View v = super.getView(position, convertView, parent);
                                        txtspinner = (TextView) v.findViewById(R.id.txtspinner);
                                        ClsCommon.customFont(getActivity(),txtspinner);
                                        txtspinner.setTextColor(Color.BLACK);
                                        return v;
                                    }

                                };
                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(spinnerAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    }else
                        LLNoData.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (noInternet) {
                    // On network failure the main layout is hidden along with showing the dialog.
                    li_main.setVisibility(View.GONE);
                    ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes one expense row on the server, then reloads the current vehicle's summary when the
     * server confirms.
     */
    private class funDelete extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                String response = ClsCommon.getData(param);
                ClsCommon.printLogE("responsesummry", "" + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else
                    noInternet = false;
                deleteJsonObject = new JSONObject(response);
                if (!deleteJsonObject.getString("Message").equals("")) {
                    ClsCommon.printLogD("response=", "" + deleteJsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (result) {
                try {
                    // Only the exact text "Delete Successfully." counts as success and triggers a
                    // reload. Any other message is only shown to the user.
                    if (deleteJsonObject.getString("Message").equals("Delete Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), deleteJsonObject.getString("Message"));
                        relProgress.setVisibility(View.VISIBLE);
                        // Reloads with the vehicle field, which is the current spinner selection,
                        // so the list reflects the deletion.
                        new funSummary().execute("funSummary","VehicleID",vehicle);
                    } else {
                        ClsCommon.displaydialog(getActivity(), deleteJsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Binds each element of a summary Data array to a row. funSummary builds a new adapter for
     * each response, so the array never changes within one adapter.
     */
    private class CustomeProgressAdapter extends RecyclerView.Adapter<CustomeProgressAdapter.MyViewHolder> {
        JSONArray summaryJsonArray;
        ArrayList<Summarylist> summarylistArrayList;
        public CustomeProgressAdapter( JSONArray summaryJsonArray) {
            this.summaryJsonArray = summaryJsonArray;
        }
        @Override
        public CustomeProgressAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.summarylist, parent, false);
            return new CustomeProgressAdapter.MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(final CustomeProgressAdapter.MyViewHolder holder, final int position) {
            try {
                if(summaryJsonArray.getJSONObject(position).getString("ExpenseType").equals("Fuel")){
                    holder.txtname.setText("Refuelling");
                    holder.rl_rond.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.refueling));
                    holder.img_icon.setBackgroundResource(R.mipmap.gas_stationp);
                    holder.lblkm.setText(summaryJsonArray.getJSONObject(position).getString("Km"));
                    holder.lbldata.setText(summaryJsonArray.getJSONObject(position).getString("CreatedDate"));
                    holder.lblrskm.setText(summaryJsonArray.getJSONObject(position).getString("Amount"));
                }else if(summaryJsonArray.getJSONObject(position).getString("ExpenseType").equals("Maintenance")) {
                    holder.txtname.setText("Service");
                    holder.rl_rond.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.service));
                    holder.img_icon.setBackgroundResource(R.mipmap.repairing_service);
                    holder.lblkm.setText(summaryJsonArray.getJSONObject(position).getString("Km"));
                    holder.lbldata.setText(summaryJsonArray.getJSONObject(position).getString("CreatedDate"));
                    holder.lblrskm.setText(summaryJsonArray.getJSONObject(position).getString("Amount"));
                }else if(summaryJsonArray.getJSONObject(position).getString("ExpenseType").equals("Oil Change")){
                    holder.txtname.setText("Oil Change");
                    holder.rl_rond.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.oil_change));
                    holder.img_icon.setBackgroundResource(R.mipmap.change_car_oil);
                    holder.lblkm.setText(summaryJsonArray.getJSONObject(position).getString("Km"));
                    holder.lbldata.setText(summaryJsonArray.getJSONObject(position).getString("CreatedDate"));
                    holder.lblrskm.setText(summaryJsonArray.getJSONObject(position).getString("Amount"));
                }else if(summaryJsonArray.getJSONObject(position).getString("ExpenseType").equals("Toll Tax")){
                    holder.txtname.setText("Toll Tax");
                    holder.rl_rond.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.tol_tax));
                    holder.img_icon.setBackgroundResource(R.mipmap.toll_road);
                    holder.lblkm.setText(summaryJsonArray.getJSONObject(position).getString("Km"));
                    holder.lblrskm.setText(summaryJsonArray.getJSONObject(position).getString("Amount"));
                    holder.lbldata.setText(summaryJsonArray.getJSONObject(position).getString("CreatedDate"));
                }
                // Tapping a row toggles its edit/delete bar
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bar's open state is read from the row's own views rather than stored
                        // per position. One tap shows the divider view3 and rledit; the next tap
                        // hides both.
                        if(holder.rledit.getVisibility() != View.VISIBLE)
                        {
                            flag = 1;
                            holder.view3.setVisibility(View.VISIBLE);
                            holder.rledit.setVisibility(View.VISIBLE);
                            ClsCommon.printLogE("State","State : ON");
                        }
                        else
                        {
                            flag = 0;
                            holder.view3.setVisibility(View.GONE);
                            holder.rledit.setVisibility(View.GONE);
                            ClsCommon.printLogE("State","State : OFF");
                        }

                    }
                });
                // Fuel rows open Fuel_add_screenFragment and every other type opens
                // AddExpanseFragment. Both receive the row's JSON text under ArrayClass with
                // data_boolean true, and ChangeFragment adds the change to the back stack.
                holder.img_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(summaryJsonArray.getJSONObject(position).getString("ExpenseType").equals("Fuel")) {
                                Bundle b = new Bundle();
                                b.putString("ArrayClass", summaryJsonArray.getJSONObject(position).toString());
                                b.putBoolean("data_boolean", true);
                                fragment = new Fuel_add_screenFragment();
                                fragment.setArguments(b);
                                ChangeFragment();
                            }else{
                                Bundle b = new Bundle();
                                b.putString("ArrayClass", summaryJsonArray.getJSONObject(position).toString());
                                b.putBoolean("data_boolean", true);
                                fragment = new AddExpanseFragment();
                                fragment.setArguments(b);
                                ChangeFragment();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                // Confirmation dialog: Cancel only closes it. OK sends funDelete with the row's ID
                // and ExpenseType under the keys ID and Expensetype, and any error reading them is
                // only logged.
                holder.img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage("are you sure want to delete?")
                                .setCancelable(false)
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            new funDelete().execute("funDelete","ID",summaryJsonArray.getJSONObject(position).getString("ID"),"Expensetype",summaryJsonArray.getJSONObject(position).getString("ExpenseType"));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Caches the row's views once per inflated row layout. Its li_main is the row's own
         * layout, separate from the fragment's li_main.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtname,lblkm,lbldata,lblrskm;
            LinearLayout li_main;
            RelativeLayout rl_rond,rledit;
            ImageView img_icon,img_edit,img_delete;
            View view3;

            public MyViewHolder(View view) {
                super(view);
                li_main = (LinearLayout)view.findViewById(R.id.li_main);
                img_icon = (ImageView)view.findViewById(R.id.img_icon);
                rl_rond = (RelativeLayout)view.findViewById(R.id.rl_rond);
                txtname= (TextView) view.findViewById(R.id.txtname);
                lbldata= (TextView) view.findViewById(R.id.lbldata);
                lblkm= (TextView) view.findViewById(R.id.lblkm);
                lblrskm= (TextView) view.findViewById(R.id.lblrskm);
                rledit= (RelativeLayout) view.findViewById(R.id.rledit);
                img_edit = (ImageView)view.findViewById(R.id.img_edit);
                img_delete = (ImageView)view.findViewById(R.id.img_delete);
                view3 = view.findViewById(R.id.view3);
            }
        }
        @Override
        public int getItemCount() {
            ClsCommon.printLogE("arrayList",""+summaryJsonArray.length());

            return summaryJsonArray.length();
        }
    }

}
