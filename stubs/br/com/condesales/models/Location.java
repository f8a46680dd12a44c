// Stand-in for the Foursquare library's venue Location model, read from the stand-in's venues.json.
package br.com.condesales.models;

public class Location {

    private static final double EARTH_RADIUS_METRES = 6371000;

    private String address;
    private double lat;
    private double lng;
    /** Metres from the point last given to setDistanceFrom. */
    private int distance;

    public String getAddress() {
        return address;
    }

    public int getDistance() {
        return distance;
    }

    /** Sets the distance from the given point, by the haversine formula. */
    public void setDistanceFrom(double latitude, double longitude) {
        double dLat = Math.toRadians(lat - latitude);
        double dLng = Math.toRadians(lng - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        distance = (int) Math.round(2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a)));
    }
}
