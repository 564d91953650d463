/*
 * Lets the signed-in user change their password. onClick validates the three fields, then a
 * background task sends the old and new password with the session's UserID and shows the server's
 * reply in a dialog. The task writes its parsed reply to ResultJsonObject, which onPostExecute
 * reads afterwards. The progress panel is shown before the request and hidden when it ends. A
 * banner ad is built alongside the form and destroyed with the view.
 */
package com.callero.fuellog.Fregment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    View vi;

    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    EditText edit_oldpassword, edit_newpassword, edit_confirmpassword;
    Button btn_change;
    String stroldpass, strnewpass, strconfpass;
    /**
     * Filled by doInBackground and read in onPostExecute, so it holds the latest reply only after
     * a request finishes.
     */
    JSONObject ResultJsonObject;

    RelativeLayout relProgress;

    Session session;
    HashMap<String, String> hashMap;
    String date = "";
    SharePrefrClass sharePrefrClass;
    AdView mAdView;
    RelativeLayout rlAdContainer;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vi = inflater.inflate(R.layout.fragment_change_password, container, false);


        edit_oldpassword = (EditText) vi.findViewById(R.id.edit_oldpassword);
        edit_newpassword = (EditText) vi.findViewById(R.id.edit_newpassword);
        edit_confirmpassword = (EditText) vi.findViewById(R.id.edit_confirmpassword);
        relProgress = (RelativeLayout) vi.findViewById(R.id.relProgress);
        relProgress.setVisibility(View.GONE);
        btn_change = (Button) vi.findViewById(R.id.btn_change);
        btn_change.setOnClickListener(this);
        session = new Session(getActivity());
        hashMap = session.getUserDetails();
        date = "15/11/2017";
        sharePrefrClass = new SharePrefrClass(getActivity());
        // Stored ad ids are used when the preference store has them, otherwise the defaults from
        // ClsCommon.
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
     * Builds a smart banner, loads it and adds it to the adViewBanner container. It relies on
     * sharePrefrClass and mFirebaseAnalytics being set in onCreateView first.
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
                // ADD_TO_CART event name, with the app name plus " Banner" in each parameter.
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


    @Override
    public void onClick(View v) {
        switch (v.getId())

        {
            case R.id.btn_change:
                stroldpass = edit_oldpassword.getText().toString();
                strnewpass = edit_newpassword.getText().toString();
                strconfpass = edit_confirmpassword.getText().toString();

                // Fields are checked in the order old, new, confirm, and the first empty one gets
                // focus and an error. The request is sent only when new and confirm match exactly
                // under case-sensitive String.equals.
                if (stroldpass.isEmpty()) {
                    edit_oldpassword.requestFocus();
                    edit_oldpassword.setError(getResources().getString(R.string.error_oldpassword));
                } else if (strnewpass.isEmpty()) {
                    edit_newpassword.requestFocus();
                    edit_newpassword.setError(getResources().getString(R.string.error_New));
                } else if (strconfpass.isEmpty()) {
                    edit_confirmpassword.requestFocus();
                    edit_confirmpassword.setError(getResources().getString(R.string.error_Confirm));
                } else if (!edit_newpassword.getText().toString().equals(edit_confirmpassword.getText().toString())) {
                    edit_confirmpassword.requestFocus();
                    edit_confirmpassword.setError("New password and confirm password not match");
                } else {
                    relProgress.setVisibility(View.VISIBLE);
                    // The arguments are the function name followed by name/value pairs.
                    // strconfpass is sent as NewPassword and equals strnewpass after the check
                    // above.
                    new funChangePassword().execute("funChangePassword", "UserID", hashMap.get("UserID"), "OldPassword", stroldpass, "NewPassword", strconfpass);
                }

                break;
        }


    }

    /**
     * doInBackground returns false, with noInternet set, for the error marker, the
     * "NetworkException" response or any exception. It returns true for any JSON reply that
     * parses.
     */
    private class funChangePassword extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            String responsechange;
            try {
                responsechange = ClsCommon.getData(params);
                ClsCommon.printLogE("responsechange", "" + responsechange);
                if (responsechange.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;

                } else if (responsechange.equals("NetworkException")) {
                    noInternet = true;
                    return false;

                } else {
                    noInternet = false;
                }
                ResultJsonObject = new JSONObject(responsechange);
                if (ResultJsonObject.getString("Message").equals("")) {
                    return true;
                } else {
                    ClsCommon.printLogD("response=", ResultJsonObject.toString());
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
            if (success) {
                try {
                    // Only these two exact Message texts are shown; any other reply, including an
                    // empty Message, ends with no dialog.
                    if (ResultJsonObject.getString("Message").equals("Password Change Successfully.")) {
                        ClsCommon.displaydialog(getActivity(), ResultJsonObject.getString("Message"));
                    } else if (ResultJsonObject.getString("Message").equals("Old Passwod Not Match")) {
                        ClsCommon.displaydialog(getActivity(), ResultJsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                // Shown for every failed request, since each failure path in doInBackground sets
                // noInternet.
                ClsCommon.displaydialog(getActivity(), "Check Your Network Connection.Please Try again..!");
            }
        }
    }
}
