// Stand-in for XXPermissions (com.hjq.permissions, not served by the Maven registry). Asks Android
// for the permissions not granted yet, through the Activity's result registry, and reports what
// the user granted and refused.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions
{
    private static final AtomicInteger sNextKey = new AtomicInteger();
    private static boolean sScopedStorage;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private ActivityResultLauncher<String[]> mLauncher;

    private XXPermissions(Activity activity)
    {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity)
    {
        return new XXPermissions(activity);
    }

    /**
     * Whether the app keeps to scoped storage: then, from Android 10 on, the storage permissions
     * are not needed for its own files and count as granted.
     */
    public static void setScopedStorage(boolean scopedStorage)
    {
        sScopedStorage = scopedStorage;
    }

    /** Opens the system page of the app's details, where its permissions can be granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions)
    {
        // The permissions list is ignored, so this stub always opens the app details page.
        // XXPermissions instead uses the list to choose which settings page to open.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public XXPermissions permission(String permission)
    {
        if (!mPermissions.contains(permission))
        {
            mPermissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[] permissions)
    {
        for (String permission : permissions)
        {
            permission(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback)
    {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions)
        {
            if (!isGranted(permission))
            {
                missing.add(permission);
            }
        }
        if (missing.isEmpty())
        {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        // Only a ComponentActivity works here, because any other Activity fails the cast.
        // XXPermissions requests through a fragment of its own, so it also works with a plain
        // Activity.
        mLauncher = ((ComponentActivity) mActivity).getActivityResultRegistry().register(
                "XXPermissions#" + sNextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    mLauncher.unregister();
                    onResult(result, callback);
                });
        mLauncher.launch(missing.toArray(new String[0]));
    }

    private boolean isGranted(String permission)
    {
        if (sScopedStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (Permission.READ_EXTERNAL_STORAGE.equals(permission) || Permission.WRITE_EXTERNAL_STORAGE.equals(permission)))
        {
            return true;
        }
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void onResult(Map<String, Boolean> result, OnPermissionCallback callback)
    {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions)
        {
            if (isGranted(permission) || Boolean.TRUE.equals(result.get(permission)))
            {
                granted.add(permission);
            }
            else
            {
                denied.add(permission);
                // Refused with no rationale to show: the system will not ask again.
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            }
        }
        if (!granted.isEmpty())
        {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty())
        {
            callback.onDenied(denied, never);
        }
    }
}
