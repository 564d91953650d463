/*
 * Drives HomeActivity's dashboard and the screens reached from it under Robolectric, against the
 * backend that AppTestCase starts fresh for each test. Each test seeds data with backend calls and
 * signIn, builds HomeActivity through home(), then checks row texts, dialogs, scheduled alarms,
 * posted notifications and the reminder table. The helpers lay out and click views as a user
 * would, and idle() delivers the AsyncTask results.
 */
package com.callero.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.allyants.notifyme.Notification.NotificationDBHelper;
import com.callero.fuellog.util.AdverticementAPICallingService;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;
import com.callero.fuellog.util.SharePrefrClass;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DashBoardFragmentTest extends AppTestCase {
    /**
     * Next year, so the policy date and all its reminder times always lie in the future.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    private static final String POLICY = "20/12/" + YEAR;

    // Rahul's "swift": fills at 1000 and 1350 km (3 l after the first), a Maintenance of 250
    private void rahulWithSwift() throws Exception {
        String vehicle = addVehicle(signIn(RAHUL), "swift", POLICY);
        // addFuel sends litres as amount / price, so these fills are 5 l and 3 l.
        addFuel(vehicle, "1000", "100", "500", "01/03/2024");
        addFuel(vehicle, "1350", "100", "300", "15/03/2024");
        call("funInsertExpense", "ExpenseID", "", "VehicleID", vehicle, "ExpenseType", "Maintenance", "TotalKm", "1200",
                "Amount", "250", "Latitude", "", "Longitude", "", "ExpenseDate", "10/03/2024", "Remarks", "");
    }

    private static ViewGroup list(HomeActivity home) {
        // Without layout the list binds no rows and getChildAt(0) gives null.
        layout(home.findViewById(R.id.list1));
        return home.findViewById(R.id.list1);
    }

    private long keptReminders() {
        // Counts the rows the reminder library keeps; try-with-resources closes the database.
        try (SQLiteDatabase db = new NotificationDBHelper(app).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, NotificationDBHelper.TABLE_NAME);
        }
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static long at(int daysBefore, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds so the value equals alarm trigger times exactly.
        // For example, at(2, 8) is 18 December of YEAR at 08:00.
        c.clear();
        c.set(YEAR, Calendar.DECEMBER, 20 - daysBefore, hour, 0);
        return c.getTimeInMillis();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static View share(HomeActivity home, String mobile) {
        View screen = open(home, R.id.nav_share_data).getView();
        layout(screen); // the spinner selects the first vehicle
        type(screen, R.id.edit_mobile, mobile);
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        return screen;
    }

    private static More_Activity more(HomeActivity home) {
        list(home).getChildAt(0).findViewById(R.id.more_dash).performClick();
        // The click only records the intent. The activity is built here with that intent so its
        // extras reach More_Activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(More_Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(More_Activity.class, intent).setup().get();
    }

    private static String bannerId(HomeActivity home) {
        return ((AdView) ((ViewGroup) home.findViewById(R.id.adViewBanner)).getChildAt(0)).getAdUnitId();
    }

    @Test
    public void rowShowsTheVehiclesTotalsFromTheBackend() throws Exception {
        rahulWithSwift();
        View row = list(home()).getChildAt(0);
        // 1350 is the latest reading. 1050 is 500 + 300 of fuel plus 250 of maintenance. 116.67 is
        // the 350 km between fills over 3 l, rounded to two places.
        assertEquals("1350", text(row, R.id.txtkilometers));
        assertEquals("1050", text(row, R.id.txtExpense));
        assertEquals("116.67", text(row, R.id.txtrsper));
        assertEquals("Swift", text(row, R.id.txtvehicle_name));
        assertEquals("Rahul patel", text(row, R.id.tvName));
    }

    @Test
    public void policyRemindersPostTheirNotificationUntilCleared() throws Exception {
        rahulWithSwift();
        home();
        // Six reminders, one each at 08:00 and 20:00 on 0, 1 and 2 days before 20 December.
        assertEquals(6, keptReminders());
        HashSet<Long> times = new HashSet<>();
        for (ScheduledAlarm alarm : alarms()) times.add(alarm.getTriggerAtMs());
        assertEquals(new HashSet<>(Arrays.asList(at(0, 8), at(0, 20), at(1, 8), at(1, 20), at(2, 8), at(2, 20))), times);

        alarms().get(0).operation.send(); // the earliest: two days before, 08:00
        idle();
        ShadowNotification posted = shadowOf(notifications().get(0));
        assertEquals("Policy Date Expire!", posted.getContentTitle().toString());
        assertEquals("Policy is Expired in 2 days", posted.getContentText().toString());
        // The fired reminder leaves the table, so 6 becomes 5.
        assertEquals(5, keptReminders());

        new Session(app).logoutUser(); // clears the reminders; their alarms then post nothing
        alarms().get(1).operation.send();
        idle();
        // Still only the notification from before the logout.
        assertEquals(1, notifications().size());
    }

    @Test
    public void policyDateThatIsNoDateSchedulesNoReminders() throws Exception {
        // An empty policy date still gives a dashboard row but schedules nothing.
        addVehicle(signIn(RAHUL), "swift", "");
        assertEquals("Swift", text(list(home()).getChildAt(0), R.id.txtvehicle_name));
        assertEquals(0, keptReminders());
    }

    @Test
    public void moreButtonShowsTheVehiclesDatesAndCloses() throws Exception {
        rahulWithSwift();
        More_Activity more = more(home());
        View screen = more.getWindow().getDecorView();
        assertEquals("15/03/2024", text(screen, R.id.l_fule_date));
        assertEquals("10/03/2024", text(screen, R.id.l_service_date));
        assertEquals(POLICY, text(screen, R.id.l_policy_date));
        more.findViewById(R.id.close_more_view).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void sharedVehicleShowsOnTheOtherUsersDashboard() throws Exception {
        addVehicle(signIn(RAHUL), "swift", POLICY);
        // Adds a vehicle under user ID "2" straight through the backend. The share screen's
        // spinner then picks the signed-in user's first vehicle, the swift.
        addVehicle("2", "activa", POLICY);
        share(home(), AMIT);
        assertEquals("Data Share Successfully.", dialogMessage());

        new Session(app).logoutUser();
        signIn(AMIT);
        // The shared swift is expected in row 1 and keeps its owner's name.
        View row = list(home()).getChildAt(1);
        assertEquals("Swift", text(row, R.id.txtvehicle_name));
        assertEquals("Rahul patel", text(row, R.id.tvName));
    }

    @Test
    public void shareNeedsTheMobileOfAKnownUser() throws Exception {
        addVehicle(signIn(RAHUL), "swift", POLICY);
        HomeActivity home = home();
        // An empty mobile only sets the field error and sends nothing. The unknown number then
        // gets the server's refusal.
        assertEquals(app.getString(R.string.error_mobile), error(share(home, ""), R.id.edit_mobile));
        share(home, "9000000000");
        assertEquals("User Not Found", dialogMessage());
    }

    @Test
    public void shareScreenShownAgainListsEachVehicleOnce() throws Exception {
        addVehicle(signIn(RAHUL), "swift", POLICY);
        HomeActivity home = home();
        open(home, R.id.nav_share_data);
        open(home, R.id.nav_Vehicle);
        // Popping back rebuilds the share view and reloads the vehicles. A count of 1 shows the
        // label list was cleared first.
        home.getSupportFragmentManager().popBackStackImmediate(); // back to the share screen, its view made anew
        idle();
        assertEquals(1, ((Spinner) home.findViewById(R.id.spinnercartype)).getCount());
    }

    @Test
    public void shareScreenClosedWhileItsVehiclesLoadDoesNotCrash() throws Exception {
        addVehicle(signIn(RAHUL), "swift", POLICY);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        List<Runnable> waiting = new ArrayList<>();
        // Tasks now queue instead of running. Running the load after destroy exercises the isAdded
        // guard, and a null dialog message means nothing was shown.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add); // the load's answer comes after the screen is gone
        open(home.get(), R.id.nav_share_data);
        home.pause().stop().destroy();
        waiting.get(0).run();
        idle();
        assertNull(dialogMessage());
    }

    @Test
    public void userWithoutVehiclesSeesTheNoDataView() throws Exception {
        signIn(AMIT);
        HomeActivity home = home();
        // With no vehicles the no-data view shows and the list has no rows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.LLNoData).getVisibility());
        assertEquals(0, list(home).getChildCount());
    }

    @Test
    public void bannerTakesTheAdIdThatTheServiceFetched() throws Exception {
        String served = "ca-app-pub-0000000000000000/0000000002"; // users.tsv's BannerID
        signIn(AMIT);
        // Before the service runs, the banner uses the built-in default ID.
        assertEquals(ClsCommon.ADV_BANNER_ID, bannerId(home()));
        // The service fetches the ID and stores it in SharePrefrClass, and a newly built home
        // reads it from there.
        Robolectric.buildService(AdverticementAPICallingService.class).create().startCommand(0, 1);
        idle();
        assertEquals(served, new SharePrefrClass(app).getAdvBannerId());
        assertEquals(served, bannerId(home()));
    }

    @Test
    public void serverDownShowsTheNetworkMessage() throws Exception {
        signIn(RAHUL);
        // With the server stopped, getData returns "NetworkException" and the dashboard shows the
        // network dialog.
        server.stop();
        home();
        assertEquals(NETWORK, dialogMessage());
    }
}
