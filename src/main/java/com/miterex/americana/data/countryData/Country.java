package com.miterex.americana.data.countryData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Country with its cities, from the "message" array of get-countries-cities. The id is kept as a
 * String (Gson reads the JSON number into it) because callers compare it with String values.
 */
public class Country {

    @SerializedName("id")
    private String id;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("cities")
    private ArrayList<City> cities;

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

    /**
     * Never null: a missing "cities" key becomes an empty list.
     */
    public ArrayList<City> getCities() {
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
