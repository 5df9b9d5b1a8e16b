/*
 * Wraps the server record read from the database in a class with private fields and getters. The
 * constructor copies every field from a FirebaseServer, and buildDemo builds one from a bundled
 * asset so a Server exists even without database data.
 */
package com.altetia.app.model;

import android.util.Base64;

import de.blinkt.openvpn.core.App;

import java.io.InputStream;
import java.util.Scanner;

public class Server {

    private int id;
    private String countryLong;
    private String flag;
    private String configData;
    private String ip;
    private double lat;
    private double lon;
    private String hostName;
    private String city;

    /**
     * Copies the fields one by one, so later changes to the FirebaseServer do not show through
     * this Server.
     */
    public Server(FirebaseServer server) {
        id = server.id;
        countryLong = server.countryLong;
        flag = server.flag;
        configData = server.configData;
        ip = server.ip;
        lat = server.lat;
        lon = server.lon;
        hostName = server.hostName;
        city = server.city;
    }

    /**
     * The server used when the database can't be read: its config ships as the asset demo.ovpn.
     */
    public static Server buildDemo() throws Exception {
        FirebaseServer demo = new FirebaseServer();
        // Id -1 marks the demo server. Its ip, lat and lon are never set, so they stay null, 0.0
        // and 0.0.
        demo.id = -1;
        demo.countryLong = "Demo";
        demo.flag = "local";
        demo.hostName = "demo";
        demo.city = "Local";
        // Needs App.onCreate to have run, because App.getInstance is null before then.
        // Try-with-resources closes the asset stream even if reading fails.
        try (InputStream in = App.getInstance().getAssets().open("demo.ovpn")) {
            // The "\\A" delimiter makes Scanner return the whole stream as a single token.
            // configData holds Base64 text, so the config is encoded with NO_WRAP to keep it on
            // one line. An empty asset makes next() throw NoSuchElementException.
            demo.configData = Base64.encodeToString(new Scanner(in, "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8"), Base64.NO_WRAP);
        }
        return new Server(demo);
    }

    public int getId() {
        return id;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getFlag() {
        return flag;
    }

    public String getConfigData() {
        return configData;
    }

    public String getIp() {
        return ip;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getHostName() {
        return hostName;
    }

    public String getCity() {
        return city;
    }
}
