package com.drateto.finance.sqlite.model;

/**
 * A note of the notebook as the database keeps it: whose it is (user and product, i.e. the
 * account and its server), the stock it is about, its text and when it was written.
 */
public class NoteEntry {

    protected long id = -1;
    protected String userId = "";
    protected String productId = "";
    protected String stockCode = "";
    protected String content = "";
    /** Milliseconds since the epoch, as text. */
    protected String timestamp = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId == null ? "" : productId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode == null ? "" : stockCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp == null ? "" : timestamp;
    }
}
