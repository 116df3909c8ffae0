/*
 * Callback receiving each batch of conversation previews from AsyntackReadSms.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import com.zalrarex.imessengeros10pro.row.ItemSms;

import java.util.ArrayList;

public interface UpdateArrSms {
    void readOk(ArrayList<ItemSms> arrayList);
}
