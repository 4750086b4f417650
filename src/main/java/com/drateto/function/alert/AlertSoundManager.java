package com.drateto.function.alert;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The sound of a custom list's price alerts: while started, an item handed in (updateItem) whose
 * alert fired (STKItem.alertTriggered) sounds a short tone, at most once per price it reached.
 */
public class AlertSoundManager {

    private static final String TAG = "AlertSoundManager";

    private final Activity activity;
    private final ArrayList<STKItem> items = new ArrayList<STKItem>();
    /** The price each row last sounded at (by row index). */
    private final ArrayList<String> soundedAt = new ArrayList<String>();
    private boolean running;
    private ToneGenerator tone;

    public AlertSoundManager(Activity activity) {
        this.activity = activity;
    }

    /** The list's items with alerts, by row (null empties it). */
    public synchronized void setItems(ArrayList<STKItem> list) {
        items.clear();
        soundedAt.clear();
        if (list != null) {
            items.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                soundedAt.add(null);
            }
        }
    }

    public synchronized void start() {
        running = true;
    }

    /** No more sounds until started again; the tone is released. */
    public synchronized void stop() {
        running = false;
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Row index's item changed: it sounds when started and its alert fired at a new price. */
    public synchronized void updateItem(int index, STKItem item) {
        if (item == null || index < 0) {
            return;
        }
        while (items.size() <= index) {
            items.add(null);
            soundedAt.add(null);
        }
        items.set(index, item);
        if (!running || !item.alertTriggered) {
            return;
        }
        String price = item.deal == null ? "" : item.deal;
        if (price.equals(soundedAt.get(index))) {
            return;
        }
        soundedAt.set(index, price);
        play();
    }

    private void play() {
        try {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        } catch (RuntimeException e) {
            // no audio device for the tone (e.g. while another app holds it)
            Log.w(TAG, "alert tone not played", e);
        }
    }
}
