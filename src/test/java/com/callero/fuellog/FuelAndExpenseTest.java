/*
 * Drives the fuel and expense screens through their widgets, then checks what the server stored by
 * calling its summary function for the same vehicle. Most tests start from home1000, which signs
 * in, registers one vehicle, records one fill and shows the dashboard. It leaves the vehicle id in
 * car so that summary and newest can query it later. Form actions go through click and select, and
 * each is followed by idle so queued work settles before a dialog, error or stored row is read.
 * Edits are reached as a user would reach them, by tapping a summary row's pencil.
 */
package com.callero.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FuelAndExpenseTest extends AppTestCase {

    /**
     * Vehicle id returned by addVehicle; home1000 or the test itself sets it, and summary reads
     * it, so setup must run first.
     */
    private String car;

    /** Rahul's swift, a fill at 1000 km for 100 a litre; the dashboard shown (it keeps the total km). */
    private HomeActivity home1000() throws Exception {
        car = addVehicle(signIn(RAHUL), "swift", "01/01/2030");
        addFuel(car, "1000", "100", "500", "01/01/2024");
        HomeActivity home = home();
        layout(home.findViewById(R.id.list1));
        return home;
    }

    private View screen(int navId) throws Exception {
        // Each call builds a fresh setup, so a test uses it once and then works only on the
        // returned view.
        return open(home1000(), navId).getView();
    }

    private JSONArray summary() throws Exception {
        // Asks the server directly for the vehicle's entries, so assertions see what was stored
        // rather than what a screen shows.
        return call("funSummary", "VehicleID", car).getJSONArray("Data");
    }

    private String newest(String key) throws Exception {
        // Reads a field of entry 0; the tests treat that entry as the latest save, which is why
        // each check follows the save it verifies.
        return summary().getJSONObject(0).getString(key);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idle lets the click's queued work, such as a server round trip and its dialog, finish
        // before the caller asserts.
        idle();
    }

    private static void select(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
        // Idle lets the selection's queued callbacks run before the next step reads the form.
        idle();
    }

    /**
     * Only km and amount are typed; the price is left as the form set it, so litres are worked out
     * from that price.
     */
    private static void fill(View fuel, String km, String amount) {
        type(fuel, R.id.edit_totalkm, km);
        type(fuel, R.id.edit_totalamount, amount);
    }

    /** Taps a summary row's pencil (newest first); returns the form it opens. */
    private static View editFromSummary(HomeActivity home, int row) {
        RecyclerView list = open(home, R.id.nav_Summary).getView().findViewById(R.id.Recy_Test);
        // The list must be laid out before getChildAt can return a row.
        layout(list);
        click(list.getChildAt(row), R.id.img_edit);
        // The pencil swaps the fragment in the content frame, so the form is read from there and
        // not from the summary view.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void savingAFillPrefillsTheLastPriceWorksOutLitresAndStoresIt() throws Exception {
        View fuel = screen(R.id.nav_Fuel);
        assertEquals("Swift", ((Spinner) fuel.findViewById(R.id.spinner)).getSelectedItem());
        // 100 is the price of the setup fill, carried into the new form.
        assertEquals("100", text(fuel, R.id.edit_price));
        fill(fuel, "1200", "1000");
        // Litres are amount over price: 1000 / 100 = 10.
        assertEquals("10", text(fuel, R.id.edit_totalliter));
        click(fuel, R.id.btn_submit);
        assertEquals("Fuel Save Successfully.", dialogMessage());
        // The stored entry carries the typed km and amount and the worked-out litres.
        assertEquals("1200 1000 10", newest("Km") + " " + newest("Amount") + " " + newest("fuelLiter"));
    }

    @Test
    public void fuelFieldChecksSendNothing() throws Exception {
        View fuel = screen(R.id.nav_Fuel);
        // Each submit below leaves one field invalid, checks that field's error, then corrects it
        // before the next case.
        fill(fuel, "", "1000");
        click(fuel, R.id.btn_submit);
        assertEquals(app.getString(R.string.error_kilometers), error(fuel, R.id.edit_totalkm));
        fill(fuel, "1200", "");
        click(fuel, R.id.btn_submit);
        assertEquals(app.getString(R.string.error_totalamount), error(fuel, R.id.edit_totalamount));
        type(fuel, R.id.edit_price, "");
        click(fuel, R.id.btn_submit);
        assertEquals(app.getString(R.string.error_price), error(fuel, R.id.edit_price));
        type(fuel, R.id.edit_price, "100");
        // 999 km is below the setup fill's 1000 km, so the reading is rejected even with every
        // field filled.
        fill(fuel, "999", "1000");
        click(fuel, R.id.btn_submit);
        assertEquals("Wrong Kiometers.", error(fuel, R.id.edit_totalkm));
        assertNull(dialogMessage());
        // Only the setup fill is stored, so none of the rejected submits reached the server.
        assertEquals(1, summary().length());
    }

    @Test
    public void editingAFillFromTheSummaryShowsItAndUpdatesIt() throws Exception {
        View fuel = editFromSummary(home1000(), 0);
        // The form shows the stored fill's values, and its submit button reads Update.
        assertEquals("1000 100 500 01/01/2024 Update", text(fuel, R.id.edit_totalkm) + " " + text(fuel, R.id.edit_price) + " "
                + text(fuel, R.id.edit_totalamount) + " " + text(fuel, R.id.edit_fueldate) + " " + text(fuel, R.id.btn_submit));
        type(fuel, R.id.edit_totalamount, "600");
        click(fuel, R.id.btn_submit);
        assertEquals("Fuel Update Successfully.", dialogMessage());
        // Still one entry, now with the new amount: the fill was changed, not added.
        assertEquals("1 600", summary().length() + " " + newest("Amount"));
    }

    @Test
    public void chosenUnitIsKeptAndConvertsTheLitresWorkedOutFromThePrice() throws Exception {
        car = addVehicle(signIn(RAHUL), "swift", "01/01/2030");
        HomeActivity home = home();
        View settings = open(home, R.id.nav_Settings).getView();
        // Position 4 of the unit spinner is the one stored as Gallons, as the preference check
        // below shows.
        select(settings, R.id.spinnerFuelUnit, 4);
        click(settings, R.id.btn_submit);
        assertEquals("Fuel Unit Changed Successfully.", ShadowToast.getTextOfLatestToast());
        // The unit is kept in shared preferences under currant_fuel_unit, and the fuel screen
        // opened next uses it.
        assertEquals("Gallons", app.getSharedPreferences("mypref", 0).getString("currant_fuel_unit", ""));
        View fuel = open(home, R.id.nav_Fuel).getView();
        type(fuel, R.id.edit_totalamount, "1000");
        type(fuel, R.id.edit_price, "100");
        assertEquals("2.64", text(fuel, R.id.edit_totalliter)); // 10 litres x 0.264172
    }

    @Test
    public void expenseCardOnTheFuelScreenSavesAnExpense() throws Exception {
        View fuel = screen(R.id.nav_Fuel);
        ((RadioButton) fuel.findViewById(R.id.rb_expense)).setChecked(true);
        assertEquals(View.GONE, fuel.findViewById(R.id.card1).getVisibility());
        assertEquals(View.VISIBLE, fuel.findViewById(R.id.card2).getVisibility());
        // Position 1 of the card's type spinner is stored as Maintenance, as the last assertion
        // confirms.
        select(fuel, R.id.spinnerExpense1, 1);
        type(fuel, R.id.edit_Amount1, "300");
        type(fuel, R.id.edit_km1, "1100");
        click(fuel, R.id.btn_submit1);
        assertEquals("Expense Save Successfully.", dialogMessage());
        assertEquals("Maintenance 300", newest("ExpenseType") + " " + newest("Amount"));
    }

    @Test
    public void expenseScreenSavesATypeFromTheServer() throws Exception {
        View expense = screen(R.id.nav_Expense);
        Spinner types = expense.findViewById(R.id.spinnerExpense);
        // The type spinner holds 4 items, with Oil Change and Toll Tax at positions 2 and 3.
        assertEquals("4 Oil Change Toll Tax", types.getCount() + " " + types.getItemAtPosition(2) + " " + types.getItemAtPosition(3));
        select(expense, R.id.spinnerExpense, 2);
        type(expense, R.id.edit_Amount, "300");
        type(expense, R.id.edit_km, "1100");
        click(expense, R.id.btn_submit);
        assertEquals("Expense Save Successfully.", dialogMessage());
        assertEquals("Oil Change", newest("ExpenseType"));
    }

    @Test
    public void expenseChecksSendNothing() throws Exception {
        View expense = screen(R.id.nav_Expense);
        // Km is given first so that amount is the first missing field; a missing type is reported
        // after that, as a toast rather than a field error.
        type(expense, R.id.edit_km, "1100");
        click(expense, R.id.btn_submit);
        assertEquals(app.getString(R.string.error_Amount), error(expense, R.id.edit_Amount));
        type(expense, R.id.edit_Amount, "300");
        click(expense, R.id.btn_submit);
        assertEquals(" Select Expanse Type.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, summary().length());
    }

    @Test
    public void editingAnExpenseFromTheSummaryUpdatesIt() throws Exception {
        HomeActivity home = home1000();
        // The expense is inserted through the server and dated after the setup fill, so it is
        // summary row 0.
        call("funInsertExpense", "ExpenseID", "", "VehicleID", car, "ExpenseType", "Toll Tax", "TotalKm", "1100",
                "Amount", "300", "Latitude", "0", "Longitude", "0", "ExpenseDate", "01/02/2024", "Remarks", "");
        View expense = editFromSummary(home, 0);
        // The pencil opens the expense form, showing the stored amount and type with Update on its
        // button.
        assertEquals("300 Toll Tax Update", text(expense, R.id.edit_Amount) + " "
                + ((Spinner) expense.findViewById(R.id.spinnerExpense)).getSelectedItem() + " " + text(expense, R.id.btn_submit));
        type(expense, R.id.edit_Amount, "450");
        click(expense, R.id.btn_submit);
        assertEquals("Expense Update Successfully.", dialogMessage());
        // Two entries, the fill and the expense, and the expense's amount is now 450.
        assertEquals("2 450", summary().length() + " " + newest("Amount"));
    }

    @Test
    public void serverDownWhenSavingAFillShowsTheNetworkMessage() throws Exception {
        View fuel = screen(R.id.nav_Fuel);
        fill(fuel, "1200", "1000");
        // The server stops only after the form has loaded, so the failure comes from the submit
        // itself.
        server.stop();
        click(fuel, R.id.btn_submit);
        assertEquals(NETWORK, dialogMessage());
    }

    @Test
    public void litresFollowTheUnitWhicheverFieldChangesAndAreSavedAsShown() throws Exception {
        // The unit preference is written before the screen opens, so the form starts in gallons.
        app.getSharedPreferences("mypref", 0).edit().putString("currant_fuel_unit", "Gallons").commit();
        View fuel = screen(R.id.nav_Fuel);
        fill(fuel, "1200", "1000");
        // 1000 / 100 = 10 litres, and 10 × 0.264172 = 2.64172, shown as 2.64.
        assertEquals("2.64", text(fuel, R.id.edit_totalliter));
        type(fuel, R.id.edit_price, "50");
        // Changing the price recalculates too: 1000 / 50 = 20 litres, and 20 × 0.264172 = 5.28344,
        // shown as 5.28.
        assertEquals("5.28", text(fuel, R.id.edit_totalliter));
        click(fuel, R.id.btn_submit);
        // The stored litres are the rounded figure on screen, not 20 or 5.28344.
        assertEquals("5.28", newest("fuelLiter"));
    }

    @Test
    public void editingAnOlderFillKeepsItsFiguresAndDateUnderAFrenchLocale() throws Exception {
        HomeActivity home = home1000();
        // A second, newer fill makes the setup fill summary row 1.
        addFuel(car, "1500", "120", "600", "01/02/2024");
        Locale was = Locale.getDefault();
        // French becomes the default locale only after setup, and finally restores the old one so
        // later tests are unaffected.
        Locale.setDefault(Locale.FRENCH);
        try {
            View fuel = editFromSummary(home, 1);
            // The older fill's figures and date come back unchanged, with a dot decimal in 5.0
            // (500 / 100) despite the French locale.
            assertEquals("100 500 5.0 01/01/2024", text(fuel, R.id.edit_price) + " " + text(fuel, R.id.edit_totalamount) + " "
                    + text(fuel, R.id.edit_totalliter) + " " + text(fuel, R.id.edit_fueldate));
        } finally {
            Locale.setDefault(was);
        }
    }

    @Test
    public void afterEditingAFillTheExpenseCardSavesANewExpenseAndEachSaveHidesTheProgress() throws Exception {
        View fuel = editFromSummary(home1000(), 0);
        // Submitting the edit unchanged still counts as an update.
        click(fuel, R.id.btn_submit);
        assertEquals("Fuel Update Successfully.", dialogMessage());
        // The progress overlay must be hidden again once the save's dialog is shown.
        assertEquals(View.GONE, fuel.findViewById(R.id.relProgress).getVisibility());
        ((RadioButton) fuel.findViewById(R.id.rb_expense)).setChecked(true);
        select(fuel, R.id.spinnerExpense1, 1);
        type(fuel, R.id.edit_Amount1, "300");
        type(fuel, R.id.edit_km1, "1100");
        click(fuel, R.id.btn_submit1);
        assertEquals("Expense Save Successfully.", dialogMessage());
        assertEquals(View.GONE, fuel.findViewById(R.id.relProgress).getVisibility());
        // The expense is added as a new entry beside the fill instead of replacing it.
        assertEquals(2, summary().length());
    }
}
