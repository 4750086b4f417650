package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.model.NoteEntry;

/**
 * A note with what the notebook shows of its stock: the stock's name, a line of its data when
 * the note was written (stockData) and the note's own time key (noteTime, "yyyy/MM/dd HH:mm:ss"),
 * by which an edit finds the note again.
 */
public class NoteRecord extends NoteEntry {

    private String stockName = "";
    private String stockData = "";
    private String noteTime = "";

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName == null ? "" : stockName;
    }

    public String getStockData() {
        return stockData;
    }

    public void setStockData(String stockData) {
        this.stockData = stockData == null ? "" : stockData;
    }

    public String getNoteTime() {
        return noteTime;
    }

    public void setNoteTime(String noteTime) {
        this.noteTime = noteTime == null ? "" : noteTime;
    }

    /** Two records are the same note when they have the same id (or, unsaved, code and time). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteRecord)) {
            return false;
        }
        NoteRecord r = (NoteRecord) o;
        if (id >= 0 || r.id >= 0) {
            return id == r.id;
        }
        return stockCode.equals(r.stockCode) && noteTime.equals(r.noteTime);
    }

    @Override
    public int hashCode() {
        return id >= 0 ? (int) (id ^ (id >>> 32)) : (stockCode + noteTime).hashCode();
    }
}
