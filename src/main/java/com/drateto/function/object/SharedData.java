package com.drateto.function.object;

import android.os.Bundle;

/** Values the TV pages share: the names of the custom groups by group id ("1".."5"). */
public final class SharedData {

    private SharedData() {
    }

    public static final Bundle customGroupNames = new Bundle();
}
