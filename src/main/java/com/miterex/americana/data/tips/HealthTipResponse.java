package com.miterex.americana.data.tips;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of get_tips; the tips arrive under "message" and are null when that key is absent.
 */
public class HealthTipResponse {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private List<HealthTip> healthTipList;

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public List<HealthTip> getHealthTipList() {
        return healthTipList;
    }

    public void setHealthTipList(List<HealthTip> healthTipList) {
        this.healthTipList = healthTipList;
    }
}
