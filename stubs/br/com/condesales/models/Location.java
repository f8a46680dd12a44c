// Stand-in for the Foursquare library's venue Location model, read from the stand-in's venues.json.
package br.com.condesales.models;

public class Location {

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

    /** Sets the distance from the given point. */
    public void setDistanceFrom(double latitude, double longitude) {
        float[] results = new float[1];
        android.location.Location.distanceBetween(latitude, longitude, lat, lng, results);
        distance = Math.round(results[0]);
    }
}
