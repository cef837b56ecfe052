/*
 * Holds the summary of an additional request: the order it belongs to, its cause, detailed cause
 * and request date, all as text.
 */
package com.obnovia.structures.obnovia;

public class ST_AditionalOrderHeader {
    public String order_id;
    public String cause;
    public String detail_cause;

    public String requestDate;

    public ST_AditionalOrderHeader(String order_id,String cause,String detail_cause,String requestDate){
        this.order_id=order_id;
        this.cause=cause;
        this.detail_cause = detail_cause;
        this.requestDate=requestDate;
    }

    /**
     * Leaves every field null so it can be filled field by field.
     */
    public ST_AditionalOrderHeader(){

    }

}
