/*
 * Keeps the signed-in user's profile and an active flag in the private SharedPreferences file
 * "mypref". createLoginSession fills the profile from a JSON login reply, getUserDetails reads it
 * back as a map, setLogin and isLoggedIn write and read the IsActive flag, and logoutUser wipes
 * both the notification table and every stored key. All writes go through the one editor made in
 * the constructor and are saved with commit.
 */
package com.callero.fuellog.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allyants.notifyme.Notification;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    SharedPreferences pref;
    /**
     * Created once per Session, so pending edits from one method are saved by whichever commit
     * runs next.
     */
    SharedPreferences.Editor editor;
    Context context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "mypref";
    HashMap<String, String> user;
    public static final String UserID = "UserID";
    public static final String UserName = "UserName";
    public static final String Mobile = "Mobile";
    public static final String EmailID = "EmailID";
    public static final String Password = "Password";
    public static final String DeviceID = "DeviceID";
    public static final String DeviceType = "DeviceType";
    public static final String CreatedDate = "CreatedDate";
    public static final String Image = "Image";
    public static final String IsActive = "IsActive";

    public Session(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public HashMap<String, String> getUserDetails() {
        // A new map on each call; any key not stored maps to null.
        user = new HashMap<>();
        user.put(UserID, pref.getString(UserID, null));
        user.put(UserName, pref.getString(UserName, null));
        user.put(Mobile, pref.getString(Mobile, null));
        user.put(EmailID, pref.getString(EmailID, null));
        // Stays null after createLoginSession, which removes this key.
        user.put(Password, pref.getString(Password, null));
        user.put(DeviceID, pref.getString(DeviceID, null));
        user.put(DeviceType, pref.getString(DeviceType, null));
        user.put(CreatedDate, pref.getString(CreatedDate, null));
        user.put(Image, pref.getString(Image, null));
        return user;
    }

    public void createLoginSession(JSONObject object) {
        ClsCommon.printLogE("createLoginSession", "createLoginSession");
        // Each getString throws JSONException when its key is missing, which skips the remaining
        // puts, but the earlier ones are still saved because the commit sits outside the try.
        try {
            editor.putString(UserID, object.getString(UserID));
            editor.putString(UserName, object.getString(UserName));
            editor.putString(Mobile, object.getString(Mobile));
            editor.putString(EmailID, object.getString(EmailID));
            editor.remove(Password); // the password is not kept on the device
            editor.putString(DeviceID, object.getString(DeviceID));
            editor.putString(DeviceType, object.getString(DeviceType));
            editor.putString(CreatedDate, object.getString(CreatedDate));
            editor.putString(Image, object.getString(Image));

            // Only the string "1" marks the user active; "0" or "true" both store false. If
            // IsActive is absent the exception leaves the stored flag unchanged.
            if (object.getString(IsActive).equals("1")) {
                editor.putBoolean(IsActive, true);
                ClsCommon.printLogD("session_save", "1");
            } else {
                editor.putBoolean(IsActive, false);
                ClsCommon.printLogD("session_fail", "2");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writes synchronously, so the values are readable once this returns.
        editor.commit();
        ClsCommon.printLogE("end", "createLoginSession");
    }



    /**
     * Only the flag changes; the profile keys stay, so isLoggedIn returns exactly this value.
     */
    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(IsActive, isLoggedIn);

        // commit changes
        editor.commit();
    }

    /**
     * A stored IsActive value always wins. With none stored, the result is true only when UserID
     * is present and non-empty; for example, UserID "" gives false.
     */
    public boolean isLoggedIn() {
        if (pref.contains(UserID)) {
            System.out.println("ses11");
            ClsCommon.printLogD("ses1", "1");
            if (pref.getString(UserID, "").equals("")) {
                ClsCommon.printLogD("ses2", "2");
                System.out.println("ses22");

                return pref.getBoolean(IsActive, false);
            } else {
                ClsCommon.printLogD("ses3", "3");
                System.out.println("ses33");

                return pref.getBoolean(IsActive, true);
            }
        } else {
            ClsCommon.printLogD("ses4", "4");
            System.out.println("ses44");

            return pref.getBoolean(IsActive, false);
        }

    }


    public void logoutUser() {
        // Clears the notification database, then every key in mypref, so isLoggedIn afterwards
        // finds no UserID and no flag and returns false.
        Notification.NotificationDBHelper.ClearData(new Notification.NotificationDBHelper(context).getWritableDatabase());
        editor.clear();
        editor.commit();


    }
}
