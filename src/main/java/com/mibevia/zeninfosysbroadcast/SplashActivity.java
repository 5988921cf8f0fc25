/*
 * Shows a splash screen for three seconds, saves the current FCM token, then opens LoginActivity
 * when no "its_number" is stored, or BroadcastActivity otherwise. The timer is created in onResume
 * and cancelled in onPause, so leaving the screen stops the redirect and returning starts a fresh
 * three-second wait.
 */
package com.mibevia.zeninfosysbroadcast;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mibevia.zeninfosysbroadcast.util.SPUser;

public class SplashActivity extends AppCompatActivity {

    private String deviceId = "";
    private boolean once = true;
    /**
     * Created by procees in onResume; onPause relies on onResume having run first, so the timer
     * exists when it is cancelled.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide title bar of the activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FirebaseIDService", "Refreshed token fetched");
        SPUser.setFCMToken(SplashActivity.this,"FCMToken",refreshedToken);

    }

    @Override
    protected void onResume() {
        super.onResume();
        procees();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }

    private void procees() {

        // Runs 3000 ms in total with 1000 ms ticks; onTick does nothing, and only onFinish acts.
        timer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // An empty "its_number" means no successful login has been stored.
                if (SPUser.getString(SplashActivity.this, "its_number").equals("")) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, BroadcastActivity.class));
                    finish();
                }
            }
        }.start();
    }
}
