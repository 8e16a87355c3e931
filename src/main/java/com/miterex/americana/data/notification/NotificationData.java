/*
 * Gson model of one notification with an integer id, a title and a body. Keys missing from the
 * JSON leave the field at 0 or null, and nothing here fills defaults.
 */
package com.miterex.americana.data.notification;

import com.google.gson.annotations.SerializedName;

public class NotificationData {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
