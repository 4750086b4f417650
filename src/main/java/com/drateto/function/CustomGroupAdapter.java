package com.drateto.function;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound of a custom group's price changes: the list hands it copies of its rows (setItems)
 * and every pushed row (updateItem); once started it sounds a short tone when a row's price
 * differs from the copy it holds, unless a phone call is on (inCall).
 */
public class CustomGroupAdapter {

    /** A call is on: no tone sounds. */
    public Boolean inCall = Boolean.FALSE;

    private final Activity activity;
    private final List<STKItem> items = new ArrayList<STKItem>();
    private boolean started;
    private ToneGenerator tone;

    public CustomGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The rows to watch (copies); null forgets them. */
    public synchronized void setItems(List<STKItem> rows) {
        items.clear();
        if (rows != null) {
            items.addAll(rows);
        }
    }

    /** A row changed: a tone sounds when its price moved, and the copy takes the new row. */
    public synchronized void updateItem(int index, STKItem row) {
        if (row == null || index < 0 || index >= items.size()) {
            return;
        }
        STKItem old = items.get(index);
        boolean moved = old != null && row.deal != null && !row.deal.equals(old.deal);
        items.set(index, row);
        if (moved && started && !Boolean.TRUE.equals(inCall)) {
            playTone();
        }
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stopSound() {
        if (tone != null) {
            tone.stopTone();
        }
    }

    /** Stops and frees the tone. */
    public synchronized void release() {
        started = false;
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    public synchronized int getItemCount() {
        return items.size();
    }

    private void playTone() {
        try {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            // no audio output on this device: the change is shown without sound
            tone = null;
        }
    }

    /** updateItem under the viewpager list's name (row index's alarm item changed). */
    public void notifyAlarm(int index, STKItem row) {
        updateItem(index, row);
    }

    /** stopSound under the viewpager list's name. */
    public void stop() {
        stopSound();
    }
}
