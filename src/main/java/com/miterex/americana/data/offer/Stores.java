/*
 * Parcelable store record. Gson fills its eight fields from the serialized names, and
 * writeToParcel and the Parcel constructor move it between components as one int followed by seven
 * strings in a fixed order. The getters return fields unchanged, so absent JSON keys show up as 0
 * or null.
 */
package com.miterex.americana.data.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A store where an offer is available, from the offer's "stores" array. Coordinates are kept as
 * the raw strings received.
 */
public class Stores implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("address_ar")
    private String addressAr;

    @SerializedName("address_en")
    private String addressEn;

    @SerializedName("phone")
    private String phone;

    /**
     * Stored as strings, not numbers, and nothing here checks that they parse, so any caller
     * needing a position must convert both and handle null.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    /**
     * Read order must match writeToParcel: id, the two names, the two addresses, phone, latitude,
     * longitude.
     */
    protected Stores(Parcel in) {
        // The id is first and read with readInt because writeToParcel writes it first with
        // writeInt. Reading any field out of order shifts every later value into the wrong field.
        id = in.readInt();
        nameAr = in.readString();
        nameEn = in.readString();
        addressAr = in.readString();
        addressEn = in.readString();
        phone = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    /**
     * Parcelable needs this to rebuild instances; newArray only allocates the array and leaves its
     * slots null.
     */
    public static final Creator<Stores> CREATOR = new Creator<Stores>() {
        @Override
        public Stores createFromParcel(Parcel in) {
            return new Stores(in);
        }

        @Override
        public Stores[] newArray(int size) {
            return new Stores[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getAddressAr() {
        return addressAr;
    }

    public void setAddressAr(String addressAr) {
        this.addressAr = addressAr;
    }

    public String getAddressEn() {
        return addressEn;
    }

    public void setAddressEn(String addressEn) {
        this.addressEn = addressEn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor. A null string is written as null and read back as null.
        dest.writeInt(id);
        dest.writeString(nameAr);
        dest.writeString(nameEn);
        dest.writeString(addressAr);
        dest.writeString(addressEn);
        dest.writeString(phone);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
