/*
 * Groups the customer id, title, description and image file of a new post, each set once by the
 * only constructor.
 */
package com.miterex.americana.data.newpost;

import java.io.File;

public class NewPostRequest {

    private String customer_id;
    private String title;
    private String description;
    private File image;

    public NewPostRequest(String customer_id, String title, String description, File image) {
        this.customer_id = customer_id;
        this.title = title;
        this.description = description;
        this.image = image;
    }
}
