/*
 * Keeps three ad identifier strings in a private preferences file named "sp_adv" and reads them
 * back. addData writes all three in one editor batch. Each getter logs its value and returns it,
 * giving an empty string when the key is absent. isContains reports whether all three are stored
 * and non-empty.
 */
package com.callero.fuellog.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefrClass {

    SharedPreferences sharedPrefs;
    Context mContext;

    public static final String ADV_APP_ID = "adv_app_id";
    public static final String ADV_BANNER_ID = "adv_banner_id";
    public static final String ADV_INTER_ID = "adv_inter_id";

    /**
     * The preferences handle is opened once here and reused by every method.
     */
    public SharePrefrClass(Context context) {
        mContext = context;
        sharedPrefs = mContext.getSharedPreferences("sp_adv", Context.MODE_PRIVATE);
    }

    public void addData(String adv_app_id, String adv_banner_id, String adv_inter_id) {


        SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putString(ADV_APP_ID, adv_app_id);
        ed.putString(ADV_BANNER_ID, adv_banner_id);
        ed.putString(ADV_INTER_ID, adv_inter_id);

        // apply() updates the in-memory values at once and writes them to disk asynchronously, so
        // a getter called right after sees the new values.
        ed.apply();
    }

    public String getAdvAppId() {
        // The key is read twice, once for the log and once for the return; a missing key gives ""
        // both times.
        ClsCommon.printLogE("Tag", "getAdvAppId " + sharedPrefs.getString(ADV_APP_ID, ""));
        return sharedPrefs.getString(ADV_APP_ID, "");
    }

    public String getAdvBannerId() {
        ClsCommon.printLogE("Tag", "getAdvBannerId " + sharedPrefs.getString(ADV_BANNER_ID, ""));

        return sharedPrefs.getString(ADV_BANNER_ID, "");
    }

    public String getAdvInterId() {
        ClsCommon.printLogE("Tag", "getAdvInterId " + sharedPrefs.getString(ADV_INTER_ID, ""));

        return sharedPrefs.getString(ADV_INTER_ID, "");
    }

    public SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    /**
     * Returns true only when all three keys exist and none holds an empty string; after
     * addData("a", "b", "") it returns false.
     */
    public boolean isContains() {
        if (sharedPrefs.contains(ADV_APP_ID) && (!(sharedPrefs.getString(ADV_APP_ID, "").equals(""))
                && !(sharedPrefs.getString(ADV_BANNER_ID, "").equals(""))
                && !(sharedPrefs.getString(ADV_INTER_ID, "").equals(""))
                && sharedPrefs.contains(ADV_BANNER_ID) && sharedPrefs.contains(ADV_INTER_ID)
                && !(sharedPrefs.getString(ADV_APP_ID, "").equals(null))
                && !(sharedPrefs.getString(ADV_BANNER_ID, "").equals(null))
                && !(sharedPrefs.getString(ADV_INTER_ID, "").equals(null)))) {
            ClsCommon.printLogE("Tag", "isContains True ");
            return true;
        } else {
            ClsCommon.printLogE("Tag", "isContains False ");
            return false;
        }
    }
}
