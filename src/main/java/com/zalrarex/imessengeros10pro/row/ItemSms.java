/*
 * Serializable holder for one SMS list entry: thread id, message id, number, photo, body, date,
 * name, a new-message flag and an int checkBox value. All fields are fixed at construction except
 * checkBox, which setCheckBox can change afterwards.
 */
package com.zalrarex.imessengeros10pro.row;

import java.io.Serializable;

public class ItemSms implements Serializable {
    private int thread_id;
    private int id;
    private String number;
    private String photo;
    private long date;
    private String name;
    private boolean newSms;
    private int checkBox;
    private String body;
    /**
     * Argument order differs from field order: body is passed fifth, between photo and date, so
     * callers must match this order rather than the field list.
     */
    public ItemSms(int thread_id, int id, String number, String photo, String body, long date, String name, boolean newSms, int checkBox) {
        this.thread_id = thread_id;
        this.id = id;
        this.number = number;
        this.photo = photo;
        this.date = date;
        this.name = name;
        this.newSms = newSms;
        this.checkBox = checkBox;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getThread_id() {
        return thread_id;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public boolean isNewSms() {
        return newSms;
    }

    public int getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(int checkBox) {
        this.checkBox = checkBox;
    }
}
