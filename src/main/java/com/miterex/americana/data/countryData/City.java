/*
 * Gson model of one city, with Arabic and English names and its country's id. It holds data only
 * and does no lookup or validation.
 */
package com.miterex.americana.data.countryData;

import com.google.gson.annotations.SerializedName;

/**
 * City of a Country. Ids are kept as Strings, like Country's.
 */
public class City {

    @SerializedName("id")
    private String id;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("name_en")
    private String nameEn;

    /**
     * A String, like id, so it can be compared directly with a Country id string; Gson reads a
     * JSON number into it as its text.
     */
    @SerializedName("country_id")
    private String countryId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
