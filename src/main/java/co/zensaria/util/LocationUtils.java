package co.zensaria.util;

import android.location.Location;

public class LocationUtils {
	
	private static final int FIVE_SECONDS = 5000;
	
	/**
	 * Within five seconds of each other, a more accurate fix wins. A newer fix that is no less
	 * accurate also wins. A newer fix that is at most 200 m less accurate wins only when it comes
	 * from the same provider. location must not be null.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    boolean outcome;
		if (currentBestLocation == null) {
	        // A new location is always better than no location
	        outcome = true;
	    } else {

	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > FIVE_SECONDS;
	        boolean isSignificantlyOlder = timeDelta < -FIVE_SECONDS;
	        boolean isNewer = timeDelta > 0;

	        // If it's been more than five seconds since the current location, use the new location
	        if (isSignificantlyNewer) {
	            outcome = true;
	        // If the new location is more than five seconds older, it must be worse
	        } else if (isSignificantlyOlder) {
	            outcome = false;
	        } else {
	            // Check whether the new location fix is more or less accurate
	            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	            boolean isLessAccurate = accuracyDelta > 0;
	            boolean isMoreAccurate = accuracyDelta < 0;
	            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	            // Check if the old and new location are from the same provider
	            boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	            // Determine location quality using a combination of timeliness and accuracy
	            if (isMoreAccurate) {
	            	outcome = true;
	            } else if (isNewer && !isLessAccurate) {
	            	outcome = true;
	            } else {
	            	outcome = isNewer && !isSignificantlyLessAccurate && isFromSameProvider; 
	            }
	        }
	    }
	    return outcome;
	}
	
	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
}
