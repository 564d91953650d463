/*
 * Hosts the main screen: a navigation drawer whose rows each swap one fragment into the content
 * frame and set the shared toolbar title. onClick records the chosen screen in three pieces of
 * shared state (the fragment field, the static navItemIndex and the static CURRENT_TAG), and
 * ChangeFragment then replaces the frame using that fragment and tag, so those fields must be set
 * before it is called. On a fresh start the dashboard is loaded through a handler-posted
 * transaction. Back presses close the drawer, return to the dashboard from any other screen, and
 * otherwise ask whether to exit. Two drawer rows do not switch fragments: one shares the app icon
 * with a store link, the other confirms logout and returns to sign-in.
 */
package com.callero.fuellog;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callero.fuellog.Fregment.AddExpanseFragment;
import com.callero.fuellog.Fregment.CalculatorFragment;
import com.callero.fuellog.Fregment.ChangePasswordFragment;
import com.callero.fuellog.Fregment.DashBoardFragment;
import com.callero.fuellog.Fregment.Fuel_add_screenFragment;
import com.callero.fuellog.Fregment.List_of_Vehicle_ScreenFragment;
import com.callero.fuellog.Fregment.Settings;
import com.callero.fuellog.Fregment.Shar_Data;
import com.callero.fuellog.Fregment.SummaryFragment;
import com.callero.fuellog.util.ClsCommon;
import com.callero.fuellog.util.Session;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Implements the click listener itself so that one switch in onClick serves every drawer row
 * registered in onCreate.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout nav_Home, nav_Fuel, nav_Expense, nav_ChangePassword, nav_Summary, nav_Calculater, nav_Vehicle, nav_Logout, nav_share,nav_share_data;
    /**
     * Static, so it can be reached without an instance of this activity; onResume rebinds it to
     * this screen's view, and onDestroy clears it only while it still points at that view.
     */
    public static TextView appTitle;
    /**
     * Each tag serves both as the fragment manager tag of the fragment placed in the frame and as
     * the text shown in appTitle.
     */
    private static final String TAG_HOME = "Dashboard";
    private static final String TAG_Fuel = "Add Fuel";
    private static final String TAG_Expense = "ADD Expense";
    private static final String TAG_Calculater = "Calculator";
    private static final String TAG_Vehicle = "My Vehicles";
    private static final String TAG_Settings = "Settings";
    private static final String TAG_ShareData = "Share Data";
    private static final String TAG_Summary = "Summary";
    private static final String TAG_ChangePassword = "Change Password";
    private static final String TAG_Logout = "Logout";

    /**
     * Tag of the screen now shown; loadHomeFragment looks it up to tell whether that fragment is
     * already present, and being static it outlives a single activity instance.
     */
    public static String CURRENT_TAG = "Dashboard";
    Toolbar toolbar;
    JSONArray AppJsonArray = new JSONArray();
    DrawerLayout drawer;
    private LinearLayout nav_settings;
    HashMap<String, String> hashMap;
    Session session;
    TextView txtusername;
    // index to identify current nav menu item
    public static int navItemIndex = 0;
    static boolean isMainShown;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main looper
     * after onCreate has returned.
     */
    private Handler mHandler;
    FragmentTransaction fragmentTransaction;
    /**
     * Fragment to show next; onClick and onBackPressed assign it before calling ChangeFragment,
     * which reads it.
     */
    Fragment fragment, newContent = null;
    String title;
    /**
     * Set on the first back press at the dashboard and cleared 2000 ms later; a second press while
     * it is still set finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    // toolbar titles respected to selected nav menu item
    String[] activityTitles;

    // flag to load home fragment when user presses back key
    private boolean shouldLoadHomeFragOnBackPress = true;
    NavigationView navigationView;
    Intent intent;
    Bundle bundle = new Bundle();
    CircleImageView imageView333;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The session's user details are read once here; only the UserName entry is used, for the
        // drawer header.
        session=new Session(this);
        hashMap=session.getUserDetails();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the appTitle TextView shows the current screen name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        imageView333=findViewById(R.id.imageView333);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's home button to the drawer; the override hides the soft
        // keyboard as soon as the drawer starts sliding, so a keyboard opened by a fragment's
        // field does not stay over the drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);
                ClsCommon.hideKeyboard(HomeActivity.this);
            }
        };

        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toggle's indicator match whether the drawer is currently open or
        // closed.
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu1);
        mHandler = new Handler();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        nav_Home = findViewById(R.id.nav_Home);
        nav_Fuel = findViewById(R.id.nav_Fuel);
        nav_Expense = findViewById(R.id.nav_Expense);
        nav_Calculater = findViewById(R.id.nav_Calculater);
        nav_Vehicle = findViewById(R.id.nav_Vehicle);
        nav_Summary = findViewById(R.id.nav_Summary);
        nav_ChangePassword = findViewById(R.id.nav_ChangePassword);
        nav_Logout = findViewById(R.id.nav_Logout);
        nav_share= findViewById(R.id.nav_share);
        nav_share_data= findViewById(R.id.nav_share_data);
        nav_settings = findViewById(R.id.nav_Settings);

        // Every drawer row routes to this activity's onClick, which dispatches on the clicked
        // view's id.
        nav_settings.setOnClickListener(this);
        nav_share_data.setOnClickListener(this);
        nav_share.setOnClickListener(this);
        nav_Home.setOnClickListener(this);
        nav_Fuel.setOnClickListener(this);
        nav_Expense.setOnClickListener(this);
        nav_Calculater.setOnClickListener(this);
        nav_Vehicle.setOnClickListener(this);
        nav_Summary.setOnClickListener(this);
        nav_ChangePassword.setOnClickListener(this);
        nav_Logout.setOnClickListener(this);
        appTitle = findViewById(R.id.appTitle);
        txtusername=findViewById(R.id.txtnumber);


        // Shows the session's UserName entry in the drawer header after passing it through
        // ClsCommon.getCapsSentences.
        txtusername.setText(ClsCommon.getCapsSentences(hashMap.get("UserName")));

            // On recreation the fragment manager restores the fragment that was showing, so the
            // dashboard is loaded, and navItemIndex reset to 0, only when there is no saved state.
            if (savedInstanceState == null) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                appTitle.setText(CURRENT_TAG);
                loadHomeFragment();
            }

    }

    /**
     * Places the fragment chosen by navItemIndex under CURRENT_TAG, unless a fragment with that
     * tag already exists, in which case it only closes the drawer.
     */
    private void loadHomeFragment() {

        // set toolbar title
        setToolbarTitle();
        selectNavMenu();
        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawers();
            return;
        }

        // the fragment swap is posted to the handler instead of running inline
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                fragment = getHomeFragment();
                // commitAllowingStateLoss keeps this deferred commit from throwing if the
                // activity's state was already saved by the time the runnable runs; such a change
                // is then not kept in the saved state.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // The runnable reads navItemIndex and CURRENT_TAG when it runs, not when it is posted, so
        // any change made in between is what it uses.
        mHandler.post(mPendingRunnable);
    }

    /**
     * Maps navItemIndex to a new fragment instance: 0 DashBoardFragment, 1
     * Fuel_add_screenFragment, 2 AddExpanseFragment, 3 CalculatorFragment, 4
     * List_of_Vehicle_ScreenFragment, 5 SummaryFragment, 6 ChangePasswordFragment, 7 Settings, 8
     * Shar_Data. These match the indexes onClick assigns.
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                // home
                DashBoardFragment dashBoardFragment = new DashBoardFragment();
                return dashBoardFragment;
            case 1:
                Fuel_add_screenFragment fuel_add_screenFragment = new Fuel_add_screenFragment();
                return fuel_add_screenFragment;
                case 2:
                AddExpanseFragment addExpanseFragment = new AddExpanseFragment();
                return addExpanseFragment;
                case 3:
                CalculatorFragment calculatorFragment = new CalculatorFragment();
                return calculatorFragment;
            case 4:
                List_of_Vehicle_ScreenFragment vehicle = new List_of_Vehicle_ScreenFragment();
                return vehicle;
            case 5:
                SummaryFragment summaryFragment = new SummaryFragment();
                return summaryFragment;
            case 6:
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                return changePasswordFragment;
            case 7:
                Settings settings = new Settings();
                return settings;
            case 8:
                Shar_Data shar_data = new Shar_Data();
                return shar_data;
            // Any index outside 0 to 8 falls back to a dashboard.
            default:
                DashBoardFragment dashBoardFragment1 = new DashBoardFragment();
                return dashBoardFragment1;
        }
    }

    private void setToolbarTitle() {
    }

    private void selectNavMenu() {
        // Only writes navItemIndex to the log through ClsCommon.printLogE.
        ClsCommon.printLogE("navItemIndex",""+navItemIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the shared title is this screen's again when it comes back on top
        appTitle = findViewById(R.id.appTitle);
    }

    @Override
    protected void onDestroy() {
        // the static title keeps no view of a screen that is gone
        if (appTitle == findViewById(R.id.appTitle)) {
            // Compared by reference: if another HomeActivity has since bound the static to its own
            // view, that binding is left alone.
            appTitle = null;
        }
        super.onDestroy();
    }

    /**
     * Back handling order: an open drawer is closed and nothing else happens; otherwise a screen
     * other than the dashboard is replaced by a new dashboard; at the dashboard, the first press
     * shows the exit dialog and opens a 2000 ms window in which another press finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            ClsCommon.hideKeyboard(this);
            return;
        } else {
            // The title is reset here before the checks below; the next branch then overwrites it
            // with CURRENT_TAG.
            appTitle.setText("Dashboard");
            ClsCommon.hideKeyboard(this);
        }
// This code loads home fragment when back key is pressed
// when user is in other fragment than home

        if (shouldLoadHomeFragOnBackPress) {
            ClsCommon.printLogE("App",""+CURRENT_TAG);
            appTitle.setText(CURRENT_TAG);
            // checking if user is on other navigation menu rather than home
            if (navItemIndex != 0) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                fragment = new DashBoardFragment();
                ChangeFragment();

                appTitle.setText(TAG_HOME);

                return;
            }
            // A press while the flag is still set finishes the activity directly.
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            ExitDialog();
            // Clears the flag after 2000 ms: a press at 0 ms arms it, a second press at 1500 ms
            // finishes, while a press at 2500 ms shows the dialog again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }



    /**
     * OK finishes this activity and, through finishAffinity, every activity below it in the task
     * with the same affinity; setCancelable(false) means only the two buttons close the dialog.
     */
    public void ExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(getResources().getString(R.string.app_name)).setIcon(R.mipmap.ic_launcher).setTitle(getResources().getString(R.string.app_name)).setMessage("Are you sure you want to exit?")
                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                finishAffinity();
                dialog.cancel();

            }

        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    //Permission granted or not

    private boolean checkPermission() {
        // True only when both the external storage write and the phone call permission are
        // granted; ShareApp checks this before writing the icon file.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }


    private void requestPermission() {
        // Request code 200 tags the permission result; ShareApp returns right after asking, so
        // sharing happens on a later tap once both permissions are granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE}, 200);
    }

    @Override
    public void onClick(View v) {
        // Each screen row sets fragment, navItemIndex and CURRENT_TAG before ChangeFragment, which
        // reads the fragment and the tag; navItemIndex is what back handling and getHomeFragment
        // check.
        switch (v.getId()) {
            case R.id.nav_Home:
                fragment = new DashBoardFragment();
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_Fuel:
                fragment = new Fuel_add_screenFragment();
                navItemIndex = 1;
                CURRENT_TAG = TAG_Fuel;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_Expense:
                fragment = new AddExpanseFragment();
                navItemIndex = 2;
                CURRENT_TAG = TAG_Expense;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_Calculater:
                fragment = new CalculatorFragment();
                navItemIndex = 3;
                CURRENT_TAG = TAG_Calculater;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_Vehicle:
                fragment = new List_of_Vehicle_ScreenFragment();
                navItemIndex = 4;
                CURRENT_TAG = TAG_Vehicle;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_Summary:
                fragment = new SummaryFragment();
                navItemIndex = 5;
                CURRENT_TAG = TAG_Summary;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);

                break;
            case R.id.nav_ChangePassword:
                fragment = new ChangePasswordFragment();
                navItemIndex = 6;
                CURRENT_TAG = TAG_ChangePassword;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);

                break;
            // Logout and share open their own flows and leave the current fragment, index and tag
            // unchanged.
            case R.id.nav_Logout:
                LogOutAlertDialogBox();
                break;
            case R.id.nav_Settings:
                fragment = new Settings();
                navItemIndex = 7;
                CURRENT_TAG = TAG_Settings;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_share_data:
                fragment = new Shar_Data();
                navItemIndex = 8;
                CURRENT_TAG = TAG_ShareData;
                appTitle.setText(CURRENT_TAG);
                ChangeFragment();
                closeDrawers();
                ClsCommon.hideKeyboard(this);
                break;
            case R.id.nav_share:
                ShareApp();
                break;
        }
    }

    /**
     * Writes the launcher icon as a PNG into the public Pictures directory, wraps the file in a
     * content URI from this package's FileProvider authority, and sends it with the app name and
     * store link through a chooser.
     */
    public void ShareApp() {
        if (!checkPermission()) {
            requestPermission();
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // The file name is fixed, so each share overwrites the copy written by the previous
            // one.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/CalleRo.png";
            OutputStream out = null;
            File file = new File(path);
            try {
                out = new FileOutputStream(file);
                // The quality value 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                ClsCommon.displaydialog(HomeActivity.this, "Share failed. Please Try again..!");
                return;
            }
            path = file.getPath();
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths the
            // provider with this authority is configured to share.
            Uri uri = FileProvider.getUriForFile(HomeActivity.this, "com.callero.fuellog.provider", file);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, getPackageName());
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + "Download from: \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // This put replaces the package name stored under the same key just above, so the
            // stream extra carries the file's URI.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to this URI, so it can open the file without
            // holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share"));
            // The drawer is closed only if it is still open after the chooser has been started.
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                return;
            }
            drawer.closeDrawers();
            return;
        }
    }


    /**
     * Shows a dialog without a title bar from the logout layout on a transparent window
     * background; yes logs out of the session, opens the sign-in screen and finishes this
     * activity, while no only dismisses the dialog.
     */
    public void LogOutAlertDialogBox() {
        try {
            final Dialog dialog = new Dialog(HomeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.logoutlayout);
            Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
            Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    session.logoutUser();
                    Intent intent = new Intent(HomeActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content frame with fragment under CURRENT_TAG and records the transaction on
     * the back stack; a null fragment does nothing. Unlike the posted load on start, commit()
     * throws IllegalStateException if it is called after the activity has saved its state.
     */
    private void ChangeFragment() {
        if (fragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, CURRENT_TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    private void closeDrawers() {
        // The drawer is closed only when its start-side drawer is open.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
    }


    /**
     * Replaces the frame without a tag or back stack entry and sets the activity's own title
     * rather than appTitle.
     */
    private void switchFragment(Fragment fragment, String tag) {
        drawer.closeDrawer(GravityCompat.START);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(tag);
    }


}
