package com.drateto.function.object;

/**
 * The alert condition the user picked on the condition page, for the alert page to take over when
 * it shows again: its code, name, input type ("TimePick" or a number input), whether it takes a
 * value, and the value's unit. The alert page clears it once applied.
 */
public final class SelectedCondition {

    public static String code;
    public static String name;
    public static String type;
    public static boolean showValue;
    public static String unit;

    private SelectedCondition() {
    }
}
