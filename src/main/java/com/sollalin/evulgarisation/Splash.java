/*
 * Routes each launch either straight to MainActivity, when the stored logedIn flag is true, or to
 * a login form. The form's button posts the trimmed username and password as a JSON body to the
 * server's login address through Ion. A status of 1 in the answer stores the returned id and name
 * with the flag and opens the dashboard, so the next launch skips the form. Any other status shows
 * the answer's message.
 */
package com.sollalin.evulgarisation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sollalin.evulgarisation.Utilities.ConnectionDetector;
import com.sollalin.evulgarisation.Utilities.UserFunctions;

import org.json.JSONObject;

/**
 * Launcher: opens the dashboard when the agent is logged in, else logs the agent in against the
 * server and keeps userID, name and logedIn.
 */
public class Splash extends AppCompatActivity implements View.OnClickListener {
    UserFunctions func;
    EditText etUsername, etPassword;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        func = new UserFunctions(Splash.this);
        if (func.getPref("logedIn", false)) {
            // Returning before setContentView means the login layout is never inflated for an
            // agent who is already logged in.
            openMain();
            return;
        }
        setContentView(R.layout.splash);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btLogin).setOnClickListener(this);
    }

    private void openMain() {
        startActivity(new Intent(Splash.this, MainActivity.class));
        // Finishing takes the splash off the back stack, so Back from the dashboard does not
        // reopen the form.
        finish();
    }

    @Override
    public void onClick(View v) {
        String username = func.getText(etUsername).trim();
        String password = func.getText(etPassword).trim();
        // Because both values are trimmed, a field of spaces only counts as empty and no request
        // is sent.
        if (username.contentEquals("") || password.contentEquals("")) {
            func.showMessage(getString(R.string.login_error));
            return;
        }
        if (!new ConnectionDetector(Splash.this).isConnectingToInternet()) {
            func.showMessage(getString(R.string.no_internet));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        pDialog = new ProgressDialog(Splash.this);
        pDialog.setMessage(getString(R.string.processing));
        pDialog.show();
        // The path is appended directly to the base address, so the base must end with a slash, as
        // the default one does.
        Ion.with(this)
                .load("POST", func.getServerUrl() + "login")
                .setJsonObjectBody(body)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        // The dialog is dismissed first so that it closes on every outcome,
                        // including an answer that fails to parse.
                        pDialog.dismiss();
                        try {
                            JSONObject answer = new JSONObject(s);
                            if (answer.getInt("status") == 1) {
                                func.setPref("userID", answer.getString("id"));
                                func.setPref("name", answer.getString("name"));
                                func.setPref("logedIn", true);
                                openMain();
                            } else {
                                func.showMessage(answer.getString("message"));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // An answer that is not JSON, or that lacks status, id, name or
                            // message, lands here and is reported as a connection problem.
                            func.showMessage(getString(R.string.no_internet));
                        }
                    }
                });
    }
}
