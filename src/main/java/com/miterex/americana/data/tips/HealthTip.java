/*
 * Model of one health tip that Gson fills from JSON and that Android can pass between screens as a
 * Parcelable. The Parcel constructor and writeToParcel mirror each other field by field, and
 * CREATOR is how the platform rebuilds an instance from that stream. Text getters pass through
 * nonNull, while setters store values unchanged, so a null that is set or parsed stays null in the
 * field and in the Parcel.
 */
package com.miterex.americana.data.tips;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One health tip. Callers call length() on the texts, so every String getter returns "" instead
 * of null.
 */
public class HealthTip implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title_ar")
    private String titleAr;

    @SerializedName("title_en")
    private String titleEn;

    @SerializedName("description_ar")
    private String descriptionAr;

    @SerializedName("description_en")
    private String descriptionEn;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("image")
    private String image;

    /**
     * Read order must match writeToParcel: id, then the six strings.
     */
    protected HealthTip(Parcel in) {
        id = in.readInt();
        // readString gives back null wherever writeString wrote null, so missing JSON text
        // survives a round trip as null and the getters still turn it into "".
        titleAr = in.readString();
        titleEn = in.readString();
        descriptionAr = in.readString();
        descriptionEn = in.readString();
        createdAt = in.readString();
        image = in.readString();
    }

    /**
     * The platform finds this by its name CREATOR and uses it whenever it reads a tip back from a
     * Parcel, for example through getParcelableExtra.
     */
    public static final Creator<HealthTip> CREATOR = new Creator<HealthTip>() {
        @Override
        public HealthTip createFromParcel(Parcel in) {
            return new HealthTip(in);
        }

        @Override
        public HealthTip[] newArray(int size) {
            return new HealthTip[size];
        }
    };

    /**
     * Maps only null to "" and returns any other string, "" included, as it is; nonNull(null)
     * gives "", nonNull("x") gives "x".
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitleAr() {
        return nonNull(titleAr);
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getTitleEn() {
        return nonNull(titleEn);
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getDescriptionAr() {
        return nonNull(descriptionAr);
    }

    public void setDescriptionAr(String descriptionAr) {
        this.descriptionAr = descriptionAr;
    }

    public String getDescriptionEn() {
        return nonNull(descriptionEn);
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getCreatedAt() {
        return nonNull(createdAt);
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getImage() {
        return nonNull(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads in, so a new field has to go in at the same
        // place in both methods.
        dest.writeInt(id);
        dest.writeString(titleAr);
        dest.writeString(titleEn);
        dest.writeString(descriptionAr);
        dest.writeString(descriptionEn);
        dest.writeString(createdAt);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
}
