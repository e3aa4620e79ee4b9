/*
 * Base activity that walks the user through a fixed chain of runtime permissions when it is
 * created: notifications, then fine location, then background location, then Bluetooth scanning.
 * Each check method either requests its permission or, when it is already granted or does not
 * apply on the running API level, calls the next check directly. onRequestPermissionsResult
 * resumes the chain after a grant. After a denial it shows a blocking dialog whose Close button
 * finishes the activity and whose Retry button asks again. The overlay permission is handled
 * separately: the user is sent to system settings through the shared activityLauncher, and the
 * permission is checked again on return.
 */
package com.calvirix.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvirix.driver.utils.Utils;

public class BasePermissionsActivity extends AppCompatActivity {
    /**
     * Each request code is distinct so that onRequestPermissionsResult can tell which step of the
     * chain a result belongs to.
     */
    public final int REQUEST_CODE_LOCATION = 10001;
    public final int REQUEST_CODE_BACKGROUND_LOCATION = 10005;
    public final int REQUEST_CODE_EXTERNAL_STORAGE = 10003;
    public final int REQUEST_CODE_SCAN_BLUETOOTH = 10006;
    public final int REQUEST_CODE_NOTIFICATION = 10007;
    /**
     * Registered as a field initializer so the registration happens during construction, before
     * the activity starts, as AndroidX requires. Each launch with a callback replaces the
     * launcher's stored callback.
     */
    protected final ActivityLauncher<Intent, ActivityResult> activityLauncher = ActivityLauncher.registerActivityForResult(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the chain. Later steps run either directly from here or from
        // onRequestPermissionsResult once a request is answered.
        allowNotification();
    }

    protected void allowNotification() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permission", "PERMISSION NOT GRANTED");
            // The chain pauses here. canGetLocation is reached from the REQUEST_CODE_NOTIFICATION
            // branch of onRequestPermissionsResult once the permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_NOTIFICATION);
        } else {
            canGetLocation();
        }
    }

    protected void canGetLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permission", "PERMISSION NOT GRANTED");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION);
        } else {
            canGetBackgroundLocation();
        }
    }

    protected void canGetBackgroundLocation() {
        // ACCESS_BACKGROUND_LOCATION is a separate permission only from API 29 (Q). On older
        // versions the step is skipped and the chain moves straight to Bluetooth.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "PERMISSION NOT GRANTED");
                // shouldShowRequestPermissionRationale is true after an earlier denial that was
                // not made permanent. In that case the explanation is shown first, and the request
                // is made only from the dialog's OK button.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    ShowAlertDialogOK("", "This app collects location data to enable real-time GPS tracking for fleet management even when the app is closed or not in use.", "OK", new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    REQUEST_CODE_BACKGROUND_LOCATION);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            REQUEST_CODE_BACKGROUND_LOCATION);
                }
            } else {
                scanBluetoothPermission();
            }
        } else {
            scanBluetoothPermission();
        }
    }

    public void scanBluetoothPermission() {
        // BLUETOOTH_SCAN is a runtime permission only from API 31. Below that nothing is
        // requested, and the chain ends.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            // This is the last step, so when the permission is already granted nothing further
            // runs.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "PERMISSION NOT GRANTED");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.BLUETOOTH_SCAN)) {
                    ShowAlertDialogOK("", getString(R.string.access_bluetooth_permission_message), "OK", new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                                    new String[]{Manifest.permission.BLUETOOTH_SCAN},
                                    REQUEST_CODE_SCAN_BLUETOOTH);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.BLUETOOTH_SCAN},
                            REQUEST_CODE_SCAN_BLUETOOTH);
                }
            }
        }
    }

    public void checkDrawOverAppPermission() {
        // The overlay permission cannot be requested with a permission dialog, so the user is sent
        // to the system settings page for this package.
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // The returned ActivityResult is not inspected; the permission is read again instead.
            // Retry calls this method again, which reopens the settings page, and Close finishes
            // the activity.
            activityLauncher.launch(intent, result -> {
                if (!Settings.canDrawOverlays(BasePermissionsActivity.this)) {
                    ShowAlertDialogCustom("", getString(R.string.access_draw_on_app_message), "Close", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, "Retry", new Runnable() {
                        @Override
                        public void run() {
                            checkDrawOverAppPermission();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each branch below compares requestCode with one constant. Results with any other code
        // get only the superclass call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Notification Permission
        if (requestCode == REQUEST_CODE_NOTIFICATION) {
            // An empty grantResults, which the platform returns when the request is interrupted,
            // counts as a denial here.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canGetLocation();
            } else {
                // ShowAlertDialogCustom puts its first text and runnable on the positive button,
                // so Close is positive and Retry is negative. Retry asks again under the same
                // code, so this branch runs once more with the new answer.
                ShowAlertDialogCustom("", getString(R.string.access_notification_message), "Close", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, "Retry", new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                REQUEST_CODE_NOTIFICATION);
                    }
                });
            }
        }

        // GPS Permission
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canGetBackgroundLocation();
            } else {
                ShowAlertDialogCustom("", getString(R.string.access_location_message), "Close", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, "Retry", new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION);
                    }
                });
            }
        }

        // Background Permission
        if (requestCode == REQUEST_CODE_BACKGROUND_LOCATION) {
            boolean allGranted = true;
            // If the arrays come back empty, the loop never runs, allGranted stays true, and the
            // chain moves on to Bluetooth.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ShowAlertDialogCustom("", getString(R.string.access_background_location_message), "Close", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, "Retry", new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    REQUEST_CODE_BACKGROUND_LOCATION);
                        }
                    });
                    // Cleared so the chain stops at the dialog. Only a later grant, reached
                    // through Retry, gets to scanBluetoothPermission.
                    allGranted = false;
                    // Stops after the first denied entry so only one dialog is shown.
                    break;
                }
            }
            if (allGranted) {
                scanBluetoothPermission();
            }
        }

        // Bluetooth Permission
        if (requestCode == REQUEST_CODE_SCAN_BLUETOOTH) {
            // Bluetooth is the last step, so a full grant needs no follow-up and only a denial
            // does anything.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ShowAlertDialogCustom("", getString(R.string.access_bluetooth_permission_message), "Close", () -> finish(), "Retry", () -> ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_SCAN},
                            REQUEST_CODE_SCAN_BLUETOOTH));
                    break;
                }
            }
        }

        // External Storage Permission
        if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE) {
            // A grant needs no further step. A denial or an empty result offers Close, or a retry
            // of WRITE_EXTERNAL_STORAGE under the same code.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Can Access
            } else {
                ShowAlertDialogCustom("", getString(R.string.access_external_storage), "Close", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, "Retry", new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(BasePermissionsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_EXTERNAL_STORAGE);
                    }
                });
            }
        }
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps cannot dismiss it and the
     * user must choose a button.
     */
    public void ShowAlertDialogCustom(String title, String msg, String okText, final Runnable okListener, String cancelText, final Runnable cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BasePermissionsActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false);

        // A null okListener leaves out the positive button, so only the negative one remains.
        if (okListener != null) {
            dialogBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    okListener.run();
                }
            });
        }

        // The negative button is always added. Its label falls back to the cancel string resource
        // when Utils.isNullOrEmpty accepts cancelText. With a null cancelListener the button only
        // closes the dialog.
        dialogBuilder.setNegativeButton(Utils.isNullOrEmpty(cancelText) ? getString(R.string.cancel) : cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) cancelListener.run();
            }
        });

        AlertDialog dialog = dialogBuilder.create();

        dialog.show();
    }

    /**
     * Single-button variant used for rationale messages. Because the dialog is not cancelable, it
     * closes only through the positive button, and that button exists only when okListener is
     * non-null.
     */
    public void ShowAlertDialogOK(String title, String msg, String okText, final Runnable okListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BasePermissionsActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false);

        if (okListener != null) {
            dialogBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    okListener.run();
                }
            });
        }
        AlertDialog dialog = dialogBuilder.create();

        dialog.show();
    }
}
