package com.miterex.americana.data.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of get_products; the category tree arrives under "message" and is null when that key is
 * absent.
 */
public class GetProductsResponse {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private List<CategorieData> categorieDataList;

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public List<CategorieData> getCategorieDataList() {
        return categorieDataList;
    }

    public void setCategorieDataList(List<CategorieData> categorieDataList) {
        this.categorieDataList = categorieDataList;
    }
}
