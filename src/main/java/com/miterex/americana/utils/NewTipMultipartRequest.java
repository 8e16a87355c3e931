package com.miterex.americana.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;

/**
 * add_tip upload: title_ar, title_en, description_ar, description_en and the image file. The type
 * parameter is unused; it lets callers write {@code new NewTipMultipartRequest<>(...)}.
 */
public class NewTipMultipartRequest<T> extends MultipartRequest {

    public NewTipMultipartRequest(int method, String url, Response.ErrorListener errorListener,
                                  Response.Listener<NetworkResponse> listener, String arTitle,
                                  String enTitle, String arDescription, String enDescription, File image) {
        super(method, url, errorListener, listener);
        addTextPart("title_ar", arTitle);
        addTextPart("title_en", enTitle);
        addTextPart("description_ar", arDescription);
        addTextPart("description_en", enDescription);
        setFilePart("image", image);
    }
}
