package com.zalrarex.imessengeros10pro.row;

/**
 * A contact's display name with one of its phone numbers.
 */
public class ItemContact {
    private String name;
    private String num;

    /**
     * Both values are kept as given; neither is checked for null or empty.
     */
    public ItemContact(String name, String num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
