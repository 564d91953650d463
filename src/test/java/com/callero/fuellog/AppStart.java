/*
 * Runs the app's launcher screen under Robolectric against a local backend and prints what the
 * screen shows.
 */
package com.callero.fuellog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callero.fuellog.backend.FuelLogServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start: Robolectric is its host here. Starts the backend stand-in, resolves the
// MAIN/LAUNCHER activity from the manifest, builds it and prints what its screen shows.
// Run with `mvn -q test-compile exec:exec` (not a test: surefire does not pick it up).
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // With no argument the server gets port 0, and the port it really bound is read back
        // through port().
        FuelLogServer server = FuelLogServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // Set before the test runs, so the app's ClsCommon picks up this URL when it first loads.
        System.setProperty("fuellog.url", "http://127.0.0.1:" + server.port() + "/FuelLog/");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit status is 0 only when start passed, and System.exit ends the process even with
        // server threads left.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are inflated before printing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(context.getString(R.string.app_name) + ": " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews, so they print here rather than being walked.
            // Empty text falls back to the hint in parentheses.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
