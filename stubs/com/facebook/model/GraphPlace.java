// Stand-in for the Facebook SDK's GraphPlace: a place and its location.
package com.facebook.model;

public class GraphPlace {

    private final GraphLocation location;

    public GraphPlace(GraphLocation location) {
        this.location = location;
    }

    public GraphLocation getLocation() {
        return location;
    }
}
