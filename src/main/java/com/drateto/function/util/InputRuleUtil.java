package com.drateto.function.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Checks typed keywords against the configuration's input rules. A rule pair is KEY_IN_RULEn (a
 * switch "Y"/"N", or a pattern every typed character must match) and INPUT_RULEn (a pattern the
 * whole keyword must match). A missing rule accepts everything.
 */
public final class InputRuleUtil {

    private InputRuleUtil() {
    }

    public static boolean isValid(String input, String keyInRule, String inputRule) {
        if (input == null) {
            return false;
        }
        if (keyInRule != null && keyInRule.trim().equalsIgnoreCase("N") && (inputRule == null || inputRule.trim().length() == 0)) {
            return true;
        }
        try {
            if (keyInRule != null && keyInRule.trim().length() > 0 && !keyInRule.trim().equalsIgnoreCase("Y") && !keyInRule.trim().equalsIgnoreCase("N")) {
                Pattern each = Pattern.compile(keyInRule.trim());
                for (int i = 0; i < input.length(); i++) {
                    if (!each.matcher(String.valueOf(input.charAt(i))).matches()) {
                        return false;
                    }
                }
            }
            if (inputRule != null && inputRule.trim().length() > 0) {
                return Pattern.compile(inputRule.trim()).matcher(input).matches();
            }
        } catch (PatternSyntaxException e) {
            throw new IllegalArgumentException("Bad input rule in configuration: " + e.getPattern(), e);
        }
        return true;
    }

    /** Same as isValid. */
    public static boolean matches(String input, String keyInRule, String inputRule) {
        return isValid(input, keyInRule, inputRule);
    }

    /** Same as isValid. */
    public static boolean isValidInput(String input, String keyInRule, String inputRule) {
        return isValid(input, keyInRule, inputRule);
    }

    /**
     * The input with every character the key-in rule refuses taken out (a "Y"/"N" or missing
     * rule keeps all), cut to the longest leading part the input rule still accepts as typed so
     * far. Null gives "".
     */
    public static String format(String input, String keyInRule, String inputRule) {
        if (input == null) {
            return "";
        }
        StringBuilder kept = new StringBuilder();
        String rule = keyInRule == null ? "" : keyInRule.trim();
        boolean perChar = rule.length() > 0 && !rule.equalsIgnoreCase("Y") && !rule.equalsIgnoreCase("N");
        Pattern each = perChar ? Pattern.compile(rule) : null;
        for (int i = 0; i < input.length(); i++) {
            String c = String.valueOf(input.charAt(i));
            if (each == null || each.matcher(c).matches()) {
                kept.append(c);
            }
        }
        if (inputRule != null && inputRule.trim().length() > 0) {
            java.util.regex.Matcher m = Pattern.compile(inputRule.trim()).matcher(kept);
            while (kept.length() > 0 && !m.reset(kept).matches() && !m.hitEnd()) {
                kept.setLength(kept.length() - 1);
            }
        }
        lastResult = kept.toString();
        return lastResult;
    }

    /** The text format() gave last, until reset(). */
    private static String lastResult = "";

    public static String getLastResult() {
        return lastResult;
    }

    /** Forgets the last formatted text (when the field is emptied or the page goes away). */
    public static void reset() {
        lastResult = "";
    }

    /** Same as reset. */
    public static void clear() {
        reset();
    }

    /** Same as isValid. */
    public static boolean matchesRule(String input, String keyInRule, String inputRule) {
        return isValid(input, keyInRule, inputRule);
    }
}
