/*
 * Lets the user pick a nearby Foursquare venue and returns its id and name to the caller. The best
 * location is taken from every provider's last known fix and then kept up to date from fine and
 * coarse location updates while the screen is started. A venue fetch runs only when the screen is
 * created and when the keyboard's search action is used. Results are sorted by distance into the
 * list adapter, and tapping a row returns RESULT_OK with the venue extras. A broadcast receiver
 * restarts location updates when GPS is switched on, and the top-bar progress indicator shows
 * while a fetch is in flight.
 */
package co.zensaria.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.condesales.EasyFoursquareAsync;
import br.com.condesales.criterias.VenuesCriteria;
import br.com.condesales.listeners.FoursquareVenuesResquestListener;
import br.com.condesales.models.Venue;

import co.zensaria.R;
import co.zensaria.adapter.FoursquareVenueAdapter;
import co.zensaria.util.LocationUtils;
import co.zensaria.view.TopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import shared.L;

public class AddFoursquareVenueActivity extends AbstractCommonActivity implements LocationListener, FoursquareVenuesResquestListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {


    /**
     * Passed to VenuesCriteria as the quantity of venues to request.
     */
    private static final int VENUES_FETCH_COUNT = 20;
    /**
     * Passed to VenuesCriteria as the search radius around latestLocation.
     */
    private static final int VENUES_FETCH_RADIUS = 3000;

    private LocationManager lm;
    private Criteria fineLocationCriteria;
    private Criteria coarseLocationCriteria;

    private EasyFoursquareAsync easyFoursquareAsync;

    /**
     * The best fix seen so far; it remains null if no provider had a last known location and no
     * update has arrived, and a fetch then sends a null location.
     */
    private Location latestLocation;

    private ListView venueListView;
    private EditText queryEditText;

    private FoursquareVenueAdapter foursquareVenueAdapter;


    public final static String RESULT_EXTRA_VENUE_ID = "venue_id";
    public final static String RESULT_EXTRA_VENUE_NAME = "venue_name";

    private GpsStatusBroadcastReceiver gpsStatusBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_foursquare_venue);
        queryEditText = ((EditText) findViewById(R.id.queryEditText));
        queryEditText.setOnEditorActionListener(this);
        venueListView = ((ListView) findViewById(R.id.venueListView));
        venueListView.setOnItemClickListener(this);
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fineLocationCriteria = createLocationCriteria(Criteria.ACCURACY_FINE);
        coarseLocationCriteria = createLocationCriteria(Criteria.ACCURACY_COARSE);
        foursquareVenueAdapter = new FoursquareVenueAdapter(this);
        venueListView.setAdapter(foursquareVenueAdapter);
        // The Foursquare client and the query field must exist before initLocation, because
        // initLocation starts a fetch with both.
        easyFoursquareAsync = new EasyFoursquareAsync(this);
        initLocation();
        // Makes back navigation report RESULT_CANCELED; only onItemClick replaces this with
        // RESULT_OK.
        this.setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startGpsFixSearch();

        // After two seconds, warns the user if the GPS provider is still disabled.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(AddFoursquareVenueActivity.this, getString(R.string.gps_disabled_info), Toast.LENGTH_LONG).show();
                }
            }
        }, 2000);

        IntentFilter gpsStatusIntentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        gpsStatusBroadcastReceiver = new GpsStatusBroadcastReceiver();
        // Registered here and unregistered in onStop, so GPS changes are heard only while the
        // screen is started.
        registerReceiver(gpsStatusBroadcastReceiver, gpsStatusIntentFilter);
    }

    @Override
    protected void onStop() {
        stopGpsFixSearch();
        if (gpsStatusBroadcastReceiver != null) {
            unregisterReceiver(gpsStatusBroadcastReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onCreateTopBar(TopBar topBar) {
        super.onCreateTopBar(topBar);
        // Adds the indicator that fetchVenuesNearbyWithQuery turns on and that onVenuesFetched and
        // onError turn off.
        topBar.addProgressIndicator();
    }

    private void initLocation() {
        List<String> providerNames = lm.getAllProviders();
        Location loc;
        // Offers each provider's last fix to smartUpdateLocation; a provider with no fix gives
        // null, which smartUpdateLocation ignores once a location is held.
        for (String providerName : providerNames) {
            loc = lm.getLastKnownLocation(providerName);
            smartUpdateLocation(loc);
        }
        // At creation the query field is normally empty, so this first fetch browses with no text
        // filter.
        fetchVenuesNearbyWithQuery(queryEditText.getText().toString());
    }

    private void startGpsFixSearch() {
        // Updates arrive on the main looper at most every 5000 ms and after at least 10 m of
        // movement, with this activity as the single listener for both criteria.
        lm.requestLocationUpdates(5000, 10, fineLocationCriteria, this, Looper.getMainLooper());
        lm.requestLocationUpdates(5000, 10, coarseLocationCriteria, this, Looper.getMainLooper());
    }

    private void stopGpsFixSearch() {
        // Because both requests share this listener, one removeUpdates call stops them all.
        lm.removeUpdates(this);
    }

    private void fetchVenuesNearbyWithQuery(String query) {
        VenuesCriteria venuesCriteria = new VenuesCriteria();
        venuesCriteria.setIntent(VenuesCriteria.VenuesCriteriaIntent.BROWSE);
        venuesCriteria.setQuantity(VENUES_FETCH_COUNT);
        venuesCriteria.setLocation(latestLocation);
        venuesCriteria.setRadius(VENUES_FETCH_RADIUS);
        // The emptiness check runs before trimming, so "  cafe " is sent as "cafe" and a query of
        // only spaces is sent as an empty string.
        if (query.length() > 0) {
            venuesCriteria.setQuery(query.trim());
        }
        easyFoursquareAsync.getVenuesNearby(this, venuesCriteria, false);
        getTopBar().indicateProgress(true);
    }


    private Criteria createLocationCriteria(int accuracy) {
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAltitudeRequired(false);
        locationCriteria.setBearingRequired(false);
        locationCriteria.setSpeedRequired(false);
        locationCriteria.setCostAllowed(true);
        // The same accuracy constant is also given as the power requirement.
        locationCriteria.setPowerRequirement(accuracy);
        locationCriteria.setAccuracy(accuracy);
        return locationCriteria;
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            smartUpdateLocation(location);
        }
    }

    /**
     * The first candidate is taken as is, even null; after that a candidate replaces
     * latestLocation only if it is non-null and LocationUtils.isBetterLocation prefers it. Newer
     * locations do not start a new fetch.
     */
    private void smartUpdateLocation(Location newLocationCandidate) {
        if (latestLocation == null) {
            latestLocation = newLocationCandidate;
        } else {
            if (newLocationCandidate != null && LocationUtils.isBetterLocation(newLocationCandidate, latestLocation)) {
                L.i("Updading location from: " + latestLocation.toString() + " to " + newLocationCandidate.toString());
                latestLocation = newLocationCandidate;
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the search action fetches, but the keyboard is hidden for any editor action;
        // returning false keeps the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fetchVenuesNearbyWithQuery(queryEditText.getText().toString());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        return false;
    }

    @Override
    public void onVenuesFetched(ArrayList<Venue> venues) {
        // Sorts nearest first: distances 450 and 120 come out as 120, then 450.
        Collections.sort(venues, new Comparator<Venue>() {
            @Override
            public int compare(final Venue venue1, final Venue venue2) {
                return Double.compare(venue1.getLocation().getDistance(), venue2.getLocation().getDistance());
            }
        });
        // Clearing before adding replaces the previous results instead of appending to them.
        foursquareVenueAdapter.clear();
        foursquareVenueAdapter.addAll(venues);
        foursquareVenueAdapter.notifyDataSetChanged();
        getTopBar().indicateProgress(false);
    }

    private void showError() {
        Toast.makeText(this, R.string.foursquare_fetch_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String errorMsg) {
        // The toast and the progress change go through runOnUiThread, so they run on the main
        // thread whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError();
                getTopBar().indicateProgress(false);
            }
        });

        L.e("Foursquare error: " + errorMsg);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Venue selectedVenue = (Venue) adapterView.getItemAtPosition(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_EXTRA_VENUE_ID, selectedVenue.getId());
        resultIntent.putExtra(RESULT_EXTRA_VENUE_NAME, selectedVenue.getName());
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    /**
     * Handles each provider-change broadcast; when GPS is enabled, it requests location updates
     * again so that GPS fixes start without reopening the screen.
     */
    private class GpsStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startGpsFixSearch();
            }
        }
    }

}
