/*
 * Signs the user in with an email and a mobile number, then opens BroadcastActivity. onCreate asks
 * for READ_PHONE_STATE, binds the views, attaches the login listener and stores the Firebase token
 * through SPUser under "FCMToken". When the permission is held, either at start or after the
 * request result, the device id is read and stored under "device_id". The login request later
 * reads both stored values back from SPUser and posts them together with the two typed fields. A
 * successful reply saves the email field under "its_number" and finishes this screen, so going
 * back does not return to it.
 */
package com.mibevia.zeninfosysbroadcast;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mibevia.zeninfosysbroadcast.Views.CustomEditText;
import com.mibevia.zeninfosysbroadcast.Views.CustomTextView;
import com.mibevia.zeninfosysbroadcast.util.CustomHttpClient;
import com.mibevia.zeninfosysbroadcast.util.Message;
import com.mibevia.zeninfosysbroadcast.util.SPUser;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private CustomEditText etEmail, etMobile;
    private ImageView ivLogin;
    private CustomTextView tvFooter;

    //progress dialog
    private ProgressDialog progressDialog;

    /**
     * This is set only on a path where the permission is held, and the value is always persisted
     * to SPUser as well.
     */
    private String deviceId;
    /**
     * This request code ties each requestPermissions call to onRequestPermissionsResult, which
     * ignores every other code.
     */
    private int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide title bar of the activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getPermissions();
        initComponents();
        initListners();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FirebaseIDService", "Refreshed token fetched");
        // The token is stored exactly as getToken returned it, under the key "FCMToken".
        SPUser.setFCMToken(LoginActivity.this,"FCMToken",refreshedToken);
    }

    private void initComponents() {

        //initilizing dialog box
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        tvFooter = findViewById(R.id.tv_footer);
        etEmail = findViewById(R.id.et_email);
        etMobile = findViewById(R.id.et_mobile);
        ivLogin = findViewById(R.id.iv_login);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        String msg = "Copyrights " + year + ". Acme Info & PartnerDirectory Powered by www.devstudio.example";
        tvFooter.setText(msg);
        // Linkify turns web address text in the footer into tappable links.
        Linkify.addLinks(tvFooter , Linkify.WEB_URLS);
    }

    private void initListners() {
        ivLogin.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                // Nothing is sent unless both fields are non-empty.
                if (isValid()) {
                    Log.e("ITSno===",etEmail.getText().toString());
                    Log.e("deviceid===", SPUser.getString(LoginActivity.this, "device_id"));
                    final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("email", etEmail.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("mobile_number", etMobile.getText().toString()));
                    // The device id is read from storage rather than from deviceId, because the
                    // grant may have arrived through onRequestPermissionsResult on an earlier run.
                    nameValuePairs.add(new BasicNameValuePair("device_id", SPUser.getString(LoginActivity.this, "device_id")));
                    nameValuePairs.add(new BasicNameValuePair("fcm_token",SPUser.getFCMToken(LoginActivity.this, "FCMToken")));
                    nameValuePairs.add(new BasicNameValuePair("device_type", "android"));

                    CustomHttpClient mCustomHttpClient = new CustomHttpClient(LoginActivity.this);
                    mCustomHttpClient.executeHttp("https://acme-info.devstudio.example/login_service.php", nameValuePairs, progressDialog, new CustomHttpClient.OnSuccess() {
                        @Override
                        public void onSucess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optBoolean gives false when "status" is missing, so such a reply
                                // shows the server's "message" (an empty string if it is absent)
                                // and stops there.
                                if (!jsonObject.optBoolean("status")) {
                                    Message.show(LoginActivity.this, jsonObject.optString("message"));
                                    return;
                                }
                                // The email field's text is the value saved under the key
                                // "its_number".
                                SPUser.setString(LoginActivity.this, "its_number", etEmail.getText().toString());
                                startActivity(new Intent(LoginActivity.this, BroadcastActivity.class));

                                // finish removes login from the back stack once BroadcastActivity
                                // has been started.
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, null, CustomHttpClient.Method.POST);
                }
            }
        });
    }

    /**
     * Checks the fields in order, email first, so only one message is shown at a time. It tests
     * length only, so a field holding just spaces passes.
     */
    private boolean isValid() {
        if (etEmail.getText().toString().length() == 0) {
            Message.show(LoginActivity.this, "Please enter email");
            return false;
        } else if (etMobile.getText().toString().length() == 0) {
            Message.show(LoginActivity.this, "Please enter Mobile Number");
            return false;
        }
        return true;
    }

    /**
     * There are three paths: when the permission is held, the device id is stored at once; when a
     * rationale is due, a dialog offers to request it or to finish the activity; otherwise the
     * permission is requested directly.
     */
    private void getPermissions() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(this)
                        .setMessage("Please allow this permission to continue.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivity.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                                // The dialog is cancelled after the request starts, so it does not
                                // stay over the system permission prompt.
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("Finish", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing Finish closes the login screen without the permission.
                                finish();
                                dialog.cancel();
                            }
                        }).create().show();
            } else {
                // permission was not granted. Requesting for it now.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        } else {
            // permission already granted.
            TelephonyManager telephonyManager =
                    (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // This call needs READ_PHONE_STATE, and that is why it is reached only in the granted
            // branch.
            deviceId = telephonyManager.getDeviceId();
            SPUser.setString(LoginActivity.this, "device_id", deviceId);
        }
    }

    /**
     * Handles the outcome of both request paths in getPermissions. A grant stores the device id. A
     * denial with a rationale due shows the same dialog again. A denial without a rationale only
     * shows a toast, and the screen stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                TelephonyManager telephonyManager =
                        (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                // The permission is checked again just before getDeviceId, which needs it, and the
                // method returns without storing anything if it is not held.
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                deviceId = telephonyManager.getDeviceId();
                SPUser.setString(LoginActivity.this, "device_id", deviceId);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                // Pressing Ok on this dialog requests the permission again, which brings the flow
                // back into this method with the same request code.
                new AlertDialog.Builder(this)
                        .setMessage("Please allow this permission to continue.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivity.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("Finish", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.cancel();
                            }
                        }).create().show();
            } else {
                // permission denied permanently
                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
            }
        }
    }
}
