package app.core.init;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;

/**
 * Start-up work of the main activity that needs it as a Context: the device facts, the app's
 * version and the time the app started (sent with every trade login).
 */
public final class AppInit {

    private AppInit() {
    }

    public static void register(Activity activity) {
        DeviceInfo.init(activity);
        GlobalConfig.startTime = System.currentTimeMillis();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            GlobalConfig.setVersionCode((int) info.getLongVersionCode());
            GlobalConfig.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
