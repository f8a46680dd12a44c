// Stand-in for the Foursquare library's VenuesCriteria: what EasyFoursquareAsync searches for.
package br.com.condesales.criterias;

import android.location.Location;

public class VenuesCriteria {

    /** Only BROWSE: a search of the whole circle that the location and radius give. */
    public enum VenuesCriteriaIntent {
        BROWSE
    }

    private VenuesCriteriaIntent intent;
    private int quantity;
    private Location location;
    private int radius;
    private String query;

    public void setIntent(VenuesCriteriaIntent intent) {
        this.intent = intent;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** In metres. */
    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
