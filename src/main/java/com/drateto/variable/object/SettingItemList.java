package com.drateto.variable.object;

import android.content.Context;

import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalog of the system settings' rows. Each code has a fixed position, which the settings
 * pages use in their view tags and hint messages (e.g. 0 the service phone, 3 offline push,
 * 7 screen mode, 8 charge); a code outside the catalog gets the next free position the first time
 * it is asked for. A row's defaults come from the configuration: "SETTING_DEFAULT_<code>" ("Y"/"N"
 * for switches, the text for the others; the service phone also falls back to "SERVICE_TEL").
 */
public class SettingItemList {

    private static final String[] CATALOG = {
            "CSTel", "OrderTel", "SaleTel", "OfflinePushSetting", "OfflinePushDescription",
            "PushMessageSetting", "AutoLogout", "Screen", "Charge", "ShowMode",
            "FinanceInOut", "FinanceKBar", "MobileAuthorize", "FlashingItemNameSetting", "CSCenter",
            "CertificationNoticeMessage", "StockDescriptionTagSetting", "WatchTradeAccount", "DownloadCustomFonts", "FBSChangeTheme",
            "OrderSetup", "DownloadSystem", "Phone", "FinanceListColumn", "InvestUnrealizeColumn",
            "InvestRealizeColumn", "PATENT", "SYSTEM_VERSION", "ShowModeOld", "CommunityShare",
            "CloudListSetting", "LoginHtml", "PrivacyPolicy", "FingerTouchAccount", "VARMODE",
            "WEARSUPPORTCHECK", "ScreenshotSetting", "AppExcuteSetting"
    };

    private final List<String> codes = new ArrayList<String>(Arrays.asList(CATALOG));

    /** The position of the code, added at the end when it is not in the catalog yet. */
    public int indexOf(String code) {
        int i = codes.indexOf(code);
        if (i < 0) {
            codes.add(code);
            i = codes.size() - 1;
        }
        return i;
    }

    /** The code at a position, or null past the end. */
    public String getCode(int position) {
        return position >= 0 && position < codes.size() ? codes.get(position) : null;
    }

    public int size() {
        return codes.size();
    }

    /** The switch's state when the user has not set it: "SETTING_DEFAULT_<code>" is "Y"/"true". */
    public boolean getDefaultSwitch(int position, Context context) {
        String code = getCode(position);
        if (code == null) {
            return false;
        }
        String value = PropertyLoader.loadConfig(context).getProperty("SETTING_DEFAULT_" + code, "N").trim();
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
    }

    /** The row's text when the user has not set one (the service phone: "SERVICE_TEL"). */
    public String getDefaultText(int position, Context context) {
        String code = getCode(position);
        if (code == null) {
            return "";
        }
        java.util.Properties config = PropertyLoader.loadConfig(context);
        String value = config.getProperty("SETTING_DEFAULT_" + code);
        if (value == null && position == 0) {
            value = config.getProperty("SERVICE_TEL", "");
        }
        return value == null ? "" : value;
    }

    /** Same as indexOf. */
    public int getIndex(String code) {
        return indexOf(code);
    }

    /** Same as getDefaultText. */
    public String getValue(int position, Context context) {
        return getDefaultText(position, context);
    }

    /** Same as getDefaultSwitch. */
    public boolean isChecked(int position, Context context) {
        return getDefaultSwitch(position, context);
    }
}
