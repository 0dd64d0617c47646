/*
 * Read-only view of one order: nine fields with getters and nothing else, so each field stays 0 or
 * null unless filled by reflection. Date, time and status are plain strings and are never parsed
 * here. OrderDetailsDialog uses type as its title and lists every field except id.
 */
package com.welvalia.m7trf.models;

/**
 * One of the customer's orders.
 */
public class OrdersModel {

    private int id;
    private String type;
    private String workerName;
    private String description;
    private String date;
    private String time;
    private String city;
    private String area;
    private String status;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getWorkerName() {
        return workerName;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getStatus() {
        return status;
    }
}
