/*
 * Constants that copy string resource ids from R.string under the same names, so callers can use
 * them through this class. Dash, Square, Circle, BtnPageDown, BtnPageUp, menu_header_next and
 * menu_header_pre also appear in StringRes with the same R.string values.
 */
package com.drateto.function;

/** R.string under another name. */
public final class StringIds {
    public static final int part_stock = R.string.part_stock;
    public static final int Dash = R.string.Dash;
    public static final int Square = R.string.Square;
    public static final int Circle = R.string.Circle;
    public static final int BtnZoomDown = R.string.BtnZoomDown;
    public static final int BtnZoomUp = R.string.BtnZoomUp;
    public static final int menu_header_pre = R.string.menu_header_pre;
    public static final int menu_header_next = R.string.menu_header_next;
    public static final int app_name = R.string.app_name;
    public static final int BtnPageDown = R.string.BtnPageDown;
    public static final int BtnPageUp = R.string.BtnPageUp;

    public static final int fo_rule_msg_content = R.string.fo_rule_msg_content;
    public static final int fo_rule_msg_title = R.string.fo_rule_msg_title;
    public static final int fo_rule_secname = R.string.fo_rule_secname;
    /**
     * The private constructor blocks instances; where it sits among the fields does not matter,
     * because each field only copies its R.string value.
     */
    private StringIds() {
    }
    public static final int TriangleDown = R.string.TriangleDown;
    public static final int TriangleUp = R.string.TriangleUp;
    public static final int menu_header_next_h = R.string.menu_header_next_h;
    public static final int menu_header_pre_h = R.string.menu_header_pre_h;
    public static final int isOnline = R.string.isOnline;
    public static final int enableHttpGetFileDebugMode = R.string.enableHttpGetFileDebugMode;
}
