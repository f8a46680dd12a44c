package co.zensaria.util;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.zensaria.util.LocationUtils.isBetterLocation;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

	private static final String GPS = LocationManager.GPS_PROVIDER;
	private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

	private static Location fix(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void timeDecidesBeyondFiveSecondsAccuracyWithin() {
		Location best = fix(GPS, 100000, 20);
		assertTrue(isBetterLocation(fix(NETWORK, 0, 5000), null));
		// more than 5 s apart: newer wins, older loses, whatever the accuracy
		assertTrue(isBetterLocation(fix(NETWORK, 105001, 900), best));
		assertFalse(isBetterLocation(fix(GPS, 94999, 1), best));
		// within 5 s: more accurate wins even when older
		assertTrue(isBetterLocation(fix(NETWORK, 96000, 10), best));
		// newer and no less accurate wins, from any provider
		assertTrue(isBetterLocation(fix(NETWORK, 101000, 20), best));
		// older and no more accurate loses
		assertFalse(isBetterLocation(fix(GPS, 99000, 20), best));
	}

	@Test
	public void newerButLessAccurateWinsOnlyFromSameProviderWithin200m() {
		Location best = fix(GPS, 100000, 20);
		assertTrue(isBetterLocation(fix(GPS, 101000, 220), best));
		assertFalse(isBetterLocation(fix(NETWORK, 101000, 220), best));
		assertFalse(isBetterLocation(fix(GPS, 101000, 221), best));
		assertFalse(isBetterLocation(fix(GPS, 100000, 50), best));
	}
}
