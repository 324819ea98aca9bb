/*
 * Serializable holder for the logged-in user, filled by Gson from the login reply. Only the
 * profile fields a user can edit have setters, so the rest are set by deserialization alone.
 * toString re-serializes the whole object, so edits made through the setters end up in the JSON
 * sent back. Counts, points and the rate are kept as strings, exactly as received.
 */
package com.zenrania.qyservice.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The logged-in user, as /ws/userLogin sends it; toString() is the JSON that /ws/user/update takes.
 */
public class LoginResponse implements Serializable {
    private String id;
    private String username;
    private String userKey;
    private String nickname;
    private String name;
    private String phone;
    private String gender;
    private String imgUrl;
    private String serviceCount;
    private String point;
    private String serverRate;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getServiceCount() {
        return serviceCount;
    }

    public String getPoint() {
        return point;
    }

    public String getServerRate() {
        return serverRate;
    }

    @Override
    public String toString() {
        // Gson writes each non-null field under its Java field name, id and userKey included, so
        // renaming a field changes the JSON keys.
        return new Gson().toJson(this);
    }
}
