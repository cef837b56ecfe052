/*
 * Records one additional request against an order: its id, cause and detailed cause, request date
 * and status as text, an amount, and notes.
 */
package com.obnovia.structures.obnovia;

public class ST_AditionalOrderDetail {
    public String id;
    public String cause;
    public String detail_cause;
    public String requestDate;
    public String status;
    public double amount;
    public String notes;

    /**
     * Takes notes before amount, unlike the field order; the no-arg form leaves the strings null
     * and amount 0.0.
     */
    public ST_AditionalOrderDetail(String id,String cause,String detail_cause,String requestDate,String status,String notes, double amount){
        this.id=id;
        this.cause=cause;
        this.detail_cause = detail_cause;
        this.requestDate=requestDate;
        this.status=status;
        this.amount=amount;
        this.notes=notes;
    }

    public ST_AditionalOrderDetail(){

    }

}
