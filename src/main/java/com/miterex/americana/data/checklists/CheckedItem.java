package com.miterex.americana.data.checklists;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of check_item. Callers read the flag through getResponse(), not isResponse().
 */
public class CheckedItem {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private JsonElement message;

    public boolean getResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public JsonElement getMessage() {
        return message;
    }

    public void setMessage(JsonElement message) {
        this.message = message;
    }
}
