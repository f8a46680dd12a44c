// Stand-in for the Foursquare library's Venue model, read from the stand-in's venues.json.
package br.com.condesales.models;

public class Venue {

    private String id;
    private String name;
    private Location location;
    /** Category icon address up to its size, e.g. "https://icons.example/categories/cafe_". */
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
        return icon + size + ".png";
    }
}
