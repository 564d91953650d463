/*
 * Signs the user in with mobile and password, or goes straight to HomeActivity when the Session
 * already holds a login. The sign-in click checks both fields and runs funLogin, which posts them
 * with the device's ANDROID_ID and type through ClsCommon.getData. When the reply's Message is
 * empty, the first Data entry is stored with Session.createLoginSession, HomeActivity starts and
 * this screen finishes. Any other Message is shown in a dialog.
 */
package com.callero.fuellog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;

import org.json.JSONObject;

public class SigninActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edit_mobile, edit_password;
    Button btn_signin;
    RelativeLayout relProgress;
    Session session;
    JSONObject loginJsonObject;
    String strmobile, strpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new Session(this);
        if (session.isLoggedIn()) {
            startActivity(new Intent(SigninActivity.this, HomeActivity.class));
            finish();
            // Without this return, the rest of onCreate would inflate the layout and wire views on
            // an activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_signin);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_password = (EditText) findViewById(R.id.edit_password);
        relProgress = (RelativeLayout) findViewById(R.id.relProgress);
        btn_signin = (Button) findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                strmobile = edit_mobile.getText().toString();
                strpassword = edit_password.getText().toString();
                // The mobile is checked before the password, so only one field error shows at a
                // time.
                if (strmobile.isEmpty()) {
                    edit_mobile.requestFocus();
                    edit_mobile.setError(getResources().getString(R.string.error_mobile));
                } else if (strpassword.isEmpty()) {
                    edit_password.requestFocus();
                    edit_password.setError(getResources().getString(R.string.error_password));
                } else {
                    relProgress.setVisibility(View.VISIBLE);
                    // ANDROID_ID identifies this device to the backend along with the credentials.
                    new funLogin().execute("funLogin", "Mobile", strmobile, "Password", strpassword,
                            "DeviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "DeviceType", "Android");
                }
                ClsCommon.hideKeyboard(this);
                break;
        }
    }

    private class funLogin extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunLogin", "" + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                loginJsonObject = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a body that is not JSON, is reported as a network
                // problem.
                noInternet = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            relProgress.setVisibility(View.GONE);
            if (success) {
                try {
                    // An empty Message marks success. Storing Data[0] in the session makes
                    // isLoggedIn true on the next launch.
                    if (loginJsonObject.getString("Message").equals("")) {
                        session.createLoginSession(loginJsonObject.getJSONArray("Data").getJSONObject(0));
                        startActivity(new Intent(SigninActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        ClsCommon.displaydialog(SigninActivity.this, loginJsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                ClsCommon.displaydialog(SigninActivity.this, "Check Your Network Connection.Please Try again..!");
            }
        }
    }
}
