/*
 * Model of one gallery item that Gson fills from JSON and that screens pass to each other as a
 * Parcelable. Unlike HealthTip, its getters return stored values as they are, so any text, the
 * image path or video_url can be null when the JSON lacks it. The Parcel constructor and
 * writeToParcel mirror each other, and CREATOR rebuilds instances, including each entry of
 * VideoCategory's typed lists.
 */
package com.miterex.americana.data.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One video or photo of a VideoCategory. The accessors keep the snake_case JSON names.
 * "video_url" is a YouTube link and is empty for photos.
 */
public class Video implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title_en")
    private String title_en;

    @SerializedName("title_ar")
    private String title_ar;

    @SerializedName("description_en")
    private String description_en;

    @SerializedName("description_ar")
    private String description_ar;

    @SerializedName("image")
    private String image;

    @SerializedName("video_url")
    private String video_url;

    /**
     * Read order must match writeToParcel: id, then the six strings.
     */
    protected Video(Parcel in) {
        id = in.readInt();
        // Strings come in the order English title, Arabic title, English description, Arabic
        // description, image, video_url. HealthTip reads its Arabic title first, so the two Parcel
        // layouts are not interchangeable.
        title_en = in.readString();
        title_ar = in.readString();
        description_en = in.readString();
        description_ar = in.readString();
        image = in.readString();
        video_url = in.readString();
    }

    /**
     * Used by VideoCategory's createTypedArrayList and by getParcelableExtra in
     * PhotoDetailsActivity to rebuild each Video.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public String getDescription_en() {
        return description_en;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public String getDescription_ar() {
        return description_ar;
    }

    public void setDescription_ar(String description_ar) {
        this.description_ar = description_ar;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keeps the constructor's order. A null string is written as null and read back as null,
        // so nothing gets replaced by "".
        dest.writeInt(id);
        dest.writeString(title_en);
        dest.writeString(title_ar);
        dest.writeString(description_en);
        dest.writeString(description_ar);
        dest.writeString(image);
        dest.writeString(video_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
