package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * The subscription alerts the server holds for the user: one group per stock (groups; the same
 * lists as alertGroups), whether alerts are on at all, and the server's code ("200" done) and
 * message.
 */
public class AlertData {
    public String code = "";
    public String message = "";
    public boolean enabled;
    public int count;
    public ArrayList<ArrayList<AlertItem>> groups = new ArrayList<ArrayList<AlertItem>>();
    public ArrayList<ArrayList<AlertItem>> alertGroups = groups;
}
