/*
 * Exercises the sign-in screen with typed credentials against the test server. Success opens home
 * and starts a session, while bad or empty input keeps the user on sign-in. An existing session
 * skips the form, and a stopped server shows the network message.
 */
package com.callero.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callero.fuellog.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SigninActivityTest extends AppTestCase {

    private SigninActivity signin(String mobile, String password) {
        // Builds a new activity per call, so each attempt starts with empty fields and no earlier
        // started intent.
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.edit_mobile, mobile);
        type(activity.getWindow().getDecorView(), R.id.edit_password, password);
        activity.findViewById(R.id.btn_signin).performClick();
        idle();
        return activity;
    }

    @Test
    public void signInOpensHomeWithTheUsersName() {
        SigninActivity activity = signin(RAHUL, "1234");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(new Session(app).isLoggedIn());
        assertFalse(app.getSharedPreferences("mypref", 0).getAll().containsValue("1234")); // no password kept
        // The home screen built afterwards shows the user's full name.
        assertEquals("Rahul patel", text(home().getWindow().getDecorView(), R.id.txtnumber));
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnSignIn() {
        SigninActivity activity = signin(RAHUL, "9999");
        assertEquals("Invalid Mobile Number or Password.", dialogMessage());
        // A rejected password shows a dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each empty field gets its own error text on its EditText.
        activity = signin("", "1234");
        assertEquals(app.getString(R.string.error_mobile), error(activity.getWindow().getDecorView(), R.id.edit_mobile));
        activity = signin(RAHUL, "");
        assertEquals(app.getString(R.string.error_password), error(activity.getWindow().getDecorView(), R.id.edit_password));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No session was started by any of the three attempts.
        assertTrue(!new Session(app).isLoggedIn());
    }

    @Test
    public void signedInUserGoesStraightToHome() throws Exception {
        signIn(AMIT);
        // With a session already stored, sign-in forwards to home as soon as it is created and
        // finishes itself.
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsTheNetworkMessage() {
        server.stop();
        signin(RAHUL, "1234");
        assertEquals(NETWORK, dialogMessage());
    }
}
