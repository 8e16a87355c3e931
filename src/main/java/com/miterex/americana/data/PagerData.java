/*
 * Holds one pager entry (id, two names, two image strings and a rate) as an immutable value that
 * can cross Android component boundaries. The public constructor fills it directly, writeToParcel
 * and the Parcel constructor carry the same six fields in one order, and CREATOR lets the platform
 * rebuild single instances and arrays.
 */
package com.miterex.americana.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PagerData implements Parcelable {
    public final int id;
    public final String name_ar;
    public final String name_en;
    public final String image;
    public final String image2;
    public final String rate;

    public PagerData(int id, String name_ar, String name_en, String image, String image2, String rate) {
        this.id = id;
        this.name_ar = name_ar;
        this.name_en = name_en;
        this.image = image;
        this.image2 = image2;
        this.rate = rate;
    }

    /**
     * Reads back in exactly the order writeToParcel writes; swapping two string reads would
     * silently put one value in another's field.
     */
    protected PagerData(Parcel in) {
        id = in.readInt();
        name_ar = in.readString();
        name_en = in.readString();
        image = in.readString();
        image2 = in.readString();
        rate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name_ar);
        dest.writeString(name_en);
        dest.writeString(image);
        dest.writeString(image2);
        dest.writeString(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PagerData> CREATOR = new Creator<PagerData>() {
        @Override
        public PagerData createFromParcel(Parcel in) {
            return new PagerData(in);
        }

        @Override
        public PagerData[] newArray(int size) {
            return new PagerData[size];
        }
    };
}
