package com.miterex.americana.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;

/**
 * update_profile upload: user_id, name, email, about, password ("" = unchanged), country_id,
 * city_id and the optional image file. The type parameter is unused; it lets callers write
 * {@code new PhotoMultipartRequest<>(...)}.
 */
public class PhotoMultipartRequest<T> extends MultipartRequest {

    public PhotoMultipartRequest(int method, String url, Response.ErrorListener errorListener,
                                 Response.Listener<NetworkResponse> listener, File image, String userId,
                                 String name, String email, String about, String password,
                                 String countryId, String cityId) {
        super(method, url, errorListener, listener);
        addTextPart("user_id", userId);
        addTextPart("name", name);
        addTextPart("email", email);
        addTextPart("about", about);
        addTextPart("password", password);
        addTextPart("country_id", countryId);
        addTextPart("city_id", cityId);
        setFilePart("image", image);
    }
}
