/*
 * Plain mutable holder for one account's profile values. Every field has a getter and a setter,
 * and nothing is validated or derived, so each value is exactly what the last setter call put
 * there. Int fields start at 0 and String fields at null until set, which is why 0 doubles as
 * "none" for country and city.
 */
package com.miterex.americana.data;

/**
 * Signed-in user as read from the auth and profile replies and kept in shared preferences. Filled
 * field by field through the setters; the snake_case accessor names follow the JSON keys.
 */
public class User {

    /**
     * Zero until set; nothing here checks that an id was ever assigned.
     */
    private int id;
    private String name;
    private String email;
    private String about;
    private String image;
    /**
     * Null for an account that has none; nothing here fills it in.
     */
    private String social_id;
    private String android_token;
    /**
     * Zero until set, so a User whose status was never filled does not read as active under the
     * rule on getStatus.
     */
    private int status;
    private int country_id;
    private int city_id;
    /**
     * Both dates are kept as plain strings; nothing here parses them or checks their format.
     */
    private String created_at;
    private String updated_at;

    /**
     * The no-argument constructor lets an instance be built empty and then filled one setter at a
     * time.
     */
    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSocial_id() {
        return social_id;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public String getAndroid_token() {
        return android_token;
    }

    public void setAndroid_token(String android_token) {
        this.android_token = android_token;
    }

    /**
     * 1 means the account is active.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 0 means no country chosen.
     */
    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    /**
     * 0 means no city chosen.
     */
    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
