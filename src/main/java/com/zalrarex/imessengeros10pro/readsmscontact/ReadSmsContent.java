/*
 * Callback that receives a thread's message rows from AsynctackReadSmsById.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import com.zalrarex.imessengeros10pro.row.RowContent;

import java.util.ArrayList;

public interface ReadSmsContent {
    void readContentOk(ArrayList<RowContent> arrContent);
}
