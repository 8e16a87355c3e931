/*
 * Fills the multipart form in its constructor; the text fields are sent in the order they are
 * added here, followed by the image part.
 */
package com.miterex.americana.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;

/**
 * add_post upload: customer_id, title, description and the image file.
 */
public class NewPostMultipartRequest extends MultipartRequest {

    public NewPostMultipartRequest(int method, String url, Response.ErrorListener errorListener,
                                   Response.Listener<NetworkResponse> listener, String customerId,
                                   String title, String description, File image) {
        super(method, url, errorListener, listener);
        addTextPart("customer_id", customerId);
        addTextPart("title", title);
        addTextPart("description", description);
        // A null image sends the post without a file part.
        setFilePart("image", image);
    }
}
