package com.miterex.americana.data.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * One post of the timeline. "rates" is the average rating as a numeric string, "fav_user_count"
 * the number of likes and "favorited" "1"/"0" for whether the viewer liked it; the last two read
 * as "0" when absent or null.
 */
public class TimeLineItem {

    @SerializedName("id")
    private int id;

    @SerializedName("customer_id")
    private int customerId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("rates")
    private String rates;

    @SerializedName("fav_user_count")
    private String favUserCount = "0";

    @SerializedName("favorited")
    private String favorited = "0";

    @SerializedName("customer")
    private Customer customer;

    public TimeLineItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    /**
     * Integer string, "0" when the JSON had none.
     */
    public String getFavUserCount() {
        return favUserCount == null ? "0" : favUserCount;
    }

    public void setFavUserCount(String favUserCount) {
        this.favUserCount = favUserCount;
    }

    /**
     * "1" or "0", "0" when the JSON had none.
     */
    public String getFavorited() {
        return favorited == null ? "0" : favorited;
    }

    public void setFavorited(String favorited) {
        this.favorited = favorited;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
