/*
 * Describes one user both as a plain object and as the schema of the "user" table. The column
 * constants name the four columns, and CREATE_TABLE_USER_MODEL joins them into the statement that
 * creates the table.
 */
package com.obnovia.structures.FollowMe;

public class ST_UserModel {
    public static final String TABLE_NAME = "user";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_TOKEN = "token";

    public String name;
    public String email;
    public String phone;
    public String token;

    /**
     * Joins to "CREATE TABLE user(email TEXT PRIMARY KEY ,name TEXT,token TEXT,phone TEXT )".
     * Email is the key, so two rows with the same email cannot both be stored.
     */
    public static final String CREATE_TABLE_USER_MODEL = "CREATE TABLE "+TABLE_NAME + "(" +
            COLUMN_EMAIL +" TEXT PRIMARY KEY ," +
                           COLUMN_NAME + " TEXT,"+
                           COLUMN_TOKEN + " TEXT,"+
                           COLUMN_PHONE +" TEXT "+
                            ")";


    public ST_UserModel() {
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Arguments go name, email, phone, token, which is not the table's column order, so code that
     * maps rows must match columns by name, not by position.
     */
    public ST_UserModel(String name, String email, String phone, String token) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.token = token;
    }
}
