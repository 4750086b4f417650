package com.drateto.loginflow;

import android.content.Context;

import com.drateto.variable.utility.PropertyLoader;

/**
 * The login flow's settings for the pages outside it. getLoginConfig() gives the login
 * configuration read from the app's configuration (raw/config).
 */
public final class FlowManager {

    private static FlowManager instance;

    private LoginConfig loginConfig;

    /** The login configuration: the address of the login page ("LOGIN_HTML_URL"; empty for none). */
    public static final class LoginConfig {
        private String loginHtmlUrl = "";

        public String getLoginHtmlUrl() {
            return loginHtmlUrl;
        }

        public void setLoginHtmlUrl(String url) {
            loginHtmlUrl = url == null ? "" : url;
        }
    }

    private FlowManager() {
    }

    public static synchronized FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    /** Reads the login configuration from the app's configuration. */
    public synchronized void load(Context context) {
        LoginConfig config = new LoginConfig();
        config.setLoginHtmlUrl(PropertyLoader.loadConfig(context).getProperty("LOGIN_HTML_URL", ""));
        loginConfig = config;
    }

    /**
     * The login flow the app is in (0 none; 3 is the securities notice page, which a web page
     * leaves by setting 1).
     */
    private int state;

    public synchronized boolean isState(int value) {
        return state == value;
    }

    public synchronized void setState(int value) {
        state = value;
    }

    public synchronized LoginConfig getLoginConfig() {
        if (loginConfig == null) {
            Context context = appContext();
            if (context != null) {
                load(context);
            } else {
                loginConfig = new LoginConfig();
            }
        }
        return loginConfig;
    }

    /**
     * The address of the app's web service ("SERVER_ADDRESS" of the app's configuration) that
     * agreement and login pages put before their paths; requests to it go to the HTTP service
     * (ServerSettings.rewriteUrl).
     */
    public synchronized String getServerAddress() {
        Context context = appContext();
        String address = context == null ? "" : PropertyLoader.loadConfig(context).getProperty("SERVER_ADDRESS", "");
        return address.length() == 0 ? DEFAULT_SERVER_ADDRESS : address;
    }

    private static final String DEFAULT_SERVER_ADDRESS = "https://pda.broker-host.example";

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- the login flow

    private final FlowSettings settings = new FlowSettings();
    private LoginCallback callback;
    private LoginFlow.LoginStateListener statusListener;
    private GetServerBackData serverData;
    /** The flow started (1, 3, 5; 0 none) and the last state sent to it. */
    private int currentFlow;
    private int lastState;
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private final java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();

    public FlowSettings getSettings() {
        return settings;
    }

    public synchronized void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public synchronized void setStatusListener(LoginFlow.LoginStateListener listener) {
        this.statusListener = listener;
    }

    public synchronized GetServerBackData getServerData() {
        return serverData;
    }

    public synchronized int getCurrentState() {
        return currentFlow;
    }

    public synchronized int getLastState() {
        return lastState;
    }

    /** Same as isState: the flow the web pages follow (3 the securities notice page). */
    public boolean isInState(int value) {
        return isState(value);
    }

    /**
     * Starts a flow: 3 the securities notice page (the flow waits until the page is left);
     * others initialize (state 66002) and wait for resume(), which the login page calls once its
     * activity exists.
     */
    public void startFlow(int flow) {
        synchronized (this) {
            currentFlow = flow;
            if (flow == 3) {
                state = 3;
                return;
            }
            lastState = 66002;
        }
        LoginFlow.LogConfig.log("startFlow(" + flow + ")");
        status(new LoginEvent(66002));
    }

    /** Goes on from initialization: the security check of the device (66019). */
    public void resume() {
        synchronized (this) {
            if (lastState != 66002) {
                return;
            }
            lastState = 66019;
        }
        event(new LoginEvent(66019), false);
    }

    /**
     * The answer of the app to a step: 66018 security check passed (wait for the device id),
     * 66003 device id known (ask the server data), 66006 server chosen (security notice),
     * 66007 notice done (connect the quote server), 66009 connected (setting files), 66000 waiting,
     * 66001 the flow ends.
     */
    public void sendState(int value) {
        synchronized (this) {
            lastState = value;
            if (value == 66007 && state == 3) {
                state = 1;
            }
        }
        LoginFlow.LogConfig.log("sendState(" + value + ")");
        switch (value) {
            case 66018:
                event(new LoginEvent(66018), true);
                break;
            case 66003:
                status(new LoginEvent(66004));
                requestServerData();
                break;
            case 66006:
                event(new LoginEvent(68002), false);
                break;
            case 66007:
                status(new LoginEvent(66007));
                event(new LoginEvent(68003), false);
                break;
            case 66009:
                requestFiles();
                break;
            case 66001:
                synchronized (this) {
                    currentFlow = 0;
                }
                status(new LoginEvent(66001));
                break;
            default:
                status(new LoginEvent(value));
                break;
        }
    }

    /** The setting files still to ask in step 66009 (names) and how many the server listed. */
    private final java.util.ArrayDeque<String> files = new java.util.ArrayDeque<>();
    private int fileCount;

    /**
     * Step 66009: the setting files. The server's list ("FILES": "@count", then "version;size;name"
     * lines; a folder's archive has size -1 and is no setting file) is asked, then each file with
     * the version held; a new one (STATUS 1) is saved in the app's files (PropertyLoader.readFile
     * reads it) and its version kept. Then the app goes on (68004).
     */
    private void requestFiles() {
        final LoginCallback target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            filesDone();
            return;
        }
        files.clear();
        target.setFileCallback(new LoginFlow.LoginFileCallback() {
            @Override
            public void onFileReceived(String name, byte status, byte[] version, byte[] data) {
                Context context = appContext();
                if ("FILES".equals(name)) {
                    String[] lines = status == 1 ? new String(data, java.nio.charset.StandardCharsets.UTF_8).split("\r\n") : new String[0];
                    for (int i = 1; i < lines.length; i++) {
                        String[] cols = lines[i].split(";");
                        if (cols.length >= 3 && !cols[1].equals("-1")) {
                            files.add(cols[2]);
                        }
                    }
                    fileCount = files.size();
                } else if (status == 1 && data != null && context != null
                        && PropertyLoader.writeFile(context, name, data)) {
                    versions(context).edit().putString(name, new String(version, java.nio.charset.StandardCharsets.UTF_8)
                            .replace("VERSION=", "")).apply();
                }
                String next = files.poll();
                if (next == null) {
                    target.setFileCallback(null);
                    filesDone();
                } else {
                    int done = fileCount - files.size() - 1;
                    status(new LoginEvent(currentFlowOrOne(), done, done + 1, fileCount));
                    target.sendRequestData(next, context == null ? "" : versions(context).getString(next, ""), "", "");
                }
            }
        });
        status(new LoginEvent(currentFlowOrOne(), 0, -1, 100));
        target.sendRequestData("FILES", "", "", "");
    }

    private static android.content.SharedPreferences versions(Context context) {
        return context.getSharedPreferences("loginflow_files", Context.MODE_PRIVATE);
    }

    private int currentFlowOrOne() {
        int flow = getCurrentState();
        return flow == 0 ? 1 : flow;
    }

    private void filesDone() {
        status(new LoginEvent(currentFlowOrOne(), 100, -1, 100));
        status(new LoginEvent(66016));
        event(new LoginEvent(68004), false);
    }

    /** Asks the server data (GetServerData of the server address) with the flow's settings. */
    private void requestServerData() {
        final LoginCallback target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            return;
        }
        String url = getServerAddress() + "/GetServerData" + buildSessionParams(null);
        target.postRequest(url, false, new LoginFlow.ResultListener() {
            @Override
            public void onSuccess(String code, String body) {
                try {
                    GetServerBackData data = new GetServerBackData(body);
                    synchronized (FlowManager.this) {
                        serverData = data;
                    }
                    event(new LoginEvent(68000), false);
                    event(new LoginEvent(68001), false);
                } catch (org.json.JSONException e) {
                    fail("SERVER_DATA_ERROR", String.valueOf(body));
                }
            }

            @Override
            public void onFailure(String code, String message) {
                fail("SERVER_CONNECT_ERROR" + code, message);
            }
        });
    }

    private void fail(final String code, final String message) {
        core.common.error.ErrorState.setError(code, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LoginCallback target;
                synchronized (FlowManager.this) {
                    target = callback;
                }
                if (target != null) {
                    target.showErrorAndExit(message);
                }
            }
        });
    }

    /**
     * The query of the flow's requests: product, device, IMEI, OS, session and market keys; extra
     * ("k=v&...") is added at the end.
     */
    public String buildSessionParams(String extra) {
        FlowSettings s = settings;
        StringBuilder b = new StringBuilder("?pid=").append(LoginFlow.encodeUrl(s.productId))
                .append("&did=").append(LoginFlow.encodeUrl(s.deviceId))
                .append("&imei=").append(LoginFlow.encodeUrl(s.imei))
                .append("&os=").append(LoginFlow.encodeUrl(s.osName))
                .append("&osv=").append(LoginFlow.encodeUrl(s.osVersion))
                .append("&sk=").append(LoginFlow.encodeUrl(s.sessionKey))
                .append("&mk=").append(LoginFlow.encodeUrl(s.marketKey));
        if (extra != null && extra.length() > 0) {
            b.append('&').append(extra);
        }
        return b.toString();
    }

    /**
     * Hands an authorization made outside the app (the web sign-in of step 68005) to the server;
     * its answer goes on like the server data (66003's answer).
     */
    public void submitAuth(String kind, String response, String extra, String channel) {
        final LoginCallback target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            return;
        }
        String query = "kind=" + LoginFlow.encodeUrl(kind) + "&auth=" + LoginFlow.encodeUrl(response)
                + "&ch=" + LoginFlow.encodeUrl(channel) + (extra == null ? "" : "&" + extra);
        String url = getServerAddress() + "/GetServerData" + buildSessionParams(query);
        target.postRequest(url, true, new LoginFlow.ResultListener() {
            @Override
            public void onSuccess(String code, String body) {
                try {
                    GetServerBackData data = new GetServerBackData(body);
                    synchronized (FlowManager.this) {
                        serverData = data;
                    }
                    event(new LoginEvent(68000), false);
                    event(new LoginEvent(68001), false);
                } catch (org.json.JSONException e) {
                    fail("SERVER_DATA_ERROR", String.valueOf(body));
                }
            }

            @Override
            public void onFailure(String code, String message) {
                fail("SERVER_CONNECT_ERROR" + code, message);
            }
        });
    }

    private void status(final LoginEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LoginFlow.LoginStateListener target;
                synchronized (FlowManager.this) {
                    target = statusListener;
                }
                if (target != null) {
                    target.onStatusChanged(event);
                }
            }
        });
    }

    /** A step for the app; steps that may wait (66018) run off the main thread. */
    private void event(final LoginEvent event, boolean mayBlock) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LoginCallback target;
                synchronized (FlowManager.this) {
                    target = callback;
                }
                if (target != null) {
                    target.onLoginEvent(event);
                }
            }
        };
        if (mayBlock) {
            worker.execute(run);
        } else {
            mainHandler.post(run);
        }
    }
}
