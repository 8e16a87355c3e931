package com.miterex.americana.data.newpost;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of add_post: "message" holds the created post (or an array of error texts), kept raw.
 */
public class NewPostResponse {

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
