/*
 * Fetches ad configuration in the background on each start command and stores the first Data
 * entry's AppID, BannerID and InterID through SharePrefrClass. doInBackground fills the
 * advJsonObject field, which onPostExecute then reads on the main thread before stopping the
 * service.
 */
package com.callero.fuellog.util;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

// Fetches the ad unit ids from the backend into SharePrefrClass, then stops itself.
public class AdverticementAPICallingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new funAdvertisement().execute("funAdvertisement");
        // NOT_STICKY means the system will not recreate the service if it is killed.
        return START_NOT_STICKY;
    }

    private class funAdvertisement extends AsyncTask<String, Void, Boolean> {
        JSONObject advJsonObject;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsCommon.getData(params);
                ClsCommon.printLogE("responsefunAdvertisement", "" + response);
                // These failure replies return false before any JSON parsing.
                if (response.contains("[{'Error':'Error'}]") || response.equals("NetworkException")) {
                    return false;
                }
                advJsonObject = new JSONObject(response);
                // The request counts as successful only when the Message field is empty.
                return advJsonObject.getString("Message").equals("");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                try {
                    JSONArray advJsonArray = advJsonObject.getJSONArray("Data");
                    // If Data is empty, the lookup throws, the exception is caught, and nothing is
                    // stored.
                    new SharePrefrClass(AdverticementAPICallingService.this).addData(
                            advJsonArray.getJSONObject(0).getString("AppID"),
                            advJsonArray.getJSONObject(0).getString("BannerID"),
                            advJsonArray.getJSONObject(0).getString("InterID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The service stops whether the fetch succeeded or failed.
            stopSelf();
        }
    }
}
