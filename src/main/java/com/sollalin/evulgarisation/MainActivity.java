/*
 * Home screen of the app. It shows totals of exploitations and farmers from the local Database,
 * shows the unsynced-count panels only when they are non-zero, and opens other screens from the
 * tapped tiles. Drawer items download reference lists through getData, which stores them in
 * preferences or the Database and then relabels the drawer items through manageCount. A sync is
 * started by sending a broadcast with type "sync", and mHandleMessageReceiver listens on a
 * separate action for progress, error and success reports. pDialog is shared by the sync and
 * download flows, and the url field holds the last download path so that error dialogs can retry
 * it.
 */
package com.sollalin.evulgarisation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sollalin.evulgarisation.Utilities.ConnectionDetector;
import com.sollalin.evulgarisation.Utilities.Database;
import com.sollalin.evulgarisation.Utilities.UserFunctions;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    UserFunctions func;
    TextView tvGreetings, tvExploitation, tvFarmers, tvName;
    RelativeLayout rlAddExploi, rlExpoitationList, rlSync, rlFarmers, rlUnsyncedFarmer, rlUnsyncedExploitation;
    RippleView rpAddExploi, rpExpoitationList, rpSync, rpFarmers;
    /**
     * Request code for every screen opened from the tiles. onActivityResult refreshes the counts
     * only when it sees this code.
     */
    int GENERALSENT = 1;
    TextView tvUnsyncedExploitation, tvUnsyncedFarmer;
    /**
     * Replaced by a new dialog each time proccess or getData runs. The sync receiver and the
     * success and error handlers act on whichever dialog was created last.
     */
    ProgressDialog pDialog;
    /**
     * Drawer items whose titles manageCount rewrites with counts. They are looked up in onCreate,
     * so manageCount can only label them after that lookup.
     */
    MenuItem menReg, menOrg, menCommo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        func = new UserFunctions(MainActivity.this);
        tvGreetings = (TextView) findViewById(R.id.tvGreetings);
        tvExploitation = (TextView) findViewById(R.id.tvExploitation);
        tvFarmers = (TextView) findViewById(R.id.tvFarmers);
        rlAddExploi = (RelativeLayout) findViewById(R.id.rlAddExploi);
        rpAddExploi = (RippleView) findViewById(R.id.rpAddExploi);
        rlExpoitationList = (RelativeLayout) findViewById(R.id.rlExpoitationList);
        rpExpoitationList = (RippleView) findViewById(R.id.rpExpoitationList);
        rlSync = (RelativeLayout) findViewById(R.id.rlSync);
        rpSync = (RippleView) findViewById(R.id.rpSync);
        rlFarmers = (RelativeLayout) findViewById(R.id.rlFarmers);
        rpFarmers = (RippleView) findViewById(R.id.rpFarmers);
        tvName = (TextView) findViewById(R.id.tvName);
        rlUnsyncedFarmer = (RelativeLayout) findViewById(R.id.rlUnsyncedFarmer);
        rlUnsyncedExploitation = (RelativeLayout) findViewById(R.id.rlUnsyncedExploitation);
        tvUnsyncedExploitation = (TextView) findViewById(R.id.tvUnsyncedExploitation);
        tvUnsyncedFarmer = (TextView) findViewById(R.id.tvUnsyncedFarmer);

        // The greeting text comes entirely from UserFunctions.
        tvGreetings.setText(func.getGreetings());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header is inflated here, so its name field has to be filled in code. It uses the
        // same "name" preference as tvName, with an empty default.
        View hView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        TextView navname = (TextView) hView.findViewById(R.id.textView);
        navname.setText(func.getPref("name", ""));
        tvName.setText(func.getPref("name", ""));

        // The menu item references must be stored before manageCount runs below, because it sets
        // their titles.
        Menu menu = navigationView.getMenu();
        menCommo = menu.findItem(R.id.nav_updateCommo);
        menReg = menu.findItem(R.id.nav_updateDistrict);
        menOrg = menu.findItem(R.id.nav_updateOrg);

        // bindData fills the dashboard numbers, and manageCount appends counts to the drawer's
        // update items.
        bindData();
        manageCount();

        rlAddExploi.setOnClickListener(this);
        rlExpoitationList.setOnClickListener(this);
        rlSync.setOnClickListener(this);
        rlFarmers.setOnClickListener(this);

        // Creates EVULGARISATION and then its ERROR subfolder on external storage. mkdir makes
        // only one level, so the parent is created first. Any failure is only printed and startup
        // continues.
        try {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dirMediaFile = new File(dir + "/EVULGARISATION");
            if (!dirMediaFile.exists()) {
                dirMediaFile.mkdir();
            }
            File dirError = new File(dir + "/EVULGARISATION/ERROR");
            if (!dirError.exists()) {
                dirError.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // On API 23 and above, write access to storage is a runtime permission, so it is requested
        // here with request code 1 when it has not been granted.
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                try {
                    Runtime.getRuntime().exec("logcat -f ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // rec stays registered for the whole life of the activity and is unregistered in
        // onDestroy, unlike mHandleMessageReceiver, which is tied to onResume and onPause.
        registerReceiver(rec, new IntentFilter("com.sollalin.evulgarisation.broadcast"));
        // On first launch, before any offices have been stored, the offices list is downloaded
        // automatically. The url field is set first so that a failure dialog can retry the same
        // path.
        if (func.getPref("offices", "").contentEquals("")) {
            url = "comodities/getoffices";
            getData(url);
        }
    }

    /**
     * Receiver instance registered in onCreate on the app's broadcast action and unregistered in
     * onDestroy.
     */
    MyReceiver rec = new MyReceiver();

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each update item stores its server path in the url field before it calls getData.
        // showMessage's retry reads that field, so both must hold the same path.
        if (id == R.id.nav_logout) {
            logout();
        } else if (id == R.id.nav_updateCommo) {
            url = "comodities/getallcomoditites";
            getData(url);
        } else if (id == R.id.nav_updateEquip) {
            url = "equipments/getallequipments";
            getData(url);
        } else if (id == R.id.nav_updateDistrict) {
            url = "regions";
            getData(url);
        } else if (id == R.id.nav_updateOrg) {
            url = "organisations";
            getData(url);
        } else if (id == R.id.nav_updateOffices) {
            url = "comodities/getoffices";
            getData(url);
        }

        // The drawer closes after any item, including ones that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Region count is the length of the JSON array in the "regions" preference. The default "[]"
     * gives 0 before any download, so three stored regions produce a title ending in "(3)".
     * Organisation and commodity counts come from the Database. If an exception occurs, the titles
     * not yet set keep their old text, and finally always closes the database.
     */
    private void manageCount() {
        Database database = new Database(MainActivity.this);
        try {
            String regions = func.getPref("regions", "[]");
            JSONArray jsonArray = new JSONArray(regions);
            int c = jsonArray.length();
            menReg.setTitle(getString(R.string.update_district) + "(" + c + ")");
            database.open();
            int org = database.getToTalOrganisation();
            menOrg.setTitle(getString(R.string.update_org) + "(" + org + ")");
            int com = database.getToTalCommodities();
            menCommo.setTitle(getString(R.string.update_commodities) + "(" + com + ")");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * database.logOut() decides the path. When it returns true, a confirmation dialog is shown.
     * When it returns false, the data_to_sync message is shown and the user stays logged in.
     */
    private void logout() {
        Database database = new Database(MainActivity.this);
        try {
            database.open();
            if (database.logOut()) {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setMessage(getString(R.string.logout_from) + " " + getString(R.string.app_name));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.logout),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming clears the "logedIn" flag, opens Splash and finishes
                                // this activity, so Back cannot return to it.
                                func.setPref("logedIn", false);
                                Intent intent = new Intent(MainActivity.this, Splash.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog.show();
            } else {
                func.showMessage(getString(R.string.data_to_sync));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Reloads the totals from the Database. It runs at startup, after any GENERALSENT result, and
     * after every sync success or error report.
     */
    private void bindData() {
        Database database = new Database(MainActivity.this);
        try {
            database.open();
            tvExploitation.setText(database.getTotalExploitations() + "");
            tvFarmers.setText(database.getTotalFarmers() + "");
            int totFarmer = database.getTotalUnsyncFarmers();
            // The unsynced-farmer panel is shown with its count only when the count is above zero.
            // With 0 it is GONE, so it takes no space.
            if (totFarmer > 0) {
                rlUnsyncedFarmer.setVisibility(View.VISIBLE);
                tvUnsyncedFarmer.setText(totFarmer + "");
            } else {
                rlUnsyncedFarmer.setVisibility(View.GONE);
            }
            int totProj = database.getTotalUnsyncedExploitations();
            // The unsynced-exploitation panel follows the same rule: visible only for counts above
            // zero.
            if (totProj > 0) {
                tvUnsyncedExploitation.setText(totProj + "");
                rlUnsyncedExploitation.setVisibility(View.VISIBLE);
            } else {
                rlUnsyncedExploitation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    @Override
    public void onClick(View v) {
        // A click does not navigate directly. It installs a completion listener on the matching
        // RippleView, and the screen change runs when that view reports that the ripple has
        // finished.
        switch (v.getId()) {
            case R.id.rlAddExploi:
                rpAddExploi.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Clears the tempData preference before Exploitation is opened with from
                        // set to "new".
                        func.setPref("tempData", "");
                        Intent intent = new Intent(MainActivity.this, Exploitation.class);
                        intent.putExtra("from", "new");
                        startActivityForResult(intent, GENERALSENT);
                    }
                });
                break;
            case R.id.rlExpoitationList:
                rpExpoitationList.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent intent = new Intent(MainActivity.this, ExploitationList.class);
                        intent.putExtra("from", "new");
                        startActivityForResult(intent, GENERALSENT);
                    }
                });
                break;
            case R.id.rlFarmers:
                rpFarmers.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent intent = new Intent(MainActivity.this, FarmerMain.class);
                        startActivityForResult(intent, GENERALSENT);
                    }
                });
                break;
            case R.id.rlSync:
                rpSync.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // In this dialog, the NEGATIVE button is labelled sync and starts
                        // proccess, while the POSITIVE button is labelled cancel and does nothing.
                        AlertDialog alertDialog1 = new AlertDialog.Builder(
                                MainActivity.this).create();
                        alertDialog1.setMessage(getResources().getString(R.string.message_sync));
                        alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.sync), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                proccess();
                            }
                        });
                        alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog1.show();
                    }
                });
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Counts refresh for any result code on GENERALSENT, including a cancelled screen, because
        // resultCode is not checked.
        if (requestCode == GENERALSENT) {
            bindData();
        }
    }

    @Override
    protected void onResume() {
        // Sync reports are received only while the activity is in the foreground. Registering in
        // onResume and unregistering in onPause keeps the two calls paired.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                "com.sollalin.evulgarisation.SYNC"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mHandleMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering rec is wrapped in try/catch so that a failure is only logged and
        // super.onDestroy still runs.
        try {
            unregisterReceiver(rec);
        } catch (Exception e) {
            Log.e("Un", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the "type" extra. "error" shows the retry dialog, "message" replaces the
     * progress text, and "succes" closes the dialog. The success value is matched with that exact
     * spelling, so senders must use it.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (type.contentEquals("error")) {
                String message = intent.getStringExtra("message");
                showErrorMessage(message);
            } else if (type.contentEquals("message")) {
                String message = intent.getStringExtra("message");
                pDialog.setMessage(message);
            } else if (type.contentEquals("succes")) {
                String message = intent.getStringExtra("message");
                showSuccessToast(message);
            }
        }
    };

    /**
     * Refreshes the counts first. The message is shown only if the progress dialog was still
     * visible, so a report arriving after the dialog has closed shows no toast.
     */
    private void showSuccessToast(String message) {
        bindData();
        if (pDialog.isShowing()) {
            pDialog.dismiss();
            func.showMessage(message);
        }
    }

    /**
     * Unlike the success path, the error dialog is shown even if no progress dialog is visible.
     * Retry calls proccess again, which opens a fresh progress dialog and sends the sync broadcast
     * again.
     */
    private void showErrorMessage(String message) {
        bindData();
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.error));
        sweetAlertDialog.setConfirmText(getString(R.string.retry));
        sweetAlertDialog.setCancelText(getString(R.string.dialog_cancel));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                proccess();
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.setContentText(message);
        // The dialog is not cancelable, so the user has to choose retry or cancel.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, then broadcasts type "sync" on the same action rec
     * is registered for. The dialog stays open until an error or success report on the SYNC action
     * dismisses it.
     */
    private void proccess() {
        pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setMessage(getString(R.string.processing));
        pDialog.setCancelable(false);
        pDialog.show();
        Intent intent = new Intent("com.sollalin.evulgarisation.broadcast");
        intent.putExtra("type", "sync");
        sendBroadcast(intent);
    }

    /**
     * Last requested server path, used by showMessage's retry.
     */
    String url = "";

    /**
     * Checks connectivity, then sends a GET to the server URL plus the path and handles the
     * response string in Ion's callback. A reply with status 1 is stored according to the path;
     * any other status shows the server's message. If there is no connection, or the response is
     * null, or parsing throws, the no_internet message is shown instead.
     */
    private void getData(final String url) {
        ConnectionDetector connectionDetector = new ConnectionDetector(MainActivity.this);
        if (connectionDetector.isConnectingToInternet()) {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getString(R.string.retrieving));
            pDialog.show();
            System.out.println(func.getServerUrl() + url);
            Ion.with(this)
                    .load("GET", func.getServerUrl() + url)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String s) {
                            try {
                                // The progress dialog is dismissed before the result is examined,
                                // so every outcome below closes it.
                                pDialog.dismiss();
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                Log.e("S", s);
                                if (s != null) {
                                    JSONObject jsonObject1 = new JSONObject(s);
                                    int status = jsonObject1.getInt("status");
                                    String message = jsonObject1.getString("message");
                                    // Example: for path "regions" and a reply of
                                    // {"status":1,"message":"ok","regions":[a,b,c]}, the array is
                                    // saved to the "regions" preference and manageCount then shows
                                    // "(3)".
                                    if (status == 1) {
                                        if (url.contentEquals("regions")) {
                                            JSONArray jsonArray = jsonObject1.getJSONArray("regions");
                                            func.setPref("regions", jsonArray.toString());
                                        } else if (url.contentEquals("organisations")) {
                                            JSONArray jsonArray = jsonObject1.getJSONArray("organisations");
                                            Database database = new Database(MainActivity.this);
                                            database.open();
                                            database.insertBulkOrganisation(jsonArray);
                                            database.close();
                                        } else if (url.contentEquals("equipments/getallequipments")) {
                                            JSONArray jsonArray = jsonObject1.getJSONArray("equipments");
                                            Database database = new Database(MainActivity.this);
                                            database.open();
                                            database.insertBulkEquipment(jsonArray);
                                            database.close();
                                        } else if (url.contentEquals("comodities/getoffices")) {
                                            JSONObject offices = jsonObject1.getJSONObject("offices");
                                            func.setPref("offices", offices.toString());
                                        } else {
                                            JSONArray jsonArray = jsonObject1.getJSONArray("commodities");
                                            Database database = new Database(MainActivity.this);
                                            database.open();
                                            database.insertBulkCommodities(jsonArray);
                                            database.close();
                                        }
                                        func.showMessage("Success");
                                        // Drawer counts are recomputed after each successful
                                        // download.
                                        manageCount();
                                    } else {
                                        showMessage(message);
                                    }
                                } else {
                                    showMessage(getResources().getString(R.string.no_internet));
                                }
                            } catch (Exception e1) {
                                // Any exception, such as a missing key or invalid JSON, is
                                // reported with the no_internet text and a retry option.
                                showMessage(getResources().getString(R.string.no_internet));
                                e1.printStackTrace();
                            }
                        }
                    });
        } else {
            showMessage(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Error dialog whose retry calls getData with the url field, so it repeats the last path
     * chosen from the drawer or from onCreate.
     */
    private void showMessage(String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.error));
        sweetAlertDialog.setConfirmText(getString(R.string.retry));
        sweetAlertDialog.setCancelText(getString(R.string.dialog_cancel));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                getData(url);
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }
}
