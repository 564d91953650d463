/*
 * Checks the home activity's navigation drawer, back handling, logout and share actions, each
 * starting from a signed-in user. Drawer rows are opened through open, and the resulting fragment
 * class and toolbar title are compared. Logout and share are checked through the dialogs they
 * show, the session, the reminder database, and the activities or permission requests they launch.
 */
package com.callero.fuellog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.allyants.notifyme.Notification.NotificationDBHelper;
import com.callero.fuellog.Fregment.AddExpanseFragment;
import com.callero.fuellog.Fregment.CalculatorFragment;
import com.callero.fuellog.Fregment.ChangePasswordFragment;
import com.callero.fuellog.Fregment.DashBoardFragment;
import com.callero.fuellog.Fregment.Fuel_add_screenFragment;
import com.callero.fuellog.Fregment.List_of_Vehicle_ScreenFragment;
import com.callero.fuellog.Fregment.Settings;
import com.callero.fuellog.Fregment.Shar_Data;
import com.callero.fuellog.Fregment.SummaryFragment;
import com.callero.fuellog.util.Session;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class HomeActivityTest extends AppTestCase {

    private static String title() {
        // The title view is held in a static field of HomeActivity, so it belongs to the activity
        // created most recently.
        return HomeActivity.appTitle.getText().toString();
    }

    private static void pressCancel() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static Class<?> screen(HomeActivity home) {
        // Class of the fragment that currently fills the content frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    private static void back(HomeActivity home) {
        home.onBackPressed();
        idle();
    }

    private long reminders() {
        // Counts the rows in the reminder library's notification table.
        return DatabaseUtils.queryNumEntries(new NotificationDBHelper(app).getReadableDatabase(), NotificationDBHelper.TABLE_NAME);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndBackLeadsToTheExitDialog() throws Exception {
        signIn(RAHUL);
        HomeActivity home = home();
        // rows, screens and titles are parallel arrays: index i pairs a drawer row with the
        // fragment and title it must show.
        int[] rows = {R.id.nav_Fuel, R.id.nav_Expense, R.id.nav_Calculater, R.id.nav_Vehicle, R.id.nav_Summary,
                R.id.nav_ChangePassword, R.id.nav_Settings, R.id.nav_share_data, R.id.nav_Home};
        Class<?>[] screens = {Fuel_add_screenFragment.class, AddExpanseFragment.class, CalculatorFragment.class,
                List_of_Vehicle_ScreenFragment.class, SummaryFragment.class, ChangePasswordFragment.class,
                Settings.class, Shar_Data.class, DashBoardFragment.class};
        String[] titles = {"Add Fuel", "ADD Expense", "Calculator", "My Vehicles", "Summary", "Change Password",
                "Settings", "Share Data", "Dashboard"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], open(home, rows[i]).getClass());
            assertEquals(titles[i], title());
        }

        // Back from any other screen returns to the dashboard rather than closing the activity.
        open(home, R.id.nav_Summary);
        back(home);
        assertEquals(DashBoardFragment.class, screen(home));
        assertEquals("Dashboard", title());

        // Back on the dashboard asks before exiting; cancelling closes the dialog, and the
        // activity stays open.
        back(home);
        assertEquals("Are you sure you want to exit?", dialogMessage());
        pressCancel();
        assertNull(dialogMessage());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logOutAsksThenClearsSessionAndReminders() throws Exception {
        // A vehicle with a far-off policy date leaves at least one reminder row, which logout must
        // clear.
        addVehicle(signIn(RAHUL), "Swift", "01/01/2099");
        HomeActivity home = home();
        assertTrue(reminders() > 0);

        open(home, R.id.nav_Logout);
        // Answering no closes the dialog and keeps the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
        assertTrue(new Session(app).isLoggedIn());

        open(home, R.id.nav_Logout);
        // Answering yes ends the session, empties the reminder table and starts sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(new Session(app).isLoggedIn());
        assertEquals(0, reminders());
        assertEquals(SigninActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A fresh sign-in activity then stays on its form rather than forwarding to home, because
        // no session is left.
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        assertFalse(signin.isFinishing());
        assertNotNull(signin.findViewById(R.id.btn_signin));
        assertNull(shadowOf(signin).getNextStartedActivity());
    }

    @Test
    public void shareAppAsksForPermissionsThenSharesTheIconThroughTheProvider() throws Exception {
        signIn(RAHUL);
        HomeActivity home = home();
        open(home, R.id.nav_share);
        // Without the permissions, the first tap requests storage and phone access; anything it
        // started is cleared before the second tap.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(home).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The pictures folder is created so the icon can be written into it.
        pictures.mkdirs();
        open(home, R.id.nav_share);
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(pictures, "CalleRo.png"))) {
            // The shared icon must be written as CalleRo.png and begin with the PNG signature.
            assertEquals(4, in.read(header));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, header);

        // The share goes through a chooser that wraps an ACTION_SEND whose stream URI comes from
        // the app's file provider authority.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.callero.fuellog.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
