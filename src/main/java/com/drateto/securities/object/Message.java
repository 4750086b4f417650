package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.function.ResourceIds;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The trade messages by key: the texts shipped in res/raw/acc_message (one "KEY=text" per line)
 * and those the trade server sends after login. One shared instance, carried along with ACCInfo
 * when that is saved to a Bundle or a Parcel.
 */
public class Message implements Parcelable {

    private static Message instance;

    private final Hashtable<String, String> messages = new Hashtable<>();

    public static synchronized Message getInstance() {
        if (instance == null) {
            instance = new Message();
        }
        return instance;
    }

    /** Drops the shared instance; the next getInstance starts empty. */
    public static synchronized void release() {
        instance = null;
    }

    /** Makes a saved copy the shared instance; anything that is not a Message is ignored. */
    public static synchronized void restore(Parcelable saved) {
        if (saved instanceof Message) {
            instance = (Message) saved;
        }
    }

    public static void restoreFromParcelable(Parcelable saved) {
        restore(saved);
    }

    public static void restoreInstance(Parcelable saved) {
        restore(saved);
    }

    public Message() {
    }

    protected Message(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String text = in.readString();
            if (key != null && text != null) {
                messages.put(key, text);
            }
        }
    }

    /**
     * Reads the shipped texts from res/raw/acc_message: "KEY=text" lines, blank lines and lines
     * starting with '#' skipped, "\n" in a text standing for a line break.
     */
    public void load(Context context) {
        try (InputStream in = context.getResources().openRawResource(ResourceIds.acc_message)) {
            putLines(readAll(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buf = new char[2048];
        int n;
        while ((n = reader.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    private void putLines(String text) {
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            int eq = trimmed.indexOf('=');
            if (trimmed.isEmpty() || trimmed.startsWith("#") || eq <= 0) {
                continue;
            }
            messages.put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim().replace("\\n", "\n"));
        }
    }

    /**
     * Takes the messages the trade server sent: a JSON object of key and text, or "KEY=text"
     * lines. Existing keys are replaced.
     */
    public void dispatchMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String trimmed = msg.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    messages.put(key, json.optString(key));
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        putLines(trimmed);
    }

    public void putMessage(String key, String msg) {
        if (key != null && msg != null) {
            messages.put(key, msg);
        }
    }

    /** The text for key, or "" when there is none. */
    public String getMessage(String key) {
        return getMessage(key, "");
    }

    public String getMessage(String key, String defaultText) {
        String text = key == null ? null : messages.get(key);
        return text != null ? text : defaultText;
    }

    /** Like getMessage, but an empty stored text also gives defaultText. */
    public String getMessageText(String key, String defaultText) {
        String text = getMessage(key, null);
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    /**
     * The text with its placeholders filled: "{0}" and "{1}", or the first two "%s" in order.
     * A missing key gives "".
     */
    public String getMessageWithArgs(String key, String arg1, String arg2) {
        String text = getMessage(key);
        String[] args = {arg1 == null ? "" : arg1, arg2 == null ? "" : arg2};
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            if (text.contains(mark)) {
                text = text.replace(mark, args[i]);
            } else {
                int at = text.indexOf("%s");
                if (at >= 0) {
                    text = text.substring(0, at) + args[i] + text.substring(at + 2);
                }
            }
        }
        return text;
    }

    public boolean contains(String key) {
        return key != null && messages.containsKey(key);
    }

    public void clear() {
        messages.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messages.size());
        for (Map.Entry<String, String> e : messages.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** The text for key, or defaultText when there is none (same as getMessage(key, defaultText)). */
    public String getMessageOrDefault(String key, String defaultText) {
        return getMessage(key, defaultText);
    }
}
