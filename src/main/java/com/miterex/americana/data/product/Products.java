/*
 * Parcelable product at the bottom of the category tree. Gson fills its id, two names, two image
 * references and rate, and parceling writes the id and then the five strings in a fixed order.
 * Only getRate changes its output, turning null into "0".
 */
package com.miterex.americana.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One product of a subcategory. Same fields as PagerData; the accessors keep the snake_case JSON
 * names. "rate" is the average rating as a numeric string.
 */
public class Products implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name_ar")
    private String name_ar;

    @SerializedName("name_en")
    private String name_en;

    @SerializedName("image")
    private String image;

    @SerializedName("image2")
    private String image2;

    /**
     * Kept as received, possibly null. The "0" substitution in getRate happens on each read, so a
     * parcel round trip keeps the null.
     */
    @SerializedName("rate")
    private String rate;

    /**
     * Read order must match writeToParcel: id, then the five strings.
     */
    protected Products(Parcel in) {
        id = in.readInt();
        name_ar = in.readString();
        name_en = in.readString();
        image = in.readString();
        image2 = in.readString();
        rate = in.readString();
    }

    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    /**
     * Callers parse this with Float.valueOf, so a missing rate reads as "0".
     */
    public String getRate() {
        // Example: a product parsed without "rate" stores null, so this returns "0" and
        // Float.valueOf gives 0.0; a stored "3.5" is returned as is.
        return rate == null ? "0" : rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay id, name_ar, name_en, image, image2, rate to match the Parcel
        // constructor field for field.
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
}
