/*
 * Callback that hands a list of ItemContact rows to its implementer.
 */
package com.zalrarex.imessengeros10pro.updatefilter;

import com.zalrarex.imessengeros10pro.row.ItemContact;

import java.util.ArrayList;

public interface InterfaceUpdateFilter {
    void filtered(ArrayList<ItemContact> list);
}
