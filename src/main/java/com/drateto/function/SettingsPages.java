package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.PropertyLoader;

import java.util.Properties;

/**
 * Page factories of the settings pages that read their function id and title from the config
 * ("functionID", "functionName"), as the system settings pass them: opened by their event alone
 * (a menu item or the start command), they get the event's name as function id and the setting's
 * title from the configuration's APP_SET_Code / APP_SET_Name (else the display text of that name).
 */
public final class SettingsPages {

    private static final String TAG = "SettingsPages";

    private SettingsPages() {
    }

    /** Adds the settings pages that need a function id to FinanceGroupAdapter's table. */
    public static void register() {
        page(EnumSet.EventType.OFFLINE_PUSH_SETTING, "OfflinePushSetting", "OfflinePushSettingFragment");
        page(EnumSet.EventType.PUSH_MESSAGE_SETTING, "PushMessageSetting", "PushMessageSettingFragment");
        page(EnumSet.EventType.CHARGE, "Charge", "ChargeSettingFragment");
    }

    private static void page(final EnumSet.EventType type, final String functionId, final String className) {
        FinanceGroupAdapter.register(type, new FinanceGroupAdapter.PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                if (type == EnumSet.EventType.CHARGE && config != null && !config.getBoolean("Back", true)) {
                    // the agreements' 同意 send Charge with Back false, as the root page: the start-up charge choice
                    return FinanceGroupAdapter.newPage("com.drateto.function.ChargeFragment");
                }
                if (config != null) {
                    if (config.getString("functionID") == null) {
                        config.putString("functionID", functionId);
                    }
                    if (config.getString("functionName") == null) {
                        config.putString("functionName", titleOf(activity, functionId));
                    }
                }
                try {
                    return (Fragment) Class.forName("com.drateto.function." + className).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "page not in build: " + className);
                    return null;
                }
            }
        });
    }

    /** The title of a setting: its APP_SET_Name entry, else the display text under its code. */
    static String titleOf(Activity activity, String code) {
        Properties cfg = PropertyLoader.loadConfig(activity);
        String[] codes = cfg.getProperty("APP_SET_Code", "").split(",");
        String[] names = cfg.getProperty("APP_SET_Name", "").split(",");
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (codes[i].trim().equals(code)) {
                return names[i].trim();
            }
        }
        return PropertyLoader.loadMessages(activity).getProperty(code, code);
    }
}
