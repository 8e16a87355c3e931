/*
 * Represents one offer as the server sends it: an id, names and details under ar and en keys, an
 * image string, created and updated stamps, a list of stores, and before and after prices under
 * four suffixes, all kept as strings. Gson maps each field from the JSON key in its SerializedName
 * annotation, the getters and setters expose the fields one to one, and writeToParcel with the
 * Parcel constructor let an offer, stores included, travel between Android components.
 */
package com.miterex.americana.data.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Offer implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("image")
    private String image;

    @SerializedName("details_ar")
    private String detailsAr;

    /**
     * Kept as the raw strings from JSON; no date parsing happens in this class.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Filled from the nested stores array; each element is rebuilt through Stores.CREATOR when the
     * offer is unparcelled.
     */
    @SerializedName("stores")
    private List<Stores> storesList;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("details_en")
    private String detailsEn;

    /**
     * Prices arrive as four before/after pairs, one per suffix (eg, aed, sar, kwd), stored as
     * strings so no number parsing or rounding happens here.
     */
    @SerializedName("price_before_eg")
    private String priceBeforeEg;

    @SerializedName("price_after_eg")
    private String priceAfterEg;

    @SerializedName("price_before_aed")
    private String priceBeforeAed;

    @SerializedName("price_after_aed")
    private String priceAfterAed;

    @SerializedName("price_before_sar")
    private String priceBeforeSar;

    @SerializedName("price_after_sar")
    private String priceAfterSar;

    @SerializedName("price_before_kwd")
    private String priceBeforeKwd;

    @SerializedName("price_after_kwd")
    private String priceAfterKwd;

    /**
     * Must read the seventeen values in the order writeToParcel writes them: id, the five strings
     * up to updatedAt, the stores list, then the two en strings and the eight prices. A mismatch
     * shifts values into the wrong fields or breaks the list read.
     */
    protected Offer(Parcel in) {
        id = in.readInt();
        nameAr = in.readString();
        image = in.readString();
        detailsAr = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        // Yields null when a null list was written, so storesList can be null after unparcelling.
        storesList = in.createTypedArrayList(Stores.CREATOR);
        nameEn = in.readString();
        detailsEn = in.readString();
        priceBeforeEg = in.readString();
        priceAfterEg = in.readString();
        priceBeforeAed = in.readString();
        priceAfterAed = in.readString();
        priceBeforeSar = in.readString();
        priceAfterSar = in.readString();
        priceBeforeKwd = in.readString();
        priceAfterKwd = in.readString();
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            // Gives the platform an empty array of the requested size to fill when unparcelling
            // arrays of offers.
            return new Offer[size];
        }
    };

    /**
     * The accessors neither copy nor validate, so a caller holding the list from getStoresList
     * changes this offer's stores directly.
     */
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetailsAr() {
        return detailsAr;
    }

    public void setDetailsAr(String detailsAr) {
        this.detailsAr = detailsAr;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<Stores> getStoresList() {
        return storesList;
    }

    public void setStoresList(List<Stores> storesList) {
        this.storesList = storesList;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    public void setDetailsEn(String detailsEn) {
        this.detailsEn = detailsEn;
    }

    public String getPriceBeforeEg() {
        return priceBeforeEg;
    }

    public void setPriceBeforeEg(String priceBeforeEg) {
        this.priceBeforeEg = priceBeforeEg;
    }

    public String getPriceAfterEg() {
        return priceAfterEg;
    }

    public void setPriceAfterEg(String priceAfterEg) {
        this.priceAfterEg = priceAfterEg;
    }

    public String getPriceBeforeAed() {
        return priceBeforeAed;
    }

    public void setPriceBeforeAed(String priceBeforeAed) {
        this.priceBeforeAed = priceBeforeAed;
    }

    public String getPriceAfterAed() {
        return priceAfterAed;
    }

    public void setPriceAfterAed(String priceAfterAed) {
        this.priceAfterAed = priceAfterAed;
    }

    public String getPriceBeforeSar() {
        return priceBeforeSar;
    }

    public void setPriceBeforeSar(String priceBeforeSar) {
        this.priceBeforeSar = priceBeforeSar;
    }

    public String getPriceAfterSar() {
        return priceAfterSar;
    }

    public void setPriceAfterSar(String priceAfterSar) {
        this.priceAfterSar = priceAfterSar;
    }

    public String getPriceBeforeKwd() {
        return priceBeforeKwd;
    }

    public void setPriceBeforeKwd(String priceBeforeKwd) {
        this.priceBeforeKwd = priceBeforeKwd;
    }

    public String getPriceAfterKwd() {
        return priceAfterKwd;
    }

    public void setPriceAfterKwd(String priceAfterKwd) {
        this.priceAfterKwd = priceAfterKwd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout shared with the Parcel constructor; a new
        // field needs the same position in both.
        dest.writeInt(id);
        dest.writeString(nameAr);
        dest.writeString(image);
        dest.writeString(detailsAr);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        // writeTypedList calls each store's own writeToParcel, nesting its data inside this
        // parcel.
        dest.writeTypedList(storesList);
        dest.writeString(nameEn);
        dest.writeString(detailsEn);
        dest.writeString(priceBeforeEg);
        dest.writeString(priceAfterEg);
        dest.writeString(priceBeforeAed);
        dest.writeString(priceAfterAed);
        dest.writeString(priceBeforeSar);
        dest.writeString(priceAfterSar);
        dest.writeString(priceBeforeKwd);
        dest.writeString(priceAfterKwd);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }
}
