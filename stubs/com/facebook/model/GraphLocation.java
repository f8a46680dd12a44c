// Stand-in for the Facebook SDK's GraphLocation: the city and country of a place.
package com.facebook.model;

public class GraphLocation {

    private final String city;
    private final String country;

    public GraphLocation(String city, String country) {
        this.city = city;
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
