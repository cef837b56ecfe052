/*
 * Holds one authorization entry: an email, a flag saying whether that email is authorized, and a
 * date kept as raw text with no parsing or format check.
 */
package com.obnovia.structures.FollowMe;

public class ST_AuthorizedUsers {

    public String email;
    public boolean auth;
    public String date;


/**
 * Leaves email and date null and auth false until the setters or the public fields fill them.
 */
public ST_AuthorizedUsers(){
}

 public String getEmail() {
        return email;
    }

    public boolean getauth() {
        return auth;
    }

    public String getdate() {
        return date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setauth(boolean auth) {
        this.auth = auth;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public ST_AuthorizedUsers(String email, boolean auth,String date) {
        this.email = email;
        this.auth = auth;
        this.date = date;
    }
}
