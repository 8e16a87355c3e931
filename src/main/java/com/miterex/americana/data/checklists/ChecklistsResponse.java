/*
 * Models a server reply made of a success flag and a list of checklists, filled by Gson from the
 * JSON keys response and message and passed between components as a Parcel. writeToParcel and the
 * Parcel constructor must agree: one flag byte first, then the typed list rebuilt through
 * Checklist.CREATOR.
 */
package com.miterex.americana.data.checklists;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChecklistsResponse implements Parcelable {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private List<Checklist> checklists;

    protected ChecklistsResponse(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        response = in.readByte() != 0;
        checklists = in.createTypedArrayList(Checklist.CREATOR);
    }

    public static final Creator<ChecklistsResponse> CREATOR = new Creator<ChecklistsResponse>() {
        @Override
        public ChecklistsResponse createFromParcel(Parcel in) {
            return new ChecklistsResponse(in);
        }

        @Override
        public ChecklistsResponse[] newArray(int size) {
            return new ChecklistsResponse[size];
        }
    };

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public List<Checklist> getChecklists() {
        return checklists;
    }

    public void setChecklists(List<Checklist> checklists) {
        this.checklists = checklists;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (response ? 1 : 0));
        // A null list is written as length -1 and comes back null, not empty.
        dest.writeTypedList(checklists);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
