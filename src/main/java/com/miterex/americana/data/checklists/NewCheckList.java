package com.miterex.americana.data.checklists;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of add_checklist. Only "response" is read; "message" (the created checklist or error
 * texts) is kept raw so any shape parses.
 */
public class NewCheckList {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private JsonElement message;

    public boolean isResponse() {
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
