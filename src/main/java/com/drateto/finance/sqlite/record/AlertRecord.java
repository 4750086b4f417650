package com.drateto.finance.sqlite.record;

/**
 * One entry of the alert history: an alert the user set or one that was triggered, with the item,
 * the condition text and when.
 */
public class AlertRecord {

    private String id;
    private String time;
    private String appCode;
    private String userId;
    private String condition;
    private String itemName;
    private String itemCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Milliseconds since 1970, as text. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /** "name(code)". */
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
