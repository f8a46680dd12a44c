// Stand-in for the Foursquare library's Venue model, read from the stand-in's venues.json.
package br.com.condesales.models;

public class Venue {

    private String id;
    private String name;
    private Location location;
    /** Category icon name up to its size, e.g. "cafe_"; served under the setting foursquare.icons.base. */
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    /** The category icon at the given size in pixels. */
    public String getPrimaryIconUrl(int size) {
        return System.getProperty("foursquare.icons.base", "https://icons.example/categories/") + icon + size + ".png";
    }
}
