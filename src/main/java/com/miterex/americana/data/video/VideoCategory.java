package com.miterex.americana.data.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A media category. The videos endpoint fills "videos" and the photos endpoint fills "photos";
 * the other list stays null. Both lists come back from Gson and from the Parcel as ArrayLists,
 * which callers rely on when they cast them for putParcelableArrayList.
 */
public class VideoCategory implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name_en")
    private String name_en;

    @SerializedName("name_ar")
    private String name_ar;

    @SerializedName("videos")
    private List<Video> videos;

    @SerializedName("photos")
    private List<Video> photos;

    /**
     * Read order must match writeToParcel: id, the two names, videos, photos.
     */
    protected VideoCategory(Parcel in) {
        id = in.readInt();
        name_en = in.readString();
        name_ar = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        videos = in.createTypedArrayList(Video.CREATOR);
        photos = in.createTypedArrayList(Video.CREATOR);
    }

    public static final Creator<VideoCategory> CREATOR = new Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel in) {
            return new VideoCategory(in);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Video> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Video> photos) {
        this.photos = photos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name_en);
        dest.writeString(name_ar);
        dest.writeTypedList(videos);
        dest.writeTypedList(photos);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
