/*
 * Gson model of a post's owner with an id, a display name and an image reference. Absent keys stay
 * 0 or null, and nothing here fills defaults or checks values.
 */
package com.miterex.americana.data.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Owner of a timeline post.
 */
public class Customer {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
