/*
 * Gson data holder for a timeline reply, made of a success flag and one TimeLineMessage, each
 * reached through a plain getter and setter.
 */
package com.miterex.americana.data.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the timeline calls: "message" is one page of posts.
 */
public class TimeLineResponse {

    @SerializedName("response")
    private boolean response;

    /**
     * Stays null when the JSON has no "message" key, so getMessage callers must check for null.
     */
    @SerializedName("message")
    private TimeLineMessage message;

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public TimeLineMessage getMessage() {
        return message;
    }

    public void setMessage(TimeLineMessage message) {
        this.message = message;
    }
}
