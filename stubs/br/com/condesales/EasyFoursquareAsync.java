// Stand-in for the Foursquare library's EasyFoursquareAsync: no Foursquare server can be had here,
// so venues are searched in the small data file venues.json beside this class.
package br.com.condesales;

import android.app.Activity;
import android.location.Location;

import br.com.condesales.criterias.VenuesCriteria;
import br.com.condesales.listeners.FoursquareVenuesResquestListener;
import br.com.condesales.models.Venue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class EasyFoursquareAsync {

    private final Activity activity;

    public EasyFoursquareAsync(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searches in the background and answers on the main thread: the venues within the criteria's
     * radius of its location whose names hold its query, nearest first, at most its quantity.
     * The flag is the library's; with no server there is nothing to pass it on to.
     */
    public void getVenuesNearby(final FoursquareVenuesResquestListener listener, final VenuesCriteria criteria, boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Venue> venues = null;
                String error = null;
                if (criteria.getLocation() == null) {
                    error = "No location to search near";
                } else {
                    try {
                        venues = search(criteria);
                    } catch (IOException | JsonParseException e) {
                        error = "Venue data unreadable: " + e.getMessage();
                    }
                }
                final ArrayList<Venue> found = venues;
                final String failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onVenuesFetched(found);
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<Venue> search(VenuesCriteria criteria) throws IOException {
        InputStream in = EasyFoursquareAsync.class.getResourceAsStream("venues.json");
        if (in == null) {
            throw new IOException("venues.json not found");
        }
        Venue[] all;
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            all = new Gson().fromJson(reader, Venue[].class);
        }
        Location from = criteria.getLocation();
        String query = criteria.getQuery() == null ? "" : criteria.getQuery().toLowerCase(Locale.ROOT);
        ArrayList<Venue> venues = new ArrayList<>();
        for (Venue venue : all) {
            venue.getLocation().setDistanceFrom(from.getLatitude(), from.getLongitude());
            if (venue.getLocation().getDistance() <= criteria.getRadius()
                    && venue.getName().toLowerCase(Locale.ROOT).contains(query)) {
                venues.add(venue);
            }
        }
        Collections.sort(venues, new Comparator<Venue>() {
            @Override
            public int compare(Venue venue1, Venue venue2) {
                return Integer.compare(venue1.getLocation().getDistance(), venue2.getLocation().getDistance());
            }
        });
        return venues.size() > criteria.getQuantity() ? new ArrayList<>(venues.subList(0, criteria.getQuantity())) : venues;
    }
}
