package com.drateto.loginflow;

/**
 * One report of the login flow (FlowManager): a state (660xx) or a step that needs the app
 * (680xx); for the file steps (flows 1, 3, 5) the download progress, the file index (-1 none) and
 * the number of files.
 */
public class LoginEvent {

    private final int type;
    private final int progress;
    private final int current;
    private final int max;

    public LoginEvent(int type) {
        this(type, 0, -1, 0);
    }

    public LoginEvent(int type, int progress, int current, int max) {
        this.type = type;
        this.progress = progress;
        this.current = current;
        this.max = max;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrent() {
        return current;
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        return "LoginEvent(" + type + ")";
    }
}
