/*
 * A share destination with the Foursquare scope that also carries the venue ID given at
 * construction.
 */
package co.zensaria.model;

public class FoursquareShareDestination extends ShareDestination {
    private final String venueId;

    public FoursquareShareDestination(String venueId) {
        super(ShareDestinations.FOURSQUARE);
        this.venueId = venueId;
    }

    public String getVenueId() {
        return venueId;
    }

}
