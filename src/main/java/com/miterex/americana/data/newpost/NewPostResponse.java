package com.miterex.americana.data.newpost;

import com.miterex.americana.data.GeneralResponse;

/**
 * Reply of add_post: "message" holds the created post (or an array of error texts), kept raw.
 */
public class NewPostResponse extends GeneralResponse {
}
