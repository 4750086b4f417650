package com.drateto.loginflow;

/** The setting-file step of the login flow; testMode asks the test versions of the files. */
public final class GetFilesData {

    public static volatile boolean testMode;

    private GetFilesData() {
    }
}
