/*
 * Holds the two lists of VideoCategory that Gson fills from the "recipes" and "media" keys of a
 * video reply's "message" object, with plain getters and setters. It implements Parcelable, and
 * its CREATOR builds instances through the protected Parcel constructor.
 */
package com.miterex.americana.data.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoMessage implements Parcelable {
    @SerializedName("recipes")
    private List<VideoCategory> recipesList;
    @SerializedName("media")
    private List<VideoCategory> mediaList;

    public List<VideoCategory> getRecipesList() {
        return recipesList;
    }

    public void setRecipesList(List<VideoCategory> recipesList) {
        this.recipesList = recipesList;
    }

    public List<VideoCategory> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<VideoCategory> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected VideoMessage(Parcel in) {
    }

    /**
     * The Parcelable contract needs a public static CREATOR; it rebuilds instances from a Parcel
     * and sizes typed arrays for the framework.
     */
    public static final Creator<VideoMessage> CREATOR = new Creator<VideoMessage>() {
        @Override
        public VideoMessage createFromParcel(Parcel source) {
            return new VideoMessage(source);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };
}
