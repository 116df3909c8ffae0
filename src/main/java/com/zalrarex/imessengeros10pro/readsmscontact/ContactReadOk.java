/*
 * Callback that receives the contact list read by AsyntackReadContact.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import com.zalrarex.imessengeros10pro.row.ItemContact;

import java.util.ArrayList;

public interface ContactReadOk {
    void readContactOk(ArrayList<ItemContact> arrContact);
}
