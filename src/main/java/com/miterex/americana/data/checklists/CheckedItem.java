package com.miterex.americana.data.checklists;

import com.miterex.americana.data.GeneralResponse;

/**
 * Reply of check_item. Callers read the flag through getResponse(), not isResponse().
 */
public class CheckedItem extends GeneralResponse {

    public boolean getResponse() {
        return isResponse();
    }
}
