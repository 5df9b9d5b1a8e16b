package com.altetia.app.model;

public class FirebaseServer {

    /**
     * Filled by field name from a node under serverdb, so the names must match the JSON keys.
     */
    public int id;
    public String countryLong;
    public String flag;
    public String configData;
    public String ip;
    public double lat;
    public double lon;
    public String hostName;
    public String city;
}
