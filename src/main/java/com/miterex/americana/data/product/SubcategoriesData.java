/*
 * Parcelable middle level of the product tree. Gson fills it from the serialized names, including
 * its list of Products, and parceling writes the id, five strings and then the products, each
 * written by Products itself. It matches CategorieData field for field, with a product list where
 * that class has subcategories. The product getter replaces a null list with a stored empty one.
 */
package com.miterex.americana.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Subcategory of a CategorieData with its products (JSON key "products").
 */
public class SubcategoriesData implements Parcelable {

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
     * Null after parsing when "products" is absent. It is also null after unparceling an instance
     * whose list was null, because writeTypedList writes null and createTypedArrayList reads it
     * back as null.
     */
    @SerializedName("products")
    private List<Products> products;

    /**
     * Read order must match writeToParcel: id, the five strings, then the typed product list.
     */
    protected SubcategoriesData(Parcel in) {
        id = in.readInt();
        nameEn = in.readString();
        nameAr = in.readString();
        descriptionEn = in.readString();
        descriptionAr = in.readString();
        image = in.readString();
        products = in.createTypedArrayList(Products.CREATOR);
    }

    /**
     * CategorieData uses this through createTypedArrayList to rebuild each subcategory from the
     * parcel.
     */
    public static final Creator<SubcategoriesData> CREATOR = new Creator<SubcategoriesData>() {
        @Override
        public SubcategoriesData createFromParcel(Parcel in) {
            return new SubcategoriesData(in);
        }

        @Override
        public SubcategoriesData[] newArray(int size) {
            return new SubcategoriesData[size];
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
     * Never null: a missing "products" key becomes an empty list.
     */
    public List<Products> getProducts() {
        // Storing the new list means later calls share one instance, so items added through the
        // returned list are the ones writeToParcel writes.
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    public void setProducts(List<Products> products) {
        this.products = products;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameEn);
        dest.writeString(nameAr);
        dest.writeString(descriptionEn);
        dest.writeString(descriptionAr);
        dest.writeString(image);
        // Must stay last and be read with Products.CREATOR, because the constructor reads the
        // typed list after the five strings.
        dest.writeTypedList(products);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
