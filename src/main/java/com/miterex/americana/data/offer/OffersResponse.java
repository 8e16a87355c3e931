/*
 * Wraps a server reply of a success flag and a list of offers: Gson fills the fields from the JSON
 * keys response and message, and the Parcel methods carry the same two values between components.
 * The Parcel constructor reads the flag byte and then the list, the order writeToParcel writes
 * them.
 */
package com.miterex.americana.data.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersResponse implements Parcelable {
    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private List<Offer> offerList;

    protected OffersResponse(Parcel in) {
        // Nonzero means true; writeToParcel writes 1 or 0.
        response = in.readByte() != 0;
        offerList = in.createTypedArrayList(Offer.CREATOR);
    }

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public List<Offer> getOfferList() {
        return offerList;
    }

    public void setOfferList(List<Offer> offerList) {
        this.offerList = offerList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (response ? 1 : 0));
        dest.writeTypedList(offerList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OffersResponse> CREATOR = new Creator<OffersResponse>() {
        @Override
        public OffersResponse createFromParcel(Parcel in) {
            return new OffersResponse(in);
        }

        @Override
        public OffersResponse[] newArray(int size) {
            return new OffersResponse[size];
        }
    };
}
