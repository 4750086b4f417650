package app.core.init;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;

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
        GlobalConfig.START_TIME = GlobalConfig.startTime;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            GlobalConfig.setVersionCode((int) info.getLongVersionCode());
            GlobalConfig.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The show modes this build offers (SHOW_MODE_LIST of the configuration, e.g. "0,1,2,3"):
        // the ShowMode page's tabs, the settings pages' mode rows and the first sign-in's default
        // mode read them, as indexes or as showModeList. At least one entry (the standard mode 0).
        String[] modes = PropertyLoader.getConfigProperties(activity).getProperty("SHOW_MODE_LIST", "0").split(",");
        int[] list = new int[modes.length];
        for (int i = 0; i < modes.length; i++) {
            list[i] = Integer.parseInt(modes[i].trim());
        }
        GlobalConfig.indexes = list;
        GlobalConfig.showModeList = list;
        // The app starts in the show mode chosen last (the "ShowMode" preference the mode pages write).
        com.drateto.finance.sqlite.util.PreferenceStore pref = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
        pref.open();
        if (pref.contains("ShowMode")) {
            GlobalConfig.buildNumber = GlobalConfig.showMode = pref.getInt("ShowMode", 0);
        }
        followBuildNumber();
    }

    /**
     * The copies of GlobalConfig.buildNumber that pages read (AppInfo's, CommonInfo's looks) take its
     * value: at start and when the show mode changes.
     */
    public static void followBuildNumber() {
        com.drateto.variable.object.AppInfo.buildNumber = GlobalConfig.buildNumber;
        com.drateto.variable.object.CommonInfo.uiStyle = com.drateto.variable.object.CommonInfo.layoutStyle = GlobalConfig.buildNumber;
    }
}
