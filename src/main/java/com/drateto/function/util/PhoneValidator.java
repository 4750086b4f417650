package com.drateto.function.util;

/**
 * Checks a mobile number the user typed for the mobile authorization: a Taiwan mobile number, ten
 * digits starting with "09".
 */
public final class PhoneValidator {

    private PhoneValidator() {
    }

    public static boolean isValid(String number) {
        return number != null && number.matches("09\\d{8}");
    }
}
