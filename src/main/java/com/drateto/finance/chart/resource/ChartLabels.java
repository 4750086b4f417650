/*
 * Holds the chart pages' fixed texts as key-to-text pairs and hands them out as one lazily built
 * Properties table. The context passed in is never read, so a caller may pass null.
 */
package com.drateto.finance.chart.resource;

import android.content.Context;

import java.util.Properties;

/**
 * The texts of the chart pages (menus, data bar, frequencies, messages) by key. A page may ask for
 * them before it has a context; they do not depend on it.
 */
public final class ChartLabels {

    /**
     * Each row is {key, text}. A key repeated further down would overwrite the earlier text when
     * the table is built.
     */
    private static final String[][] LABELS = {
            {"SETTING", "設定"},
            {"FIND_PRICE", "查價"},
            {"LABEL_TIME", "時間"},
            {"LABEL_OPEN", "開"},
            {"LABEL_HI", "高"},
            {"LABEL_LOW", "低"},
            {"LABEL_CLOSE", "收"},
            {"LABEL_VOLUME", "量"},
            {"TIME_MINUTE", "1分"},
            {"TIME_FIVE_MINUTE", "5分"},
            {"TIME_QUARTER", "15分"},
            {"TIME_HALF_HOUR", "30分"},
            {"TIME_HOUR", "60分"},
            {"TIME_DAY", "日"},
            {"TIME_WEEK", "週"},
            {"TIME_MONTH", "月"},
            {"TIME_DAY_COMPOSITE", "日線"},
            {"TIME_WEEK_COMPOSITE", "週線"},
            {"TIME_MONTH_COMPOSITE", "月線"},
            {"TIME_REVERT_DAY", "還原日"},
            {"TIME_REVERT_WEEK", "還原週"},
            {"TIME_REVERT_MONTH", "還原月"},
            {"TIME_CYCLE", "週期"},
            {"COMMON", "常用"},
            {"ALL", "全部"},
            {"PRICE_AND_VOLUME", "價量"},
            {"BARGAINING_CHIP", "籌碼"},
            {"FINANCE", "財務"},
            {"MAIN_TYPE", "主圖類型"},
            {"MAIN_DIAGRAM_INDEX", "主圖指標"},
            {"SUB_DIAGRAM_INDEX", "副圖指標"},
            {"PARAMETER", "參數"},
            {"CONFIRM", "確定"},
            {"CANCEL", "取消"},
            {"DEFAULT", "預設值"},
            {"MAXIMIZE", "放大"},
            {"MINIMIZE", "縮小"},
            {"RESTORE", "還原"},
            {"SUB_COUNT", "副圖數量"},
            {"SHOW_FULL_CHART", "顯示全覽圖"},
            {"REFRESH_INTERVAL", "更新頻率"},
            {"SECOND", "秒"},
            {"NO_REFRESH", "不更新"},
            {"GET_DATA_ERROR", "資料取得失敗"},
            {"WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時"},
            {"ERROR_PUBLISH_TIMEOUT", "資料要求逾時"},
    };

    /**
     * Built on the first load and returned to every later caller.
     */
    private static Properties labels;

    private ChartLabels() {
    }

    /** The labels (one shared table; context may be null). */
    public static synchronized Properties load(Context context) {
        // The check and the build run under the class lock, so concurrent first calls build the
        // table only once. The field is assigned only after the table is fully filled.
        if (labels == null) {
            Properties p = new Properties();
            for (String[] kv : LABELS) {
                p.setProperty(kv[0], kv[1]);
            }
            labels = p;
        }
        // The same instance goes to every caller, so a property one caller changes is seen by all
        // later ones.
        return labels;
    }
}
