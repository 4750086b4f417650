/*
 * Runs a screen's runtime-permission check before handing control to a subclass. onCreate hides
 * the title, then checkAndRequestPermissions puts the ungranted entries of requiredPermissions
 * into pendingPermissions. It then either calls onPermissionsGranted at once or asks the system
 * with request code 0. onRequestPermissionsResult labels the denied groups, then grants,
 * re-checks, or shows one of two non-cancelable dialogs. The shouldRequest and isPermanentlyDenied
 * flags carry the outcome from the callback to those dialogs' buttons.
 */
package com.drateto.securities.phone.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AgreeAuthorityActivity extends AppCompatActivity {

    /**
     * A subclass has to assign its own list before super.onCreate, because onCreate hands this
     * array to the check straight away.
     */
    protected String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected String dialogTitle = "";
    protected List<String> pendingPermissions = new ArrayList<>();
    /**
     * Starts true and is set back to true only by the rationale dialog's retry button. Any denial
     * clears it, so an all-granted result reaches onPermissionsGranted only if it was true when
     * the request went out.
     */
    private boolean shouldRequest = true;
    /**
     * Nothing here resets it once it is true, so every later denial in this instance shows the
     * settings dialog.
     */
    private boolean isPermanentlyDenied = false;

    private String getPermissionLabel(String permission) {

        // For "android.permission.CAMERA" the split gives ["", "CAMERA"], so index 1 holds the
        // bare name. A string without that prefix yields one element and gets an empty label.
        String[] permissionsLabel = permission.split("android.permission.");
        if (permissionsLabel.length > 1) {
            switch (permissionsLabel[1]) {
                case "READ_PHONE_STATE":
                case "CALL_PHONE":
                case "READ_CALL_LOG":
                case "WRITE_CALL_LOG":
                case "ADD_VOICEMAIL":
                case "USE_SIP":
                case "PROCESS_OUTGOING_CALLS":
                case "READ_PHONE_NUMBERS":
                    return "「電話」";
                case "READ_CALENDAR":
                case "WRITE_CALENDAR":
                    return "「日曆」";
                case "CAMERA":
                    return "「相機」";
                case "READ_CONTACTS":
                case "WRITE_CONTACTS":
                case "GET_ACCOUNTS":
                    return "「聯絡人」";
                case "ACCESS_FINE_LOCATION":
                case "ACCESS_COARSE_LOCATION":
                    return "「位置」";
                case "RECORD_AUDIO":
                    return "「麥克風」";
                case "READ_SMS":
                case "RECEIVE_WAP_PUSH":
                case "RECEIVE_MMS":
                case "RECEIVE_SMS":
                case "SEND_SMS":
                    return "「簡訊」";
                case "READ_EXTERNAL_STORAGE":
                case "WRITE_EXTERNAL_STORAGE":
                    return "「儲存」";
                case "BODY_SENSORS":
                    return "「感應器」";
            }
        }
        return "";
    }

    private void showPermissionRationaleDialog(String RequiredPermission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.dialogTitle);
        String message = "此步驟所需要的" + RequiredPermission + "權限尚未取得，所以程式無法繼續執行，建議前往授權。";
        builder.setMessage(message);
        builder.setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                shouldRequest = true;
                // Re-requests the list from the last check rather than a freshly filtered one.
                // shouldRequest is set first, so an all-granted answer reaches
                // onPermissionsGranted.
                ActivityCompat.requestPermissions(AgreeAuthorityActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 0);
            }
        });
        builder.setNegativeButton("離開", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showSettingsDialog(String RequiredPermission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.dialogTitle);
        String message = "此步驟所需要的" + RequiredPermission + "權限尚未取得，所以程式無法繼續執行，建議前往系統設定進行授權。";
        builder.setMessage(message);
        builder.setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                // The activity finishes right after opening settings, so granting there does not
                // resume this flow.
                finish();
            }
        });
        builder.setNegativeButton("離開", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getSupportActionBar()!= null){
            getSupportActionBar().hide();
        }
        // If everything is already granted, onPermissionsGranted runs here, before any of a
        // subclass's onCreate code that follows its super call.
        checkAndRequestPermissions(requiredPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 0) {
            // Denied labels are joined with "、". For example, denying both defaults gives
            // 「電話」、「儲存」.
            StringBuffer permissionLabel = new StringBuffer();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (TextUtils.isEmpty(permissionLabel)) {
                        permissionLabel.append(getPermissionLabel(permissions[i]));
                    } else {
                        permissionLabel.append("、");
                        permissionLabel.append(getPermissionLabel(permissions[i]));
                    }
                    // A false rationale result after a denial is treated as permanent, and it
                    // leads to the settings dialog.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        shouldRequest = false;
                        isPermanentlyDenied = true;
                    } else {
                        shouldRequest = false;
                    }
                }
            }

            // Empty arrays mean the request was interrupted, so the check restarts instead of
            // counting as a grant or denial.
            if (permissions.length == 0 && grantResults.length == 0) {
                checkAndRequestPermissions(requiredPermissions);
            } else if (shouldRequest) {
                onPermissionsGranted();
            } else if (isPermanentlyDenied) {
                showSettingsDialog(permissionLabel.toString());
            } else {
                showPermissionRationaleDialog(permissionLabel.toString());
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void checkAndRequestPermissions(String[] requiredPermissions) {
        pendingPermissions.clear();

        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(requiredPermissions[i]);
            }
        }

        if (pendingPermissions.isEmpty()) {
            onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 0);
        }
    }

    protected abstract void onPermissionsGranted();

}
