package com.drateto.function.techdiagram;

import com.drateto.variable.object.GlobalConfig;

/**
 * Names of the technical diagram's saved settings: the frequency and indicator parameters are kept
 * per build style of the app ("B" and its build number).
 */
public final class TechParams {

    private TechParams() {
    }

    public static String getSuffix() {
        return "B" + GlobalConfig.buildNumber;
    }
}
