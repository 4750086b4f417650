/*
 * Requests the phone-state and call permissions, plus phone-number on Android 11 or later, before
 * the app opens. Once they are granted it starts MyDrateto and finishes itself, so the back key
 * does not return here.
 */
package com.dralavia;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drateto.securities.phone.login.AgreeAuthorityActivity;
import com.drateto.variable.object.GlobalConfig;

public class PermissionsActivity extends AgreeAuthorityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 11 (API 30) and above also need READ_PHONE_NUMBERS
        if (Build.VERSION.SDK_INT >= 30) {
            requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE};
        }else {
            requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        }
        // requiredPermissions and dialogTitle are set before super.onCreate, so both are in place
        // when the base onCreate runs.
        this.dialogTitle = GlobalConfig.LANGUAGE;
        super.onCreate(savedInstanceState);

        // Only fetches the Analytics instance; no event is logged here.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.agree_authority_layout);

    }

    @Override
    protected void onPermissionsGranted() {
        startActivity(new Intent(this, MyDrateto.class));
        finish();
    }
}
