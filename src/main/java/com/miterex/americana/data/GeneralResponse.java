package com.miterex.americana.data;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply {"response": bool, "message": ...} of the delete calls, and the base of the other replies
 * that read only the flag. "message" may be an array or an object, so it is kept as a raw
 * JsonElement.
 */
public class GeneralResponse {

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
