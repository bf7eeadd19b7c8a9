/*
 * A plain holder for the profile's fields, filled one by one through the setters. All fields are
 * strings except the login flag. Gson reads and writes fields directly by reflection, so the
 * fields that have setters but no getters are still saved into and restored from the stored JSON.
 */
package com.lanlatra.mindtester.object;

/**
 * The signed-in user's profile as the server sends it (see ResponseHandler.setProfile); StoreUserData keeps it as Gson JSON.
 */
public class ProfileObject {

    /**
     * id, last_synch_date, isSynced, FCMToken, DeviceId and DeviceType have setters but no
     * getters. Within this class they are only written, and they leave it only through field-level
     * serialization.
     */
    private String id;
    private String first_name;
    private String last_name;
    private String username;
    private String email;
    private String phone;
    private String gender;
    private String picture;
    private String date_of_birth;
    private String address;
    private String language;
    private String last_synch_date;
    private String isSynced;
    /**
     * By default Gson uses field names as JSON keys. Renaming a field, including these capitalized
     * ones, changes the stored key, and a previously saved profile would then lose that value.
     */
    private String FCMToken;
    private String UniqueToken;
    private String DeviceId;
    private String DeviceType;
    /**
     * points is kept as the string the server sends, so numeric use needs parsing first.
     */
    private String points;
    /**
     * As a primitive, isLogin is false whenever it was never set or is absent from the stored
     * JSON.
     */
    private boolean isLogin;

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLast_synch_date(String last_synch_date) {
        this.last_synch_date = last_synch_date;
    }

    public void setIsSynced(String isSynced) {
        this.isSynced = isSynced;
    }

    public void setFCMToken(String FCMToken) {
        this.FCMToken = FCMToken;
    }

    public String getUniqueToken() {
        return UniqueToken;
    }

    public void setUniqueToken(String UniqueToken) {
        this.UniqueToken = UniqueToken;
    }

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public void setDeviceType(String DeviceType) {
        this.DeviceType = DeviceType;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * The getter is named getIsLogin rather than isLogin.
     */
    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
