/*
 * Maps a server reply whose "response" key is a success flag and whose "message" key holds a
 * VideoMessage with the recipe and media lists. Gson fills it through the SerializedName
 * annotations, and it implements Parcelable.
 */
package com.miterex.americana.data.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideosResponse implements Parcelable {
    @SerializedName("response")
    private boolean response;
    @SerializedName("message")
    private VideoMessage message;

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public VideoMessage getMessage() {
        return message;
    }

    public void setMessage(VideoMessage message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads any nonzero byte as true; writer and reader must keep the same field order.
        dest.writeByte((byte) (this.response ? 1 : 0));
    }

    protected VideosResponse(Parcel in) {
        this.response = in.readByte() != 0;
    }

    public static final Creator<VideosResponse> CREATOR = new Creator<VideosResponse>() {
        @Override
        public VideosResponse createFromParcel(Parcel source) {
            return new VideosResponse(source);
        }

        @Override
        public VideosResponse[] newArray(int size) {
            return new VideosResponse[size];
        }
    };
}
