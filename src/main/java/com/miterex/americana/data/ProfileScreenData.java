/*
 * Mutable, all-public holder for one profile screen: user fields plus a single post's id, image,
 * text, counts, rating and date.
 */
package com.miterex.americana.data;

public class ProfileScreenData {
    public String userName;
    public String userAbout;
    public String userAvatar;
    public String userRating;
    public int postId;
    public String postImage;
    public String postTitle;
    public String postContent;
    public String postLiks;
    public String postFav;
    public String postRating;
    public String postDate;
}
