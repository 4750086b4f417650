package com.drateto.loginflow;

/** Loads the files the login flow downloaded; testMode reads the test versions. */
public final class FileLoader {

    public static volatile boolean testMode;

    private FileLoader() {
    }
}
