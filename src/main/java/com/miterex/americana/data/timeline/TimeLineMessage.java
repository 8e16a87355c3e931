package com.miterex.americana.data.timeline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the timeline in the paginator shape {current_page, last_page, data}.
 */
public class TimeLineMessage {

    @SerializedName("current_page")
    private int currentPage;

    @SerializedName("last_page")
    private int lastPage;

    @SerializedName("data")
    private List<TimeLineItem> timeLineItemList;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Never null: a missing "data" key becomes an empty list, stored in the field, so callers can
     * add to the returned list.
     */
    public List<TimeLineItem> getTimeLineItemList() {
        if (timeLineItemList == null) {
            timeLineItemList = new ArrayList<>();
        }
        return timeLineItemList;
    }

    public void setTimeLineItemList(List<TimeLineItem> timeLineItemList) {
        this.timeLineItemList = timeLineItemList;
    }
}
