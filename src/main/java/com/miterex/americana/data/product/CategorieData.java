/*
 * Parcelable product category that holds the next level of the tree. Gson fills it from the
 * serialized names, including a list of SubcategoriesData. Parceling writes the id, five strings,
 * then that list, and each SubcategoriesData in turn writes its Products, so a category carries
 * its whole subtree between components. The subcategory getter replaces a null list with an empty
 * one and keeps it.
 */
package com.miterex.americana.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level product category with its subcategories (JSON key "subcategories").
 */
public class CategorieData implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("description_en")
    private String descriptionEn;

    @SerializedName("description_ar")
    private String descriptionAr;

    @SerializedName("image")
    private String image;

    /**
     * Null after parsing if "subcategories" is absent, until getSubcategoriesDatas first runs.
     */
    @SerializedName("subcategories")
    private List<SubcategoriesData> subcategoriesDatas;

    /**
     * Read order must match writeToParcel: id, the five strings, then the typed subcategory list.
     */
    protected CategorieData(Parcel in) {
        id = in.readInt();
        nameEn = in.readString();
        nameAr = in.readString();
        descriptionEn = in.readString();
        descriptionAr = in.readString();
        image = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null. A category
        // parceled before its list was touched therefore comes back with a null field, and the
        // getter turns that into an empty list.
        subcategoriesDatas = in.createTypedArrayList(SubcategoriesData.CREATOR);
    }

    public static final Creator<CategorieData> CREATOR = new Creator<CategorieData>() {
        @Override
        public CategorieData createFromParcel(Parcel in) {
            return new CategorieData(in);
        }

        @Override
        public CategorieData[] newArray(int size) {
            return new CategorieData[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getDescriptionAr() {
        return descriptionAr;
    }

    public void setDescriptionAr(String descriptionAr) {
        this.descriptionAr = descriptionAr;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Never null: a missing "subcategories" key becomes an empty list.
     */
    public List<SubcategoriesData> getSubcategoriesDatas() {
        // Storing the new list makes later calls return the same instance, so items added to it
        // are kept and are later written by writeToParcel.
        if (subcategoriesDatas == null) {
            subcategoriesDatas = new ArrayList<>();
        }
        return subcategoriesDatas;
    }

    public void setSubcategoriesDatas(List<SubcategoriesData> subcategoriesDatas) {
        this.subcategoriesDatas = subcategoriesDatas;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameEn);
        dest.writeString(nameAr);
        dest.writeString(descriptionEn);
        dest.writeString(descriptionAr);
        dest.writeString(image);
        // Written last so the Parcel constructor can read it last with the SubcategoriesData
        // creator; the list may be null at this point.
        dest.writeTypedList(subcategoriesDatas);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
