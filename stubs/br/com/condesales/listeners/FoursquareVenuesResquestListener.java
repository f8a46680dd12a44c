// Stand-in for the Foursquare library's venue search listener (the spelling is the library's).
package br.com.condesales.listeners;

import br.com.condesales.models.Venue;

import java.util.ArrayList;

public interface FoursquareVenuesResquestListener {

    void onVenuesFetched(ArrayList<Venue> venues);

    void onError(String errorMsg);
}
