package com.callero.fuellog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.callero.fuellog.backend.FuelLogServer;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app under Robolectric against an in-process backend stand-in, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * NETWORK must match the screens' text exactly, since dialogs are compared by equality.
     */
    protected static final String RAHUL = "9876543210", AMIT = "9123456780", NETWORK = "Check Your Network Connection.Please Try again..!";
    protected FuelLogServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // A new backend for each test, so no data carries over from one test to the next.
        server = FuelLogServer.start(0);
        // Assigned directly. This works whether or not ClsCommon has already read the system
        // property.
        ClsCommon.SERVICE_URL = "http://127.0.0.1:" + server.port() + "/FuelLog/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the AsyncTasks' work runs inline; idle() delivers it
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A backend call as the screens make it. */
    protected static JSONObject call(String... params) throws Exception {
        // Throws when the reply is not JSON, for example "NetworkException" when the backend is
        // stopped.
        return new JSONObject(ClsCommon.getData(params));
    }

    /** Signs the user in (as SigninActivity does) and returns the UserID. */
    protected String signIn(String mobile) throws Exception {
        // The same fields SigninActivity sends. The first Data element becomes the session, as on
        // the screen.
        JSONObject user = call("funLogin", "Mobile", mobile, "Password", "1234", "DeviceID", "d", "DeviceType", "Android")
                .getJSONArray("Data").getJSONObject(0);
        new Session(app).createLoginSession(user);
        return user.getString("UserID");
    }

    /** Adds a vehicle for the user and returns its VehicleID. */
    protected String addVehicle(String userId, String name, String policyDate) throws Exception {
        call("funInsertVehicle", "VehicleID", "", "UserID", userId, "VehicleName", name, "VehicleNo", "GJ01",
                "FuelType", "Petrol", "Policy", "P1", "PolicyExpireDate", policyDate, "Remarks", "");
        JSONObject vehicles = call("funUserVehicle", "UserID", userId);
        // The new vehicle is taken to be the last one the backend lists.
        return vehicles.getJSONArray("Data").getJSONObject(vehicles.getJSONArray("Data").length() - 1).getString("VehicleID");
    }

    protected static void addFuel(String vehicleId, String km, String price, String amount, String date) throws Exception {
        // Liter is derived as amount over price: 500 / 100 sends "5.0".
        call("funInsertFuel", "FuelID", "", "VehicleID", vehicleId, "PricePerLiter", price, "TotalKm", km,
                "Liter", String.valueOf(Double.parseDouble(amount) / Double.parseDouble(price)), "Remarks", "", "FuelDate", date, "Amount", amount);
    }

    protected HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling after setup lets the dashboard's loads finish before anything is checked.
        idle();
        return home;
    }

    /** Taps a drawer row and returns the screen that it opened. */
    protected static Fragment open(HomeActivity home, int navId) {
        home.findViewById(navId).performClick();
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void idle() {
        // Runs everything posted to the main thread, including the AsyncTasks' onPostExecute.
        shadowOf(getMainLooper()).idle();
    }

    /** Measures and lays the view out, so that lists bind their rows. */
    protected static void layout(View view) {
        // A fixed 1080 x 1920 layout. Without it, lists bind no rows and getChildAt finds nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The message of the dialog shown last (ClsCommon.displaydialog and the other AlertDialogs). */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the last one has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static CharSequence error(View root, int id) {
        return ((TextView) root.findViewById(id)).getError();
    }
}
