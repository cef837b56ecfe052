/*
 * Carries one person's map state: position as latitude and longitude strings, avatar, contact
 * details and name, plus three flags that all start false. Coordinates stay as text, so a caller
 * must parse them before plotting.
 */
package com.obnovia.structures.FollowMe;

public class User {

    public String latitude;
    public String longitude;
    public String userAvatar;
    public String userEmail;
    public String userPhoneNumber;
    public String userName;

    /**
     * active and authorized have getters and setters, but isChecked has neither and is reached
     * only through the public field.
     */
    public boolean active = false;
    public boolean authorized = false;
    public boolean isChecked = false;

    public User() {
    }

    /**
     * Returns the stored text unchanged; it is null until setLatitude runs, and no numeric check
     * is made, so "abc" is kept as readily as "40.41".
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }
}
