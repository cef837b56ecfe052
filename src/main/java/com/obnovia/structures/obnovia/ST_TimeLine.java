/*
 * Holds one timeline entry of an order: request, accepted, delivery and finish dates as strings,
 * status and order id, amounts and rating as doubles, offer details, incident data, day counts,
 * hours and minutes as ints, a user comment and two category strings. There is no constructor
 * beyond the default and every field has a getter and setter, so a new instance has null strings
 * and zero numbers until filled.
 */
package com.obnovia.structures.obnovia;

public class ST_TimeLine {

    /**
     * All dates are strings, so an order such as request before finish is not checked here.
     */
    public String requestDate;
    public String finishDate;
    public String statusOrderID;
    public String status;
    public String carDeliverDate;
    /**
     * amount and initialAmount are separate doubles; nothing here derives one from the other, so
     * both must be set.
     */
    public double amount;
    /**
     * valoration is a double, so fractional ratings are kept.
     */
    public double valoration;
    public String offerCode;
    public String offerName;
    public String offerDescription;
    public String offerImage;
    public String acceptedDate;
    public double initialAmount;
    public String detailCauseIncident;
    public String requestDateIncident;
    /**
     * amountIncident is stored apart from amount; this class does not add it in.
     */
    public double amountIncident;
    /**
     * increasementDays and responseDays are separate ints; no method combines them, so a total
     * must be computed by the caller.
     */
    public int increasementDays;
    public int responseDays;
    /**
     * horas and minutos are independent ints; nothing keeps minutos within 0 to 59 or carries into
     * horas, so 90 minutes stays 90.
     */
    public int horas;
    public int minutos;
    public String userComment;
    /**
     * Category pair as free text; this class does not check that subCategory belongs to
     * mainCategory.
     */
    public String mainCategory;
    public String subCategory;

    public String getAcceptedDate(){
        return acceptedDate;
    }

    public double getAmount(){
        return amount;
    }

    public double getAmountIncident(){
        return amountIncident;
    }

    public String getCarDeliverDate(){
        return carDeliverDate;
    }

    public String getDetailCauseIncident(){
        return detailCauseIncident;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public int getHoras() {
        return horas;
    }

    public int getIncreasementDays(){
        return increasementDays;
    }

    public double getInitialAmount(){
        return initialAmount;
    }

    public String getMainCategory(){
        return mainCategory;
    }

    public int getMinutos(){
        return minutos;
    }

    public String getOfferCode(){
        return offerCode;
    }

    public String getOfferDescription(){
        return offerDescription;
    }

    public String getOfferImage(){
        return offerImage;
    }

    public String getOfferName(){
        return offerName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestDateIncident(){
        return requestDateIncident;
    }

    public int getResponseDays(){
        return responseDays;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusOrderID() {
        return statusOrderID;
    }

    public String getSubCategory(){
        return subCategory;
    }

    public double getValoration() {
        return valoration;
    }

    /**
     * Note the lowercase u in getuserComment and setuserComment when calling them.
     */
    public String getuserComment() {
        return userComment;
    }

    //------------------------------------------------------------------------------------------------------------------
    // SETTERS
    //------------------------------------------------------------------------------------------------------------------
    public void setAcceptedDate(String accepteddate){
        this.acceptedDate = accepteddate;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
    public void setAmountIncident(double amountIncident){
        this.amountIncident = amountIncident;
    }
    public void setCarDeliverDate(String carDeliverDate){
        this.carDeliverDate = carDeliverDate;
    }
    public void setDetailCauseIncident(String detailCauseIncident){
        this.detailCauseIncident = detailCauseIncident;
    }
    /**
     * Spelled setFinistDate, but it writes finishDate, the field read by getFinishDate.
     */
    public void setFinistDate(String i_finishDate) {
        finishDate = i_finishDate;
    }
    public void setHoras(int i_horas) {
        horas = i_horas;
    }
    public void setIncreasementDays(int increasementDays){
        this.increasementDays = increasementDays;
    }
    public void setInitialAmount(double initialAmount){
        this.initialAmount = initialAmount;
    }
    public void setMainCategory(String mainCategory){
        this.mainCategory = mainCategory;
    }
    public void setMinutos(int minutos){
        this.minutos = minutos;
    }
    public void setOfferCode(String offerCode){
        this.offerCode = offerCode;
    }
    public void setOfferDescription(String offerDescription){
        this.offerDescription = offerDescription;
    }
    public void setOfferImage(String offerImage){
        this.offerImage = offerImage;
    }
    public void setOfferName(String offerName){
        this.offerName = offerName;
    }
    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }
    public void setRequestDateIncident(String requestDateIncident){
        this.requestDateIncident = requestDateIncident;
    }
    public void setResponseDays(int responseDays){
        this.responseDays = responseDays;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Writes statusOrderID, which getStatusOrderID returns; it is distinct from status.
     */
    public void setStatusOrderID(String i_order_id) {
        statusOrderID = i_order_id;
    }
    public void setSubCategory(String subCategory){
        this.subCategory = subCategory;
    }
    /**
     * No range check; any double rating is stored.
     */
    public void setValoration(double i_valoration) {
        valoration = i_valoration;
    }
    public void setuserComment(String i_user_comment) {
        userComment = i_user_comment;
    }

}
