package com.miterex.americana.data.notification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of get_notifications; the notifications arrive under "message" and are null when that key
 * is absent.
 */
public class NotificationResponse {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private ArrayList<NotificationData> notificationDatas;

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public ArrayList<NotificationData> getNotificationDatas() {
        return notificationDatas;
    }

    public void setNotificationDatas(ArrayList<NotificationData> notificationDatas) {
        this.notificationDatas = notificationDatas;
    }
}
