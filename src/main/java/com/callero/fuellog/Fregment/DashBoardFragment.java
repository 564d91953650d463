/*
 * Shows the signed-in user's vehicle dashboard, a banner ad and policy expiry reminders.
 * onCreateView builds the views, then FillSpinner runs fillspinner to fetch the user's vehicles.
 * Its result starts funDashBoard, which merges own and shared vehicle entries into a CustomAdapter
 * for list1 and schedules reminders from the first entry's PolicyDate through Expired, getDate and
 * notification. Both tasks write their parsed response into fragment fields in the background and
 * read them back in onPostExecute, so those fields hold data only after the task finishes. Ads are
 * set up alongside: MobileAds is initialized, the ad API service is started, and bindAdvertisement
 * adds a banner.
 */
package com.callero.fuellog.Fregment;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allyants.notifyme.NotifyMe;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {

    View vi, vii;
    AdView mAdView;
    ListView listShareddata;
    RelativeLayout LLNoData, data_not_found;
    ListView list1;
    JSONObject dashboardJsonObject;
    ArrayList<String> arrayList;
    DecimalFormat df;
    RelativeLayout relProgress;
    TextView txtNoData;
    TextView txtNoData1;
    Session session;
    HashMap<String, String> hashMap;
    Spinner spinnercartype;
    LinearLayout li_spinner;
    private AlarmManager alarmManager;
    JSONObject spinnerJsonObject;
    List<String> lables;
    /**
     * fillspinner replaces this with the server's Data array, and funDashBoard then passes it to
     * CustomAdapter.
     */
    JSONArray spinJsonArray = new JSONArray();
    String VehicleName, VehicleID;
    private PendingIntent pendingIntent;
    public static final String mypreference = "mypref";
    public static final String UserID = "UserID";
    SharedPreferences sharedpreferences;
    JSONArray vehicleArray = new JSONArray();
    NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    SharePrefrClass sharePrefrClass;
    RelativeLayout rlAdContainer;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * This is never reassigned, so every Expired call uses code 0 and the notification keys come
     * out as "Expired01" through "Expired06", since the string concatenation runs left to right.
     */
    int time = 0;
    /**
     * Shared by Expired: calendar holds the 08:00 time and calendar1 the 20:00 time. Each Expired
     * call resets both with setTime before stepping back day by day.
     */
    Calendar calendar = Calendar.getInstance();
    Calendar calendar1 = Calendar.getInstance();

    /**
     * Order matters here. relProgress, the no-data views, hashMap and sharedpreferences must be
     * set before FillSpinner, because its task and callbacks use them. rlAdContainer and
     * sharePrefrClass must exist before bindAdvertisement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        vi = inflater.inflate(R.layout.dashboard_list, container, false);
        list1 = (ListView) vi.findViewById(R.id.list1);
        spinnercartype = (Spinner) vi.findViewById(R.id.spinnercartype);
        li_spinner = (LinearLayout) vi.findViewById(R.id.li_spinner);
        arrayList = new ArrayList<String>();
        df = new DecimalFormat("###.##");
        data_not_found = (RelativeLayout) vi.findViewById(R.id.data_not_found);
        data_not_found.setVisibility(View.GONE);
        txtNoData1 = (TextView) vi.findViewById(R.id.txtNoData1);
        lables = new ArrayList<>();
        session = new Session(getActivity());
        hashMap = session.getUserDetails();
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        LLNoData = (RelativeLayout) vi.findViewById(R.id.LLNoData);
        LLNoData.setVisibility(View.GONE);
        txtNoData = (TextView) vi.findViewById(R.id.txtNoData);
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        sharedpreferences = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        FillSpinner();

        //Ad
        sharePrefrClass = new SharePrefrClass(getActivity());
        // An app id stored through SharePrefrClass takes precedence; ClsCommon.ADV_APP_ID is the
        // fallback when none is stored.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(getActivity(), sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(getActivity(), ClsCommon.ADV_APP_ID);
        }

        //background Work
        Intent intent = new Intent(getActivity(), AdverticementAPICallingService.class);
        getActivity().startService(intent);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rlAdContainer = (RelativeLayout) vi.findViewById(R.id.adViewBanner);
        bindAdvertisement();

        return vi;
    }

    public void shareApp(String appname)
    {
        // The market: URI is handled by an installed app store; startActivity throws
        // ActivityNotFoundException when nothing can handle it.
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appname));
        startActivity(viewIntent);
    }

    //check Internet Connection
    private boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; with no active network
        // getActiveNetworkInfo returns null, which yields false.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the banner in code rather than in the layout. The size and unit id are set before
     * loadAd, and the view is attached to rlAdContainer after the request starts.
     */
    public void bindAdvertisement(){
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        ClsCommon.printLogE("Check"," Check "+sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }

        // When an ad click sends the user out of the app, an analytics event is logged with the
        // app name plus " Banner" as the item id, item name and content type.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name)+" Banner");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name)+" Banner");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name)+" Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

            }
        });
        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    @Override
    public void onDestroyView() {
        // Destroys the banner created in bindAdvertisement before the view goes away; onCreateView
        // always calls bindAdvertisement, so mAdView is set by this point.
        mAdView.destroy();
        super.onDestroyView();
    }


    private void FillSpinner() {
        relProgress.setVisibility(View.VISIBLE);
        // The three strings are passed as params to ClsCommon.getData: the service name, a
        // "UserID" key, and the session's user id.
        new fillspinner().execute("funUserVehicle", "UserID", hashMap.get("UserID"));
    }

    /**
     * Fetches the dashboard data for the stored user; doInBackground keeps the parsed JSON in
     * dashboardJsonObject for onPostExecute.
     */
    private class funDashBoard extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            String data = null;
            try {
                data = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunDashBoard", "" + data);
                // Two sentinel responses from ClsCommon.getData mark a failed call; both set
                // noInternet so that onPostExecute shows the network dialog.
                if (data.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (data.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;

                    dashboardJsonObject = new JSONObject(data);
                    // Both branches return true, so the Message check here only decides whether to
                    // log; onPostExecute repeats it to choose between the list and the not-found
                    // view.
                    if (!dashboardJsonObject.getString("Message").equals("")) {
                        ClsCommon.printLogD("response=", dashboardJsonObject.toString());
                        return true;
                    } else {
                        return true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The task can finish after the fragment is detached; returning early avoids using
            // views, resources and getContext without a host.
            if (!isAdded()) {
                return;
            }
            relProgress.setVisibility(View.GONE);
            if (aBoolean) {
                data_not_found.setVisibility(View.GONE);
                try {
                    // An empty Message means success; a non-empty one shows data_not_found instead
                    // of the list.
                    if (dashboardJsonObject.getString("Message").equals("")) {
                        JSONArray vehicleList = dashboardJsonObject.getJSONArray("Data");
                        JSONArray vehicleShare = dashboardJsonObject.getJSONArray("Share Data");

                        // Shared vehicles are appended after the user's own. For example, 2 own
                        // entries and 1 shared entry give 3 rows, with the shared one last.
                        for (int i = 0; i < vehicleShare.length(); i++) {
                            vehicleList.put(vehicleShare.getJSONObject(i));
                        }

                        CustomAdapter adapter = new CustomAdapter(getActivity(), vehicleList, spinJsonArray);

                        list1.setAdapter(adapter);
                        relProgress.setVisibility(View.GONE);

                        ClsCommon.printLogD("response=", dashboardJsonObject.toString());
                        ClsCommon.printLogE("Adapter==", vehicleArray.toString());
                        // Only the first entry's PolicyDate drives reminders. If both arrays are
                        // empty, getJSONObject(0) throws and the catch logs it, so no reminders
                        // are set, although the empty adapter is already in place.
                        Expired(vehicleList.getJSONObject(0).getString("PolicyDate"), time);
                    } else {
                        data_not_found.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (noInternet) {
                ClsCommon.displaydialog(getContext(), "Check Your Network Connection.Please Try again..!");
            }
            super.onPostExecute(aBoolean);
        }
    }


    /**
     * Fetches the user's vehicles; its onPostExecute starts funDashBoard, so the dashboard request
     * runs only after this one returns vehicle Data.
     */
    private class fillspinner extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            String data = null;
            try {
                data = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefillspinner", "" + data);
                if (data.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (data.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;

                    spinnerJsonObject = new JSONObject(data);
                    if (!spinnerJsonObject.getString("Message").equals("")) {
                        ClsCommon.printLogD("response=", spinnerJsonObject.toString());
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!isAdded()) {
                return;
            }
            if (aBoolean) {

                try {
                    if (spinnerJsonObject.getString("Message").equals("")) {

                        spinJsonArray = spinnerJsonObject.getJSONArray("Data");
                        // A funDashBoard task starts once per vehicle in Data, each with the same
                        // arguments, so three vehicles trigger three identical requests and the
                        // last to finish sets the list adapter. VehicleName and VehicleID end up
                        // holding the last vehicle's values.
                        for (int i = 0; i < spinJsonArray.length(); i++) {
                            lables.add(spinJsonArray.getJSONObject(i).getString("VehicleName"));
                            VehicleName = spinJsonArray.getJSONObject(i).getString("VehicleName");
                            VehicleID = spinJsonArray.getJSONObject(i).getString("VehicleID");
                            // The user id comes from sharedpreferences, not the session. Without a
                            // stored UserID no dashboard request starts and relProgress stays
                            // visible, as it also does when Data is empty.
                            if (sharedpreferences.contains(UserID)) {

                                String userId = sharedpreferences.getString(UserID, "");

                                new funDashBoard().execute("funUserVehicle1", "UserID", userId);
                            }
                            ClsCommon.printLogE("datavalue", "" + VehicleID + VehicleName);
                        }

                    } else {
                        // A non-empty Message means there are no vehicles, so the progress view
                        // gives way to LLNoData.
                        relProgress.setVisibility(View.GONE);
                        LLNoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Cancelling by key first means that re-running Expired replaces reminders with the same key
     * instead of stacking duplicates; the notification's action reopens HomeActivity.
     */
    private void notification(Date date, String requestCode, String msg) {

        NotifyMe.cancel(getActivity(),requestCode);
        Intent intent = new Intent(getActivity(), HomeActivity.class);

        new NotifyMe.Builder(getActivity())
                .title("Policy Date Expire!")
                .content(msg)
                .color(255, 0, 0, 255)
                .led_color(255, 255, 255, 255)
                .time(date)
                .key(requestCode)
                .addAction(intent, "", false, false)
                .build();

    }

    /**
     * Expects the date directly followed by the time with no separator, as Expired builds it.
     * Month names are parsed in the default locale, and null is returned when the text does not
     * match the pattern.
     */
    public Date getDate(String addData) {

        String DATE_FORMAT = "dd MMM yyyyHH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            Date date = dateFormat.parse(addData);
            System.out.println(date);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Schedules six reminders for the policy date: at 08:00 and 20:00 on the day itself, one day
     * before and two days before. A date that fails to parse ends the method with nothing
     * scheduled.
     */
    private void Expired(String policyDate, int code) {

        Date date = getDate(policyDate + "08:00:00");
        Date date1 = getDate(policyDate + "20:00:00");
        if (date == null) {
            return;
        }
        calendar.setTime(date);
        calendar1.setTime(date1);
        notification(calendar.getTime(), "Expired" + code + 1, "Your Policy is Expired.");
        notification(calendar1.getTime(), "Expired" + code + 2, "Your Policy is Expired.");

        // Both calendars step back together, so keys 3 and 4 land one day before the policy date
        // and keys 5 and 6 two days before, each pair at the same two times.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar1.add(Calendar.DAY_OF_MONTH, -1);

        notification(calendar.getTime(), "Expired" + code + 3, "Policy is Expired in 1 days");
        notification(calendar1.getTime(), "Expired" + code + 4, "Policy is Expired in 1 days");

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar1.add(Calendar.DAY_OF_MONTH, -1);
        notification(calendar.getTime(), "Expired" + code + 5, "Policy is Expired in 2 days");
        notification(calendar1.getTime(), "Expired" + code + 6, "Policy is Expired in 2 days");

    }

}
