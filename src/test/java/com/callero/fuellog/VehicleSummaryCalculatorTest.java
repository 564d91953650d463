/*
 * Covers the fuel cost calculator, the vehicle list with its add and edit form, the summary list
 * with edit and delete, and password change. All of them run in one HomeActivity, which screen
 * creates on first use and keeps in home. Server state is set up and checked directly through
 * call, so assertions compare what screens show with what was stored. The vehicle form runs as a
 * separate activity, and its result is handed back to home by hand, as the platform would deliver
 * it.
 */
package com.callero.fuellog;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callero.fuellog.Fregment.AddExpanseFragment;
import com.callero.fuellog.Fregment.Fuel_add_screenFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class VehicleSummaryCalculatorTest extends AppTestCase {
    /**
     * Created on first use by screen and then reused, so every screen in a test shares one
     * activity and saveVehicle can read what it started.
     */
    private HomeActivity home;

    private static View click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
        return root;
    }

    private static View row(View list, int i) {
        layout(list);
        // Laying out first makes the RecyclerView bind its rows, so getChildAt can return them.
        return ((RecyclerView) list).getChildAt(i);
    }

    private View screen(int navId) {
        if (home == null) home = home();
        View root = open(home, navId).getView();
        layout(root);
        idle();
        return root;
    }

    /** Fills and submits the form the list started, hands its result back; returns the result code. */
    private int saveVehicle(int requestCode, String name) {
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Activities started from a fragment carry the fragment's index in the upper 16 bits of
        // the request code, so only the low 16 bits are compared.
        assertEquals(requestCode, started.requestCode & 0xffff);
        Add_vehicleActivity form = Robolectric.buildActivity(Add_vehicleActivity.class, started.intent).setup().get();
        View root = form.getWindow().getDecorView();
        type(root, R.id.edit_vehiclename, name);
        // An edited vehicle arrives with its policy date filled in, so the picker is used only for
        // a new one.
        if (text(root, R.id.edit_policydate).isEmpty()) {
            click(root, R.id.edit_policydate);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so this picks 15 January 2030, which the list shows
            // as 15/01/2030.
            picker.updateDate(2030, 0, 15);
            picker.getButton(BUTTON_POSITIVE).performClick();
            idle();
        }
        click(root, R.id.btn_submit);
        // A valid submit must finish the form before its result is taken.
        assertTrue(form.isFinishing());
        // The form's result code and intent are passed back to home, which then reloads the list.
        shadowOf(home).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
        return shadowOf(form).getResultCode();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static JSONArray vehicles() throws Exception {
        // Vehicles of user 1, read directly from the server.
        return call("funUserVehicle", "UserID", "1").getJSONArray("Data");
    }

    private String login(String password) throws Exception {
        // Returns the server's message for a login attempt; the password tests treat an empty
        // message as an accepted password.
        return call("funLogin", "Mobile", RAHUL, "Password", password, "DeviceID", "d", "DeviceType", "A").getString("Message");
    }

    @Test
    public void calculatorFillsPriceAndAverageAndWorksOutTheAmount() throws Exception {
        String v = addVehicle(signIn(RAHUL), "Swift", "01/01/2030");
        addFuel(v, "1000", "100", "1000", "01/01/2024");
        addFuel(v, "1200", "100", "1000", "05/01/2024");
        View calc = screen(R.id.nav_Calculater);
        // The price comes from the latest fill: 100.
        assertEquals("100", text(calc, R.id.edit_price));
        // 20 matches the 200 km between the two fills divided by the 10 litres (1000 / 100) bought
        // at the second.
        assertEquals("20", text(calc, R.id.edit_consumption));
        type(calc, R.id.edit_distance, "50");
        // Amount is distance over average, times price: 50 / 20 × 100 = 250.0.
        assertEquals("Amount=250.0rs", text(click(calc, R.id.btn_submit), R.id.edit_result));
    }

    @Test
    public void calculatorChecksItsFields() throws Exception {
        signIn(RAHUL);
        // Each submit flags the next missing field, in the order distance, price, consumption; a
        // consumption of 0 gets its own average error.
        View calc = click(screen(R.id.nav_Calculater), R.id.btn_submit);
        assertEquals(app.getString(R.string.error_distance), error(calc, R.id.edit_distance));
        type(calc, R.id.edit_distance, "50");
        assertEquals(app.getString(R.string.error_price), error(click(calc, R.id.btn_submit), R.id.edit_price));
        type(calc, R.id.edit_price, "100");
        assertEquals(app.getString(R.string.error_consumption), error(click(calc, R.id.btn_submit), R.id.edit_consumption));
        type(calc, R.id.edit_consumption, "0");
        assertEquals(app.getString(R.string.error_averge), error(click(calc, R.id.btn_submit), R.id.edit_consumption).toString());
    }

    @Test
    public void addedVehicleShowsInTheReloadedList() throws Exception {
        signIn(RAHUL);
        View list = screen(R.id.nav_Vehicle);
        // With no vehicles, the empty-state view is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.LLNoData).getVisibility());
        click(list, R.id.fab);
        // 101 is the add request code, and the form also returns it as its result code.
        assertEquals(101, saveVehicle(101, "Swift"));
        View row = row(list.findViewById(R.id.Recy_Vehicle), 0);
        assertEquals("Swift", text(row, R.id.carname));
        // The date picked in saveVehicle is shown after a leading colon.
        assertEquals(": 15/01/2030", text(row, R.id.lblpolicyexpricedate));
    }

    @Test
    public void editedVehicleIsUpdatedNotAdded() throws Exception {
        addVehicle(signIn(RAHUL), "Swift", "01/02/2030");
        View list = screen(R.id.nav_Vehicle).findViewById(R.id.Recy_Vehicle);
        click(row(list, 0), R.id.img_edit);
        // The pencil starts the form with request code 102, the edit code.
        assertEquals(102, saveVehicle(102, "Alto"));
        assertEquals("Alto", text(row(list, 0), R.id.carname));
        // Still one vehicle on the server, now renamed, so the edit updated the record.
        assertEquals(1, vehicles().length());
        assertEquals("01/02/2030", vehicles().getJSONObject(0).getString("PolicyExpireDate")); // as the form showed it
    }

    @Test
    public void vehicleFormChecksNameAndPolicyDateAndSendsNothing() throws Exception {
        signIn(RAHUL);
        Add_vehicleActivity form = Robolectric.buildActivity(Add_vehicleActivity.class).setup().get();
        // Submitting empty flags the name first; once a name is given, the missing policy date is
        // flagged next.
        View root = click(form.getWindow().getDecorView(), R.id.btn_submit);
        assertEquals(app.getString(R.string.error_vehiclename), error(root, R.id.edit_vehiclename));
        type(root, R.id.edit_vehiclename, "Swift");
        assertEquals(app.getString(R.string.error_policydate), error(click(root, R.id.btn_submit), R.id.edit_policydate));
        assertFalse(form.isFinishing());
        // The form stays open and no vehicle is stored.
        assertEquals(0, vehicles().length());
    }

    /** Summary of a vehicle with a fill (newest) and a "Maintenance" expense. */
    private View summary() throws Exception {
        String v = addVehicle(signIn(RAHUL), "Swift", "01/01/2030");
        // The fill is dated later than the expense, so the fill is row 0 and the expense row 1.
        addFuel(v, "1000", "100", "1000", "05/01/2024");
        call("funInsertExpense", "ExpenseID", "", "VehicleID", v, "ExpenseType", "Maintenance", "TotalKm", "900",
                "Amount", "500", "Latitude", "", "Longitude", "", "ExpenseDate", "01/01/2024", "Remarks", "");
        return screen(R.id.nav_Summary).findViewById(R.id.Recy_Test);
    }

    @Test
    public void summaryListsFillsAndExpensesAndEditsAFill() throws Exception {
        View list = summary();
        // A fill is labelled Refuelling, and the Maintenance expense is labelled Service.
        assertEquals("Refuelling", text(row(list, 0), R.id.txtname));
        assertEquals("Service", text(row(list, 1), R.id.txtname));
        // Tapping a row reveals its edit and delete controls.
        row(list, 0).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rledit).getVisibility());
        click(row(list, 0), R.id.img_edit);
        // The pencil opens the fill's form with its km.
        assertEquals("1000", text(shown().getView(), R.id.edit_totalkm));
    }

    @Test
    public void summaryEditsAnExpenseAsAnExpenseAndItsButtonAddsFuel() throws Exception {
        click(row(summary(), 1), R.id.img_edit);
        // An expense row's pencil opens the expense form, not the fuel form.
        assertTrue(shown() instanceof AddExpanseFragment);
        // On the reopened summary, the fab opens the fuel form.
        click(screen(R.id.nav_Summary), R.id.fab);
        assertTrue(shown() instanceof Fuel_add_screenFragment);
    }

    @Test
    public void summaryDeleteAsksThenDeletes() throws Exception {
        click(row(summary(), 0), R.id.img_delete);
        assertEquals("are you sure want to delete?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Delete Successfully.", dialogMessage());
        JSONArray left = call("funSummary", "VehicleID", "1").getJSONArray("Data");
        assertEquals(1, left.length());
        // Only the Maintenance expense is left.
        assertEquals("Maintenance", left.getJSONObject(0).getString("ExpenseType"));
    }

    @Test
    public void summaryDeleteReloadsTheList() throws Exception {
        View list = summary();
        // Deletes row 0 twice; after each confirm, the list reloads with one row fewer: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            click(row(list, 0), R.id.img_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
            idle();
            layout(list);
            assertEquals(left, ((RecyclerView) list).getChildCount());
        }
    }

    @Test
    public void summaryClosedWhileItsListLoadsDoesNotCrash() throws Exception {
        addVehicle(signIn(RAHUL), "Swift", "01/01/2030");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the test decides when each answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add); // the list's answer comes after the screen is gone
        View root = open(controller.get(), R.id.nav_Summary).getView();
        waiting.get(0).run(); // the vehicles
        idle();
        layout(root);
        idle();
        server.stop();
        // The server is stopped and the activity destroyed before the list request runs, so its
        // outcome lands on a screen that is gone.
        controller.pause().stop().destroy();
        waiting.get(1).run(); // the first vehicle's list
        idle();
        // No dialog is shown for the destroyed screen.
        assertNull(dialogMessage());
    }

    private View changePassword(String oldPass, String newPass, String confirm) {
        View root = screen(R.id.nav_ChangePassword);
        type(root, R.id.edit_oldpassword, oldPass);
        type(root, R.id.edit_newpassword, newPass);
        type(root, R.id.edit_confirmpassword, confirm);
        // Fills all three fields and taps change, returning the screen for error checks.
        return click(root, R.id.btn_change);
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() throws Exception {
        signIn(RAHUL);
        changePassword("1234", "5678", "5678");
        assertEquals("Password Change Successfully.", dialogMessage());
        // The new password signs in (empty message), and the old one no longer does.
        assertEquals("", login("5678"));
        assertNotEquals("", login("1234"));
    }

    @Test
    public void changePasswordChecksFieldsAndTheOldPassword() throws Exception {
        signIn(RAHUL);
        // Each missing or mismatched field gets its own error, checked one at a time.
        assertEquals(app.getString(R.string.error_oldpassword), error(changePassword("", "5678", "5678"), R.id.edit_oldpassword));
        assertEquals(app.getString(R.string.error_New), error(changePassword("1234", "", "5678"), R.id.edit_newpassword));
        assertEquals(app.getString(R.string.error_Confirm), error(changePassword("1234", "5678", ""), R.id.edit_confirmpassword));
        assertEquals("New password and confirm password not match", error(changePassword("1234", "5678", "8765"), R.id.edit_confirmpassword));
        // A wrong old password is reported in a dialog, and the stored password stays 1234.
        changePassword("9999", "5678", "5678");
        assertEquals("Old Passwod Not Match", dialogMessage());
        assertEquals("", login("1234"));
    }
}
