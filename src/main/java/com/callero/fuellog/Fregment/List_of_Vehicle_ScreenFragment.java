/*
 * Shows the user's vehicles in a RecyclerView, with a progress panel while loading, a banner ad
 * and a button for adding a vehicle. onCreateView reads the user details from Session and starts
 * funUserVehicle. That task fetches and parses the response in the background, and its
 * onPostExecute installs either a new VehicleListAdapter or the no-data panel. Adding through the
 * floating button, or editing through a row's edit icon, opens Add_vehicleActivity for a result,
 * and onActivityResult reloads the list when it comes back. The ad app id and banner unit id come
 * from SharePrefrClass when it holds them, otherwise from ClsCommon constants.
 */
package com.callero.fuellog.Fregment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callero.fuellog.Add_vehicleActivity;
import com.callero.fuellog.R;
import com.callero.fuellog.util.AdverticementAPICallingService;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;
import com.callero.fuellog.util.SharePrefrClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_of_Vehicle_ScreenFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced only by a response whose Message is empty; a response with a non-empty Message
     * leaves the previous array here.
     */
    private JSONArray vehicleJsonArray;
    View vi;
    RecyclerView Recy_Vehicle;
    /**
     * User details read from Session in onCreateView; its "UserID" entry goes out with every
     * vehicle request, so it must be set before callVehicleService runs.
     */
    HashMap<String, String> hashMap;
    VehicleListAdapter vehicleListAdapter;
    TextView txtNoData;
    RelativeLayout rlAdContainer;
    AdView mAdView;
    Session session;
    FloatingActionButton fab;
    FirebaseAnalytics mFirebaseAnalytics;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    String date = "";

    /**
     * LLNoData replaces the list when the server returns a non-empty Message; relProgress is
     * visible while a request is in flight.
     */
    RelativeLayout LLNoData, relProgress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        vi = inflater.inflate(R.layout.fragment_list_of__vehicle__screen, container, false);

        LLNoData = (RelativeLayout) vi.findViewById(R.id.LLNoData);
        LLNoData.setVisibility(View.GONE);
        LLNoData.setOnClickListener(this);
        txtNoData = (TextView) vi.findViewById(R.id.txtNoData);
        session = new Session(getActivity());
        hashMap = session.getUserDetails();
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        relProgress.setVisibility(View.VISIBLE);
        fab = (FloatingActionButton) vi.findViewById(R.id.fab);
        Recy_Vehicle = (RecyclerView) vi.findViewById(R.id.Recy_Vehicle);
        Recy_Vehicle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // First load; hashMap, relProgress, Recy_Vehicle and its layout manager are all set up
        // above, and this call needs them.
        callVehicleService(true);

        date="15/11/2017";

        // Must be created before bindAdvertisement runs below, because that method reads the
        // stored banner id from it.
        sharePrefrClass=new SharePrefrClass(getActivity());

        // Uses the ad app id saved in preferences when one is present, otherwise the ClsCommon
        // default; bindAdvertisement makes the same choice for the banner unit id.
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

        // The container must be found before bindAdvertisement adds the banner to it.
        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);

        bindAdvertisement();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 starts the add flow; onActivityResult reloads the list on
                // result code 101 or 102.
                Intent intent = new Intent(getActivity(), Add_vehicleActivity.class);
                startActivityForResult(intent, 101);
            }
        });
        return vi;
    }

    SharePrefrClass sharePrefrClass;

    /**
     * Creates a new smart banner on each call, picks its unit id from preferences or the ClsCommon
     * default, loads it with ClsCommon's request and adds it to rlAdContainer; onDestroyView
     * destroys this same instance.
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
        // Releases the banner made in bindAdvertisement before the views are torn down; mAdView is
        // assigned during onCreateView.
        mAdView.destroy();
        super.onDestroyView();
    }

    /**
     * Shows or hides the progress panel, then starts a new funUserVehicle task with the arguments
     * "funUserVehicle", "UserID" and the user's id. Each call starts another task, and the task
     * that finishes last sets the adapter. Exceptions raised while starting a task are only
     * printed.
     */
    public void callVehicleService(boolean isprogress) {
        try {
            if (isprogress) {
                relProgress.setVisibility(View.VISIBLE);
            } else {
                relProgress.setVisibility(View.GONE);
            }

            new funUserVehicle()
                    .execute("funUserVehicle", "UserID", hashMap.get("UserID"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads, with the progress panel showing, when the result code is 101 or 102 and an
        // Intent came back; any other result leaves the list unchanged.
        if (resultCode == 101) {
            if (data != null) {
                callVehicleService(true);
            }
        }
        if (resultCode == 102) {
            if (data != null) {
                callVehicleService(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs the vehicle request off the main thread and returns success as a Boolean; noInternet
     * and ResultJsonObject carry the outcome from doInBackground to onPostExecute.
     */
    private class funUserVehicle extends AsyncTask<String, Void, Boolean> {

        /**
         * Set to true on every path that returns false, so onPostExecute shows the network dialog
         * for every failure.
         */
        boolean noInternet = false;
        JSONObject ResultJsonObject = new JSONObject();

        @Override
        protected Boolean doInBackground(String[] sPara) {
            try {
                String response = ClsCommon.getData(sPara);
                ClsCommon.printLogE("responsefunUserVehicle",
                        "RESPONSE " + response + "");
                // The error marker and "NetworkException" are both treated as connection failures,
                // not as empty results.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }

                if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                }
                noInternet = false;
                // Throws on text that is not JSON or on a missing "Message" key; the catch below
                // treats either one as a network failure.
                ResultJsonObject = new JSONObject(response);
                // Both branches end in success: an empty Message returns at once, and a non-empty
                // one falls through to the log and the final return. onPostExecute checks Message
                // again to tell the two apart.
                if (!ResultJsonObject.getString("Message").equals("")) {
                } else {

                    return true;
                }

                ClsCommon.printLogD("response=", ResultJsonObject.toString() + "");

            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The task can finish after the fragment is detached, when getActivity returns null,
            // so the views are only touched while the fragment is still added.
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (success) {
                try {
                    // A non-empty Message hides the list and shows the no-data panel; the adapter
                    // here is built from the array kept from an earlier load.
                    if (!ResultJsonObject.getString("Message").equals("")) {
                        vehicleListAdapter = new VehicleListAdapter(vehicleJsonArray);
                        Recy_Vehicle.setAdapter(vehicleListAdapter);
                        Recy_Vehicle.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                        relProgress.setVisibility(View.GONE);
                        return;
                    } else {
                        // A missing "Data" key throws JSONException, which is only printed. The
                        // earlier list and panels then stay as they were, with the progress panel
                        // already hidden.
                        vehicleJsonArray = ResultJsonObject.getJSONArray("Data");
                        LLNoData.setVisibility(View.GONE);
                        Recy_Vehicle.setVisibility(View.VISIBLE);
                        vehicleListAdapter = new VehicleListAdapter(vehicleJsonArray);
                        Recy_Vehicle.setAdapter(vehicleListAdapter);
                        relProgress.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (noInternet) {
                    ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
                }
            }
        }
    }

    /**
     * Binds each object in the JSONArray to a listofvehiclelist row; it keeps a reference to the
     * array and reports the array's length as the item count.
     */
    private class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.MyViewHolder> {

        private JSONArray jsonArray;

        public VehicleListAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listofvehiclelist, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleListAdapter.MyViewHolder holder, final int position) {

            try {

                // Each getString throws if its key is absent. That skips the rest of the fields
                // and the edit listener for that row, so a recycled holder keeps whatever it
                // showed before.
                holder.carname.setText(ClsCommon.getCapsSentences(jsonArray.getJSONObject(position).getString("VehicleName")));
                holder.lblDescription.setText(": " + jsonArray.getJSONObject(position).getString("Remarks"));
                holder.lblfueltype.setText(": " + jsonArray.getJSONObject(position).getString("FuelType"));
                holder.lblpolicy.setText(": " + jsonArray.getJSONObject(position).getString("Policy"));
                holder.lblpolicyexpriedate.setText(": " + jsonArray.getJSONObject(position).getString("PolicyExpireDate"));
                holder.lblvehicleno.setText(": " + jsonArray.getJSONObject(position).getString("VehicleNo"));

               // The listener captures the position at bind time. It sends that row's JSON as a
               // string under "arrayvale", with "data_boolean" set to true, and uses request code
               // 102 for editing where adding uses 101.
               holder.img_edit.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       try {
                           Intent intent = new Intent(getActivity(), Add_vehicleActivity.class);
                           intent.putExtra("arrayvale",jsonArray.getJSONObject(position).toString());
                           intent.putExtra("data_boolean",true);
                           startActivityForResult(intent, 102);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
               });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        /**
         * Looks up the row's views once per holder; onBindViewHolder writes into carname and the
         * lbl fields.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img_edit;
            TextView carname, Description, FuelType, Policy, PolicyExprieDate, Vehicle_No;
            TextView lblDescription, lblfueltype, lblpolicy, lblpolicyexpriedate, lblvehicleno;

            public MyViewHolder(View itemView) {
                super(itemView);
                carname = (TextView) itemView.findViewById(R.id.carname);
                Description = (TextView) itemView.findViewById(R.id.Description);
                FuelType = (TextView) itemView.findViewById(R.id.FuelType);
                Policy = (TextView) itemView.findViewById(R.id.Policy);
                PolicyExprieDate = (TextView) itemView.findViewById(R.id.PolicyExprieDate);
                Vehicle_No = (TextView) itemView.findViewById(R.id.Vehicle_No);
                lblDescription = (TextView) itemView.findViewById(R.id.lblDescription);
                lblfueltype = (TextView) itemView.findViewById(R.id.lblfueltype);
                lblpolicy = (TextView) itemView.findViewById(R.id.lblpolicy);
                lblpolicyexpriedate = (TextView) itemView.findViewById(R.id.lblpolicyexpricedate);
                lblvehicleno = (TextView) itemView.findViewById(R.id.lblvehicleno);
                img_edit = (ImageView) itemView.findViewById(R.id.img_edit);
            }
        }
    }

}
