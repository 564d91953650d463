/*
 * Holds the screens' shared helpers. getData is the single HTTP path to the backend; the other
 * methods log, hide the keyboard, capitalize labels, show a modal message dialog, set a font and
 * build ad requests. Callers of getData pass the service method name first and name/value pairs
 * after it. They compare the result with "NetworkException" to detect failure.
 */
package com.callero.fuellog.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.callero.fuellog.R;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SERVICE_URL is read from the system property when this class initializes, so the property must
 * be set before first use. Tests assign the field directly instead.
 */
public class ClsCommon {

    // The backend web service; the system property "fuellog.url" points it elsewhere.
    public static String SERVICE_URL = System.getProperty("fuellog.url", "http://127.0.0.1:8085/FuelLog/");

    public static final String ADV_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADV_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";

    // params[0] is the method name, then name/value pairs
    public static String getData(String... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs start at index 1, and the i + 1 bound drops a trailing name that has no value.
            // For example, ("funUserVehicle", "UserID", "7") posts the body "UserID=7".
            for (int i = 1; i + 1 < params.length; i += 2) {
                if (body.length() > 0) {
                    body.append("&");
                }
                // String.valueOf turns a null value into the text "null". URL encoding keeps "&"
                // and "=" inside values from splitting the pairs.
                body.append(URLEncoder.encode(params[i], "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            // The method name is appended to the base URL as is, so the base must end with "/".
            connection = (HttpURLConnection) new URL(SERVICE_URL + params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for HTTP error statuses. Those land in the catch and
            // give the same result as an unreachable server.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            printLogE("getData", "" + e);
            // A fixed marker in place of a body; callers test it with equals.
            return "NetworkException";
        } finally {
            if (connection != null) {
                connection.disconnect(); // also releases the streams left open by an error
            }
        }
    }

    public static void printLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Capital letter at the start of each sentence, the rest as it is
    public static String getCapsSentences(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text);
        boolean start = true;
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            // A digit also ends the wait for a capital, and null input gives "". For example, "my
            // car. 2nd one" becomes "My car. 2nd one".
            if (start && Character.isLetterOrDigit(ch)) {
                sb.setCharAt(i, Character.toUpperCase(ch));
                start = false;
            } else if (ch == '.' || ch == '!' || ch == '?') {
                start = true;
            }
        }
        return sb.toString();
    }

    public static void displaydialog(Context context, String message) {
        // Not cancelable, so back and outside taps leave it up and only OK dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    public static void customFont(Context context, TextView textView) {
        // The context is not used; every call sets the platform sans-serif face.
        textView.setTypeface(Typeface.SANS_SERIF);
    }

    public static AdRequest GetAdRequest() {
        return new AdRequest.Builder().build();
    }
}
