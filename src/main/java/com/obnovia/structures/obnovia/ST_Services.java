/*
 * Pairs a string id with a service name, each with a getter and setter and no checks.
 */
package com.obnovia.structures.obnovia;

public class ST_Services {

    public String id;
    public String serviceName;

    public String getServiceName(){
        return serviceName;
    }

    public String getid(){
        return id;
    }

    public void setServiceName(String serviceName){
        this.serviceName = serviceName;
    }

    public void setid(String id){
        this.id = id;
    }
}
