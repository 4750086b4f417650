package com.drateto.securities.object;

/**
 * Run-time switches of the trade library, shared by every screen. initialized turns true once the
 * Application has finished its start-up.
 */
public class Properties {

    private static Properties instance;

    /** True once DratetoApplication.onCreate has run to its end. */
    public boolean initialized = false;

    /** Whether an 0x19 reply asks for a new login (ACCInfo.setSmFlag). */
    public boolean smFlag = false;

    public static synchronized Properties getInstance() {
        if (instance == null) {
            instance = new Properties();
        }
        return instance;
    }
}
