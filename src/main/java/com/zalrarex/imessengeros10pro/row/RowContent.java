/*
 * Serializable holder for one message row: id, body, date, a mySms flag, a send state, a margin
 * layout value and a dateChange flag. Only sendState and marginLayout have setters; the rest are
 * fixed once built.
 */
package com.zalrarex.imessengeros10pro.row;

import java.io.Serializable;

public class RowContent implements Serializable {
    private int id;
    private String body;
    private long date;
    private int sendState;
    private boolean mySms;
    private int marginLayout;
    private boolean dateChange;

    /**
     * The constructor takes mySms before sendState, the reverse of the field order, so two
     * adjacent arguments of different types must not be swapped.
     */
    public RowContent(int id, String body, long date, boolean mySms, int sendState, int marginLayout, boolean dateChange) {
        this.id = id;
        this.body = body;
        this.date = date;
        this.sendState = sendState;
        this.mySms = mySms;
        this.marginLayout = marginLayout;
        this.dateChange = dateChange;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public boolean isMySms() {
        return mySms;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getMarginLayout() {
        return marginLayout;
    }

    public void setMarginLayout(int marginLayout) {
        this.marginLayout = marginLayout;
    }

    public boolean isDateChange() {
        return dateChange;
    }
}
