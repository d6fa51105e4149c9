/*
 * Shows the device identifier and a welcome line with the stored uploader name, then checks the
 * identifier with the server on a background thread when the button is pressed. A progress dialog
 * stays up while the check runs. Success opens LoginActivity and finishes this screen; failure
 * shows one of three message dialogs, chosen from the error text.
 */
package com.is.wenktag;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.is.wenktag.models.RequestResponse;
import com.is.wenktag.models.StaticThings;

import dmax.dialog.SpotsDialog;

public class IMEIActivity extends AppCompatActivity {
    private TextView imeiTxt, mandoobName;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imei);

        btnNext = findViewById(R.id.btnNext);
        imeiTxt = findViewById(R.id.imeiTxt);
        mandoobName = findViewById(R.id.mandoobName);

        // A missing "uploader" entry comes back as StaticThings.noDataStored, which is replaced by
        // an empty string so the welcome line never shows that marker value.
        SharedPreferences sharedPref = getSharedPreferences(StaticThings.MY_PREFS_NAME, MODE_PRIVATE);
        String uploader = sharedPref.getString("uploader", StaticThings.noDataStored);
        if (uploader.equals(StaticThings.noDataStored))
            uploader = "";
        mandoobName.setText(getString(R.string.welcomeMsg) + uploader);

        // Declared final so the click listener and its nested runnables can capture it; the same
        // value is displayed and sent to checkIMEI.
        final String IMEI = StaticThings.getDeviceId(this);
        imeiTxt.setText(IMEI);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new SpotsDialog(IMEIActivity.this, R.style.Custom);
                dialog.show();
                // The check runs off the main thread because checkIMEI makes a request, and the
                // spinner shown just above covers the wait.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("login_tag", "Checking IMEI");
                        final RequestResponse rs = StaticThings.checkIMEI(IMEI, getApplicationContext());
                        if (rs.getPostResults()) {
                            Log.d("login_tag", "IMEI OK");
                            dialog.dismiss();
                            Intent loginIntent = new Intent(IMEIActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        } else {
                            Log.d("login_tag", "IMEI is not authorized");
                            dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Errors are matched in order: text containing the
                                    // not-authorized string comes first, then an exact
                                    // RequestResponse.NO_CONNECTION, and anything else falls to
                                    // code 3. Dialogs must be shown on the UI thread, hence
                                    // runOnUiThread.
                                    if (rs.getError().contains(getString(R.string.deviceNotAuthorized)))
                                        StaticThings.showMsgDialog(1, IMEIActivity.this, "");
                                    else if (rs.getError().equals(RequestResponse.NO_CONNECTION))
                                        StaticThings.showMsgDialog(2, IMEIActivity.this, "");
                                    else
                                        StaticThings.showMsgDialog(3, IMEIActivity.this, "");
                                }
                            });
                        }
                    }
                }).start();

            }
        });
    }
}
