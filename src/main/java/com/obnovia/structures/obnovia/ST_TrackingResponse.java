/*
 * Wraps one page of tracking results: success and fatal flags, the current page, page and record
 * totals, a message and the row list. All fields are set through setters or directly; no
 * constructor or check ties page to maxPage.
 */
package com.obnovia.structures.obnovia;

import java.util.ArrayList;

public class ST_TrackingResponse {

    public boolean success;
    public boolean fatal;
    public int page;
    public int maxPage;
    public int maxRecords;
    public String message;
    /**
     * Starts null, as no constructor creates the list; check for null before iterating getData().
     */
    public ArrayList<ST_TrackingRow> data;

    public ArrayList<ST_TrackingRow> getData(){
        return data;
    }

    public int getMaxPage(){
        return maxPage;
    }

    public int getMaxRecords(){
        return maxRecords;
    }

    public String getMessage(){
        return message;
    }

    public int getPage(){
        return page;
    }

    public boolean isFatal(){
        return fatal;
    }

    public boolean isSuccess(){
        return success;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getData().
     */
    public void setData(ArrayList<ST_TrackingRow> data) {
        this.data = data;
    }
    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
